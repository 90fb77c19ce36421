/*
 * Builds an item-movement report on top of GeneralReport. reloadColumn declares the result
 * columns, and startReport binds the group, material, store and unit pickers, so clickOK relies on
 * startReport having run first. On OK, clickOK composes two SQL strings. The first lists each bill
 * line in the date range, with input and output quantities and prices scaled by unit factors. The
 * second sums movement before the start date per material and store. Both strings go to
 * ArticleMovementPreview with a title, the date range text and the effect-price flag.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;

public class ArticleMovementReport extends GeneralReport{
	
	/**
	 * Picker widgets bound in startReport; clickOK reads their GUIDs and names to build the WHERE
	 * filters and the preview title.
	 */
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private StoresEdit editStores;
	/**
	 * Its getUnity value picks which unit the quantities and unit name use: 1 to 4 select
	 * Materials.Unit2 to Unit5 with their factors, and any other value selects Materials.Unity
	 * with factor 1.
	 */
	private UnitySpinner spinnerUntiy;
	private CheckBox checkEffectPrice;
	
	public ArticleMovementReport() {
	}

	@Override
	public int getTitleID() {
		return R.string.article_movement_report;
	}
	
	@Override
	public int getLayoutID() {
		// Sets optionSaveGUID as a side effect, so the field holds this report's key once the
		// layout has been requested.
		optionSaveGUID = "article_movement_report";
		return R.layout.article_movement_report;
	}
	
	@Override
	public void reloadColumn() {
		super.reloadColumn();

		// add columns
		startColumn(21);
		addColumnGuid("Code");
		addColumnStr(2, "Name", R.string.materials);
		addColumnDate(2, "Date", R.string.acc_date);
		addColumnGuid("Number");
		addColumnGuid("BillsPatternsGUID");
		addColumnGuid("IsInput");
		addColumnStr(2, "BillName", R.string.type_bill);
		addColumnQty(1, "QtyIn", R.string.qty_in);
		addColumnPrice(1, "PriceIn", R.string.price_in);
		addColumnQty(1, "QtyOut", R.string.qty_out);
		addColumnPrice(1, "PriceOut", R.string.price_out);
		addColumnQty(1, "Balance", R.string.amount_balance);
		addColumnPrice(1, "Price", R.string.price);
		addColumnStr(1, "StoreName", R.string.store).isView = false;
		// When Setting.showUnityCount is below 2, Unity is added through addColumnGuid; otherwise
		// it becomes a string column that is not shown.
		if(Setting.showUnityCount < 2){
			addColumnGuid("Unity");
		}else{
			addColumnStr(1, "Unity", R.string.unity).isView = false;
		}
		addColumnStr(1, "UserName", R.string.user).isView = false;
		addColumnGuid("MaterialGUID");
		addColumnGuid("BillGUID");
		addColumnGuid("StoreGUID");
		addColumnGuid("BillTotal");
		addColumnGuid("BillTotalNet");
	}
		
	@Override
	public void startReport(View view){
		super.startReport(view);
		
		// Each picker is found in the report view and given this activity through execute before
		// clickOK reads its GUID.
		editGroups = (GroupsEdit)view.findViewById(R.id.editGroups);
		editGroups.execute(this);
		editMaterials = (MaterialsEdit)view.findViewById(R.id.editMaterials);
		editMaterials.execute(this);
		editStores = (StoresEdit)view.findViewById(R.id.editStores);		
		editStores.execute(this);
		spinnerUntiy = (UnitySpinner)view.findViewById(R.id.spinnerUntis);
		spinnerUntiy.execute(this);		
		checkEffectPrice = (CheckBox)view.findViewById(R.id.checkEffectPrice);
	}
	
	@Override
	public void setEndHistory(){	
		super.setEndHistory();
		// Preloads the materials picker from the inherited materialHoldGUID, unless that field
		// holds the all-zero GUID.
		if(!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000")){
			editMaterials.setGUID(materialHoldGUID);
		}
	}
		
	@Override
	public void clickOK(boolean isLatin){
		super.clickOK(isLatin);
				
		try{
			// Names of materials, bill types, stores and users come from the column that
			// Global.getFieldName returns, or from Global.getFieldLatinName's column when isLatin
			// is set.
			String fieldName = Global.getFieldName();
			if(isLatin) fieldName =  Global.getFieldLatinName();
			
			String sql = "";
			String sql2 = "";
	
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			
			String groupGUID = editGroups.getGUID();
			String materialGUID =  editMaterials.getGUID();
			String storeGUID =  editStores.getGUID();
			String userGUID = editUsers.getGUID();
			
			// The group name takes precedence over the material name. The chosen name gets a ": "
			// prefix for the title, so group "Tools" turns the title into the preview name
			// followed by ": Tools".
			String materialNameHold = "";
			if(!groupGUID.equals("00000000-0000-0000-0000-000000000000")){
				materialNameHold = editGroups.getName();
			}else if(!materialGUID.equals("00000000-0000-0000-0000-000000000000")){
				materialNameHold = editMaterials.getName();
			}		
			
			if(!materialNameHold.equals("")) materialNameHold = ": " + materialNameHold;

			// The factor of the unit picked in the spinner.
			String unitFact = " Case " + spinnerUntiy.getUnity() + " When 1 then Materials.Unit2Fact When 2 then Materials.Unit3Fact"
					+ " When 3 then Materials.Unit4Fact When 4 then Materials.Unit5Fact else 1 end ";

			// QtyIn is the line quantity when the pattern's IsInput is 1, otherwise 0, divided by
			// the chosen unit's factor. For example, Qty 24 with unit 1 chosen and Unit2Fact 12
			// gives 2. PriceIn divides the line price by the factor of the unit the line was
			// entered in (BillItems.Unity), not the chosen one: price 120 on a unit-1 line with
			// Unit2Fact 12 gives 10. QtyOut and PriceOut do the same for IsInput 0. Balance and
			// Price are selected as empty strings so the row still carries every declared column.
			sql += " select Materials.Code, Materials." + fieldName + " as Name, Bills.Date, Bills.Number, BillsPatternsGUID, " +
					"BillsPatterns.IsInput as IsInput, BillsPatterns." + fieldName + " as BillName, " +						
					" Case BillsPatterns.IsInput " +
					"   When 1 then BillItems.Qty " +
					"   else 0 " +
					" end " +
					" / " + unitFact +
					" as QtyIn, " +
					" Case BillsPatterns.IsInput " +
					"   When 1 then BillItems.Price " +
					"   else 0 " +
					" end " +
					"/ " +		
					" case BillItems.Unity " +
					"   When 1 then Materials.Unit2Fact " +
					"   When 2 then Materials.Unit3Fact " +
					"   When 3 then Materials.Unit4Fact " +
					"   When 4 then Materials.Unit5Fact " +
					"   else 1 " +
					" end " +
					" as PriceIn, " +						
					" Case BillsPatterns.IsInput " +
					"   When 0 then BillItems.Qty " +
					"   else 0 " +
					" end " +
					" / " + unitFact +
					" as QtyOut, " +
					" Case BillsPatterns.IsInput " +
					"   When 0 then BillItems.Price " +
					"   else 0 " +
					" end " +
					"/ " +
					" case BillItems.Unity " +
					"   When 1 then Materials.Unit2Fact " +
					"   When 2 then Materials.Unit3Fact " +
					"   When 3 then Materials.Unit4Fact " +
					"   When 4 then Materials.Unit5Fact " +
					"   else 1 " +
					" end as PriceOut, " +
					" Case " + spinnerUntiy.getUnity() +
					"   When 1 then Materials.Unit2 " +
					"   When 2 then Materials.Unit3 " +
					"   When 3 then Materials.Unit4 " +
					"   When 4 then Materials.Unit5 " +
					"   else Materials.Unity " +
					" end as Unity, " +
					" '' as Balance, '"+ "" +"' as Price , " +
					"Stores." + fieldName + " as StoreName , " +
					"Coalesce(Users."+ fieldName+", '') as UserName , " +
					"Materials.GUID as MaterialGUID, Bills.Guid as BillGUID, Stores.Guid as StoreGUID, " +
					"Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet " +
					" from BillItems " +
					" inner join Bills on Bills.Guid = BillItems.ParentGUID " +
					" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
					" inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
					" inner join Stores on Stores.Guid = Bills.StoreGUID " +
					" left join Users on Users.Guid = BillItems.UserGUID " +
			"";
						

			// Dates are compared as quoted strings, and the end bound comes from getDateEnd. Each
			// later filter is appended only when its picker holds a GUID other than the all-zero
			// one; the group filter matches any group in the list that Global.getParentGroup
			// returns.
			String where = " where Bills.Date >= '" + startDate + "'";
			
			where += " and Bills.Date <= '" + endDate + "'";	
			if(!groupGUID.equals("00000000-0000-0000-0000-000000000000")){
				where += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
			}
			
			if(!materialGUID.equals("00000000-0000-0000-0000-000000000000")){
				where += " and BillItems.MaterialGUID = '" + materialGUID + "'";
			}
			
			if(!storeGUID.equals("00000000-0000-0000-0000-000000000000")){
				where += " and Bills.StoreGUID = '" + storeGUID + "'";
			}
			
			if(!userGUID.equals("00000000-0000-0000-0000-000000000000")){
				where += " and Bills.UserGUID = '" + userGUID + "'";
			}
			
			sql = sql + where;
			// Rows whose chosen-unit factor is 0 are left out, so the QtyIn and QtyOut divisions
			// never divide by zero.
			sql = sql + "and (" + unitFact + " <> 0)";
			
			// Rows of one material and store come together, ordered by date, then bill number,
			// then pattern Ord.
			sql = sql + " order by Materials." + fieldName + ", Stores." + fieldName + ", Bills.Date, Bills.Number, BillsPatterns.Ord";
			
			// The second query sums all movement before the start date per material and store,
			// giving the opening quantity and input value that the preview starts each balance
			// from. Both are divided by the chosen unit's factor, so their ratio, the opening
			// price, stays as it is.
			sql2 += " select Materials.GUID as MaterialGUID, " +
					" sum( " +
					" Case BillsPatterns.IsInput " +
					"   When 1 then BillItems.Qty " +
					"   else 0 " +
					" end) " + 
					" / " + unitFact +
					"as QtyIn, " +
					" sum( " +
					" Case BillsPatterns.IsInput " +
					"   When 1 then BillItems.Qty " +
					"   else 0 " +
					" end " +
					"* " +
					" Case BillsPatterns.IsInput " +
					"   When 1 then BillItems.Price " +
					"   else 0 " +
					" end" +
					") / " + unitFact + " as TotalIn, " +
					" sum( " +
					" Case BillsPatterns.IsInput " +
					"   When 0 then BillItems.Qty " +
					"   else 0 " +
					" end) " + 
					" / " + unitFact +
					"as QtyOut, " +
					" Bills.StoreGUID as StoreGUID " +
					" from BillItems " +
					" inner join Bills on Bills.Guid = BillItems.ParentGUID " +
					" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
					" inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
			"";
			
			// Unlike the first query, this one applies no group, material, store or user filter,
			// so opening totals cover every material and store dated before the start date.
			sql2 += " where Bills.Date < '" + startDate + "'";
			// As in the first query, rows whose chosen-unit factor is 0 are dropped.
			sql2 += " and (" + unitFact + " <> 0)";
			
			// The factor columns are grouped too, as the sums are divided by them.
			sql2 += " group by Materials.GUID, Bills.StoreGUID, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact ";
						
			// The preview gets both queries plus the title, date text and effect-price flag; the
			// report itself runs neither query.
			Intent i = new Intent(ArticleMovementReport.this, ArticleMovementPreview.class);
			i.putExtra("title", Global.getLang(R.string.article_movement_preview) + materialNameHold);
			i.putExtra("date", Global.getDateReport(startDate, endDate));
			i.putExtra("sql", sql);
			i.putExtra("sql2", sql2);
			i.putExtra("isEffectPrice", checkEffectPrice.isChecked());
			startActivity(i);
		}catch(Exception e){
			// Any failure while building the queries is logged under code "212", and no preview is
			// opened.
			Global.addError("212", e);
		}
	}
}
