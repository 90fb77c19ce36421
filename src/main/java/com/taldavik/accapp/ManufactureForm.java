/*
 * Edits manufacturing-form records, each tying one material to a source store, a target store and
 * item rows kept in ManufactureFormItems, on top of the bill-editing behaviour inherited from
 * BillsBase. onCreate picks a layout, then reloadSettingBill reads one bill-pattern row for item
 * flags and the price field before startSetting wires the selectors. Saving runs through the
 * addRow/modifiedRow overrides into saveBill, which validates and then calls the matching overload
 * to write the header row and its details. The record list comes from getSqlAdapter, which joins
 * Materials for display names.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Shares inherited state with BillsBase (tableName, currentGuid, isInput, priceField,
 * editMaterials), which the methods below read and assign.
 */
public class ManufactureForm extends BillsBase{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The layout must be set before reloadSettingBill, because startSetting looks up its
			// views by id.
			if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE){
				setContentView(R.layout.manufacture_form_landscape);
			}else{
				setContentView(R.layout.manufacture_form_portrait);
			}
			reloadSettingBill();
		}
		catch (Exception e) {
			Global.addError("286", e);
		}
	}
	private void reloadSettingBill(){
		// Only the pattern whose GUID is Setting.patternsRawProductsOut is selected, and only its
		// first row is read.
		String sql = " select GUID, " +
					 Global.getFieldName() + " as Name, " +
					 "IsInput, IsAutoEntry, IsUnity, IsPrice, IsNotes, " +
					 "DefPrice, DefCashAccGUID, DefBankAccGUID, " +
					 "DefStoreGUID, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, Type " +
					 "from BillsPatterns " +
					 
					 " where GUID = '" + Setting.patternsRawProductsOut + "' " + 
					 
					 " order by Ord ";
		ArbDbCursor c = null;
		try {
			c = Global.conSync().rawQuery(sql);
			c.moveToFirst();
			// With no matching pattern row the flags keep their existing values and setup still
			// continues.
			if (! c.isAfterLast()){
				isInput = c.getBool("IsInput");
				isUnity = c.getBool("IsUnity");
				isPrice = c.getBool("IsPrice");
				isNotes = c.getBool("IsNotes");
				priceField = Global.getPriceField(c.getInt("DefPrice"));
			}
		} catch (Exception e) {
			Global.addError("286", e);
			// A failed query returns before startSetting, so the selectors are never wired.
			return;
		}finally{
			if (c != null){
				c.close();
			}
		}
		try {
			
			startSetting();
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleItems);
		} catch (Exception e) {
			Global.addError("286", e);
		}
	}

	/**
	 * These selectors are created in startSetting and read by clearRow, getRecord and saveBill, so
	 * they must exist before any of those run.
	 */
	private MaterialsEdit editMaterialsForm;
	private StoresEdit editStoresFrom;
	private StoresEdit editStoresTo;
	
	@Override
	public void startSetting() {
		tableName = "ManufactureForm";
		codeField	 = "Number";
		nameField	 = "Number";
		latinNameField = "Number";
		
		whereField = "";
		// isNotes is forced to false here, overriding the value just read from the pattern.
		isAutoEntry = false;
		isNotes = false;
		titleText = Global.lang.getLang(R.string.manufacturing_form);
		
		// Add, modify and delete rights are taken from the "move_stores" permission key.
		isAdd = User.isAdd("move_stores");
		isModified = User.isModified("move_stores");
		isDelete = User.isDelete("move_stores");
		startButton(false);
		
		editStoresFrom = (StoresEdit) findViewById(R.id.editStoresFrom);
		editStoresFrom.textViewID = R.id.textStoresFrom;
		editStoresFrom.execute(this);
		editStoresTo = (StoresEdit) findViewById(R.id.editStoresTo);
		editStoresTo.textViewID = R.id.textStoresTo;
		editStoresTo.execute(this);
		
		
		editMaterialsForm = (MaterialsEdit) findViewById(R.id.editMaterialsForm);
		editMaterialsForm.textViewID = R.id.textMaterialsForm;
		editMaterialsForm.execute(this);
		
		// The base setup runs after the three selectors exist and before the material filters
		// below are set.
		super.startSetting();
		
		// Products come from outside the primary group, raw items from inside it
		if (!Setting.primaryMaterials.equals("00000000-0000-0000-0000-000000000000")){
			// The same parent-group list is excluded for the form's material and required for item
			// materials, so the two selectors show disjoint groups.
			editMaterialsForm.whereField = "(IsView=1) and (GroupGUID not in (" + Global.getParentGroup(Setting.primaryMaterials) + "))";
			editMaterials.whereField 	 = "(IsView=1) and (GroupGUID in ("	 + Global.getParentGroup(Setting.primaryMaterials) + "))";
		}
		
	}
	@Override
	public void clearRow() {
		super.clearRow();
		try {

			// Both stores are reset to the same fixed store GUID rather than left empty.
			editStoresFrom.setGUID("8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2");
			editStoresTo.setGUID("8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2");
			editMaterialsForm.clear();
			
			reloadTotal();
			
			startChangeCard();
		} catch (Exception e) {
			Global.addError("509", e);
		}		
	}
	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		try {
			// The guid is placed directly into the SQL text.
			String where	= " where GUID = '" + guid + "'";
			String select	= " select Number, StoreFromGUID, StoreToGUID, MaterialGUID from " + tableName;
			String sql	= select + where;		
			
			ArbDbCursor c = Global.con().rawQuery(sql);
			c.moveToFirst();
			if (! c.isAfterLast()){
				// Selector updates and the detail reload run on the UI thread; the cursor is read
				// there and closed before the details load.
				runOnUiThread(new Runnable() {
				    public void run() {
				    	try {
				    		
							editStoresFrom.setGUID(c.getGuid("StoreFromGUID"));
							editStoresTo.setGUID(c.getGuid("StoreToGUID"));
							editMaterialsForm.setGUID(c.getGuid("MaterialGUID"));
				
							// Existing item rows are cleared before the details of this record are
							// reloaded.
							clearItems();
							if (c != null){
								c.close();
							}
							reloadDetails(true);
							reloadTotal();
				    	} catch (Exception e) {
							Global.addError("404", e);
						}
				    }
				});
			}
		} catch (Exception e) {
			Global.addError("404", e);
		}
	}
	@Override
	public void addRowMaster(View v, boolean isClear, boolean isRefresh) {
		// addItems(false) runs before each base handler, so that handler sees the items it
		// produces.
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
	/**
	 * The new Number is the current maximum plus one; with whereField empty and a maximum of 41 it
	 * becomes 42. The header is inserted first, then saveDetails writes the items under the new
	 * GUID.
	 */
	public boolean addRow(boolean isClear, boolean showMessage, String storeFrom, String storeTo, String material) {
		try {
			int number	= ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
			String GUID	= Global.newGuid();
			String sql  = " insert into " + tableName + " ";
				sql += " (Number, GUID, StoreFromGUID, StoreToGUID, MaterialGUID, " +
						"ModifiedDate, UserGUID) ";
				sql += " values ";
				sql += " (?, ?, ?, ?, ?, ?, ?) ";
			
			ArbDbStatement UPSql = Global.con().compileStatement(sql);
					
			UPSql.bindInt(1,		number);
			UPSql.bindGuid(2, 	GUID);
			UPSql.bindGuid(3,		storeFrom);
			UPSql.bindGuid(4,		storeTo);
			UPSql.bindGuid(5,		material);
			UPSql.bindDateTime(6,	Global.getDateTimeNow());
			UPSql.bindGuid(7,		Global.userGUID);
			
			UPSql.executeInsert();

			saveDetails(GUID, false, isInput);
			
			// currentGuid changes only after the details are saved; on an exception it keeps its
			// previous value.
			currentGuid = GUID;
			runOnUiThread(new Runnable() {
			    public void run() {
			    	// The form is cleared only when both isClear and the global new-after-save
			    	// setting are true.
			    	if (isClear && ArbDbSetting.isNewAfterSave) {				    	
		    			clearRow();
					}}
			});
			Global.showMes(R.string.meg_added_successfully);
			return true;
		} catch (Exception e) {
			Global.addError("647", e);
			return false;
		}
	}
	/**
	 * Updates the header identified by currentGuid, then rewrites its details through saveDetails.
	 */
	public boolean modifiedRow(boolean isClear, boolean showMessage, String storeFrom, String storeTo, String material) {
		try {
			String sql = " update " + tableName + " ";
			sql += " set ";
			sql += " StoreFromGUID = ?, StoreToGUID = ?, MaterialGUID = ?, " +
					"ModifiedDate = ?, " +
					"UserGUID = ? ";
			sql += " where GUID = ? ";

			ArbDbStatement UPSql = Global.con().compileStatement(sql);
			
			UPSql.bindGuid(1,		storeFrom);
			UPSql.bindGuid(2,		storeTo);
			UPSql.bindGuid(3,		material);
			UPSql.bindDateTime(4, 	Global.getDateTimeNow());
			UPSql.bindGuid(5,		Global.userGUID);
			UPSql.bindGuid(6, 	currentGuid);
			
			UPSql.executeUpdate();
				
			saveDetails(currentGuid, false, isInput);

			runOnUiThread(new Runnable() {
			    public void run() {
			    	if (isClear && ArbDbSetting.isNewAfterModified) {
			    		clearRow();
					}
			    };
			});
			Global.showMes(R.string.meg_update_successfully);
			return true;
		} catch (Exception e) {
			Global.addError("648", e);
			return false;
		}
	}
	public boolean saveBill(boolean isClear, boolean showMessage, boolean isAddMode) {
		try {
			// A form with no item rows is rejected before any field checks.
			if (getTotalRows()==0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}
			String storeFrom = editStoresFrom.getGUID();
			String storeTo 	 = editStoresTo.getGUID();
			String material  = editMaterialsForm.getGUID();
			
			// Material, then source store, then target store are each compared with the same
			// constant; the first match shows its message and returns false without writing
			// anything.
			if (material.equals("00000000-0000-0000-0000-000000000000")){
				Global.showMes(R.string.meg_check_material);
				return false;
			}
			if (storeFrom.equals("00000000-0000-0000-0000-000000000000")){
				Global.showMes(R.string.meg_check_store);
				return false;
			}
			if (storeTo.equals("00000000-0000-0000-0000-000000000000")){
				Global.showMes(R.string.meg_check_store);
				return false;
			}
			// Each material may have only one manufacturing form
			int katCount = Global.con().getCount(tableName, " GUID <> '" + currentGuid + "' and MaterialGUID = '" + editMaterialsForm.getGUID() + "' ");
			// For example, one other row with the same material gives a count of 1, so the save is
			// refused.
			if(katCount > 0){
				ArbDbGlobal.showMes(R.string.repeater_material);
				return false;
			}
			if (isAddMode){
				return addRow(isClear, showMessage, storeFrom, storeTo, material);
			} else {
				return modifiedRow(isClear, showMessage, storeFrom, storeTo, material);
			}
		} catch (Exception e) {
			Global.addError("402", e);
			return false;
		}
	}
	@Override
	public boolean addRow(boolean isClear, boolean showMessage) throws Exception{
		// The base result is ignored; the caller gets saveBill's result in add mode.
		super.addRow(isClear, showMessage);
		return saveBill(isClear, showMessage, true);
	}
	@Override
	public boolean modifiedRow(boolean isClear, boolean showMessage)	throws Exception{
		// As in addRow, only saveBill's result is returned, here in update mode.
		super.modifiedRow(isClear, showMessage);
		return saveBill(isClear, showMessage, false);
	}
	@Override
	public void deleteRow() throws Exception {
		super.deleteRow();
	}
	@Override
	public void clickPrint(View v) {
		clickPrintBill(false);
	}
	/**
	 * Items are committed first, then an indeterminate progress dialog is shown, and a background
	 * thread cancels it after a one-millisecond sleep.
	 */
	public void clickPrintBill(final boolean isDirect){
		try {
			addItems(false);
			final ProgressDialog dialog1 = ProgressDialog.show(this, "", ArbDbGlobal.getLang(com.dalvevex.arbdatabase.R.string.print_please_wait), true);
			
		     new Thread()
		     {
		     @Override
		public void run() {
		         try{
		             sleep(1);
		 			dialog1.cancel();
		         } catch (Exception e) {
		             Global.addError("479", e);
		         }
		     }
		     }.start();
		} catch (Exception e) {
			Global.addError("275", e);
		}
	}
	@Override
	public String getSqlAdapter(String filter) {
		// The base query is discarded; this method builds its own.
		super.getSqlAdapter(filter);
		String result = "";
		try {
			String whereSearch	 = getwhereAdapter();
			String where;

			if (!filter.equals("")){
				// Single quotes are doubled before the text goes into the LIKE pattern and the
				// Number match, so a'b becomes a''b.
				String safeFilter = filter.replace("'", "''");
				where =  " ((Materials." + Global.getFieldName() + " LIKE '%" + safeFilter + "%') ";
				where += " or (ManufactureForm.Number = '" + safeFilter + "')) ";
			}
			else{ 
				where = "";
			}			
			result = " select ManufactureForm.Number as Number, ManufactureForm.GUID as GUID, ManufactureForm.Number as Code,  ";
			result = " select ManufactureForm.Number as Number, ManufactureForm.GUID as GUID, ManufactureForm.Number as Code,  " +
							  " Materials." + Global.getFieldName() + " as Name ";

			result += " from ManufactureForm ";
			result += " inner join Materials on Materials.GUID = ManufactureForm.MaterialGUID";
			
			// When both the filter and the adapter condition exist they are joined with and; when
			// only one exists it becomes the sole where clause.
			if (! where.equals("")){
				result += " where " + where;
				if (!whereSearch.equals("")){
					result += " and " + whereSearch;
				}
			}else{
				if (!whereSearch.equals("")){
					result += " where " + whereSearch;
				}
			}
				
			// Rows are ordered by the material name column chosen by Global.getFieldName.
			result += " order by Materials." + Global.getFieldName(); 

			Global.addMes(result);
		} catch (Exception e) {
			Global.addError("259", e);
		}
		return result;
	}
	@Override
	public String getTableBillsAdapter() {
		// Names the table that holds the item rows of each form.
		return "ManufactureFormItems";
	}
}
