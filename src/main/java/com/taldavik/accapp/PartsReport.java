/*
 * Builds a parts and sales summary over point-of-sale item lines and sends it to a preview screen.
 * startReport binds the filter widgets and loads the group options list. reloadColumn declares the
 * twelve result columns. clickOK reads the filters and display switches, hides columns that will
 * be blank, and builds one grouped SQL query whose selected aliases match those twelve names, then
 * starts PartsPreview with it. The radio buttons decide which of group, part and material names
 * are selected, grouped and ordered, and the daily and user switches add date and user to the
 * grouping.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.WaitersEdit;

public class PartsReport extends GeneralReport {
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private WaitersEdit editWaiters;
	private PartsEdit editParts;
	private StateBillSpinner spinnerState;

	private CheckBox checkShowIntegratedBills;
	private CheckBox checkShowDaily;

	private RadioButton radioMaterials;
	private RadioButton radioGroups;
	private RadioButton radioParts;

	@Override
	public int getTitleID() {
		return R.string.parts_report;
	}

	@Override
	public int getLayoutID() {
		// This field is set as a side effect here, so the option key is in place whenever the base
		// class asks for the layout; this report reuses the bills report layout and key.
		optionSaveGUID = "bills_report";
		return R.layout.bills_report;
	}

	@Override
	public void startReport(View owner) {
		super.startReport(owner);

		// Each picker is handed this activity through execute before use; the state spinner also
		// gets a true flag.
		editWaiters = (WaitersEdit) owner.findViewById(R.id.editWaiters);
		editWaiters.execute(this);
		editGroups = (GroupsEdit) owner.findViewById(R.id.editGroups);
		editGroups.execute(this);
		editMaterials = (MaterialsEdit) owner.findViewById(R.id.editMaterials);
		editMaterials.execute(this);
		editParts = (PartsEdit) owner.findViewById(R.id.editParts);
		editParts.execute(this);
		spinnerState = (StateBillSpinner) owner.findViewById(R.id.spinnerState);
		spinnerState.execute(this, true);

		checkShowIntegratedBills = (CheckBox) owner.findViewById(R.id.checkShowIntegratedBills);
		checkShowDaily = (CheckBox) owner.findViewById(R.id.checkShowDaily);

		radioMaterials = (RadioButton) owner.findViewById(R.id.radioMaterials);
		radioGroups = (RadioButton) owner.findViewById(R.id.radioGroups);
		radioParts = (RadioButton) owner.findViewById(R.id.radioParts);

		// The options list holds groups with IsView = 1, ordered by Ord and then the name field
		// from Global.getFieldName; the checked entries come back from getOption in clickOK and
		// are spliced into an IN list.
		String msr = " select GUID, " + Global.getFieldName() + " as Name ";
		msr += " from Groups ";
		msr += " where IsView = 1 ";
		msr += " order by Ord, " + Global.getFieldName();
		startOption(Global.conSync(), msr, R.string.groups);

		// The restaurant section is hidden unless part-restaurant mode is on, which matches
		// reloadColumn, where PartName is a visible string column only in that mode.
		if (!Setting.isPartRestaurant) {
			owner.findViewById(R.id.layoutRestaurant).setVisibility(View.GONE);
		} // end of if
	}

	@Override
	public void reloadColumn() {
		super.reloadColumn();

		// Twelve columns are declared on every path, one for each alias in the clickOK query; each
		// if/else adds exactly one, so the count stays 12 whatever the settings.
		startColumn(12);
		addColumnStr(1.5, "GroupName", R.string.group);
		if (Setting.isPartRestaurant){
			addColumnStr(1.5, "PartName", R.string.part);
		}else{
			addColumnGuid("PartName");
		}
		addColumnDate(2, "Date", R.string.acc_date);
		addColumnGuid("Code");
		addColumnStr(1.0, "Name", R.string.material);
		addColumnQty(1.0, "Qty", R.string.qty);
		addColumnPrice(1.0, "Price", R.string.price);
		addColumnPrice(1.0, "Total", R.string.total);
		// Below 2, the unit is added as a GUID-type column; otherwise it is a string column that
		// starts hidden.
		if (Setting.showUnityCount < 2) {
			addColumnGuid("Unity");
		} else {
			addColumnStr(1.0, "Unity", R.string.unity).isView = false;
		} // end of if
		addColumnStr(1.0, "UserName", R.string.user).isView = false;
		addColumnGuid("MaterialGUID");
		addColumnGuid("PosGUID");
	}

	@Override
	public void clickOK(boolean isLatinReport) {
		super.clickOK(isLatinReport);
		try {
			boolean isShowIntegratedBills = checkShowIntegratedBills.isChecked();
			boolean isShowDaily = checkShowDaily.isChecked();

			boolean isShowMaterial = radioMaterials.isChecked();
			boolean isShowGroups = radioGroups.isChecked();
			boolean isShowParts = radioParts.isChecked();

			// Users are shown by default when no user checkbox is found among the part checkboxes.
			CheckBox checkShowUser = getCheckBoxPart(Global.getLang(R.string.user));
			boolean isShowUser = true;
			if (checkShowUser != null) {
				isShowUser = checkShowUser.isChecked();
			} // end of if

			// Columns are hidden before ReportPreview.setColumn so the preview gets a column set
			// matching the query, where each hidden field is selected as an empty string; in
			// materials mode the group and part names stay visible.
			if (!isShowDaily) {
				getColumn("Date").isView = false;
			}

			if (!isShowGroups && !isShowMaterial) {
				getColumn("GroupName").isView = false;
			}

			if (!isShowParts && !isShowMaterial) {
				getColumn("PartName").isView = false;
			}

			if (!isShowMaterial) {
				getColumn("Name").isView = false;
			}

			ReportPreview.setColumn(colReport);

			String subName = Global.getFieldName();
			// Latin reports read names from the Latin field instead of the default one, for every
			// name column that is selected, grouped and ordered below.
			if (isLatinReport) {
				subName = Global.getFieldLatinName();
			} // end of if

			String dateFrom = editStartDate.getDate();
			String dateTo = editEndDate.getDateEnd();
			String guidGroups = editGroups.getGUID();
			String guidMaterials = editMaterials.getGUID();
			String guidParts = editParts.getGUID();
			String guidUsers = editUsers.getGUID();
			int iState = spinnerState.getIndex();
			String guidWaiters = editWaiters.getGUID();

			String hint = "";
			// The title hint prefers the selected group's name over the material's; when neither
			// GUID differs from the all-zero GUID, no hint is added.
			if (!guidGroups.equals("00000000-0000-0000-0000-000000000000")) {
				hint = editGroups.getName();
			} else if (!guidMaterials.equals("00000000-0000-0000-0000-000000000000")) {
				hint = editMaterials.getName();
			} // end of if
			if (!hint.equals("")) {
				hint = ": " + hint;
			} // end of if

			String msr = "";
			if (isShowGroups || isShowMaterial) {
				msr += " select ";
				msr += " Groups." + subName + " as GroupName, ";
			} else {
				msr += " select ";
				msr += " '' as GroupName, ";
			} // end of if
			if (isShowParts || isShowMaterial) {
				msr += " Coalesce(Parts." + subName + ", '') as PartName, ";
			} else {
				msr += " '' as PartName, ";
			} // end of if

			if (isShowDaily) {
				msr += " Pos.Date, ";
			} else {
				msr += " '' as Date, ";
			} // end of if

			if (isShowMaterial) {
				msr += " Materials.Code, ";
				msr += " Materials." + subName + " as Name ";
			} else {
				msr += " '' as Code, ";
				msr += " '' as Name ";
			} // end of if

			// Quantity is converted by the unit factor picked by PosItems.Unity: values 1 to 4
			// pick Unit2Fact to Unit5Fact, and any other value divides by 1. For example, Qty 12
			// in unit 1 with Unit2Fact 6 sums as 2.
			msr += " , sum( ";
			msr += "  PosItems.Qty / ";
			msr += "   Case PosItems.Unity ";
			msr += "     When 4 then Materials.Unit5Fact ";
			msr += "     When 3 then Materials.Unit4Fact ";
			msr += "     When 2 then Materials.Unit3Fact ";
			msr += "     When 1 then Materials.Unit2Fact ";
			msr += "     else 1 ";
			msr += "   end) as Qty ";
			msr += " , '' as Price ";
			// Total applies the same conversion and then multiplies by the line price, evaluated
			// left to right: Qty 12, Unit2Fact 6 and Price 3 give 12 / 6 * 3 = 6.
			msr += " , sum( ";
			msr += "  PosItems.Qty / ";
			msr += "   Case PosItems.Unity ";
			msr += "     When 4 then Materials.Unit5Fact ";
			msr += "     When 3 then Materials.Unit4Fact ";
			msr += "     When 2 then Materials.Unit3Fact ";
			msr += "     When 1 then Materials.Unit2Fact ";
			msr += "     else 1 ";
			msr += "   end * PosItems.Price) as Total ";
			// The unit name follows the same index mapping and falls back to Materials.Unity; it
			// is repeated in the group by, so lines in different units are summed separately.
			msr += " , Case PosItems.Unity ";
			msr += "     When 4 then Materials.Unit5 ";
			msr += "     When 3 then Materials.Unit4 ";
			msr += "     When 2 then Materials.Unit3 ";
			msr += "     When 1 then Materials.Unit2 ";
			msr += "     else Materials.Unity ";
			msr += "   end as Unity ";
			if (isShowUser) {
				msr += " , Coalesce(Users." + subName + ", '') as UserName ";
			} else {
				msr += " , '' as UserName ";
			} // end of if
			if (isShowMaterial) {
				msr += " , Materials.GUID as MaterialGUID ";
			} else {
				msr += " , '00000000-0000-0000-0000-000000000000' as MaterialGUID ";
			} // end of if
			// PosGUID is always the all-zero GUID constant and Price is an empty string, since
			// each row sums many item lines.
			msr += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";

			msr += " from PosItems ";
			// Groups is an inner join, so items whose material has no matching group are dropped;
			// Parts is a left join, so materials without a part stay in and get an empty PartName
			// from Coalesce.
			msr += " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
			msr += " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
			msr += " inner join Groups on Groups.Guid = Materials.GroupGUID ";
			msr += " left join Parts on Parts.Guid = Materials.PartGUID ";
			msr += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
			if (isShowUser) {
				msr += " left join Users on Users.Guid = PosItems.UserGUID ";
			} // end of if

			// Both date bounds are inclusive string comparisons on Pos.Date; the upper bound comes
			// from getDateEnd rather than getDate.
			msr += " where Pos.Date >= '" + dateFrom + "'";
			msr += " and Pos.Date <= '" + dateTo + "'";
			if (!guidGroups.equals("00000000-0000-0000-0000-000000000000")) {
				// The group filter is expanded through Global.getParentGroup into an IN list
				// rather than a single equality.
				msr += " and (Materials.GroupGUID in (" + Global.getParentGroup(guidGroups) + ")) ";
			} // end of if
			if (!guidParts.equals("00000000-0000-0000-0000-000000000000")) {
				msr += " and Materials.PartGUID = '" + guidParts + "' ";
			} // end of if
			if (!guidMaterials.equals("00000000-0000-0000-0000-000000000000")) {
				msr += " and PosItems.MaterialGUID = '" + guidMaterials + "'";
			} // end of if
			if (!guidUsers.equals("00000000-0000-0000-0000-000000000000")) {
				msr += " and Pos.UserGUID = '" + guidUsers + "'";
			} // end of if
			if (!guidWaiters.equals("00000000-0000-0000-0000-000000000000")) {
				msr += " and Pos.HostGUID = '" + guidWaiters + "' ";
			} // end of if
			// Spinner index 0 adds no state filter; index n filters on StateBill n - 1, so index 2
			// selects StateBill 1.
			if (iState > 0) {
				msr += " and Pos.StateBill = " + Integer.toString(iState - 1);
			} // end of if
			// Unless integrated bills are requested, only bills with IsExport = 0 are counted.
			if (!isShowIntegratedBills) {
				msr += " and Pos.IsExport = 0 ";
			} // end of if

			String idOp = getOption();
			if (!idOp.equals("")) {
				msr += " and Materials.GroupGUID in (" + idOp + ")";
			}

			// Every non-aggregate column that varies per row is listed here: the unit index and
			// unit name always, then the name columns switched on by the same flags as in the
			// select, so the two blocks must be edited together.
			msr += " group by PosItems.Unity ";
			msr += " , Case PosItems.Unity ";
			msr += "     When 4 then Materials.Unit5 ";
			msr += "     When 3 then Materials.Unit4 ";
			msr += "     When 2 then Materials.Unit3 ";
			msr += "     When 1 then Materials.Unit2 ";
			msr += "     else Materials.Unity ";
			msr += "   end ";
			if (isShowGroups || isShowMaterial) {
				msr += " , Groups." + subName;
			}
			if (isShowParts || isShowMaterial) {
				msr += " , Parts." + subName;
			}
			if (isShowMaterial) {
				msr += " , Materials.Code, Materials." + subName + ", Materials.GUID ";
			}
			if (isShowUser) {
				msr += " , Users." + subName;
			} // end of if
			if (isShowDaily) {
				msr += ", Pos.Date ";
			} // end of if

			// Material name order wins over group order, then part order; when none of the three
			// radios is checked, no order by is added.
			if (isShowMaterial) {
				msr += " order by Materials." + subName;
			} else if (isShowGroups) {
				msr += " order by Groups." + subName;
			} else if (isShowParts) {
				msr += " order by Parts." + subName;
			} // end of if

			// PartsPreview receives the finished SQL in the sql extra, together with the title
			// carrying the hint suffix and the formatted date range.
			Intent intent = new Intent(this, PartsPreview.class);
			intent.putExtra("title", Global.getLang(R.string.parts_preview) + hint);
			intent.putExtra("date", Global.getDateReport(dateFrom, dateTo));
			intent.putExtra("sql", msr);
			startActivity(intent);
		} catch (Exception ex) {
			// Any failure while reading widgets or building the query is logged with code 288, and
			// no preview starts.
			Global.addError("288", ex);
		} // end of try
	}
} // end of class
