/*
 * Builds a sales report over point-of-sale bills: startReport wires the filter widgets,
 * reloadColumn defines the 22 result columns, and clickOK turns the filter values into one SQL
 * query and hands it to SalesPosPreview through an Intent. The query has two shapes, one row per
 * bill or one summed row per Pos.Date, chosen by the daily checkbox. Start and end dates come from
 * editStartDate and editEndDate held by the base class and are combined with this screen's time
 * fields. startReport must run before clickOK, since clickOK reads every widget that startReport
 * looks up.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;

/**
 * Report screen whose filters narrow the Pos table by time range, table, customer, user, waiter,
 * state, bill type, bill number, closing type and export flag.
 */
public class SalesPosReport extends GeneralReport
{
    @Override
    public int getTitleID()
    {
        return R.string.sales_report;
    }

    @Override
    public int getLayoutID()
    {
        // optionSaveGUID is assigned here, during layout lookup, before the layout id is returned.
        optionSaveGUID = "sales_report";

        return R.layout.sales_pos_report;
    }

    private TimeEdit editStartTime;
    private TimeEdit editEndTime;
    private ArbDbBarcodeEdit editBillNum;
    private TablesEdit editTables;
    private CustomersEdit editCustomers;
    private WaitersEdit editWaiters;
    private RadioButton radioNone;
    private RadioButton radioUser;
    private RadioButton radioWaiter;
    private StateBillSpinner spinnerState;
    private TypeBillSpinner spinnerTypeBill;
    private CheckBox checkShowDaily;
    private CheckBox checkShowIntegratedBills;
    private CheckBox checkShowVAT;

    @Override
    public void startReport(View view)
    {
        super.startReport(view);

        // Defaults of 00:00 and 23:59 make the range cover the whole start day through the last
        // minute of the end day unless the user narrows it.
        editStartTime = (TimeEdit) view.findViewById(R.id.editStartTime); editStartTime.execute(this); editStartTime.setTime(0, 0);
        editEndTime = (TimeEdit) view.findViewById(R.id.editEndTime); editEndTime.execute(this); editEndTime.setTime(23, 59);
        editBillNum = (ArbDbBarcodeEdit) view.findViewById(R.id.editBillNum); editBillNum.execute(this);
        editTables = (TablesEdit) view.findViewById(R.id.editTables); editTables.execute(this);
        editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers); editCustomers.execute(this); editCustomers.addWherePos();
        editWaiters = (WaitersEdit) view.findViewById(R.id.editWaiters); editWaiters.execute(this);
        // clickOK treats index 0 of these two spinners as no filter and shifts any other index
        // down by one before comparing it with the stored value.
        spinnerState = (StateBillSpinner) view.findViewById(R.id.spinnerState); spinnerState.execute(this, true);
        spinnerTypeBill = (TypeBillSpinner) view.findViewById(R.id.spinnerTypeBill); spinnerTypeBill.execute(this, true);
        // When radioNone is the checked button, clickOK adds no CloseType condition, since it
        // tests only radioUser and radioWaiter.
        radioNone = (RadioButton) view.findViewById(R.id.radioNone);
        radioUser = (RadioButton) view.findViewById(R.id.radioUser);
        radioWaiter = (RadioButton) view.findViewById(R.id.radioWaiter);
        checkShowDaily = (CheckBox) view.findViewById(R.id.checkShowDaily);
        checkShowIntegratedBills = (CheckBox) view.findViewById(R.id.checkShowIntegratedBills);
        checkShowVAT = (CheckBox) view.findViewById(R.id.checkShowVAT);
        // The table and waiter filters sit in layoutRestaurant, which is hidden when the
        // restaurant part is off; clickOK still reads their editors.
        if (!Setting.isPartRestaurant)
        {
            view.findViewById(R.id.layoutRestaurant).setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadColumn()
    {
        super.reloadColumn();

        // Capacity check: seven identity columns, seven money columns, seven status columns and
        // PosGUID make 22 in both branches, because table and host are always added, either as
        // visible or as GUID columns.
        startColumn(22);

        addColumnStr(1.0, "Number", R.string.number);
        addColumnStr(1.0, "NumberDay", R.string.no_daily);
        addColumnDate(2.0, "Date", R.string.acc_date);
        addColumnTime(2.0, "DateTime", R.string.time).isView = false;
        addColumnStr(2.0, "CustomerName", R.string.customer);
        // Outside restaurant mode TableName and HostName are still registered as GUID columns, so
        // the column names and count match what the query returns and the names the daily branch
        // of clickOK looks up.
        if (Setting.isPartRestaurant)
        {
            addColumnStr(1.0, "TableName", R.string.table);
            addColumnStr(1.0, "HostName", R.string.waiter);
        }
        else
        {
            addColumnGuid("TableName");
            addColumnGuid("HostName");
        }
        // Columns marked isView = false stay in the list but start hidden.
        addColumnStr(1.0, "Total", R.string.total).isView = false;
        addColumnPrice(1.0, "Disc", R.string.discount).isView = false;
        addColumnStr(1.0, "Extra", Global.getNameExtra()).isView = false;
        addColumnPrice(1.0, "Tax", R.string.tax).isView = false;
        addColumnPrice(1.0, "VAT", R.string.vat).isView = false;
        addColumnPrice(1.0, "Payment", R.string.first_payment).isView = false;
        addColumnStr(1.0, "TotalNet", R.string.net);
        addColumnStr(1.0, "Notes", R.string.notes).isView = false;
        addColumnStr(1.0, "StateBill", R.string.state);
        addColumnStr(1.0, "PayType", R.string.payment);
        addColumnStr(1.5, "TypeBill", R.string.type_bill);
        addColumnStr(1.5, "TypePos", R.string.type_pos).isView = false;
        addColumnStr(1.0, "CloseType", R.string.closing_bill).isView = false;
        addColumnStr(1.0, "UserName", R.string.user).isView = false;
        // PosGUID carries each bill's key; in daily mode the query fills it with the all-zero GUID
        // because a summed row has no single bill.
        addColumnGuid("PosGUID");
    }

    @Override
    public void clickOK(boolean isLatin, String guid)
    {
        super.clickOK(isLatin, guid);

        try
        {
            String sql;
            String fieldName;
            String dateStart;
            String dateEnd;
            String tableGUID;
            String customerGUID;
            String guidUser;
            String waiterGUID;
            boolean isClosingUser;
            boolean isClosingWaiter;
            String customerName;
            int stateBill;
            int typeBill;
            int billNum;

            // Read once up front because they decide column visibility, the query shape and the
            // VAT flag passed to the preview.
            boolean isDaily = checkShowDaily.isChecked();
            boolean isShowVAT = checkShowVAT.isChecked();
            boolean isShowExport = checkShowIntegratedBills.isChecked();

            // Daily mode hides every per-bill column, so of the columns visible by default only
            // Date and TotalNet remain; ReportPreview.setColumn then receives the updated list.
            if (isDaily)
            {
                getColumn("Number").isView = false;
                getColumn("NumberDay").isView = false;
                getColumn("DateTime").isView = false;
                getColumn("CustomerName").isView = false;
                getColumn("TableName").isView = false;
                getColumn("HostName").isView = false;
                getColumn("Notes").isView = false;
                getColumn("StateBill").isView = false;
                getColumn("PayType").isView = false;
                getColumn("TypeBill").isView = false;
                getColumn("TypePos").isView = false;
                getColumn("CloseType").isView = false;
                getColumn("UserName").isView = false;

                ReportPreview.setColumn(colReport);
            }

            // One name field serves customers, tables, hosts, users and patterns; isLatin switches
            // all of them to the Latin name field together.
            fieldName = Global.getFieldName();

            if (isLatin)
            {
                fieldName = Global.getFieldLatinName();
            }

            billNum = editBillNum.getInt();
            // Each bound is a text date-time built from a date editor plus this screen's time
            // editor; the end bound uses getDateEnd.
            dateStart = editStartTime.getDateTime(editStartDate.getDate());
            dateEnd = editEndTime.getDateTime(editEndDate.getDateEnd());
            tableGUID = editTables.getGUID();
            customerGUID = editCustomers.getGUID();
            guidUser = editUsers.getGUID();
            waiterGUID = editWaiters.getGUID();
            isClosingUser = radioUser.isChecked();
            isClosingWaiter = radioWaiter.isChecked();
            // customerName becomes the title suffix: with a customer chosen it is ": " plus the
            // name, otherwise it stays empty and the title is unchanged.
            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                customerName = editCustomers.getName();
            }
            else
            {
                customerName = "";
            }
            if (!customerName.equals(""))
            {
                customerName = ": " + customerName;
            }

            stateBill = spinnerState.getIndex();

            typeBill = spinnerTypeBill.getIndex();


            // The daily query blanks every per-bill text column and sums the money columns so the
            // column names still match reloadColumn; VAT is always 0 here, whatever isShowVAT
            // says.
            if (isDaily)
            {
                // one summed row per day
                sql = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName," +
                                " '' as TableName, '' as HostName " +
                                ", sum(Coalesce(Pos.Total, 0)) as Total, sum(Coalesce(Pos.Disc, 0)) as Disc " +
                                ", sum(Coalesce(Pos.Extra, 0)) as Extra , sum(Coalesce(Pos.Tax, 0)) as Tax " +
                                ", sum(Coalesce(Pos.Payment, 0)) as Payment , sum(Coalesce(Pos.TotalNet, 0)) as TotalNet " +
                                ", '' as Notes " +
                                ", '' as StateBill " +
                                ", '' as PayType " +
                                ", '' as TypeBill " +
                                ", '' as TypePos " +
                                ", '' as CloseType " +
                                ", '' as UserName " +
                                ", '00000000-0000-0000-0000-000000000000' as PosGUID ";

                sql = sql + ", 0 as VAT ";

                // Daily mode has no PosPatterns join, unlike the per-bill query below, whose inner
                // join drops bills that have no matching PosPatterns row.
                sql = sql + " from Pos " +
                                " left join Customers on Customers.Guid = Pos.CustomerGUID " +
                                " left join Tables on Tables.Guid = Pos.TableGUID " +
                                " left join Hosts on Hosts.Guid = Pos.HostGUID " +
                                " left join Users on Users.Guid = Pos.UserGUID ";
            }
            else
            {
                // Each Case maps a stored code to a localized label, and any value not listed
                // falls to index 0, so a StateBill of 5 shows itemsState[0]. The labels are
                // spliced into the SQL as literal strings.
                sql = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Customers." + fieldName + ", '') as CustomerName," +
                                " Coalesce(Tables." + fieldName + ", '') as TableName," +
                                " Coalesce(Hosts." + fieldName + ", '') as HostName " +
                                ", Coalesce(Pos.Total, 0) as Total, Coalesce(Pos.Disc, 0) as Disc " +
                                ", Coalesce(Pos.Extra, 0) as Extra , Coalesce(Pos.Tax, 0) as Tax " +
                                ", Coalesce(Pos.Payment, 0) as Payment , Coalesce(Pos.TotalNet, 0) as TotalNet " +
                                ", Pos.Notes " +
                                ", Case Pos.StateBill " +
                                "    When 1 then '" + Global.getLang(Const.itemsState[1]) + "'" +
                                "    When 2 then '" + Global.getLang(Const.itemsState[2]) + "'" +
                                "    When 3 then '" + Global.getLang(Const.itemsState[3]) + "'" +
                                "    else '" + Global.getLang(Const.itemsState[0]) + "' " +
                                " end as StateBill " +
                                ", Case Pos.PayType " +
                                "    When 1 then '" + Global.getLang(Const.itemsPayment[1]) + "'" +
                                "    When 2 then '" + Global.getLang(Const.itemsPayment[2]) + "'" +
                                "    else '" + Global.getLang(Const.itemsPayment[0]) + "' " +
                                " end as PayType " +
                                ", Case Pos.TypeBill " +
                                "    When 1 then '" + Global.getLang(Const.itemsTypeBill[1]) + "'" +
                                "    When 2 then '" + Global.getLang(Const.itemsTypeBill[2]) + "'" +
                                "    When 3 then '" + Global.getLang(Const.itemsTypeBill[3]) + "'" +
                                "    else '" + Global.getLang(Const.itemsTypeBill[0]) + "' " +
                                " end as TypeBill " +
                                ", PosPatterns." + fieldName + " as TypePos" +
                                " , Pos.CloseType" +
                                " , Coalesce(Users." + fieldName + ", '') as UserName " +
                                ", Pos.GUID as PosGUID ";

                if (isShowVAT)
                {
                    // The correlated subquery sums item VAT per bill; a bill with no PosItems rows
                    // gets NULL, not 0.
                    sql = sql + ", (select sum(VAT) from PosItems where ParentGUID = Pos.GUID) as VAT ";
                }
                else
                {
                    sql = sql + ", 0 as VAT ";
                }

                sql = sql + " from Pos " +
                                " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
                                " left join Customers on Customers.Guid = Pos.CustomerGUID " +
                                " left join Tables on Tables.Guid = Pos.TableGUID " +
                                " left join Hosts on Hosts.Guid = Pos.HostGUID " +
                                " left join Users on Users.Guid = Pos.UserGUID ";
            }

            // Start and end are both checked against DateTime, so both need the same text date
            // format for the comparisons to work.
            String where = " where Pos.DateTime >= '" + dateStart + "' ";
            where += " and Pos.DateTime <= '" + dateEnd + "'";

            if (!tableGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                where += " and Pos.TableGUID = '" + tableGUID + "' ";
            }
            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                where += " and Pos.CustomerGUID = '" + customerGUID + "' ";
            }
            if (!guidUser.equals("00000000-0000-0000-0000-000000000000"))
            {
                where += " and Pos.UserGUID = '" + guidUser + "' ";
            }
            if (!waiterGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                where += " and Pos.HostGUID = '" + waiterGUID + "' ";
            }
            // Spinner index 0 adds no condition; index n filters on stored value n - 1, so index 2
            // gives Pos.StateBill = 1.
            if (stateBill > 0)
            {
                stateBill--;
                where += " and Pos.StateBill = " + Integer.toString(stateBill);
            }
            if (typeBill > 0)
            {
                typeBill--;
                where += " and Pos.TypeBill = " + Integer.toString(typeBill);
            }

            // A bill number of 0 means no number filter.
            if (billNum != 0)
            {
                where += " and Pos.Number = " + Integer.toString(billNum);
            }
            // radioUser limits the report to CloseType 0 and radioWaiter to CloseType 1; because
            // of the else-if, at most one of these applies.
            if (isClosingUser)
            {
                where += " and Pos.CloseType = 0";
            }
            else if (isClosingWaiter)
            {
                where += " and Pos.CloseType = 1";
            }

            // Unless the integrated-bills box is checked, only rows with IsExport = 0 are kept.
            if (!isShowExport)
            {
                where += " and Pos.IsExport = 0 ";
            }

            // A non-empty guid replaces the whole where clause, so the date range and every other
            // filter are ignored and only that one bill is selected.
            if (!guid.equals(""))
            {
                sql = sql + " where Pos.GUID = '" + guid + "'";
            }
            else
            {
                sql = sql + where;
            }

            // Daily rows group on Pos.Date only, so all bills from one day, whatever their time,
            // add into one row.
            if (isDaily)
            {
                sql = sql + " group by Pos.Date ";
                sql = sql + " order by Pos.Date ";
            }
            else
            {
                sql = sql + " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";
            }

            // The preview receives the finished SQL together with the title, the formatted date
            // range and the VAT flag; this screen runs no query itself.
            Intent intent = new Intent(this, SalesPosPreview.class);
            intent.putExtra("title", Global.getLang(R.string.sales_preview) + customerName);
            intent.putExtra("date", Global.getDateReport(dateStart, dateEnd));
            intent.putExtra("isShowVAT", isShowVAT);
            intent.putExtra("sql", sql);
            startActivity(intent);
        }
        catch (Exception e)
        {
            // Any failure while building the query is logged under code 307, and no preview is
            // started.
            Global.addError("307", e);
        }
    }

    @Override
    public void searchBarcode(String code)
    {

    }
}
