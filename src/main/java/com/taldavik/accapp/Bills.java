/*
 * Opens a bill-entry screen for one bill pattern. onCreate picks the landscape or portrait layout,
 * and reloadSettingBill then reads the pattern GUID from the intent. It loads that pattern's row
 * into the fields inherited from BillsGeneral, sets the title and the add, modify and delete
 * rights, and calls startSetting. startSetting scopes the screen to the Bills table for that
 * pattern before running the base setup.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class Bills extends BillsGeneral{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		try{
			if(getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE){
				setContentView(R.layout.bills_landscape);
			}else{
				setContentView(R.layout.bills_portrait);
			}
			
			reloadSettingBill();
		}catch(Exception e){
			Global.addError("124", e);
		}
	}
	
	private void reloadSettingBill(){
		try{
			// Requires the "PatternsGUID" extra. Without extras, this line throws, and the error
			// is logged under "124".
			billsPatternsGUID = getIntent().getExtras().getString("PatternsGUID");
			String name = Global.getFieldName();
			
			// load settings
			String sql = "";
			sql += " select GUID, " + name +" as Name, IsInput, IsAutoEntry, IsUnity, IsPrice, IsNotes, DefPrice, ";
			sql += "DefCashAccGUID, DefBankAccGUID, DefStoreGUID, DefBillAccGUID, ";
			sql += "DefTaxAccGUID, DefDiscAccGUID, DefExtraAccGUID, DefGroupGUID, Type, BillType from BillsPatterns ";
			sql += " where GUID = '" + billsPatternsGUID + "' ";
			sql += " order by Ord ";
			
			ArbDbCursor cur = null;
			try
			{
				// If no pattern row matches, the inherited fields keep their prior values, while
				// titleText is still set from billName.
				cur = Global.conSync().rawQuery(sql);
				cur.moveToFirst();
				
				if(!cur.isAfterLast()){
					isInput = cur.getBool("IsInput");
					isUnity = cur.getBool("IsUnity");
					isPrice = cur.getBool("IsPrice");
					isNotes = cur.getBool("IsNotes");
					billName = cur.getStr("Name");
					isAutoEntry = cur.getBool("IsAutoEntry");
					defCashAccGUID = cur.getGuid("DefCashAccGUID");
					defBankAccGUID = cur.getGuid("DefBankAccGUID");
					defBillAccGUID = cur.getGuid("DefBillAccGUID");
					defDiscAccGUID = cur.getGuid("DefDiscAccGUID");
					defExtraAccGUID = cur.getGuid("DefExtraAccGUID");
					defTaxAccGUID = cur.getGuid("DefTaxAccGUID");
					defGroupGUID = cur.getGuid("DefGroupGUID");
					// Global.getPriceField turns the pattern's DefPrice number into the price
					// field that bill lines use.
					priceField = Global.getPriceField(cur.getInt("DefPrice"));
					defStoreGUID = cur.getGuid("DefStoreGUID");
					defTypeRow = cur.getInt("Type");
					defTypeBill =  cur.getInt("BillType");
				}
			}finally{
				if(cur != null){
					cur.close();
				}
			}
			
			titleText = billName;
			
			// Patterns with Type 2 disable the customer label and layout.
			if(defTypeRow == 2){
				findViewById(R.id.textCustomers).setEnabled(false);
				findViewById(R.id.layoutCustomers).setEnabled(false);
			}
						
			// Add, modify and delete rights are read per pattern GUID, before startSetting runs.
			isAdd = User.isAdd(billsPatternsGUID);
			isModified = User.isModified(billsPatternsGUID);
			isDelete = User.isDelete(billsPatternsGUID);
			
			startSetting();
						
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);
			
		}catch(Exception e){
			Global.addError("124", e);
		}
	}
	
	@Override
	public void startSetting(){
		// for set layouts
		tableName = "Bills";
		// tableName and whereField are set before calling the base, so it runs with the Bills
		// table limited to this pattern's rows.
		whereField = "BillsPatternsGUID = '" + billsPatternsGUID + "'";
		super.startSetting();
	}
}
