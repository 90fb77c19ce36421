/*
 * Backs a point-of-sale ListView with an array of MaterialItems rows and keeps it in step with the
 * PosItems table. startSetting loads the stored lines for a parent through fillSQL, and excute
 * appends the new items after them. Each row carries a numberOrder round. Only rows from the
 * current round, rows flagged isModify, or (for some actions) rows never printed can be changed.
 * Taps and buttons edit the in-memory rows and call refresh, which redraws on the UI thread and
 * reloads the totals in PosBase. saveDetails and sendDetails write the rows back and skip those
 * marked through addDeleteDetails, while getCustomerScreen and setCustomerScreen pass the rows as
 * text to a customer display.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class PosAdapter extends DetailsMaterialAdapter {
	/**
	 * Table name used by every query and insert in this adapter, so reading and writing always hit
	 * the same table.
	 */
	private String tableName = "PosItems";
	
	/**
	 * Owning screen; when null (the customer-display case), refresh, editPrice and the qty and
	 * price taps do nothing, and getView inflates through Global.posCustomer instead.
	 */
	private PosBase act = null;
	private int detailsID = 0;
	private boolean isEditRow = false;
	/**
	 * Current round. Rows whose numberOrder equals it are treated as lines added in this session
	 * and stay editable.
	 */
	public int numberOrder = 0;
	
	/**
	 * Both flags are cleared by startSetting in customer mode, so the remove controls and the
	 * total cell are hidden there.
	 */
	private boolean isLinearRemoveView = true;
	private boolean isLinearTotalView = true;
	
	/**
	 * Touch layout: plus and minus images exist only in this mode, and LayoutView leaves qty,
	 * price and total colors alone.
	 */
	private boolean isTouchPos = false;
	/**
	 * Passed to setMinusQty as isGift and isAllowNegative when the minus image is tapped.
	 */
	public boolean isShowGift = false;
	public boolean isAllowCancel = false;
	
	/**
	 * The list and owner must be set before setListSetting, because the click listener it installs
	 * reads them.
	 */
	public PosAdapter(PosBase act, ListView list) {
		numberOrder = 1;
		
		this.list = list;
		this.act = act;
		actDetails = act;
		
		Resources res = list.getResources();
		colorNegative = res.getColor(R.color.arb_db_mat_negative);
		
		try {
			setListSetting();
		}
		catch (Exception e) {
			Global.addError("050", e);
		}
	}

	/**
	 * Must run before the adapter is shown. It resets the selection, the deletion list and the
	 * display options, then loads rows with isNew true, so stored lines are read through fillSQL.
	 */
	public void startSetting(ArbDbClass.MaterialItems[] mat, String parentGUID, int detailsID, String priceField, boolean isEditRow,
							 boolean isShowUnity, boolean isShowBarcode, boolean isShowNotes, boolean isChangePrice, boolean isTouchPos) {
		numberOrder = 1;
		this.isTouchPos = isTouchPos;

		this.isEditRow = isEditRow;
		this.isChangePrice = isChangePrice;
		
		try {
			// In customer mode the remove/edit images and the total column are switched off for
			// every row.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer) {
				isLinearRemoveView = false;
				isLinearTotalView = false;
			}
			
			// -1 means no selection. The editing methods return early on it.
			selectRow = -1;

			clearDeleteDetails();
			
			this.detailsID = detailsID;
			this.isShowUnity = isShowUnity;
			this.isShowBarcode = isShowBarcode;
			this.isShowNotes = isShowNotes;
			
			this.priceField = priceField;
			
			rowColor = Global.getRowDefaultColor();
			selectColor = Global.getRowSelectColor();
			
			// totalRow is 0 here, so only the stored lines are loaded and no new items are
			// appended.
			excute(mat, 0, parentGUID, priceField, true);
		}
		catch (Exception e) {
			Global.addError("477", e);
		}
	}
	
	/**
	 * The first tap on a row only selects and redraws it. A second tap on the already selected row
	 * opens editRow, when editing is enabled.
	 */
	public void setListSetting() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectRow != position) {
					selectRow = position;
					refresh();
				}
				else {
					if (isEditRow) {
						// Editing is allowed if the setting permits changes after printing, or the
						// row belongs to the current round, or it is flagged isModify, or it was
						// never printed. position equals selectRow here, so both index the same
						// row.
						if (Setting.isAllowModifyAfterPrinting ||
							row[selectRow].numberOrder == numberOrder ||
							row[selectRow].isModify ||
							row[position].printer == 0) {
			                editRow();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Builds the row array, then appends totalRow items from mat after any loaded rows. Example: 3
	 * stored lines and totalRow 2 give an array of 5. fillSQL returns index 2, so mat[0] lands at
	 * index 3 as number 4 and mat[1] at index 4 as number 5, both stamped with the current
	 * numberOrder and isNew.
	 */
	public void excute(ArbDbClass.MaterialItems[] mat, int totalRow, String parentGUID, String priceField, boolean isNew) {
		try {
			this.priceField = priceField;
			
			int indexRow = -1;
			
			// With the all-zero GUID nothing is loaded from the table, and the array holds only
			// the new items.
			if (!parentGUID.equals("00000000-0000-0000-0000-000000000000")) {
				// isNew re-reads the stored lines; otherwise fillHOLD keeps the first sqlCount
				// rows already in memory.
				if (isNew) indexRow = fillSQL(parentGUID, totalRow);
				else indexRow = fillHOLD(totalRow);
			}
			else {
				// indexRow stays -1, so the appended items start at index 0.
				rowCount = totalRow;
				row = new ArbDbClass.MaterialItems[rowCount];
			}
			
			// When mat is null, the slots after the loaded rows stay null. getCustomerScreen and
			// getView check for null rows.
			if (mat != null) {
				int i;
				
				for (i = 0; i < totalRow; i++) {
					indexRow++;

					row[indexRow] = mat[i];
					row[indexRow].number = indexRow + 1;
					row[indexRow].numberOrder = numberOrder;
					row[indexRow].isNew = true;
				}
			}
		}
		catch (Exception e) {
			Global.addError("040", e);
		}
	}
	
	/**
	 * Reads the stored lines of parentGUID in Number and NumberOrder order and sizes the array for
	 * them plus totalRow more. It returns the index of the last filled row, or -1 when none were
	 * found or the query failed. It also sets numberOrder to one past the highest stored round.
	 */
	public int fillSQL(String parentGUID, int totalRow) {
		ArbDbCursor cur = null;
		int indexRow = -1;
		
		// Reset so the loop below can take the maximum of the stored rounds.
		numberOrder = 0;
		
		try {
			// The Unity code picks the unit columns: 1 to 4 select Unit2 to Unit5 with their
			// factor and barcode, and any other value uses the base Unity with factor 1 and the
			// base Barcode. Taxes is a left join, so lines without a tax get an empty name and
			// zeros.
			String qry = " select it.Number as Number, it.NumberOrder as NumberOrder, Materials.Qty as Warehouse, it.Printer, it.VAT, it.GUID as GUID, it.MaterialGUID as MaterialGUID" +
					", Materials." + Global.getFieldName() + " as MaterialName, it.Price as Price, it.Qty as Qty, it.Notes as Notes " +
					" ,it.Unity as UnityID " +
					" ,case it.Unity " +
					"   When 1 then Materials.Unit2 " +
					"   When 2 then Materials.Unit3 " +
					"   When 3 then Materials.Unit4 " +
					"   When 4 then Materials.Unit5 " +
					"   else Materials.Unity " +
					" end as UnityName " +
					" ,case it.Unity " +
					"   When 1 then Materials.Unit2Fact " +
					"   When 2 then Materials.Unit3Fact " +
					"   When 3 then Materials.Unit4Fact " +
					"   When 4 then Materials.Unit5Fact " +
					"   else 1 " +
					" end as Fact " +
					" ,case it.Unity " +
					"   When 1 then Materials.Barcode2 " +
					"   When 2 then Materials.Barcode3 " +
					"   When 3 then Materials.Barcode4 " +
					"   When 4 then Materials.Barcode5 " +
					"   else Materials.Barcode " +
					" end as Barcode " +
					" , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName " +
					" , Coalesce(Taxes.Price, 0) as TaxPrice " +
					" , Coalesce(Taxes.Type, 0) as TaxType " +
					" from " + tableName + " as it " +
					" inner join Materials on Materials.GUID = MaterialGUID " +
					" left join Taxes on Taxes.GUID = TaxGUID " +
					" where it.ParentGUID = '" + parentGUID + "' " +
					" order by it.Number, it.NumberOrder ";
			
			try {
				cur = Global.con().rawQuery(qry);

				sqlCount = cur.getCountRow();

				rowCount = sqlCount + totalRow;

				row = new ArbDbClass.MaterialItems[rowCount];
				
				cur.moveToFirst();
				while (cur.isAfterLast() == false) {
					indexRow++;
					row[indexRow] = new ArbDbClass.MaterialItems();
					row[indexRow].number = indexRow + 1;
					row[indexRow].numberOrder = cur.getInt("NumberOrder");
					row[indexRow].guid = cur.getGuid("GUID");
					row[indexRow].matGUID = cur.getGuid("MaterialGUID");
					row[indexRow].matName = cur.getStr("MaterialName");

					// Qty is stored in base units and shown in the chosen unit. With Fact 12 and
					// stored Qty 24, qty becomes 2, and saveDetails multiplies it back to 24. A
					// factor of 0 is treated as 1 so the division cannot fail.
					double fact = cur.getDouble("Fact");
					if (fact == 0) fact = 1;
					row[indexRow].qty = cur.getDouble("Qty") / fact;
					row[indexRow].fact = fact;

					row[indexRow].price = cur.getDouble("Price");
					row[indexRow].notes = cur.getStr("Notes");
					row[indexRow].printer = cur.getInt("Printer");
					row[indexRow].unityID = cur.getInt("UnityID");
					row[indexRow].unityName = cur.getStr("UnityName");
					row[indexRow].barcode = cur.getStr("Barcode");
					row[indexRow].taxName = cur.getStr("TaxName");
					row[indexRow].taxPrice = cur.getDouble("TaxPrice");
					row[indexRow].taxType = cur.getInt("TaxType");
					row[indexRow].vat = cur.getDouble("VAT");
					row[indexRow].warehouse = cur.getDouble("Warehouse");

					// Tracks the highest stored round. With stored rounds 1 and 2, numberOrder
					// ends at 3 after the increment below, so all stored rows count as earlier
					// rounds.
					if (row[indexRow].numberOrder > numberOrder) {
						numberOrder = row[indexRow].numberOrder;
					}

					// When changes after printing are allowed, every loaded row is made editable,
					// whatever its round.
					if (Setting.isAllowModifyAfterPrinting) {
						row[indexRow].isModify = true;
					}
		    		
		    		cur.moveToNext();
		    	}

				numberOrder++;
			}
			finally {
	    		if (cur != null) cur.close();
	    	}
		}
		catch (Exception e) {
			Global.addError("208", e);
		}
		
		return indexRow;
	}
	
	/**
	 * Grows the array to sqlCount + totalRow while keeping the first sqlCount rows. Each kept row
	 * is copied field by field into a temporary array first, because the row array is replaced.
	 * Only the listed fields are copied; flags such as isModify and isNew are not. It returns
	 * sqlCount - 1.
	 */
	public int fillHOLD(int totalRow) {
		int indexRow = -1;
		
		try {
			ArbDbClass.MaterialItems[] oldRow = new ArbDbClass.MaterialItems[sqlCount];
			int i;
			
			for (i = 0; i < sqlCount; i++) {
				oldRow[i] = new ArbDbClass.MaterialItems();
				oldRow[i].number = row[i].number;
				oldRow[i].numberOrder = row[i].numberOrder;
				oldRow[i].guid = row[i].guid;
				oldRow[i].matGUID = row[i].matGUID;
				oldRow[i].matName = row[i].matName;
				oldRow[i].qty = row[i].qty;
				oldRow[i].fact = row[i].fact;
				oldRow[i].price = row[i].price;
				oldRow[i].notes = row[i].notes;
				oldRow[i].printer = row[i].printer;
				oldRow[i].unityID = row[i].unityID;
				oldRow[i].unityName = row[i].unityName;
				oldRow[i].barcode = row[i].barcode;
				oldRow[i].taxName = row[i].taxName;
				oldRow[i].taxPrice = row[i].taxPrice;
				oldRow[i].taxType = row[i].taxType;
				oldRow[i].vat = row[i].vat;
				oldRow[i].warehouse = row[i].warehouse;
			}
			
			rowCount = sqlCount + totalRow;
			row = new ArbDbClass.MaterialItems[rowCount];
			
			for (i = 0; i < sqlCount; i++) {
				indexRow++;
				row[indexRow] = new ArbDbClass.MaterialItems();
				row[indexRow].number = oldRow[i].number;
				row[indexRow].numberOrder = oldRow[i].numberOrder;
				row[indexRow].guid = oldRow[i].guid;
				row[indexRow].matGUID = oldRow[i].matGUID;
				row[indexRow].matName = oldRow[i].matName;
				row[indexRow].qty = oldRow[i].qty;
				row[indexRow].fact = oldRow[i].fact;
				row[indexRow].price = oldRow[i].price;
				row[indexRow].notes = oldRow[i].notes;
				row[indexRow].printer = oldRow[i].printer;
				row[indexRow].unityID = oldRow[i].unityID;
				row[indexRow].unityName = oldRow[i].unityName;
				row[indexRow].barcode = oldRow[i].barcode;
				row[indexRow].taxName = oldRow[i].taxName;
				row[indexRow].taxPrice = oldRow[i].taxPrice;
				row[indexRow].taxType = oldRow[i].taxType;
				row[indexRow].vat = oldRow[i].vat;
				row[indexRow].warehouse = oldRow[i].warehouse;
			}
		}
		catch (Exception e) {
			Global.addError("205", e);
		}
		
		return indexRow;
	}
	
	/**
	 * Raises the print counter of the first row with this GUID. Once printer is above zero, the
	 * row is no longer editable through the never-printed rule in isEditRow2 and setListSetting.
	 */
	public void setPrinter(String detailsGUID) {
		try {
			for (int i = 0; i < rowCount; i++) {
				if (row[i].guid.equals(detailsGUID)) {
					row[i].printer++;
					break;
				}
			}
		}
		catch (Exception e) {
			Global.addError("236", e);
		}
	}
	
	/**
	 * Selects and scrolls to the row with this GUID, then pushes the row list to the customer
	 * screen. Nothing happens if no row matches.
	 */
	public void setSelect(String detailsGUID) {
		try {
			for (int i = 0; i < rowCount; i++) {
				if (row[i].guid.equals(detailsGUID)) {
					selectRow = i;
					list.setSelection(i);
					sendCustomer();
					break;
				}
			}
		}
		catch (Exception e) {
			Global.addError("258", e);
		}
	}

	/**
	 * Replaces every stored line of parentGUID with the current rows. deleteDetails runs first, so
	 * rows marked for removal simply vanish.
	 */
	public void saveDetails(String parentGUID) throws Exception {
		deleteDetails(parentGUID);
		
		String qry = " insert into " + tableName + " " +
					 " (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		ArbDbStatement sta = Global.con().compileStatement(qry);        	

    	for (int i = 0; i < rowCount; i++) {
    		// Rows marked through addDeleteDetails are not written.
    		if (isDeleteDetails(row[i].guid) != -1) continue;
    		
    		// Zero-quantity rows are dropped, which matches the count from getTotalRows.
    		if (row[i].qty != 0) {
        		sta.bindInt(1, row[i].number);
        		sta.bindInt(2, row[i].numberOrder);
        		sta.bindGuid(3, row[i].guid);
        		sta.bindGuid(4, row[i].matGUID);
        		sta.bindDouble(5, row[i].price);
        		// Converts back to base units with the row's factor, the reverse of the division
        		// in fillSQL.
        		sta.bindDouble(6, row[i].qty * row[i].fact);
        		sta.bindDouble(7, row[i].vat);
        		sta.bindStr(8, row[i].notes);
        		sta.bindInt(9, row[i].printer);
        		sta.bindInt(10, row[i].unityID);
        		sta.bindDateTime(11, Global.getDateTimeNow());
        		
        		// A bill user other than the all-zero GUID takes precedence over the logged-in
        		// user as the line's UserGUID.
        		if (!Global.userBillGUID.equals("00000000-0000-0000-0000-000000000000")) sta.bindGuid(12, Global.userBillGUID);
        		else sta.bindGuid(12, Global.userGUID);
        		
        		sta.bindGuid(13, parentGUID);
        		sta.executeInsert();

        		// Stock is lowered by the base quantity of each written line. deleteDetails has
        		// already handled the quantities of the lines it removed.
        		Global.setMaterialQty(row[i].matGUID, row[i].qty * row[i].fact * -1);
    		}
    	}
	}
	
	/**
	 * Global.deleteMaterialQty runs before the delete, while the rows of parentGUID still exist in
	 * the table.
	 */
	public void deleteDetails(String parentGUID) throws Exception {
		Global.deleteMaterialQty(tableName, parentGUID, false);
		String qry = "delete from " + tableName + " where ParentGUID = '" + parentGUID + "'";
    	Global.con().execSQL(qry);
	}
	
	/**
	 * Appends the current rows to the stored lines as one new round instead of rewriting them.
	 * Unlike saveDetails, it makes no stock adjustment.
	 */
	public void sendDetails(String parentGUID) throws Exception {
		int maxNum = 0;
		int maxOrder = 0;

		// Example: stored max Number 5 and max NumberOrder 2 give inserted lines numbered 6, 7, …
		// that all carry NumberOrder 3.
		String qry = " select Max(Number) as Number, Max(NumberOrder) as NumberOrder from " + tableName + 
				" where ParentGUID = '" + parentGUID + "' ";

		ArbDbCursor cur = null;
		
		try {
			cur = Global.con().rawQuery(qry);
			cur.moveToFirst();
			if (cur.isAfterLast() == false) {
				maxNum = cur.getInt("Number");
				maxOrder = cur.getInt("NumberOrder") + 1;
			}
			else {
				// No result row: numbering starts at 1 and the round at 1.
				maxNum = 0;
				maxOrder = 1;
			}
		}
		finally {
    		if (cur != null) cur.close();
    	}
		
	    qry = " insert into " + tableName + " " +
				 " (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

    	for (int i = 0; i < rowCount; i++) {
    		if (isDeleteDetails(row[i].guid) != -1) {
    			continue;
			}
    		
    		if (row[i].qty != 0) {
    			// Any stored line with the same GUID is removed first, so a row already in the
    			// table is moved into the new round and not duplicated.
    			Global.con().execSQL("delete from " + tableName + " where GUID = '" + row[i].guid + "'");
    			
    			ArbDbStatement sta = Global.con().compileStatement(qry);
    			
        		sta.bindInt(1, ++maxNum);
        		sta.bindInt(2, maxOrder);
        		sta.bindGuid(3, row[i].guid);
        		sta.bindGuid(4, row[i].matGUID);
        		sta.bindDouble(5, row[i].price);
        		sta.bindDouble(6, row[i].qty * row[i].fact);
        		sta.bindDouble(7, row[i].vat);
        		sta.bindStr(8, row[i].notes);
        		sta.bindInt(9, row[i].printer);
        		sta.bindInt(10, row[i].unityID);
        		sta.bindDateTime(11, Global.getDateTimeNow());
        		
        		if (!Global.userBillGUID.equals("00000000-0000-0000-0000-000000000000")) sta.bindGuid(12, Global.userBillGUID);
        		else sta.bindGuid(12, Global.userGUID);
        		
        		sta.bindGuid(13, parentGUID);
        		sta.executeInsert();
    		}
    	}
	}
	
	@Override
	public void sendCustomer() {
		try {
			if (Setting.indexCustScreen == Const.secondaryScreen1 || Setting.indexCustScreen == Const.secondaryScreen2) {
				String str = getCustomerScreen();
				if (str.equals("")) return;
				
				Global.act.sendCustomer1(selectRow, str);
			}
		}
		catch (Exception e) {
			Global.addError("214", e);
		}
	}
	
	// Each row is written as "number,matGUID,qty,price,notes,;"
	public String getCustomerScreen() {
		// Example: a row numbered 1 with qty 2 and price 3.5 and no notes gives
		// "1,<matGUID>,2.0,3.5,,;". setCustomerScreen splits on ',' and ';', so notes must not
		// contain either character.
		String value = "";
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (row[i] == null) continue;
				if (isDeleteDetails(row[i].guid) == -1) {
					value += Integer.toString(row[i].number) + ",";
					value += row[i].matGUID + ",";
					value += Double.toString(row[i].qty) + ",";
					value += Double.toString(row[i].price) + ",";
					value += row[i].notes + ",";
					value += ";";
				}
			}
		}
		catch (Exception e) {
			Global.addError("267", e);
			return "";
		}
		
		return value;
	}
	
	/**
	 * Rebuilds the row array from getCustomerScreen text on the display side and returns the
	 * matGUID of the selected row. It returns the all-zero GUID on failure or when no parsed row
	 * matches the selection. Each row gets a fresh GUID, and the material name is looked up again
	 * through conSync.
	 */
	public String setCustomerScreen(int selectRow, String str) {
		String guid = "00000000-0000-0000-0000-000000000000";
		
		try {
			this.selectRow = selectRow;
			
			int number;
			String matGUID;
			double price, qty;
			String notes;
			
			int index = -1;
			
			rowCount = 0;
			String s = str;
			// First pass counts records by stripping up to each ';'. Because the check is indexOf
			// > 0, a ';' at the very start of the remaining text ends the count, and the parsing
			// loop below stops at the same point.
			while (s.indexOf(";") > 0) {
				s = s.substring(s.indexOf(";") + 1, s.length());
				rowCount++;
			}
			
			row = new ArbDbClass.MaterialItems[rowCount];
			
			s = str;
			
			while (s.indexOf(";") > 0) {
				String l = s.substring(0, s.indexOf(";")).trim();
				s = s.substring(s.indexOf(";") + 1, s.length());

				// Fields are peeled off left to right: number, matGUID, qty, price, notes. Each
				// step cuts the text after the next comma.
				number = ArbConvert.StrToInt(l.substring(0, l.indexOf(",")).trim());
				l = l.substring(l.indexOf(",") + 1, l.length());
				
				matGUID = l.substring(0, l.indexOf(",")).trim();
				l = l.substring(l.indexOf(",") + 1, l.length());

				qty = ArbConvert.StrToDouble(l.substring(0, l.indexOf(",")).trim());
				l = l.substring(l.indexOf(",") + 1, l.length());

				price = ArbConvert.StrToDouble(l.substring(0, l.indexOf(",")).trim());
				l = l.substring(l.indexOf(",") + 1, l.length());

				notes = l.substring(0, l.indexOf(",")).trim();

				index++;
				
				row[index] = new ArbDbClass.MaterialItems();
				
				row[index].guid = Global.newGuid();
				row[index].number = number;
				// The display has no round information, so the row number is reused. Rows parsed
				// here are not tagged isNew, so getView never gives them the negative color.
				row[index].numberOrder = number;

				row[index].matGUID = matGUID;
				row[index].matName = Global.conSync().getValueStr("Materials", Global.getFieldName(), "GUID = '" + quoteText(matGUID) + "'", "");
				row[index].qty = qty;
				row[index].price = price;
				row[index].notes = notes;
				
				// Assigns only the parameter: the field already holds the value passed in. With
				// -1, the first row's material is returned.
				if (selectRow == -1) selectRow = 0;

				if (selectRow == index) {
					guid = matGUID;
				}
			}
		}
		catch (Exception e) {
			Global.addError("561", e);
			return "00000000-0000-0000-0000-000000000000";
		}
		
		return guid;
	}
	
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal. null becomes an empty
	 * string.
	 */
	private static String quoteText(String value) {
		if (value == null) return "";
		return value.replace("'", "''");
	}
	
	/**
	 * Counts the rows saveDetails would write: not marked for removal and with non-zero qty.
	 */
	public int getTotalRows() {
		int count = 0;
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) == -1 && row[i].qty != 0) {
					count++;
				}
			}
		}
		catch (Exception e) {
			Global.addError("681", e);
		}
		
		return count;
	}
	
	public int getCountRow() {
		return rowCount;
	}
	
	/**
	 * Sum of price × qty over rows not marked for removal, with qty in the row's own unit.
	 * Zero-quantity rows add nothing.
	 */
	public double getTotal() {
		double result = 0;
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) == -1) {
					result += row[i].price * row[i].qty;
				}
			}
		}
		catch (Exception e) {
			Global.addError("503", e);
		}
		
		return result;
	}

	/**
	 * Adds the displayed quantities as they are, without converting units. For example, 2 boxes
	 * and 3 pieces total 5.
	 */
	public double getTotalMats() {
		double result = 0;
		
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) == -1) {
					result += row[i].qty;
				}
			}
		}
		catch (Exception e) {
			Global.addError("504", e);
		}
		
		return result;
	}

	/**
	 * Makes the selected row free of charge by zeroing its price. It does this only when
	 * isEditRow2 allows changes, and it then flags the card as changed.
	 */
	public void setGiftQty() {
		if (selectRow == -1) return;
		
		try {
			if (isEditRow2(selectRow)) {
				row[selectRow].price = 0;
				sendCustomer();
			}
			else {
				return;
			}
			
			refresh();
			setChangeCard(true);
		}
		catch (Exception e) {
			Global.addError("504", e);
		}
	}

	/**
	 * Tells the owner that the order has unsaved changes. Customer-side adapters without an owner
	 * skip this.
	 */
	public void setChangeCard(boolean isChange) {
		if (act != null) act.setChangeCard(isChange);
	}
	
	/**
	 * Raises the selected row's qty by the configured step, under the same edit rule as
	 * setGiftQty.
	 */
	public void setAddQty() {
		if (selectRow == -1) return;
		
		try {
			if (isEditRow2(selectRow)) {
				row[selectRow].qty = row[selectRow].qty + Setting.numberAddQty;
				sendCustomer();
			}
			else {
				return;
			}
			
			refresh();
			setChangeCard(true);
		}
		catch (Exception e) {
			Global.addError("504", e);
		}
	}

	/**
	 * Lowers qty by Setting.numberAddQty. The result is kept only if it stays above zero, or
	 * reaches exactly zero when isGift is set, or reaches or goes below zero when isAllowNegative is set.
	 * Otherwise qty stays as it is, but the customer screen is still sent.
	 */
	public void setMinusQty(boolean isGift, boolean isAllowNegative) {
		if (selectRow == -1) return;
		
		try {
			if (isEditRow2(selectRow)) {
				// Example with step 1: qty 3 becomes 2. qty 1 becomes 0, which is kept only with
				// isGift or isAllowNegative. qty 0.5 becomes -0.5, which is kept only with
				// isAllowNegative.
				double qty = row[selectRow].qty - Setting.numberAddQty;
				if (isAllowNegative && qty <= 0) {
					row[selectRow].qty = qty;
				}
				else if (isGift && qty == 0) {
					row[selectRow].qty = qty;
				}
				else if (qty > 0) {
					row[selectRow].qty = qty;
				}
				// Runs even when qty was not changed. Unlike setAddQty, no setChangeCard call
				// follows.
				sendCustomer();
			}
			else {
				return;
			}

			refresh();
		}
		catch (Exception e) {
			Global.addError("504", e);
		}
	}
	
	/**
	 * Appends to the selected row's notes. This is stricter than isEditRow2: an unprinted row from
	 * an earlier round is refused unless isModify is set.
	 */
	public void setNotes(String notes) {
		if (selectRow == -1) return;
		
		try {
			if (notes.equals("")) return;
			
			if (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify) {
				// Notes are joined with " / ", so adding "no ice" to "large" gives "large / no
				// ice". An empty input is ignored earlier.
				if (row[selectRow].notes.equals("")) row[selectRow].notes = notes; 
				else row[selectRow].notes += " / " + notes;
			}
			else {
				return;
			}

			refresh();
		}
		catch (Exception e) {
			Global.addError("504", e);
		}
	}

	/**
	 * Adds to the selected row's unit price under the same round/isModify rule as setNotes. A zero
	 * amount is ignored. Negative amounts lower the price.
	 */
	public void addPrice(double addPrice) {
		if (selectRow == -1) return;
		if (addPrice == 0) return;
		
		try {
			if (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify) {
				row[selectRow].price += addPrice;
				sendCustomer();
			}
			else {
				return;
			}

			refresh();
		}
		catch (Exception e) {
			Global.addError("504", e);
		}
	}
	
	public void setTotal(double total) {
		if (selectRow == -1) return;

		try {
			if (row[selectRow].numberOrder == numberOrder || row[selectRow].isModify) {
				// Derives qty from a target line total. Total 10 at price 4 gives qty 2.5. A zero
				// price leaves qty unchanged, but the list is still refreshed.
				if (row[selectRow].price != 0) row[selectRow].qty = total / row[selectRow].price;
			}
			else {
				return;
			}

			refresh();
		}
		catch (Exception e) {
			Global.addError("504", e);
		}
	}
	
	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// The position itself stands in for the item. Callers index row directly.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater;
		LayoutView holder;
		View view = convertView;

		try {
			if (act != null) inflater = act.getLayoutInflater();
			else inflater = Global.posCustomer.getLayoutInflater();
	
			if (view != null) {
				holder = (LayoutView) view.getTag();
			}
			else {
				holder = new LayoutView();
				view = inflater.inflate(detailsID, null);
				
				holder.textNumber = (TextView) view.findViewById(R.id.textNumber);
				Global.setSizeTextView(holder.textNumber);
				
				holder.textName = (TextView) view.findViewById(R.id.textName);
				Global.setSizeTextView(holder.textName);

				holder.textQty = (TextView) view.findViewById(R.id.textQty);
				Global.setSizeTextView(holder.textQty);
				
				holder.textPrice = (TextView) view.findViewById(R.id.textPrice);
				Global.setSizeTextView(holder.textPrice);
				
				holder.textUnity = (TextView) view.findViewById(R.id.textUnity);
				Global.setSizeTextView(holder.textUnity);
				
				holder.textBarcode = (TextView) view.findViewById(R.id.textBarcode);
				Global.setSizeTextView(holder.textBarcode);
				
				holder.textTotal = (TextView) view.findViewById(R.id.textTotal);
				Global.setSizeTextView(holder.textTotal);
				
				holder.textNotes = (TextView) view.findViewById(R.id.textNotes);
				Global.setSizeTextView(holder.textNotes);

				holder.imageRemove = (ImageView) view.findViewById(R.id.imageRemove);
				// Plus and minus images are looked up only in touch mode. LayoutView checks
				// isTouchPos before using them.
				if (isTouchPos) {
					holder.imageDecreased = (ImageView) view.findViewById(R.id.imageDecreased);
					holder.imagePlus = (ImageView) view.findViewById(R.id.imagePlus);
				}
				
				holder.layoutName = (LinearLayout) view.findViewById(R.id.layoutName);
				holder.layoutQty = (LinearLayout) view.findViewById(R.id.layoutQty);
				holder.layoutPrice = (LinearLayout) view.findViewById(R.id.layoutPrice);
				holder.layoutTotal = (LinearLayout) view.findViewById(R.id.layoutTotal);
				holder.layoutUnity = (LinearLayout) view.findViewById(R.id.layoutUnity);
				holder.layoutBarcode = (LinearLayout) view.findViewById(R.id.layoutBarcode);
				holder.layoutNotes = (LinearLayout) view.findViewById(R.id.layoutNotes);
				
				// These visibility choices are applied only when the view is inflated. In touch
				// mode the unity and notes visibility is set again per row below.
				if (!isShowUnity) {
					view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
				}
				if (!isShowBarcode) {
					view.findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
				}
				if (!isShowNotes) {
					view.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
				}
				
				holder.linearRemove = (LinearLayout) view.findViewById(R.id.linearRemove);
				holder.imageRemove.setVisibility(View.VISIBLE);
				
				view.setTag(holder);
			}
			
			if (row[position] != null) {
				holder.textNumber.setText(Integer.toString(row[position].number));
				holder.textName.setText(row[position].matName);
				holder.textQty.setText(ArbDbFormat.qty(row[position].qty));
				holder.textPrice.setText(ArbDbFormat.price(row[position].price));
				holder.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
				holder.textUnity.setText(row[position].unityName);
				holder.textBarcode.setText(row[position].barcode);
				holder.textNotes.setText(row[position].notes);

				// The tag carries the row index that the click handlers read back with an Integer
				// cast.
				holder.linearRemove.setTag(position);
				holder.imageRemove.setTag(position);
				holder.imageRemove.setOnClickListener(new remove_click());
				holder.linearRemove.setOnClickListener(new remove_click());

				if (isTouchPos) {
					holder.imagePlus.setTag(position);
					holder.imageDecreased.setTag(position);
					holder.imagePlus.setOnClickListener(new plus_click());
					holder.imageDecreased.setOnClickListener(new decreased_click());
				}
				
				// Per-cell click handlers are attached only when isEditRow is off. When it is on,
				// the list's item listener from setListSetting handles taps.
				if (!isEditRow) {
					holder.layoutName.setTag(position);
					holder.layoutName.setOnClickListener(new edit_click());
					holder.layoutQty.setTag(position);
					holder.layoutQty.setOnClickListener(new qty_click());
					holder.layoutPrice.setTag(position);
					holder.layoutPrice.setOnClickListener(new price_click());
					holder.layoutTotal.setTag(position);
					holder.layoutTotal.setOnClickListener(new edit_click());
					holder.layoutUnity.setTag(position);
					holder.layoutUnity.setOnClickListener(new edit_click());
					holder.layoutBarcode.setTag(position);
					holder.layoutBarcode.setOnClickListener(new edit_click());
					holder.layoutNotes.setTag(position);
					holder.layoutNotes.setOnClickListener(new edit_click());
				}
				
				if (!isLinearTotalView) {
					holder.layoutTotal.setVisibility(View.GONE);
				}
				
				// Text color shows the row state. Current-round or isModify rows are black, or
				// colorNegative when they are new and isCheckBalance fails. Unprinted earlier rows
				// are blue. Printed earlier rows get the fixed color and have their edit images
				// made invisible.
				if (row[position].numberOrder == numberOrder || row[position].isModify) {
					if (row[position].isNew && !row[position].isCheckBalance()) {
						holder.setTextColor(colorNegative);
					}
					else {
						holder.setTextColor(Color.BLACK);
					}
					
					if (isLinearRemoveView) holder.setEdit(View.VISIBLE);
					else holder.setEdit(View.GONE);
				}
				else if (row[position].printer == 0) {
					holder.setTextColor(Color.BLUE);
					
					if (isLinearRemoveView) holder.setEdit(View.VISIBLE);
					else holder.setEdit(View.GONE);
				}
				else {
					holder.setTextColor(0xff009640);
					
					if (isLinearRemoveView) holder.setEdit(View.INVISIBLE);
					else holder.setEdit(View.GONE);
				}
				
				// In touch mode the notes and unity cells are hidden per row when empty, and unity
				// also when it is switched off.
				if (isTouchPos) {
					if (row[position].notes.equals("")) {
						holder.layoutNotes.setVisibility(View.GONE);
					}
					else {
						holder.layoutNotes.setVisibility(View.VISIBLE);
					}
					
					if (row[position].unityName.equals("") || !isShowUnity) {
						holder.layoutUnity.setVisibility(View.GONE);
					}
					else {
						holder.layoutUnity.setVisibility(View.VISIBLE);
					}
				}
			}
			// Background priority: a row marked for removal is red, then the selected row takes
			// selectColor, then even rows are white and odd rows use rowColor.
			if (isDeleteDetails(row[position].guid) != -1) {
				holder.setBackgroundColor(Color.RED);
			}
			else if (selectRow == position) {
				holder.setBackgroundColor(selectColor);	
			}
			else if (position % 2 == 0) {
				holder.setBackgroundColor(Color.WHITE);
			}
			else {
				holder.setBackgroundColor(rowColor);
			}
		}
		catch (Exception e) {
			Global.addError("216", e);
		}
		
		return view;
	}
	
	/**
	 * Holds the controls of one inflated row so rebinding does not search the layout again.
	 */
	private class LayoutView {
		TextView textNumber;
		TextView textName;
		TextView textQty;
		TextView textPrice;
		TextView textUnity;
		TextView textBarcode;
		TextView textTotal;
		TextView textNotes;
		LinearLayout linearRemove;
		ImageView imageRemove;
		ImageView imagePlus;
		ImageView imageDecreased;
		
		LinearLayout layoutName;
		LinearLayout layoutQty;
		LinearLayout layoutPrice;
		LinearLayout layoutTotal;
		
		LinearLayout layoutUnity;
		LinearLayout layoutBarcode;
		LinearLayout layoutNotes;
		
		/**
		 * In touch mode the qty, price and total cells keep their own colors, so only the other
		 * cells are painted.
		 */
		public void setBackgroundColor(int color) {
    		linearRemove.setBackgroundColor(color);
    		textNumber.setBackgroundColor(color);
    		textName.setBackgroundColor(color);
    		if (!isTouchPos) {
                textQty.setBackgroundColor(color);
                textPrice.setBackgroundColor(color);
                textTotal.setBackgroundColor(color);
            }
    		textUnity.setBackgroundColor(color);
    		textBarcode.setBackgroundColor(color);
    		textNotes.setBackgroundColor(color);
    	}
    	
    	public void setTextColor(int color) {
    		textNumber.setTextColor(color);
    		textName.setTextColor(color);
    		if (!isTouchPos) {
                textQty.setTextColor(color);
                textPrice.setTextColor(color);
                textTotal.setTextColor(color);
            }
    		textUnity.setTextColor(color);
    		textBarcode.setTextColor(color);
    		textNotes.setTextColor(color);
    	}
    	
    	/**
    	 * Shows or hides the per-row edit controls. The plus and minus images are touched only in
    	 * touch mode, the only mode in which they were looked up.
    	 */
    	public void setEdit(int visible) {
    		if (isTouchPos) {
                imageDecreased.setVisibility(visible);
                imagePlus.setVisibility(visible);
            }
    		imageRemove.setVisibility(visible);
    	}
	}
	
	/**
	 * Selects the tapped row, then reuses setAddQty with its edit check.
	 */
	private class plus_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int i = (Integer) v.getTag();
				selectRow = i;
				setAddQty();
			}
			catch (Exception e) {
				Global.addError("216", e);
			}
		}
	}
	
	/**
	 * Selects the tapped row, then reuses setMinusQty with the adapter's gift and cancel flags.
	 */
	private class decreased_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int i = (Integer) v.getTag();
				selectRow = i;
				setMinusQty(isShowGift, isAllowCancel);
			}
			catch (Exception e) {
				Global.addError("216", e);
			}
		}
	}

	/**
	 * Marks the tapped row for removal. Only current-round or isModify rows qualify, so printed
	 * earlier lines cannot be removed here.
	 */
	private class remove_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int i = (Integer) v.getTag();
				
				if (row[i].numberOrder == numberOrder || row[i].isModify) {
					selectRow = i;
					
					if (i >= 0 && row[i] != null && !row[i].guid.equals("")) {
		        		// A second tap on a marked row un-marks it: addDeleteDetails overwrites
		        		// its slot when isDeleteDetails already finds it.
		        		addDeleteDetails(row[i].guid);
		        		
		        		refresh();
		        		setChangeCard(true);
	        		}
				}
			}
			catch (Exception e) {
				Global.addError("217", e);
			}
		}
	}
	
	@Override
	public void reloadTotal() {
		// Forwards to the owner. Without an owner the totals are not reloaded.
		if (act != null) act.reloadTotal();
	}
	
	@Override
	public void refresh() {
		try {
			if (act == null) return;
			
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						notifyDataSetChanged2();
						act.reloadTotal();
					}
					catch (Exception e) {
						Global.addError("345", e);
					}
				}
			});
		}
		catch (Exception e) {
			Global.addError("218", e);
		}
	}
	
	public void notifyDataSetChanged2() {
		notifyDataSetChanged();
	}

	/**
	 * A row is editable when it is in the current round, flagged isModify, or never printed. Any
	 * exception, such as a bad index, counts as not editable.
	 */
	private boolean isEditRow2(int position) {
		try {
			if (row[position].numberOrder == numberOrder || row[position].isModify) {
				return true;
			}
			else if (row[position].printer == 0) {
				return true;
			}
		}
		catch (Exception e) {
			Global.addError("216", e);
		}
		
		return false;
	}
	
	private class edit_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickEdit(v);
		}
	}
	
	/**
	 * A non-zero number in the owner's calculator becomes the row's qty directly. Zero falls back
	 * to clickEdit. The tapped row is not selected in the first case.
	 */
	private class qty_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (act == null) return;
				
				double qty = act.getNumberCal();
				
				if (qty != 0) {
					int i = (Integer) v.getTag();
					
					if (i >= 0 && row[i] != null && !row[i].guid.equals("")) {
						row[i].qty = qty;
						refresh();
					}
				}
				else {
					clickEdit(v);
				}
				
				setChangeCard(true);
			}
			catch (Exception e) {
				Global.addError("069", e);
			}
		}
	}
	
	/**
	 * Selects the tapped row. A non-zero calculator value becomes its price. Zero opens the
	 * price-list dialog, which writes to the selected row when a price is picked.
	 */
	private class price_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (act == null) return;
				
				int i = (Integer) v.getTag();
				
				if (i >= 0 && row[i] != null && !row[i].guid.equals("")) {
					selectRow = i;
					
					double price = act.getNumberCal();
					
					if (price != 0) {
						row[i].price = price;
						refresh();
					}
					else {
						editPrice(row[i].matGUID);
					}
					
					setChangeCard(true);
				}
			}
			catch (Exception e) {
				Global.addError("219", e);
			}
		}
	}
	
	/**
	 * The first tap on a cell selects its row. Tapping the selected row again opens editRow and
	 * flags the card as changed.
	 */
	public void clickEdit(View v) {
		try {
			int i = (Integer) v.getTag();
			
			if (i >= 0 && row[i] != null && !row[i].guid.equals("")) {
				if (selectRow != i) {
					selectRow = i;
					refresh();
				}
				else {
					editRow();
					setChangeCard(true);
				}
			}
		}
		catch (Exception e) {
			Global.addError("069", e);
		}
	}

	/**
	 * Only the count is reset. Old GUIDs stay in deleteDetailsRow until overwritten by later
	 * additions.
	 */
	public void clearDeleteDetails() {
		indexDeleteDetails = -1;
	}
	
	/**
	 * Toggles a GUID in the deletion list. If it is already listed, its slot is overwritten with
	 * the all-zero GUID, which un-marks it. Otherwise it is appended at the next index.
	 */
	public void addDeleteDetails(String entityGUID) {
		try {
			int i = isDeleteDetails(entityGUID);
			
			if (i != -1) {
				deleteDetailsRow[i] = "00000000-0000-0000-0000-000000000000";
			}
			else {
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = entityGUID;
			}
		}
		catch (Exception e) {
			Global.addError("221", e);
		}
	}
	
	/**
	 * One dialog instance is kept so a second tap cannot open another while it is showing.
	 */
	private Dialog dialogPrice;

	/**
	 * Offers the material's stored price levels and its last purchase cost as buttons. Each button
	 * carries its price as a Double tag, which clicker_price applies to the selected row.
	 */
	private void editPrice(String matGUID) {
		try {
			if (act == null) return;
			if (dialogPrice != null && dialogPrice.isShowing()) return;
			
			dialogPrice = new Dialog(act);
			dialogPrice.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogPrice.setContentView(R.layout.edit_price);
			
			Global.setLayoutLang(dialogPrice, R.id.layout_main);
			Global.setColorLayout(null, dialogPrice, R.id.layout_main, true);
	
			TextView textTitle = (TextView) dialogPrice.findViewById(R.id.textTitle);
			textTitle.setText(Global.getLang(R.string.price));

			String qry;
			ArbDbCursor cur = null;

			double wholesaleValue = 0, halfWholesaleValue = 0, distributorValue = 0, exportValue = 0, mafraqValue = 0, consumerValue = 0, lastValue = 0;
			
			qry = " select Wholesale, WholesaleHalf, Distributor, Export, Mafraq, Consumer, Last from Materials  where GUID = '" + quoteText(matGUID) + "' ";
			try {
				cur = Global.con().rawQuery(qry);
	
				cur.moveToFirst();
				if (cur.isAfterLast() == false) {
					wholesaleValue = cur.getDouble("Wholesale");
					halfWholesaleValue = cur.getDouble("WholesaleHalf");
					distributorValue = cur.getDouble("Distributor");
					exportValue = cur.getDouble("Export");
					mafraqValue = cur.getDouble("Mafraq");
					consumerValue = cur.getDouble("Consumer");
					// The last purchase cost comes from Materials.getCostLastPurchase, not from
					// the queried row.
					lastValue = Materials.getCostLastPurchase(matGUID, false, "");
				}
	    	}
			finally {
	    		if (cur != null) cur.close();
	    	}
			
			Button btnWholesale = (Button) dialogPrice.findViewById(R.id.buttonWholesale);
			btnWholesale.setTag(wholesaleValue);
			btnWholesale.setText(Global.getLang(R.string.wholesale) + ": " + ArbDbFormat.priceNone(wholesaleValue, true));
			btnWholesale.setOnClickListener(new clicker_price());
			// Buttons for zero-valued levels are hidden. The consumer button is always shown, even
			// at zero.
			if (wholesaleValue == 0) btnWholesale.setVisibility(View.GONE);

			Button btnHalfWholesale = (Button) dialogPrice.findViewById(R.id.buttonWholesaleHalf);
			btnHalfWholesale.setTag(halfWholesaleValue);
			btnHalfWholesale.setText(Global.getLang(R.string.wholesale_half) + ": " + ArbDbFormat.priceNone(halfWholesaleValue, true));
			btnHalfWholesale.setOnClickListener(new clicker_price());
			if (halfWholesaleValue == 0) btnHalfWholesale.setVisibility(View.GONE);

			Button btnDistributor = (Button) dialogPrice.findViewById(R.id.buttonDistributor);
			btnDistributor.setTag(distributorValue);
			btnDistributor.setText(Global.getLang(R.string.distributor) + ": " + ArbDbFormat.priceNone(distributorValue, true));
			btnDistributor.setOnClickListener(new clicker_price());
			if (distributorValue == 0) btnDistributor.setVisibility(View.GONE);

			Button btnExport = (Button) dialogPrice.findViewById(R.id.buttonExport);
			btnExport.setTag(exportValue);
			btnExport.setText(Global.getLang(R.string.export) + ": " + ArbDbFormat.priceNone(exportValue, true));
			btnExport.setOnClickListener(new clicker_price());
			if (exportValue == 0) btnExport.setVisibility(View.GONE);

			Button btnMafraq = (Button) dialogPrice.findViewById(R.id.buttonMafraq);
			btnMafraq.setTag(mafraqValue);
			btnMafraq.setText(Global.getLang(R.string.mafraq) + ": " + ArbDbFormat.priceNone(mafraqValue, true));
			btnMafraq.setOnClickListener(new clicker_price());
			if (mafraqValue == 0) btnMafraq.setVisibility(View.GONE);

			Button btnConsumer = (Button) dialogPrice.findViewById(R.id.buttonConsumer);
			btnConsumer.setTag(consumerValue);
			btnConsumer.setText(Global.getLang(R.string.consumer) + ": " + ArbDbFormat.priceNone(consumerValue, true));
			btnConsumer.setOnClickListener(new clicker_price());

			Button btnLast = (Button) dialogPrice.findViewById(R.id.buttonLast);
			btnLast.setTag(lastValue);
			btnLast.setText(Global.getLang(R.string.the_last) + ": " + ArbDbFormat.priceNone(lastValue, true));
			btnLast.setOnClickListener(new clicker_price());
			if (lastValue == 0) btnLast.setVisibility(View.GONE);

			Button btnCancel = (Button) dialogPrice.findViewById(R.id.buttonCancel);
			// -1.0 marks the cancel button. clicker_price closes the dialog without changing the
			// price.
			btnCancel.setTag(-1.0);
			btnCancel.setOnClickListener(new clicker_price());
			
			dialogPrice.setCanceledOnTouchOutside(true);
			dialogPrice.show();
		}
		catch (Exception e) {
			Global.addError("483", e);
		}
	}
	
	private class clicker_price implements View.OnClickListener {
	    @Override
	    public void onClick(View src) {
			try {
				double value = (Double) src.getTag();
				
				// A level whose price is exactly -1 would also be treated as cancel.
				if (value != -1) {
					row[selectRow].price = value;
					refresh();
					setChangeCard(true);
				}
				
				// The dialog is dismissed after either choice, so editPrice can open a new one
				// next time.
				dialogPrice.dismiss();
			}
			catch (Exception e) {
				Global.addError("488", e);
			}
	    }
	}		
}
