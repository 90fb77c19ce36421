/*
 * Edits stock transfer records in the MoveStores table. Each record links a source store, a
 * destination store and two bills: one written with the store-out pattern against the source store
 * while isInput is true, and one with the store-in pattern against the destination store while
 * isInput is false. The base class's addRow and modifiedRow overrides lead into saveBill, which
 * validates the input and then writes the MoveStores row and both bills with the same date, notes
 * and total. getRecord loads a row, keeps its two bill GUIDs, labels the source buttons from each
 * bill's pattern and reloads the item details, which are keyed by the source bill. deleteRow
 * removes both bills and their items before the base delete runs.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class MoveStores extends BillsBase {

	private StoresEdit editStoresFrom, editStoresTo;
	private ArbDbButton butSource00, butSource01;
	
	/**
	 * These hold the patterns of the source and destination bills and are set by getRecord.
	 * setStateSource shows each source layout only when its value differs from the all-zero GUID.
	 */
	private String patternsGUID00 = "00000000-0000-0000-0000-000000000000", patternsGUID01 = "00000000-0000-0000-0000-000000000000";
	/**
	 * clearRow replaces these with new GUIDs and getRecord replaces them with the stored ones.
	 * saveBill passes them unchanged to addRow or modifiedRow.
	 */
	private String billFromGUID = "00000000-0000-0000-0000-000000000000", billToGUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * These are filled by reloadSettingBill from the BillsPatterns row. defStoreGUID presets the
	 * source store in clearRow.
	 */
	public String billsPatternsGUID = "00000000-0000-0000-0000-000000000000", defCashAccGUID = "00000000-0000-0000-0000-000000000000",
			defBankAccGUID = "00000000-0000-0000-0000-000000000000", defBillAccGUID = "00000000-0000-0000-0000-000000000000",
			defStoreGUID = "00000000-0000-0000-0000-000000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Pattern defaults are taken from the store-out pattern.
			billsPatternsGUID = Setting.patternsStoreOut;
			if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
				setContentView(R.layout.move_stores_landscape);
			} else {
				setContentView(R.layout.move_stores_portrait);
			}

			// This runs after setContentView because startSetting looks up views in the layout.
			reloadSettingBill();

			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);
		} catch (Exception ex) {
			Global.addError("286", ex);
		}
	}

	@Override
	public String getDetailsGUID() {
		// Item details are loaded under the source bill's GUID.
		return billFromGUID;
	}
	
	private void reloadSettingBill() {
		try {
			// If no pattern row matches, every default keeps its current value.
			String sql = " select GUID, " + Global.getFieldName() + " as Name, IsInput, IsAutoEntry, IsUnity, " +
			"IsPrice, IsNotes, DefPrice, DefCashAccGUID, DefBankAccGUID, DefStoreGUID, DefBillAccGUID, DefTaxAccGUID, " + 
			"DefDiscAccGUID, DefExtraAccGUID, DefGroupGUID, Type from BillsPatterns " +
			" where GUID = '" + billsPatternsGUID.replace("'", "''") + "'  order by Ord ";
			ArbDbCursor c = null;
			try {
				c = Global.conSync().rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					isInput = c.getBool("IsInput");
					isUnity = c.getBool("IsUnity");
					isPrice = c.getBool("IsPrice");
					isNotes = c.getBool("IsNotes");
					isAutoEntry = c.getBool("IsAutoEntry");
					defCashAccGUID = c.getGuid("DefCashAccGUID");
					defBankAccGUID = c.getGuid("DefBankAccGUID");
					defBillAccGUID = c.getGuid("DefBillAccGUID");
					defDiscAccGUID = c.getGuid("DefDiscAccGUID");
					defExtraAccGUID = c.getGuid("DefExtraAccGUID");
					defTaxAccGUID = c.getGuid("DefTaxAccGUID");
					defGroupGUID = c.getGuid("DefGroupGUID");
					priceField = Global.getPriceField(c.getInt("DefPrice"));
					defStoreGUID = c.getGuid("DefStoreGUID");
				}
			} finally {
				if (c != null)
					c.close();
			}

			titleText = Global.lang.getLang(R.string.stock_transfer);
			// startSetting runs here, after the pattern defaults have been loaded, not directly
			// from onCreate.
			startSetting();

			gravityTextView(R.id.layoutCards1);
			gravityTextView(R.id.layoutCards2);
		} catch (Exception ex) {
			Global.addError("286", ex);
		}
	}

	@Override
	public void startSetting() {
		tableName = "MoveStores";
		codeField = "Number";
		nameField = "Date";
		latinNameField = "Date";
		whereField = "";
		isSearchButton = true;
		titleText = Global.lang.getLang(R.string.stock_transfer);
		isAdd = User.isAdd("move_stores");
		isModified = User.isModified("move_stores");
		isDelete = User.isDelete("move_stores");

		startButton(false);

		editDate = (CalendarEdit) findViewById(R.id.editDate);
		editDate.execute(this);
		editStoresFrom = (StoresEdit) findViewById(R.id.editStoresFrom);
		editStoresFrom.textViewID = R.id.textStoresFrom;
		editStoresFrom.execute(this);
		
		editStoresTo = (StoresEdit) findViewById(R.id.editStoresTo);
		editStoresTo.textViewID = R.id.textStoresTo;
		editStoresTo.execute(this);

		butSource00 = (ArbDbButton) findViewById(R.id.butSource00);
		butSource01 = (ArbDbButton) findViewById(R.id.butSource01);
		
		// The base startSetting runs last, after the table fields and views are in place.
		super.startSetting();
	}

	@Override
	public void clearRow() {
		// New GUIDs are assigned before super.clearRow, so getDetailsGUID already returns the new
		// source bill's GUID while the base clears the row, and the next add writes a new pair of
		// bills.
		billFromGUID = Global.newGuid();
		billToGUID = Global.newGuid();
		
		super.clearRow();
		
		try {
			// Both source layouts stay hidden for a new record; only getRecord followed by
			// setStateSource can show them.
			findViewById(R.id.layoutSource00).setVisibility(View.GONE);
			findViewById(R.id.layoutSource01).setVisibility(View.GONE);

			// The source store is preset from the pattern default, and the destination is left
			// empty, so saveBill rejects the record until a destination is picked.
			editStoresFrom.setGUID(defStoreGUID);
			editStoresTo.clear();
			
			reloadTotal();
			startChangeCard();
		} catch (Exception ex) {
			Global.addError("490", ex);
		}
	}

	public void setStateSource() {
		if (!(patternsGUID00.equals("00000000-0000-0000-0000-000000000000"))) {
			findViewById(R.id.layoutSource00).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutSource00).setVisibility(View.GONE);
		}

		if (!(patternsGUID01.equals("00000000-0000-0000-0000-000000000000"))) {
			findViewById(R.id.layoutSource01).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutSource01).setVisibility(View.GONE);
		}
	}

	public void clickSource00(View v) {
		try {
			// Opens the Bills activity on the source bill with its pattern; nothing happens while
			// the GUID is the all-zero GUID.
			if (!(billFromGUID.equals("00000000-0000-0000-0000-000000000000"))) {
				Intent i = new Intent(this, Bills.class);
				i.putExtra("PatternsGUID", patternsGUID00);
				i.putExtra("GUID", billFromGUID);
				startActivity(i);
			}
		} catch (Exception ex) {
			Global.addError("404", ex);
		}
	}

	public void clickSource01(View v) {
		try {
			if (!(billToGUID.equals("00000000-0000-0000-0000-000000000000"))) {
				Intent i = new Intent(this, Bills.class);
				i.putExtra("PatternsGUID", patternsGUID01);
				i.putExtra("GUID", billToGUID);
				startActivity(i);
			}
		} catch (Exception ex) {
			Global.addError("404", ex);
		}
	}
	
	/**
	 * Returns the bill's BillsPatternsGUID and labels the button "pattern name: bill number". If
	 * the bill is not found or the query fails, it returns the all-zero GUID and leaves the button
	 * text unchanged.
	 */
	private String getPatternsBill(String billGUID, final Button button) {
		String ret = "00000000-0000-0000-0000-000000000000";
		ArbDbCursor c = null;
		try {
			String sql = "select Bills.Number, BillsPatternsGUID, BillsPatterns." + Global.getFieldName()
			+ " as Name from Bills  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
			+ " where Bills.GUID = '" + billGUID.replace("'", "''") + "' ";
			c = Global.con().rawQuery(sql);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				ret = c.getGuid("BillsPatternsGUID");
				final String origin = c.getStr("Name") + ": " + c.getStr("Number");
				// When this is called from getRecord's UI runnable, runOnUiThread runs the text
				// update immediately, because the caller is already on the UI thread.
				runOnUiThread(new Runnable() {
				      public void run() {
				    	  button.setText(origin);
				      }
				    });
			}
		} catch (Exception ex) {
			Global.addError("404", ex);
		} finally {
			if (c != null)
				c.close();
		}
		return ret;
	}

	@Override
	public void getRecord(String GUID) {
		// The base getRecord runs first. The cursor is declared final so the UI runnable can read
		// it and close it before reloading the details.
		super.getRecord(GUID);
		try {
			String where = " where GUID = '" + GUID.replace("'", "''") + "'";
			String sql = " select Number, Date, Notes, StoreFromGUID, StoreToGUID, BillFromGUID, BillToGUID from "
					+ tableName;

			sql = sql + where;
			final ArbDbCursor c = Global.con().rawQuery(sql);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							String strDate = c.getDate("Date");
							editDate.setDate(strDate);
							editNotes.setText(c.getStr("Notes"));
							editStoresFrom.setGUID(c.getGuid("StoreFromGUID"));
							editStoresTo.setGUID(c.getGuid("StoreToGUID"));
							
							// The bill GUIDs are replaced before reloadDetails, so the details
							// loaded belong to this record's source bill.
							billFromGUID = c.getGuid("BillFromGUID");
							billToGUID = c.getGuid("BillToGUID");

							patternsGUID00 = getPatternsBill(billFromGUID, butSource00);
							patternsGUID01 = getPatternsBill(billToGUID, butSource01);
							
							setStateSource();
							
							clearItems();
							if (c != null)
								c.close();
							reloadDetails(true);
							reloadTotal();
							startChangeCard();
						} catch (Exception ex) {
							Global.addError("404", ex);
						}
					}
				});
			}
		} catch (Exception ex) {
			Global.addError("404", ex);
		}
	}
	
	@Override
	public void addRowMaster(View v, boolean isClear, boolean isRefresh) {
		addItems(false);
		super.addRowMaster(v, isClear, isRefresh);
	}
	
	@Override
	public void modifiedRowMaster(View v, boolean isClear, boolean isRefresh) {
		addItems(false);
		super.modifiedRowMaster(v, isClear, isRefresh);
	}
	
	@Override
	public void clickSave(View v) {
		addItems(false);
		super.clickSave(v);
	}

	public boolean addRow(boolean isClear, boolean isRefresh, String date, String notes,
			String storeFromGUID, String storeToGUID, String billFromGUID, String billToGUID) {
		try {
			String defCurrencyGUID = Global.getCurrencyDef();
			// Next number = current max Number (with whereField, set to "" in startSetting) + 1;
			// for example, a max of 41 gives 42.
			int number = ArbDbGlobal.getMaxNumber(this.tableName, whereField) + 1;
			String GUID = Global.newGuid();

			String sql = " insert into " + this.tableName
					+ "  (Number, GUID, Date, Notes, StoreFromGUID, StoreToGUID, BillFromGUID, BillToGUID, ModifiedDate, UserGUID) ";

			sql += " values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			ArbDbStatement c = Global.con().compileStatement(sql);

			c.bindInt(1, number);
			c.bindGuid(2, GUID);
			c.bindDate(3, date);
			c.bindStr(4, notes);
			
			c.bindGuid(5, storeFromGUID);
			c.bindGuid(6, storeToGUID);
			c.bindGuid(7, billFromGUID);
			c.bindGuid(8, billToGUID);
			
			c.bindDateTime(9, Global.getDateTimeNow());
			c.bindGuid(10, Global.userGUID);

			c.executeInsert();
			
			// One BillTotal is passed to both bills, so the outgoing and incoming bills carry the
			// same total.
			BillTotal billTotal = getTotal();
			
			// isInput is set before each bill call and is left false when the method returns.
			isInput = true;
			addRowBill(false, isRefresh, billFromGUID, date, Setting.patternsStoreOut, 0,
					notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
					storeFromGUID, billTotal, defCurrencyGUID, 1, false);
			
			isInput = false;
			addRowBill(false, isRefresh, billToGUID, date, Setting.patternsStoreIn, 0,
					notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
					storeToGUID, billTotal, defCurrencyGUID, 1, true);
						
			// The current record moves to the new row only after both bills are written; any
			// exception returns false and leaves it unchanged.
			currentGuid = GUID;
			currentNumber = number;
			Global.showMes(R.string.meg_added_successfully);
			return true;
		} catch (Exception ex) {
			Global.addError("651", ex);
			return false;
		}
	}

	@Override
	public void afterAdd(boolean isClear, boolean isRefresh) {
		super.afterAdd(isClear, isRefresh);

		runOnUiThread(new Runnable() {
			public void run() {
				// The form is cleared only when the caller asked for it and the ArbDbSetting flag
				// allows it.
				if (isClear && ArbDbSetting.isNewAfterSave)
					clearRow();
			}
		});
	}

	public boolean modifiedRow(boolean isClear, boolean isRefresh, String date, String notes,
			String storeFromGUID, String storeToGUID, String billFromGUID, String billToGUID) {
		try {

			// The currency is the Currency row with IsDef = 1.
			String defCurrencyGUID = Global.conSync().getValueGuid("Currency", "GUID", "IsDef = 1");

			String sql = " update " + this.tableName
					+ " set  Date = ?, Notes = ?, StoreFromGUID = ?, StoreToGUID = ?, BillFromGUID = ?, BillToGUID = ?, ModifiedDate = ?, UserGUID = ? ";

			sql += " where GUID = ? ";

			ArbDbStatement c = Global.con().compileStatement(sql);

			c.bindDate(1, date);
			c.bindStr(2, notes);			
			
			c.bindGuid(3, storeFromGUID);
			c.bindGuid(4, storeToGUID);
			c.bindGuid(5, billFromGUID);
			c.bindGuid(6, billToGUID);

			c.bindDateTime(7, Global.getDateTimeNow());
			c.bindGuid(8, Global.userGUID);

			// The row is matched by currentGuid; Number is never rewritten.
			c.bindGuid(9, currentGuid);
			c.executeUpdate();
			

			BillTotal billTotal = getTotal();
			
			isInput = true;
			modifiedRowBill(false, isRefresh, billFromGUID, date, Setting.patternsStoreOut, 0,
					notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
					storeFromGUID, billTotal, defCurrencyGUID, 1, false);
			
			isInput = false;
			modifiedRowBill(false, isRefresh, billToGUID, date, Setting.patternsStoreIn, 0,
					notes, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
					storeToGUID, billTotal, defCurrencyGUID, 1, true);
			
			Global.showMes(R.string.meg_update_successfully);
			return true;
		} catch (Exception ex) {
			Global.addError("652", ex);
			return false;
		}
	}
	
	@Override
	public void afterModified(boolean isClear, boolean isRefresh) {
		super.afterModified(isClear, isRefresh);

		runOnUiThread(new Runnable() {
			public void run() {
				if (isClear && ArbDbSetting.isNewAfterModified)
					clearRow();
			}
		});
	}

	public boolean saveBill(boolean isClear, boolean isRefresh, boolean isAdd) {
		try {
			// Checks run in this order: at least one detail row, a source store, a destination
			// store, and two different stores. Each failure shows a message and returns false
			// before anything is written.
			int rows = getTotalRows();
			if (rows == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}

			String storeFromGUID = editStoresFrom.getGUID();
			String storeToGUID = editStoresTo.getGUID();

			if (storeFromGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_store);
				return false;
			}
			
			if (storeToGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_store);
				return false;
			}
			
			if (storeToGUID.equals(storeFromGUID)) {
				Global.showMes(R.string.meg_check_store);
				return false;
			}

			String date = editDate.getDate();
			String notes = editNotes.getStr();

			boolean ret = false;
			if (isAdd)
				ret = addRow(isClear, isRefresh, date, notes, storeFromGUID, storeToGUID, billFromGUID, billToGUID);
			else
				ret = modifiedRow(isClear, isRefresh, date, notes, storeFromGUID, storeToGUID, billFromGUID, billToGUID);
			return ret;
		} catch (Exception ex) {
			Global.addError("402", ex);
			return false;
		}
	}

	@Override
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
		// The base addRow is called first and its result ignored; the return value comes from
		// saveBill.
		super.addRow(isClear, isRefresh);
		return saveBill(isClear, isRefresh, true);
	}

	@Override
	public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
		super.modifiedRow(isClear, isRefresh);
		return saveBill(isClear, isRefresh, false);
	}

	@Override
	public void deleteRow() throws Exception {
		// Items of both bills are deleted before the bills themselves, and only then does the base
		// deleteRow run.
		String sql = "delete from BillItems where parentGUID = ? or parentGUID = ? ";
		ArbDbStatement stmt = Global.con().compileStatement(sql);
		stmt.bindGuid(1, billFromGUID);
		stmt.bindGuid(2, billToGUID);
		stmt.executeUpdate();
		
		sql = "delete from Bills where GUID = ? or GUID = ? ";
		stmt = Global.con().compileStatement(sql);
		stmt.bindGuid(1, billFromGUID);
		stmt.bindGuid(2, billToGUID);
		stmt.executeUpdate();
		
		super.deleteRow();
	}

	@Override
	public void clickPrint(View v) {
		clickPrintBill(false);
	}

	/**
	 * Calls addItems(false), then shows a wait dialog that a new thread cancels after sleep(1).
	 */
	public void clickPrintBill(boolean pOptionPrint) {
		try {
			addItems(false);
			
			final ProgressDialog dialog = ProgressDialog.show(this, "",
					ArbDbGlobal.getLang(com.dalvevex.arbdatabase.R.string.print_please_wait), true);
			((Thread) new Thread() {
				public void run() {
					try {
						sleep(1);
						dialog.cancel();
					} catch (Exception e) {
						Global.addError("479", e);
					}
				}
			}).start();
		} catch (Exception ex) {
			Global.addError("275", ex);
		}
	}
	
	@Override
	public String getSqlAdapter(String find) {
		super.getSqlAdapter(find);
		String sql = "";
		try {
			String whereFields = getwhereAdapter();

			String where = "";
			// The search text is matched only against Number, with single quotes doubled so it
			// stays inside the literal.
			if (!find.equals("")) {
				where = " (Number = '" + find.replace("'", "''") + "') ";
			}

			sql = " select ";

			// Row cap: MSSQL puts TOP n after select, while other servers get LIMIT n at the end;
			// with showMaxSearch 50 this gives "select top 50 ..." or "... LIMIT 50".
			if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				sql = " select  top " + Integer.toString(Setting.showMaxSearch);
			else
				sql = " select ";

			// Name carries the transfer number and Code is always empty.
			sql = sql + " Number, GUID, '' as Code, Number as Name, Date as Date from "
					+ tableName;

			// Find text and base filters are joined with "and"; whichever one is present alone
			// becomes the where clause.
			if (!where.equals("")) {
				sql = sql + " where " + where;
				if (!whereFields.equals("")) {
					sql = sql + " and " + whereFields;
				}
			} else {
				if (!whereFields.equals("")) {
					sql = sql + " where " + whereFields;
				}
			}

			sql = sql + " order by Date DESC, Number DESC ";

			if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
		} catch (Exception ex) {
			Global.addError("259", ex);
			// On error, the SQL built so far is logged and still returned.
			Global.addMes(sql);
		}

		return sql;
	}
}
