/*
 * Builds a materials profit report. startReport wires the user, group, material, store, unit and
 * price selectors and offers the visible bill patterns as options. reloadColumn declares the
 * result columns, and clickOK turns the selections into one grouped SQL query over bill items.
 * That query and its flags (price source, price policy index, tax switch, dates) go in an Intent
 * to MaterialsProfitsPreview. changePrice keeps the price policy controls enabled only while the
 * first price entry is selected, and clickOK reads fields that startReport assigns.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class MaterialsProfitsReport extends GeneralReport
{
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private StoresEdit editStores;
	private UsersEdit editUsers;
	
	private PriceSpinner spinnerPrice;
	private PricePolicySpinner spinnerPricePolicy;
	private TextView textPricePolicy;
	
	private UnitySpinner spinnerUntiy;
	private CheckBox checkTaxProfits;
	
	@Override
	public int getTitleID()
	{
		return R.string.materials_profits_report;
	}
	
	@Override
	public int getLayoutID()
	{
		// Besides returning the layout, this sets optionSaveGUID as a side effect.
		optionSaveGUID = "materials_profits_report";
		return R.layout.materials_profits_report;
	}
	
	@Override
	public void startReport(View view)
	{
		super.startReport(view);
		
		editUsers = (UsersEdit) view.findViewById(R.id.editUsers);
		editUsers.execute(this);
		editGroups = (GroupsEdit) view.findViewById(R.id.editGroups);
		editGroups.execute(this);
		editMaterials = (MaterialsEdit) view.findViewById(R.id.editMaterials);
		editMaterials.execute(this);
		editStores = (StoresEdit) view.findViewById(R.id.editStores);
		editStores.execute(this);
		
		textPricePolicy = (TextView) view.findViewById(R.id.textPricePolicy);
		spinnerPrice = (PriceSpinner) view.findViewById(R.id.spinnerPrice);
		spinnerPrice.execute(this, true);
		spinnerPrice.setSelection(0);
		
		checkTaxProfits = (CheckBox) view.findViewById(R.id.checkTaxProfits);
		
		// Each price selection change runs changePrice, so the policy controls follow the chosen
		// price entry.
		spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
			{
				changePrice();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
		spinnerPricePolicy = (PricePolicySpinner) view.findViewById(R.id.spinnerPricePolicy);
		spinnerPricePolicy.execute(this);
		spinnerPricePolicy.setSelection(5);
		
		spinnerUntiy = (UnitySpinner) view.findViewById(R.id.spinnerUntis);
		spinnerUntiy.execute(this);
		
		// The unit selector row is hidden when Setting.showUnityCount is below two.
		if (Setting.showUnityCount < 2)
			view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
		
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
			view.findViewById(R.id.layoutStores).setVisibility(View.GONE);
		
		// bill patterns offered as report options
		String sql = " select GUID, " + Global.getFieldName() + " as Name from BillsPatterns where IsView = 1 ";
		// In Simplified mode only Type 1 patterns and Type 2 patterns numbered 3 or 4 are offered.
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
			sql += " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";
		sql += " order by Ord, " + Global.getFieldName();
		
		// The GUIDs of the patterns chosen here come back through getOption in clickOK.
		startOption(Global.conSync(), sql, R.string.bills_patterns);
	}
	
	@Override
	public void reloadColumn()
	{
		super.reloadColumn();
		
		// 17 equals the number of columns added below.
		startColumn(17);
		
		addColumnStr(1, "Code", R.string.code).isView = false;
		addColumnStr(1, "Barcode", R.string.barcode).isView = false;
		addColumnStr(2, "Name", R.string.acc_name);
		addColumnStr(1, "Unity", R.string.unity);
		addColumnQty(1, "Balance", R.string.balance);
		addColumnQty(1, "PurchasesQty", R.string.purchases_qty).isView = false;
		addColumnQty(1, "SalesQty", R.string.sales_qty).isView = false;
		addColumnQty(1, "PurchasesCost", R.string.purchases_cost).isView = false;
		addColumnPrice(1, "SalesCost", R.string.average_sales).isView = false;
		addColumnPrice(1, "Profit", R.string.profit);
		addColumnStr(1, "UserName", R.string.users).isView = false;
		addColumnGuid("MaterialGUID");
		addColumnGuid("UnitFact");
		
		// In Simplified mode the store column is registered through addColumnGuid rather than as a
		// visible-capable string column.
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
			addColumnGuid("StoreName");
		else
			addColumnStr(1, "StoreName", R.string.store).isView = false;
		
		addColumnGuid("MaterialPrice");
		
		addColumnGuid("TaxPrice");
		addColumnGuid("TaxType");
	}
	
	
	@Override
	public void clickOK(boolean isShare)
	{
		super.clickOK(isShare);
		
		try
		{
			String name = Global.getFieldName();
			// When sharing, the Latin name field replaces the local one in every name column and
			// in the grouping.
			if(isShare) name = Global.getFieldLatinName();
			
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String groupGUID = editGroups.getGUID();
			String materialGUID = editMaterials.getGUID();
			String storeGUID = editStores.getGUID();
			String userGUID = editUsers.getGUID();
			
			boolean isTaxProfits = checkTaxProfits.isChecked();
			
			String sGroupName = "";
			
			// The title suffix prefers the group name over the material name, so choosing group
			// "Drinks" gives a title ending in ": Drinks".
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
			{
				sGroupName = editGroups.getName();
			}
			else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
			{
				sGroupName = editMaterials.getName();
			}
			
			if(!sGroupName.equals("")) sGroupName = ": " + sGroupName;
			
			// Both flags stay true when their checkbox part is absent. When one is false, that
			// dimension's join, column and grouping are left out, so rows are not split per user
			// or store.
			boolean isUsers = true, isStores = true;
			CheckBox chUsers = getCheckBoxPart(Global.getLang(R.string.users));
			if(chUsers != null) isUsers = chUsers.isChecked();
			CheckBox chStores = getCheckBoxPart(Global.getLang(R.string.store));
			if(chStores != null) isStores = chStores.isChecked();
			
			String material_select, from_select;
			String select, where, groupBy, sql, option;
			
			String priceGUID = spinnerPrice.getGUID();
			int indexPrice = spinnerPricePolicy.getIndex();
			
			boolean isCost = false;
			
            // An empty price GUID selects the Consumer price column and sets isCost, which the
            // preview receives along with the policy index.
            if (priceGUID.length() == 0)
            {
            	isCost = true;
            	priceGUID = "Consumer";
            	
            	material_select = "Materials." + priceGUID;
            }
            else
            {
            	material_select = "Materials." + priceGUID;
            }
			
			// PurchasesQty sums the quantities on input patterns and SalesQty those on IsInput 0.
			// Each is divided by the factor of the unit chosen in spinnerUntiy, so quantity 24
			// with unit 1 and Unit2Fact 12 gives 2. Balance and PurchasesCost are constant zeros
			// in this query.
			select = " select  Materials.Code"
					+", Materials.Barcode"
				  	+", Materials." + name + " as Name"
				   	+", 0 as Balance "
				   	+",sum(" 
					+" Case BillsPatterns.IsInput" 
					+" When 0 then 0" 
					+" else BillItems.Qty" 
					+" end "
					+" / " +
					"" +
					" Case " + getUnity() + 
					" When 1 then Materials.Unit2Fact" 
					+" When 2 then Materials.Unit3Fact" 
					+" When 3 then Materials.Unit4Fact" 
					+" When 4 then Materials.Unit5Fact" 
					+" else 1 "
					+" end" 
					+") as PurchasesQty"
					+",sum(" 
					+" Case BillsPatterns.IsInput" 
					+" When 0 then BillItems.Qty" 
					+" else 0"
					+" end "
					+" / " +
					"" +
					" Case " + getUnity() + 
					" When 1 then Materials.Unit2Fact" 
					+" When 2 then Materials.Unit3Fact" 
					+" When 3 then Materials.Unit4Fact" 
					+" When 4 then Materials.Unit5Fact" 
					+" else 1 "
					+" end" 
					+") as SalesQty "
					
					+", 0 as PurchasesCost"
	            	+",sum( ";
			
			// When tax profits are checked, the VAT of sales items is added inside the same sum as
			// the sales value, so SalesCost includes tax.
			if(isTaxProfits) select += " Case BillsPatterns.IsInput When 0 then BillItems.VAT else 0 end + ";
			
			// The sales value converts by each item's own unit (BillItems.Unity), not the report
			// unit. For example, Qty 24, Unity 1, Unit2Fact 12 and Price 5 gives 24 / 12 * 5 = 10.
			// Division and multiplication bind first in SQL, so any VAT term is added to that
			// product.
			select +=" Case BillsPatterns.IsInput" 
					+" When 0 then BillItems.Qty" 
					+" else 0" 
					+" end "
					+ " / "
	            	+ " Case BillItems.Unity"
					+ " When 1 then Materials.Unit2Fact"
					+ " When 2 then Materials.Unit3Fact"
					+ " When 3 then Materials.Unit4Fact"
					+ " When 4 then Materials.Unit5Fact"
					+ " else 1 "
					+" end"
					+" * BillItems.Price"
					+") as SalesCost ";
			
			// Profit is a constant zero here, and Unity shows the name of the report unit, falling
			// back to Materials.Unity.
			select +=" , 0 as Profit "
			        + " ,Case " + getUnity()
			        +" When 1 then Materials.Unit2"
			        +" When 2 then Materials.Unit3"
			        +" When 3 then Materials.Unit4"
			        +" When 4 then Materials.Unit5"
			        +" else Materials.Unity end as Unity ";

        	if(isUsers) select += " , Coalesce(Users." + name + ", '') as UserName ";
        	else select += " , '' as UserName ";
			        
        	select += " , Materials.Guid as MaterialGUID ";
        	
        	select += " ,Case " + getUnity()
			        +" When 1 then Materials.Unit2Fact"
			        +" When 2 then Materials.Unit3Fact"
			        +" When 3 then Materials.Unit4Fact"
			        +" When 4 then Materials.Unit5Fact"
			        +" else 1 end as UnitFact";
        	
        	if(isStores) select += " , Coalesce(Stores." + name + ", '') as StoreName ";
        	else select += " , '' as StoreName ";
        	
        	// The chosen price column is repeated in the group by, so it stays valid under
        	// aggregation.
        	select += " , " + material_select + " as MaterialPrice ";
        	
        	select += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
        	select += " , Coalesce(Taxes.Type, 0) as TaxType ";
        	
			// The Taxes left join keeps items without a tax, and the Coalesce calls above turn
			// their TaxPrice and TaxType into 0.
			from_select = " from BillItems "
				+ " inner join Bills on Bills.Guid = BillItems.ParentGUID "
				+ " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
                + " inner join Materials on Materials.Guid = BillItems.MaterialGUID "

				+ " left join Taxes on Taxes.GUID = TaxGUID "
			;
			
			// These joins are added under the same flags that add Users and Stores to the select
			// and group by, so those references always have a joined table.
			if(isStores) from_select += " left join Stores on Stores.Guid = Bills.StoreGUID ";
			if(isUsers) from_select += " left join Users on Users.Guid = BillItems.UserGUID ";
            
			where = " where Bills.Date >= '" + startDate + "'";
            where += " and Bills.Date <= '" + endDate + "'";
           	
            // Global.getParentGroup supplies the IN list, so the group filter can cover more than
            // the one selected group.
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                where += " and  (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
            }
            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                where += " and BillItems.MaterialGUID = '" + materialGUID + "'";
            }
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                where += " and Bills.UserGUID = '" + userGUID + "'";
            }
            
            if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                where += " and Bills.StoreGUID = '" + storeGUID + "'";
            }
            
            where += " and (" + " Case " + getUnity() + 
    				" When 1 then Materials.Unit2Fact"
    				+" When 2 then Materials.Unit3Fact"
    				+" When 3 then Materials.Unit4Fact"
    				+" When 4 then Materials.Unit5Fact"
    				+" else 1 "
    				+" end" 
            		+ " <> 0)"
                    ;
            
            // By now, rows whose factor for the report unit is zero are excluded, which keeps the
            // quantity divisions from dividing by zero. With no bill pattern chosen, no pattern
            // filter is added and all patterns count.
            option = getOption();
			if(!option.equals("")) where += " and BillsPatternsGUID in (" + option + ")";
			
			// Grouping by tax price and type gives a material sold under different taxes separate
			// rows. The unit columns are grouped so the unit CASE expressions are valid per group.
			groupBy = " group by Taxes.Price, Taxes.Type"
					+ ", Materials.Guid, Materials.Code, Materials.Barcode"
			        + ", Materials." + name
			        + " , Materials.DefUnit, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact"
			        + ", Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5"
			        + " , " + material_select
			        ;
            
            // The user and store groupings mirror the optional joins, splitting each material row
            // per user or store.
            if(isUsers) groupBy += " , Users." + name;
            if(isStores) groupBy += ", Bills.StoreGUID , Stores." + name;
            
            sql = select + from_select + where + groupBy;
            
            sql += " order by Materials." + name;
            
            //Opening the report
			Intent intent = new Intent(this, MaterialsProfitsPreview.class);
            intent.putExtra("title", Global.getLang(R.string.materials_profits_preview) + sGroupName);
            
            // The date extra carries the range text from getDateReport, while EndDate keeps the
            // raw end date.
            startDate = Global.getDateReport(startDate, endDate);
            
            intent.putExtra("date", startDate);
            intent.putExtra("sql", sql);
            intent.putExtra("isCost", isCost);
            intent.putExtra("indexCost", indexPrice);
            intent.putExtra("EndDate", endDate);
            intent.putExtra("isTaxProfits", isTaxProfits);
               
            //To start activity to open new form
            startActivity(intent);
		}
		catch(Exception e){ Global.addError("460", e); }
	}
	
	@Override
	public void setEndHistory()
	{
		super.setEndHistory();
		// After the base history handling, a held material is put back into the material selector
		// when materialHoldGUID differs from the compared constant.
		if(!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000")) editMaterials.setGUID(materialHoldGUID);
	}

	/**
	 * The returned value is inlined into every report-unit CASE in clickOK, selecting which
	 * UnitNFact or UnitN column is used.
	 */
	private String getUnity()
	{
		return spinnerUntiy.getUnity();
	}
	
	private void changePrice()
	{
		try
		{	
			// The first price entry enables and darkens the policy spinner and its label, and
			// every other entry disables and greys them.
			if(spinnerPrice.getIndex() == 0)
			{
				spinnerPricePolicy.setEnabled(true);
				textPricePolicy.setEnabled(true);
				
				// black
				spinnerPricePolicy.adapter.setColorText(-16777216);
			}
			else
			{
				spinnerPricePolicy.setEnabled(false);
				textPricePolicy.setEnabled(false);
				
				// grey
				spinnerPricePolicy.adapter.setColorText(-6250336);
			}
		}
		catch(Exception e){ Global.addError("460", e); }
	}
}
