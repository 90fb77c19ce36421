/*
 * Builds the screen for a materials inventory report. startReport wires the filters for users,
 * groups, materials, stores, price, unit and price policy, and loads the list of bill patterns.
 * clickOK reads these widgets into one SQL query and opens MaterialsInventoryPreview with it.
 * reloadColumn declares the result columns in the same order as the select that clickOK builds.
 * The unit spinner feeds every Case expression, so select, where and group by all pick the same
 * unit's columns.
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

public class MaterialsInventoryReport extends GeneralReport {
	
	private UsersEdit editUsers;
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private StoresEdit editStores;
	private PriceSpinner spinnerPrice;
	private UnitySpinner spinnerUntiy;
	private PricePolicySpinner spinnerPricePolicy;
	private CheckBox checkTaxProfits;
	private TextView textPricePolicy;

	@Override
	public int getTitleID() {
		return R.string.materials_inventory_report;
	}
	
	@Override
	public int getLayoutID() {
		// Side effect: optionSaveGUID is assigned every time the layout is requested, not just
		// once.
		optionSaveGUID="materials_inventory_report";
		return R.layout.materials_inventory_report;
	}
	
	@Override
	public void startReport(View view) {
		super.startReport(view);

		textPricePolicy = (TextView) view.findViewById(R.id.textPricePolicy);

		editUsers = (UsersEdit) view.findViewById(R.id.editUsers);
		// Each edit gets this activity through execute, and clickOK later reads its GUID and name
		// for the filters and the title.
		editUsers.execute(this);

		editGroups = (GroupsEdit) view.findViewById(R.id.editGroups);
		editGroups.execute(this);

		editMaterials = (MaterialsEdit) view.findViewById(R.id.editMaterials);
		editMaterials.execute(this);

		editStores = (StoresEdit) view.findViewById(R.id.editStores);
		editStores.execute(this);

		checkTaxProfits = (CheckBox) view.findViewById(R.id.checkTaxProfits);
		
		spinnerPrice = (PriceSpinner) view.findViewById(R.id.spinnerPrice);
		spinnerPrice.execute(this,true);
		spinnerPrice.setSelection(0);
		
		// Every price change runs changePrice, which turns the price-policy controls on or off.
		spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				changePrice();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		
		spinnerUntiy = (UnitySpinner) view.findViewById(R.id.spinnerUntis);
		spinnerUntiy.execute(this);
		
		// With fewer than two units the unit row is hidden, and reloadColumn makes the same test
		// to demote Unity to a GUID column.
		if(Setting.showUnityCount< 2)
			view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);

		// Simplified mode hides the store filter, and reloadColumn likewise turns StoreName into a
		// GUID column.
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
			view.findViewById(R.id.layoutStores).setVisibility(View.GONE);

		spinnerPricePolicy = (PricePolicySpinner) view.findViewById(R.id.spinnerPricePolicy);
		spinnerPricePolicy.execute(this);

		// The policy defaults to the third entry, and clickOK sends its index as indexCost.
		spinnerPricePolicy.setSelection(2);
		
		// These bill patterns fill the option list, whose selection getOption later returns for
		// the BillsPatternsGUID in filter.
		String sql=" select GUID, "+ Global.getFieldName() +" as Name from BillsPatterns where IsView = 1 ";
		
		// In Simplified mode only Type 1 patterns, and Type 2 patterns numbered 3 or 4, are
		// offered.
		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
			sql+=" and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";
		
		sql+=   " order by Ord, "+ Global.getFieldName();

		this.startOption(Global.conSync(), sql ,R.string.bills_patterns);
	}
	
	@Override
	public void setEndHistory() {
		super.setEndHistory();
		// Once the base class restores history, a held material GUID other than the sentinel is
		// put back into the material filter.
		if(!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
			editMaterials.setGUID(materialHoldGUID);
	}
	
	@Override
	public void reloadColumn() {
		super.reloadColumn();
		// Eleven columns are declared, matching the eleven select expressions in clickOK one by
		// one, so the two lists must change together.
		startColumn(11);
		addColumnStr(1	,"Code",R.string.code);
		addColumnStr(1	,"Barcode",R.string.barcode).isView=false;
		addColumnStr(2	,"Name",R.string.acc_name);
		addColumnQty(1	,"Qty",R.string.qty);
		addColumnPrice(1	,"Price",R.string.price);
		addColumnPrice(1	,"Total",R.string.total);

		//Set UnitName
		if(Setting.showUnityCount< 2)
			addColumnGuid("Unity"); //Not use
		else
			addColumnStr(1 ,"Unity",R.string.unity).isView=false;

		addColumnStr(1	,"UserName",R.string.user).isView=false;
		// The GUID columns carry values to the preview without a visible heading.
		addColumnGuid("MaterialGUID");
		//Set UnitFact
		addColumnGuid("UnitFact");

		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
			addColumnGuid("StoreName");
		else
			addColumnStr(1	,"StoreName",R.string.store).isView=false;
	}
	
	@Override
	public void clickOK(boolean isExport) {
		super.clickOK(isExport);
		try{
			String fieldName=Global.getFieldName();
			// Export switches every name field to the Latin one, and that field name is also used
			// in group by and order by.
			if(isExport)
				fieldName=Global.getFieldLatinName();

			String sql="";
			String str="";
			String startDate=editStartDate.getDate();
			String endDate=editEndDate.getDateEnd();
			String groupGUID=editGroups.getGUID();
			String materialGUID=editMaterials.getGUID();
			String storeGUID=editStores.getGUID();
			String userGUID=editUsers.getGUID();			
			boolean isTaxProfits=checkTaxProfits.isChecked();

			// The group name takes precedence over the material name for the title suffix.
			if(!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
				str=editGroups.getName();
			else 
				if(!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
					str=editMaterials.getName();

			if(!str.equals(""))
				str=": " + str;

			boolean isUsers=true;
			// The checkbox is found by its localized label, and if it is absent the per-user split
			// stays on.
			CheckBox checkBox=getCheckBoxPart (Global.getLang(R.string.user));
			if(checkBox!=null) 
				isUsers=checkBox.isChecked();
			
			boolean isStores=true;
			checkBox=getCheckBoxPart (Global.getLang(R.string.store));
			if(checkBox!=null)
				isStores=checkBox.isChecked();

			//Empty price GUID means the consumer price, which is treated as cost
			String priceGUID=spinnerPrice.getGUID();
			// indexCost is read even while the policy spinner is disabled.
			int indexCost=spinnerPricePolicy.getIndex();
			String priceField;
			boolean isCost;
			if(priceGUID.equals("")){
				priceField="Materials.Consumer";
				isCost=true;
			}
			else{
				// Otherwise the price GUID serves as a column stem on Materials, and the Price
				// Case adds a digit for other units, so unit 1 reads stem2.
				priceField="Materials." + priceGUID;
				isCost=false;
			}
			
			//select
			sql			  =" select  Materials.Code, Materials.Barcode, Materials." + fieldName + " as Name ";
			// Qty sums signed item quantities in the chosen unit: a non-input bill with Qty 10 and
			// unit 1 factor 5 adds -2.
			sql			  +=" , sum(  Case BillsPatterns.IsInput    When 0 then BillItems.Qty * -1    else BillItems.Qty  end  / Case "+getUnity()+"   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as Qty ";
			sql			  +=" , Case "+getUnity()+"   When 1 then "+ priceField +"2   When 2 then "+priceField+"3   When 3 then "+priceField+"4   When 4 then "+priceField+"5   else "+priceField+" end as Price  ";
			// No value is computed for Total, and the slot only keeps the column positions
			// aligned.
			sql			  +=" , '' as Total ";

			//Set UnitName
			sql			  +=" ,Case "+getUnity()+"   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity ";

			// With isUsers false a constant is selected and Users is left out of group by, so rows
			// for different users merge.
			if(isUsers)
				sql		  +=" , Coalesce(Users." + fieldName + ", '') as UserName ";
			else
				sql		  +=" , '' as UserName ";

			sql 		  +=" , Materials.Guid as MaterialGUID ";

			//Set UnitFact
			sql 		  +=" ,Case "+getUnity()+"   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact";

			if(isStores)
				sql		  +=" , Coalesce(Stores." + fieldName + ", '') as StoreName ";
			else
				sql		  +=" , '' as StoreName ";

			//Join
			sql			  +=" from BillItems ";
			// Inner joins drop items without a bill, pattern, material or store, while the left
			// join keeps items without a user.
			sql			  +=" inner join Bills on Bills.Guid = BillItems.ParentGUID ";
			sql			  +=" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
			sql			  +=" inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
			sql			  +=" inner join Stores on Stores.Guid = Bills.StoreGUID ";
			sql			  +=" left join Users on Users.Guid = BillItems.UserGUID ";

			//where
			sql			  +=" where Bills.Date >= '" + startDate +"'";
			// Dates are compared as strings against the range end from getDateEnd.
			sql			  +=" and Bills.Date <= '" + endDate +"'";

			if(!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql       +=" and (Materials.GroupGUID in (" +  Global.getParentGroup(groupGUID) + ")) ";

			if(!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql       +=" and BillItems.MaterialGUID = '" + materialGUID +"'";
			
			if(!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql       +=" and Bills.UserGUID = '" + userGUID +"'";

			//Set StoreGUID
			if(!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql 	  +=" and Bills.StoreGUID = '" + storeGUID +"'";

			// Units whose factor is zero are excluded, since Qty divides by that factor.
			sql			  +="and (Case "+getUnity()+"   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end <> 0)";

			String option=getOption();
			if(!option.equals("")){
				sql +=" and BillsPatternsGUID in (" + option + ")";
			}

			//group
			sql 		  +=" group by Materials.Guid, Materials.Code,Materials.Barcode, Materials." + fieldName ;

			// Group by repeats the price, unit-name and unit-factor Cases from the select, so an
			// edit to one must be copied to the other.
			sql 		  +=" ,Case "+getUnity()+"   When 1 then "+priceField+"2   When 2 then "+priceField+"3   When 3 then "+priceField+"4   When 4 then "+priceField+"5   else "+priceField+" end ";
			sql 		  +=" ,Case "+getUnity()+"   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end ";
			sql 		  +=" ,Case "+getUnity()+"   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end";

			if(isUsers)
				sql		  +=" ," + " Users." + fieldName;
			
			// Grouping by store GUID as well as name keeps stores that share a name apart.
			if(isStores)
				sql		  +=" ," + " Bills.StoreGUID, Stores." + fieldName;

			//order
			sql			  +=" order by Materials."+fieldName;

			Intent intent=new Intent(this,MaterialsInventoryPreview.class);
			intent.putExtra("title", Global.getLang(R.string.materials_inventory_preview) + str);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("sql", sql);

			// These four extras use the same keys that MaterialsProfitsPreview.reloadExtras reads.
			intent.putExtra("isCost", isCost);
			intent.putExtra("indexCost", indexCost);
			intent.putExtra("EndDate", endDate);
			intent.putExtra("isTaxProfits", isTaxProfits);

			startActivity(intent);
		}
		catch(Exception ex){
			// Any failure is logged under this code, and no preview opens.
			Global.addError("460", ex);
		}
	}
	
	private void changePrice(){
		try{
			// Only the first price entry enables the policy controls, and the others grey them
			// with a lighter text colour.
			if(spinnerPrice.getIndex()==0){
				spinnerPricePolicy.setEnabled(true);
				textPricePolicy.setEnabled(true);
				spinnerPricePolicy.adapter.setColorText(0xFF000000);
			}
			else{
				spinnerPricePolicy.setEnabled(false);
				textPricePolicy.setEnabled(false);
				spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
			}
		}
		catch(Exception ex){
			Global.addError("460", ex);
		}
	}
	
	private String getUnity(){
		// The returned fragment goes into every Case, where 1 to 4 pick Unit2 to Unit5 and any
		// other value picks the base unit.
		return spinnerUntiy.getUnity();
	}
}
