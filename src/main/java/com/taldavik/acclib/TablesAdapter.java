/*
 * Adapter for tables that colors each loaded table by the Pos rows pointing at it with StateBill
 * below 2. The constructor collects the guids of the rows the base loaded. It then queries right
 * away on an SQLite2 connection, or otherwise on a new background thread once
 * Global.isCheckConnect succeeds. getStateTable writes row[i].color and then posts a list refresh
 * to the UI thread through Global.act.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class TablesAdapter extends ArbDbBoxAdapter {

	public TablesAdapter(ArbDbStyleActivity act, Dialog dialog, ArbDbSQL dbSQL,
			String tableName, boolean isShowCode, String whereField,
			String nameField, int toID) {
		super(act, dialog, dbSQL, tableName, isShowCode, whereField, nameField, toID);
		imageID = R.drawable.tables;
		
		// Rows with guids a and b give "'a', 'b'". With no rows the list stays empty and the
		// constructor returns without querying.
		String guids = "";
		try {
			for (int i = 0; i < rowCountFull; i++) {
				if (guids.equals(""))
					guids = "'" + row[i].guid + "'";
				else
					guids = guids + ", '" + row[i].guid + "'";
			}
			
			if (guids.equals(""))
				return;
			
			// With SQLite2 the colors are set before the constructor returns. Otherwise the
			// constructor returns first and the colors arrive later from the thread.
			if (Global.con().typeSQL==ArbSQLClass.TypeSQL.SQLite2)
				getStateTable(guids);
			else
				getStateTableThread(guids);
			
		} catch (Exception e) {
			Global.addError("237", e);
		}
	}
	
	private void getStateTableThread(final String guids) {
		new Thread() {
			public void run() {
				try {
					// If the connection check fails, the thread ends without querying or
					// refreshing, so the rows keep their base colors.
					if (Global.isCheckConnect(act)==false) return;
					getStateTable(guids);
				} catch (Exception e) {
					Global.addError("200", e);
				}
			}
		}.start();
	}
	
	private void getStateTable(String guids) {
		try {
		
			// Matching is on TableGUID, not on the Pos GUID. The StateBill < 2 condition leaves
			// out every Pos row whose StateBill is 2 or more.
			String DeleteString = "select StateBill, TypeBill, TableGUID, Printer from Pos where TableGUID in (" + guids + ") and StateBill < "+Integer.toString(2);
			
			ArbDbCursor cursor = null;
			try {
				cursor = Global.con().rawQuery(DeleteString);
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					int StateBill = cursor.getInt("StateBill");
					String guid = cursor.getGuid("TableGUID");
					int TypeBill = cursor.getInt("TypeBill");
					int Printer = cursor.getInt("Printer");
					
					// When several Pos rows name the same table, the one read last sets its color.
					for (int i = 0; i < rowCountFull; i++) {
						if (guid.equals(row[i].guid)) {
							if (StateBill==0) {
								if (TypeBill==3) {
									row[i].color = 0xffcba675;
								} else {
									if (Printer>0) row[i].color = 0xffF39200;
									else row[i].color = 0xffED677A;
								}
							} else if (StateBill==1) {
								row[i].color = 0xffB7D167;
							} else {
								row[i].color = 0xffffffff;
							}
						}
					}
					cursor.moveToNext();
				}
			}finally {
				if(cursor != null)
					cursor.close();
			}
			
			// The refresh is posted to the UI thread because this method may run on the background
			// thread. It is posted even when no row matched.
			Global.act.runOnUiThread(new Runnable() {
				public void run() {
					try {
						notifyDataSetChanged();
					} catch (Exception e) {
						Global.addError("018", e);
					}
				}
			});
		} catch (Exception e) {
			Global.addError("160", e);
		}
	}
}
