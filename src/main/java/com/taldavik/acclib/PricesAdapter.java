/*
 * Adapter that hands every constructor argument unchanged to the base and only sets imageID to the
 * group drawable afterwards. Anything the base constructor does therefore runs before imageID
 * holds this value.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PricesAdapter extends ArbDbBoxAdapter {
		
	public PricesAdapter(ArbDbStyleActivity act, Dialog dialog,
			ArbDbSQL dbSQL, String tableName, boolean isShowCode,
			String whereField, String nameField,
			int toID) {
		super(act, dialog, dbSQL, tableName, isShowCode, whereField, nameField, toID);
		imageID = R.drawable.group;
	}
}
