/*
 * Filter screen for the daily movement report. clickOK reads the date range and the account,
 * customer, group, material and user selections. It builds an SQL query over bill items joined to
 * bills, patterns, materials, accounts, customers and users. It then opens DailyMovementPreview
 * with that SQL, a title, the date text and the effect-price flag. The select list, the 17 columns
 * declared in reloadColumn and the indexes DailyMovementPreview reads must all stay in the same
 * order.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;

public class DailyMovementReport extends GeneralReport {
	private AccountsEdit 		editAccounts;
	private	CustomersEdit		editCustomers;
	private	GroupsEdit			editGroups;
	private	MaterialsEdit		editMaterials;
    private CheckBox            checkEffectPrice;

	public int getTitleID(){
		return R.string.daily_movement_report;
	}
	public int getLayoutID(){
		optionSaveGUID = "daily_movement_report";
		return R.layout.daily_movement_report;
	}
	/**
	 * Each picker is bound to this activity with execute before clickOK reads its GUID.
	 */
	public void startReport(View view){		
		super.startReport(view);
		editAccounts = (AccountsEdit)view.findViewById(R.id.editAccounts);
		editAccounts.execute(this);
		editCustomers = (CustomersEdit)view.findViewById(R.id.editCustomers);
		editCustomers.execute(this);
		editGroups = (GroupsEdit)view.findViewById(R.id.editGroups);
		editGroups.execute(this);
		editMaterials = (MaterialsEdit)view.findViewById(R.id.editMaterials);
		editMaterials.execute(this);
        checkEffectPrice = (CheckBox)view.findViewById(R.id.checkEffectPrice);
	}
	public void setEndHistory(){		
		super.setEndHistory();
		// A held material GUID is applied to the material picker unless it is the all-zero GUID.
		if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
		editMaterials.setGUID(materialHoldGUID);
	}
	public void reloadColumn(){
		super.reloadColumn();
		// The count passed here matches the 17 addColumn calls below; adding a column means
		// changing both.
		startColumn(17);
		addColumnGuid("Number");
		addColumnGuid("BillsPatternsGUID");
		addColumnGuid("IsInput");
		addColumnStr(2, "BillName", R.string.type_bill);
		addColumnDate(2, "Date", R.string.acc_date);
		addColumnStr(2, "CustomerName", R.string.customer);
		addColumnGuid("Code");
		addColumnStr(2.5f, "Name", R.string.materials);
		addColumnQty(1, "Qty", R.string.qty);
		addColumnPrice(1, "Price", R.string.price);
		addColumnPrice(1, "Total", R.string.total);
        // Both branches add the Unity column, so it stays at index 11 whether it is a hidden GUID
        // column or a non-visible string column.
        if (Setting.showUnityCount < 2)
            addColumnGuid("Unity");
        else
            addColumnStr(1.5f, "Unity", R.string.unity).isView = false;
        addColumnStr(1.5f, "UserName", R.string.user).isView = false;
        addColumnGuid("BillGUID");
		addColumnGuid("MaterialGUID");
		addColumnGuid("BillTotal");
		addColumnGuid("BillTotalNet");
	}
	public void clickOK(boolean isLatin){		
		super.clickOK(isLatin);
		try	{
			// Selects which name column of patterns, customers, materials and users the query
			// uses, based on isLatin.
			String name = Global.getFieldName();
			if (isLatin)
				name = Global.getFieldLatinName();
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String accGUID = editAccounts.getGUID();			
			String customerGUID = editCustomers.getGUID();
			String groupGUID = editGroups.getGUID();
			String materialGUID = editMaterials.getGUID();
			String userGUID = editUsers.getGUID();
			
			String title = "";
			// If both a group and a material are chosen, the group name wins for the title.
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
				title = editGroups.getName();
			else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
				title = editMaterials.getName();
			if (!title.equals(""))
				title = ": " + title;
			
			// Qty is divided by the factor of the bill item's unit; for example Unity 2 with
			// Unit3Fact 12 turns a stored 24 into 2. Total is selected as 0 and filled in by the
			// preview. Dates are compared as strings, with the end bound taken from getDateEnd.
			String sql = 
				" select  Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + name + ", '') as BillName, Bills.Date, Coalesce(Customers." + name + ", '') as CustomerName, " +
				" Materials.Code, Materials." + name + " as Name " + 
				" , BillItems.Qty / " +
				"   Case BillItems.Unity " + 
				"     When 4 then Materials.Unit5Fact " + 
				"     When 3 then Materials.Unit4Fact " + 
				"     When 2 then Materials.Unit3Fact " + 
				"     When 1 then Materials.Unit2Fact " + 
				"     else 1 " + 
				"   end as Qty " + 
				", BillItems.Price as Price, 0 as Total " + 
				" , Case BillItems.Unity " + 
				"     When 4 then Materials.Unit5 " + 
				"     When 3 then Materials.Unit4 " + 
				"     When 2 then Materials.Unit3 " + 
				"     When 1 then Materials.Unit2 " + 
				"     else Materials.Unity " + 
				"   end as Unity " +
			    " , Coalesce(Users." + name + ", '') as UserName, Bills.Guid as BillGUID, Materials.Guid as MaterialGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet " + 
				" from BillItems " +
				" inner join Bills on Bills.Guid = BillItems.ParentGUID " + 
				" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
				" inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
				" inner join Accounts on Accounts.Guid = Bills.CustAccGUID " +
				" left join Customers on Customers.Guid = Bills.CustGUID " +
				" left join Users on Users.Guid = BillItems.UserGUID " +
				" where Bills.Date >= '" + startDate + "'" +
				" and Bills.Date <= '" + endDate + "'";
						
			// Each filter is appended only when its picker's GUID differs from the all-zero GUID.
			if (!accGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and Bills.CustAccGUID = '" + accGUID + "'";
			if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and Bills.CustGUID = '" + customerGUID + "'";
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) +")) ";
			if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and BillItems.MaterialGUID = '" + materialGUID + "'";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and Bills.UserGUID = '" + userGUID + "'";

			sql += " order by Bills.Date, Bills.Number, BillsPatterns.Ord, Customers." + name;
			
			Intent intent = new Intent(this, DailyMovementPreview.class);
			intent.putExtra("title", Global.getLang(R.string.daily_movement_preview) + title);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("sql", sql);
            // The preview reads this flag under the key isEffectPrice to decide whether prices are
            // scaled.
            intent.putExtra("isEffectPrice", checkEffectPrice.isChecked());
			startActivity(intent);
		} catch (Exception ex){ Global.addError("296", ex); }
	}
	public void clickCancel(View view){
		finish();
	}
}
