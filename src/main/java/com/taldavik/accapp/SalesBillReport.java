/*
 * Builds the sales-bill report. startReport binds the bill-number and customer pickers and loads
 * the selectable bill patterns into the option list. reloadColumn declares sixteen columns, and
 * clickOK turns the picker values and two check boxes into an SQL query over Bills, which it sends
 * to SalesBillPreview. The query either lists one row per bill or, in daily mode, sums bills per
 * date, input flag and pattern name. clickOK relies on startReport having run first.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CustomersEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class SalesBillReport extends GeneralReport {

	private ArbDbBarcodeEdit editBillNum;
	private CustomersEdit editCustomers;
	private CheckBox checkShowDaily;
	private CheckBox checkShowVAT;

	public SalesBillReport() {
	}

	public int getTitleID() {
		return R.string.bills_report;
	}

	public int getLayoutID() {
		optionSaveGUID = "sales_bill_report";
		return R.layout.sales_bill_report;
	}

	public void startReport(View view) {
		super.startReport(view);
		editBillNum = (ArbDbBarcodeEdit) view.findViewById(R.id.editBillNum);
		editBillNum.execute(this);
		editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers);
		editCustomers.execute(this);

		checkShowDaily = (CheckBox) view.findViewById(R.id.checkShowDaily);
		checkShowVAT = (CheckBox) view.findViewById(R.id.checkShowVAT);

		// Only patterns with IsView = 1 are offered. In Simplified mode the list is narrowed
		// further to Type 1 patterns and to Type 2 patterns numbered 3 or 4.
		String sql = " select GUID, " + Global.getFieldName() + " as Name from BillsPatterns where IsView = 1 ";
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
			sql += " and (";
			sql += "(Type = 1) or ";
			sql += "(Type = 2 and (Number = 3 or Number = 4))";
			sql += ") ";
		}
		sql += " order by Ord, " + Global.getFieldName();
		startOption(Global.conSync(), sql, R.string.bills_patterns);
	}

	public void reloadColumn() {
		super.reloadColumn();

		// Columns marked isView = false start hidden. IsInput and BillGUID are added as GUID
		// columns, and SalesBillPreview reads them at positions 13 and 15.
		startColumn(16);
		addColumnStr(1, "Number", R.string.number);
		addColumnDate(2, "Date", R.string.acc_date);
		addColumnStr(1.5, "TypeBill", R.string.type_bill);
		addColumnStr(2, "CustomerName", R.string.customer);
		addColumnStr(1, "Total", R.string.total).isView = false;
		addColumnPrice(1, "Disc", R.string.discount).isView = false;
		addColumnStr(1, "Extra", Global.getNameExtra()).isView = false;
		addColumnPrice(1, "Tax", R.string.tax).isView = false;
		addColumnPrice(1, "VAT", R.string.vat).isView = false;
		addColumnPrice(1, "Payment", R.string.first_payment).isView = false;
		addColumnStr(1, "TotalNet", R.string.net);
		addColumnStr(1, "Notes", R.string.notes).isView = false;
		addColumnStr(1, "PayType", R.string.payment);
		addColumnGuid("IsInput");
		addColumnStr(1, "UserName", R.string.user).isView = false;
		addColumnGuid("BillGUID");
	}

	public void clickOK(boolean isAllLatin, String valueGUID) {
		super.clickOK(isAllLatin, valueGUID);
		try {

			// ------------------------------------------------
			// if show daily or show vat
			// ------------------------------------------------

			boolean showDaily = checkShowDaily.isChecked();
			boolean showVAT = checkShowVAT.isChecked();

			// VAT display overrides daily mode, because the daily query always selects 0 as VAT
			// and cannot supply per-bill amounts.
			if (showVAT) {
				showDaily = false;
			}

			// Daily rows carry no bill number, customer, notes, payment type or user. Those
			// columns are therefore hidden, and the changed column set is passed to ReportPreview
			// before the preview starts.
			if (showDaily) {
				getColumn("Number").isView = false;
				getColumn("CustomerName").isView = false;
				getColumn("Notes").isView = false;
				getColumn("PayType").isView = false;
				getColumn("UserName").isView = false;

				ReportPreview.setColumn(colReport);
			}

			String fieldName = Global.getFieldName();
			if (isAllLatin)
				fieldName = Global.getFieldLatinName();

			int billNumber = editBillNum.getInt();
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String customerGUID = editCustomers.getGUID();
			String userGUID = editUsers.getGUID();

			// customerName feeds only the preview title. It gets the ': ' prefix only when a name
			// was found, so otherwise the title stays plain.
			String customerName = "";
			if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
				customerName = editCustomers.getName();
			if (!customerName.equals(""))
				customerName = ": " + customerName;

			String sql = "";
			if (showDaily) {
				// Daily mode fills the columns that are not grouped with empty constants and a
				// fixed BillGUID. This keeps the same aliases, in the same order, as the per-bill
				// query.
				sql += " select '' as Number, Bills.Date, '' as CustomerName ";
				sql += ", BillsPatterns." + fieldName + " as TypeBill ";
				sql += ", sum(Coalesce(Bills.Total, 0)) as Total, sum(Coalesce(Bills.Disc, 0)) as Disc ";
				sql += ", sum(Coalesce(Bills.Extra, 0)) as Extra , sum(Coalesce(Bills.Tax, 0)) as Tax ";
				sql += ", sum(Coalesce(Bills.Payment, 0)) as Payment , sum(Coalesce(Bills.TotalNet, 0)) as TotalNet ";
				sql += ", '' as Notes ";
				sql += ", '' as PayType , BillsPatterns.IsInput as IsInput ";
				sql += ", '' as UserName ";
				sql += ", '00000000-0000-0000-0000-000000000000' as BillGUID ";
				sql += ", 0 as VAT ";
			} else {
				sql += " select Bills.Number, Bills.Date, Coalesce(Customers." + fieldName + ", '') as CustomerName ";
				sql += ", BillsPatterns." + fieldName + " as TypeBill ";
				sql += ", Coalesce(Bills.Total, 0) as Total, Coalesce(Bills.Disc, 0) as Disc ";
				sql += ", Coalesce(Bills.Extra, 0) as Extra , Coalesce(Bills.Tax, 0) as Tax ";
				sql += ", Coalesce(Bills.Payment, 0) as Payment , Coalesce(Bills.TotalNet, 0) as TotalNet ";
				sql += ", Bills.Notes ";
				// PayType codes 1 and 2 map to the matching Const.itemsPayment labels; any other
				// value, including null, falls through to the label at index 0.
				sql += ", Case Bills.PayType ";
				sql += "    When 1 then '" + Global.getLang(Const.itemsPayment[1])  + "'";
				sql += "    When 2 then '" + Global.getLang(Const.itemsPayment[2])  + "'";
				sql += "    else '" + Global.getLang(Const.itemsPayment[0]) + "'";
				sql += "  end as PayType ";
				sql += ", BillsPatterns.IsInput as IsInput ";
				sql += ", Coalesce(Users." + fieldName + ", '') as UserName ";
				sql += ", Bills.GUID as BillGUID ";

				if (showVAT) {
					// VAT per bill is the sum over its BillItems rows; a bill with no items yields
					// null.
					sql += ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";
				} else {
					sql += ", 0 as VAT ";
				}
			}

			sql += " from Bills ";
			// The inner join drops bills with no matching pattern, while customers and users are
			// left-joined so that bills without them are kept.
			sql += " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
			sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
			sql += " left join Users on Users.Guid = Bills.UserGUID ";

			// test for where and add

			String where = "";
			where += " where Bills.Date >= '" + startDate + "' ";
			where += " and Bills.Date <= '" + endDate + "'";
			if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.CustGUID = '" + customerGUID + "' ";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.UserGUID = '" + userGUID + "' ";
			// A bill number of 0 adds no number filter.
			if (billNumber != 0)
				where += " and Bills.Number = " + Integer.toString(billNumber);

			// When a valueGUID is given, the whole where clause is replaced by a filter on that
			// one bill. This drops the date, customer, user, number and pattern filters.
			if (valueGUID.equals("")) {
				String option = getOption();
				// The getOption result is inserted as-is into the IN list; an empty result applies
				// no pattern filter.
				if (!option.equals(""))
					where += " and BillsPatternsGUID in (" + option + ")";
				sql += where;
			} else {
				// option by GUID
				sql += " where Bills.GUID = '" + valueGUID + "'";
			}

			// test for group by

			if (showDaily) {
				// IsInput is part of the grouping, so input and non-input bills on the same date
				// and pattern stay in separate rows, which SalesBillPreview signs differently.
				sql += " group by Bills.Date , BillsPatterns.IsInput, BillsPatterns." + fieldName;
				sql += " order by Bills.Date , BillsPatterns." + fieldName;
			} else {
				sql += " order by Bills.Number, Bills.Date, BillsPatterns." + fieldName;
			}

			Intent ii = new Intent(this, SalesBillPreview.class);
			ii.putExtra("title", Global.getLang(R.string.sales_preview) + customerName);
			ii.putExtra("date", Global.getDateReport(startDate, endDate));
			ii.putExtra("isShowVAT", showVAT);
			ii.putExtra("sql", sql);
			startActivity(ii);
		} catch (Exception ex) {
			Global.addError("307", ex);
		}
	}

}
