/*
 * Adapter that, once the inherited constructor has filled row and rowCountFull, looks up each
 * loaded row's GUID in the Pos table and sets row[i].color from StateBill, TypeBill and Printer.
 * All matching rows are read with one query. Any exception is logged through Global.addError, and
 * colors already set stay in place.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosSearchAdapter extends ArbDbBoxAdapter {
		
	public PosSearchAdapter(ArbDbStyleActivity act, Dialog dialog,
			ArbDbSQL dbSQL, String tableName, boolean isShowCode,
			String whereField, String nameField,
			int toID) {
		super(act, dialog, dbSQL, tableName, isShowCode, whereField, "Name", toID);
		
		// Builds the quoted, comma-separated list for the IN clause. Rows with guids a and b give
		// "'a', 'b'". With zero rows the list stays empty and the constructor returns without
		// querying.
		String guids = "";
		for (int i = 0; i < rowCountFull; i++) {
			if (guids.equals(""))
				guids = "'" + row[i].guid + "'";
			else
				guids = guids + ", '" + row[i].guid + "'";
		}
		
		if (guids.equals(""))
			return;
		
		try {
			
			String DeleteString = "select StateBill, GUID, TypeBill, Printer from Pos where GUID in (" + guids + ") ";
			
			ArbDbCursor cursor = null;
			try {
				cursor = Global.con().rawQuery(DeleteString);
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					int StateBill = cursor.getInt("StateBill");
					int TypeBill = cursor.getInt("TypeBill");
					int Printer = cursor.getInt("Printer");
					String guid = cursor.getGuid("GUID");
					// Each cursor row is compared with every loaded row. A loaded row with no
					// matching Pos row keeps the color it already had.
					for (int i = 0; i < rowCountFull; i++) {
					
						if (guid.equals(row[i].guid)) {
							// StateBill 0 splits further: TypeBill 3 takes precedence over
							// Printer, and otherwise a positive Printer picks its own color.
							// StateBill values outside 0 to 3 get the same color as an unprinted
							// state-0 bill.
							if (StateBill==0) {
								if (TypeBill==3) {
									row[i].color = 0xffcba675;
								} else {
									if (Printer>0) row[i].color = 0xffF39200;
									else row[i].color = 0xffffffff;
								}
							} else if (StateBill==1) {
								row[i].color = 0xffB7D167;
							} else if (StateBill==2) {
								row[i].color = 0xffACC8E1;
							} else if (StateBill==3) {
								row[i].color = 0xffE77980;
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

		} catch (Exception e) {
			Global.addError("667", e);
		}
		
	}
}
