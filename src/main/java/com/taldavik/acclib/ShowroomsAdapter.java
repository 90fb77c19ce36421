/*
 * Adapter for showroom lists that sets imageID after the base constructor. It overrides
 * startSetting so rows are selectable and the column count comes from Global.conSync().getCount
 * for "Showrooms".
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class ShowroomsAdapter extends ArbDbBoxAdapter {

	public ShowroomsAdapter(ArbDbStyleActivity act, Dialog dialog,
			ArbDbSQL dbSQL, String tableName, boolean isShowCode,
			String whereField, String nameField,
			int toID) {
		super(act, dialog, dbSQL, tableName, isShowCode, whereField, nameField, toID);
		imageID = R.drawable.showrooms;
	}
	
	@Override
	public void startSetting() {
		isSelectRow = true;
		
		// This queries the sync connection each time startSetting runs.
		columnCount = Global.conSync().getCount("Showrooms");
	}	

}
