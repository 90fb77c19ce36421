/*
 * Runs an account statement report: startReport binds and loads the pickers, reloadColumn declares
 * the 26 result columns, and clickOK reads the filters, builds two SQL strings and sends them with
 * the dates and title to CustomerAccountStatementPreview through an Intent. The first query
 * returns one row per bill item, with the bill's net total put into Debit or Credit by the
 * pattern's IsInput flag. The second lists accounts that have entry bond lines in the date range
 * that are not tied to a bill. startReport must run before clickOK, because clickOK reads the
 * picker and checkbox fields that startReport assigns.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class CustomerAccountStatementReport extends GeneralReport {
    @Override
    public int getTitleID() {
        return R.string.account_statement;
    }

    @Override
    public int getLayoutID(){
        // Side effect: every call sets the inherited optionSaveGUID to this report's key before
        // returning the layout, so the key is in place whenever the layout is requested.
        optionSaveGUID = Const.accountStatementID;
        return R.layout.customer_account_statement;
    }

    private AccountsEdit editAccounts;
    private CustomersEdit editCustomers;
    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private CheckBox checkCustomer;
    private CheckBox checkShowDetails;

    @Override
    public void startReport(View view){
        // Base setup runs first. editStartDate, editEndDate and editUsers, which clickOK reads,
        // are inherited and are not bound here.
        super.startReport(view);

        editAccounts = (AccountsEdit)view.findViewById(R.id.editAccounts);
        // Loaded with whereAccountType1, so the picker offers accounts with IsView = 1 and Type =
        // 1, including accounts that have children, unlike whereAccount.
        editAccounts.execute(this, Const.whereAccountType1);
        editCustomers = (CustomersEdit)view.findViewById(R.id.editCustomers);
        editCustomers.execute(this);
        editGroups = (GroupsEdit)view.findViewById(R.id.editGroups);
        editGroups.execute(this);
        editMaterials = (MaterialsEdit)view.findViewById(R.id.editMaterials);
        editMaterials.execute(this);
        checkCustomer = (CheckBox)view.findViewById(R.id.checkCustomer);
        checkShowDetails = (CheckBox)view.findViewById(R.id.checkShowDetails);
        // In Distribution mode the account picker is disabled, and clickOK requires a customer
        // instead.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
            editAccounts.setEnabled(false);
        }
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The 26 must equal the number of add calls below. Each branch of the Unity check adds one
        // column, so the total is 26 either way. The column names and their order mirror the
        // aliases of the first select in clickOK, so keep the two in step.
        startColumn(26);

        addColumnDate(2, "Date", R.string.acc_date);

        addColumnGuid("Number");
        addColumnGuid("BillsPatternsGUID");
        addColumnGuid("IsInput");

        addColumnStr(2, "BillName", R.string.type_bill);

        addColumnGuid("CustomerName");
        addColumnGuid("NumBound");

        addColumnPrice(1, "Debit", R.string.debit);
        addColumnPrice(1, "Credit", R.string.credit);

        addColumnStr(3, "Notes", R.string.notes);

        addColumnGuid("Code");
        addColumnGuid("Name");

        addColumnQty(1, "Qty", R.string.qty);
        addColumnPrice(1, "Price", R.string.price);
        addColumnPrice(1, "Total", R.string.total);

        addColumnGuid("PayType");

        // When showUnityCount is below 2, Unity is added through addColumnGuid like the key
        // columns. Otherwise it is a string column with isView set to false.
        if (Setting.showUnityCount < 2){
            addColumnGuid("Unity");
        }
        else{
            addColumnStr(1.5, "Unity", R.string.unity).isView = false;
        }

        addColumnStr(1.5, "UserName", R.string.user).isView = false;

        addColumnGuid("AccountGUID");
        addColumnGuid("BillGUID");
        addColumnGuid("MaterialGUID");
        addColumnGuid("CustomerGUID");
        addColumnGuid("Disc");
        addColumnGuid("Extra");
        addColumnGuid("Tax");
        addColumnGuid("Payment");
    }

    @Override
    public void clickOK(boolean isLatin){
        super.clickOK(isLatin);
        try {
            String customerGUID = editCustomers.getGUID();
            // In Distribution mode the report stops with a message when the customer GUID is the
            // all-zero GUID, because the account picker is disabled in that mode.
            if (
                    TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution &&
                            customerGUID.equals("00000000-0000-0000-0000-000000000000")
            ) {
                Global.showMes(R.string.meg_check_customer);
                return;
            }

            // fieldName names the column that holds display names, the Latin one when isLatin is
            // true. It is spliced into every name lookup and into the ordering of the first query.
            String fieldName = Global.getFieldName();
            if (isLatin) {
                fieldName = Global.getFieldLatinName();
            }
            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();
            String accountGUID = editAccounts.getGUID();
            String groupGUID = editGroups.getGUID();
            String materialGUID = editMaterials.getGUID();
            String userGUID = editUsers.getGUID();
            boolean isCustomer =  checkCustomer.isChecked();
            boolean isDetails = checkShowDetails.isChecked();

            // Builds the title suffix, where the customer's name wins over the account's; for
            // example a customer name Shop A becomes ": Shop A" after the title.
            String saveField = "";
            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                saveField = editCustomers.getName();
            }
            else {
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    saveField = editAccounts.getName();
                }
            }

            if (!saveField.equals("")){
                saveField = ": " + saveField;
            }

            // Case Table Bills
            String sql = " select ";

            // The query starts from BillItems, so a bill yields one row per item and each of those
            // rows carries the whole Bills.TotalNet. A bill with three items repeats its total on
            // three rows.
            sql = sql + " Bills.Date, Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + fieldName + ", '') as BillName, ";
            sql = sql + " Coalesce(Customers." + fieldName + ", Accounts." + fieldName + ") as CustomerName, ";
            sql = sql + " '' as NumBound, ";
            // Rows with IsInput = 0 put TotalNet in Debit and rows with IsInput = 1 put it in
            // Credit. Any other IsInput value gives 0 in both.
            sql = sql + " Case BillsPatterns.IsInput ";
            sql = sql + "   When 0 then Bills.TotalNet ";
            sql = sql + "   else 0 ";
            sql = sql + " end as Debit, ";
            sql = sql + " Case BillsPatterns.IsInput ";
            sql = sql + "   When 1 then Bills.TotalNet ";
            sql = sql + "   else 0 ";
            sql = sql + " end as Credit, ";
            sql = sql + " '' as Notes, ";
            sql = sql + " Materials.Code, Materials." + fieldName + " as Name ";
            // Qty is divided by the factor of the unit stored in BillItems.Unity: Unity 1 uses
            // Unit2Fact, up through Unity 4 using Unit5Fact, and any other value divides by 1. For
            // example, Qty 24 with Unity 1 and Unit2Fact 12 shows 2.
            sql = sql + " , BillItems.Qty / ";
            sql = sql + "   Case BillItems.Unity ";
            sql = sql + "     When 4 then Materials.Unit5Fact ";
            sql = sql + "     When 3 then Materials.Unit4Fact ";
            sql = sql + "     When 2 then Materials.Unit3Fact ";
            sql = sql + "     When 1 then Materials.Unit2Fact ";
            sql = sql + "     else 1 ";
            sql = sql + "   end as Qty ";
            sql = sql + " , BillItems.Price as Price, 0 as Total, Bills.PayType as PayType ";
            // The unit name follows the same Unity mapping and falls back to Materials.Unity for 0
            // or any other value.
            sql = sql + " , Case BillItems.Unity ";
            sql = sql + "     When 4 then Materials.Unit5 ";
            sql = sql + "     When 3 then Materials.Unit4 ";
            sql = sql + "     When 2 then Materials.Unit3 ";
            sql = sql + "     When 1 then Materials.Unit2 ";
            sql = sql + "     else Materials.Unity ";
            sql = sql + "   end as Unity ";
            sql = sql + " , Coalesce(Users." + fieldName + ", '') as UserName ";
            // The customer's own account is preferred. If the bill has no matching customer, or
            // the customer's account row is missing, the bill's CustAccGUID account is used.
            sql = sql + " , Coalesce(CustAcc.Guid, Accounts.Guid) as AccountGUID ";
            sql = sql + " , Bills.Guid as BillGUID ";
            sql = sql + " , Materials.Guid as MaterialGUID ";
            // A left-join miss leaves Customers.Guid null, and it is turned into the all-zero
            // GUID, so this column is never null.
            sql = sql + " , Coalesce(Customers.Guid, '00000000-0000-0000-0000-000000000000') as CustomerGUID ";
            sql = sql + " , Bills.Disc as Disc ";
            sql = sql + " , Bills.Extra as Extra ";
            sql = sql + " , Bills.Tax as Tax ";
            sql = sql + " , Bills.Payment as Payment ";

            sql = sql + " from BillItems ";
            sql = sql + " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
            sql = sql + " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
            sql = sql + " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
            // These inner joins drop items whose bill, pattern, material or bill account row is
            // missing; the customer, customer account and user joins are optional.
            sql = sql + " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
            sql = sql + " left join Customers on Customers.Guid = Bills.CustGUID ";
            sql = sql + " left join Accounts as CustAcc on CustAcc.Guid = Customers.AccountGUID ";
            sql = sql + " left join Users on Users.Guid = BillItems.UserGUID ";


            // Dates are compared as quoted strings, inclusive at both ends. endDate comes from
            // getDateEnd rather than getDate.
            sql = sql + " where Bills.Date >= '" + startDate + "'";
            sql = sql + " and Bills.Date <= '" + endDate + "'";

            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // getParentAcccount returns text placed inside IN (...). It is matched against the
                // customer's account and the bill's account.
                String query_par = Global.getParentAcccount(accountGUID);

                sql = sql + " and ( ";
                sql = sql + " Customers.AccountGUID in (" + query_par + ") ";
                sql = sql + " or CustAcc.Guid in (" + query_par + ") ";
                sql = sql + " or Accounts.Guid in (" + query_par + ") ";
                // Unless customer-only is checked, bills whose journal entry has any line on those
                // accounts are also included.
                if (!isCustomer){
                    sql = sql + " or Bills.EntryGUID in (select EntryBondsItems.ParentGUID from EntryBondsItems where EntryBondsItems.AccountGUID" +
                            " in (" + query_par + ")) ";
                }
                sql = sql + " ) ";
            }

            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and Bills.CustGUID = '" + customerGUID + "'";
            }

            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                String query_par = Global.getParentGroup(groupGUID);
                sql = sql + " and (Materials.GroupGUID in (" + query_par + ")) ";
            }

            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and BillItems.MaterialGUID = '" + materialGUID + "'";
            }

            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and Bills.UserGUID = '" + userGUID + "'";
            }

            // Rows are grouped by customer name, falling back to account name, then by date.
            // IsInput DESC puts IsInput 1 rows ahead of 0 rows on the same date, and the bill
            // number breaks any remaining ties.
            sql = sql + " order by Coalesce(Customers." + fieldName + ", Accounts." + fieldName + "), Bills.Date, BillsPatterns.IsInput DESC, Bills.Number";

            // Case Table AccountsState
            String sql2 = "";
            // When isCustomer is set, the inner join to Customers keeps only entry lines on
            // accounts linked to a customer. Otherwise the left join keeps lines on every account.
            if (isCustomer) {
                sql2 = sql2 + " select EntryBondsItems.AccountGUID from EntryBonds ";
                sql2 = sql2 + " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID ";
                sql2 = sql2 + " inner join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";
            } else {
                sql2 = sql2 + " select EntryBondsItems.AccountGUID from EntryBonds ";
                sql2 = sql2 + " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID ";
                sql2 = sql2 + " left join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";
            }
            // Together with the COALESCE check further down, this left join keeps only entries
            // that no bill points to through EntryGUID. Entries behind bills are left out here
            // because the first query already covers those bills.
            sql2 = sql2 + " left join Bills on Bills.EntryGUID = EntryBonds.GUID ";
            sql2 = sql2 + " where EntryBonds.Date >= '" + startDate + "' and EntryBonds.Date <= '" + endDate + "'";

            // Uses the same account filter as the first query. The group and material filters are
            // not applied to this query.
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                String query_par = Global.getParentAcccount(accountGUID);

                sql2 = sql2 + " and ( ";
                sql2 = sql2 + " Customers.AccountGUID in (" + query_par + ") ";
                    sql2 = sql2 + " or EntryBondsItems.AccountGUID in (" + query_par + ") ";
                sql2 = sql2 + " ) ";
            }

            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql2 = sql2 + " and Customers.GUID = '" + customerGUID + "'";
            }

            sql2 = sql2 + " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";

            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql2 = sql2 + " and EntryBonds.UserGUID = '" + userGUID + "'";
            }

            // Grouping leaves one row per account GUID, however many entry lines that account has.
            sql2 = sql2 + " group by EntryBondsItems.AccountGUID ";

            // The preview receives both SQL strings plus the raw dates, the user GUID and the
            // details flag. Its title depends on the customer-only checkbox.
            Intent intent = new Intent(this, CustomerAccountStatementPreview.class);
            if (isCustomer)
                intent.putExtra("title", Global.getLang(R.string.customer_account_statement_preview) + saveField);
            else
                intent.putExtra("title", Global.getLang(R.string.account_statement_preview) + saveField);
            intent.putExtra("date",  Global.getDateReport(startDate, endDate));
            intent.putExtra("StartDate",  startDate);
            intent.putExtra("EndDate",  endDate);
            intent.putExtra("UserGUID",  userGUID);
            intent.putExtra("isDetails",  isDetails);

            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);
            startActivity(intent);
        }
        catch (Exception ex){
            // Any exception while reading the pickers or building the queries is logged under code
            // 290, and no preview is started.
            Global.addError("290", ex);
        }
    }
}
