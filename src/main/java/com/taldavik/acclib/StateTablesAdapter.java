/*
 * TablesAdapter variant that keeps its parent's loading and state coloring but overrides
 * startSetting. Rows are not selectable, and the column count comes from Setting.tableCount rather
 * than from a query.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class StateTablesAdapter extends TablesAdapter {

	public StateTablesAdapter(ArbDbStyleActivity act, Dialog dialog,
			ArbDbSQL dbSQL, String tableName, boolean isShowCode,
			String whereField, String nameField,
			int toID) {
		super(act, dialog, dbSQL, tableName, isShowCode, whereField, nameField, toID);
		
	}
	
	@Override
	public void startSetting() {
		isSelectRow = false;
		
		columnCount = Setting.tableCount;
	}	
}
