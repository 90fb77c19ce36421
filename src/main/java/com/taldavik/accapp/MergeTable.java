/*
 * Shows a dialog with two table pickers, the first preset to the given table GUID, and merges the
 * second table's bill into the first when OK is pressed. mergeOK captures both GUIDs and the notes
 * text on the calling thread and then works on a new thread. That thread finds the Pos row with
 * StateBill 0 for each table, moves every PosItems row from the second bill to the first, and
 * zeroes the second bill's amounts while setting its StateBill to 2 and its notes. It then asks
 * the activity to load the first bill on the UI thread. A wait dialog covers the work and is
 * dismissed in finally on every path.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.TablesEdit;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class MergeTable {

	private PosTouchBase act;
	/**
	 * editTables1 is the table whose bill receives the items and whose text goes into the notes;
	 * editTables2 is the table whose bill is emptied.
	 */
	private TablesEdit editTables1, editTables2;
	private ArbDbDialog dialog;

	public MergeTable(PosTouchBase act, String tableGUID) {
		try {
			this.act = act;
			if (dialog != null && dialog.isShowing())
				return;

			dialog = new ArbDbDialog(this.act, R.layout.merge_table, R.string.merging_tables);
			dialog.gravityTextView(R.id.layoutTexts);

			editTables1 = (TablesEdit) dialog.findViewById(R.id.editTables1);
			editTables1.executeMarg(this.act);
			editTables1.setGUID(tableGUID);

			editTables2 = (TablesEdit) dialog.findViewById(R.id.editTables2);
			editTables2.executeMarg(this.act);

			Button butOK = (Button) dialog.findViewById(R.id.buttonOK);
			// Tags 1 and 0 let the one listener class tell OK from Cancel.
			butOK.setTag(1);
			butOK.setOnClickListener(new row_clicker());
			Button butCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			butCancel.setTag(0);
			butCancel.setOnClickListener(new row_clicker());

			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception ex) {
			Global.addError("222", ex);
		}
	}

	public void mergeOK() {
		final String table1GUID = editTables1.getGUID();
		final String table2GUID = editTables2.getGUID();
		// Widget values are read here, before the thread starts, and the worker uses only these
		// final copies.
		final String notes = Global.getLang(R.string.merging_tables) + ": "
				+ editTables1.getText();
		final ProgressDialog dialogWait = ProgressDialog.show(act, "",
				Global.getLang(R.string.print_please_wait), true);
		new Thread() {
		    public void run() {
				try {
					// Either GUID being the all-zero GUID, or both being the same, shows a message
					// and changes nothing; the return still runs finally, so the wait dialog
					// closes.
					if ((table1GUID.equals("00000000-0000-0000-0000-000000000000"))
							|| (table2GUID.equals("00000000-0000-0000-0000-000000000000"))
							|| (table1GUID.equals(table2GUID))) {
						Global.showMes(R.string.meg_please_sure_table);
						return;
					}

					String where = "StateBill = " + Integer.toString(0) + " and TableGUID = '" + table1GUID.replace("'", "''") + "'";
					String bill1GUID = Global.con().getValueGuid("Pos", "GUID", where);
					where = "StateBill = " + Integer.toString(0) + " and TableGUID = '" + table2GUID.replace("'", "''") + "'";
					String bill2GUID = Global.con().getValueGuid("Pos", "GUID", where);

					// If either lookup yields the all-zero GUID, an error message is shown before
					// any update runs.
					if (bill1GUID.equals("00000000-0000-0000-0000-000000000000")
							|| bill2GUID.equals("00000000-0000-0000-0000-000000000000")) {
						Global.showMes(R.string.meg_error_saving);
						return;
					}

					// move the items of the second bill to the first one, then empty the second bill
					String sql = "update PosItems set ParentGUID = ? where ParentGUID = ? ";
					ArbDbStatement stmt = Global.con().compileStatement(sql);
					stmt.bindGuid(1, bill1GUID);
					stmt.bindGuid(2, bill2GUID);
					stmt.executeUpdate();
					// StateBill is set by string concatenation, while the notes and GUID are bound
					// as parameters.
					sql = "update Pos set Total=0, TotalNet=0, Disc=0, DiscCelsius=0, Extra=0, ExtraCelsius=0, Tax=0, TaxCelsius=0, Payment=0, StateBill= "
							+ Integer.toString(2) + ", Notes = ? where GUID = ? ";
					stmt = Global.con().compileStatement(sql);
					stmt.bindStr(1, notes);
					stmt.bindGuid(2, bill2GUID);
					stmt.executeUpdate();

					// getRecord is posted to the UI thread because this code runs on the worker
					// thread.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							act.getRecord(bill1GUID);
						}
					});
					dialog.dismiss();
				} catch (Exception ex) {
					Global.addError("200", ex);
				} finally {
					dialogWait.dismiss();
				}
		    }
		}.start();
	}

	private class row_clicker implements View.OnClickListener {
		public void onClick(View v) {
			try {
				// Tag 1 starts the merge; any other tag only closes the dialog.
				if ((Integer) v.getTag() == 1) {
					mergeOK();
				} else {
					dialog.dismiss();
				}
			} catch (Exception ex) {
				Global.addError("223", ex);
			}
		}
	}
}
