/*
 * Builds and launches the final accounts report. When the report starts, the header controls are
 * bound and the bill and bond pattern options are built. reloadColumn lays out two mirrored sides
 * of price columns, each with an account-name column. clickOK clamps the detail level and shows or
 * hides the detail columns to match. It then builds a query that sums entry item debits and
 * credits per account within the date range. It hands that query and the chosen options to
 * FinalAccountsPreview through an Intent. changePrice enables the price policy controls only while
 * the first price entry is selected.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * The header controls below are bound in startReport and read back in clickOK, so clickOK depends
 * on startReport having run first.
 */
public class FinalAccountsReport extends GeneralReport {

    private PricePolicySpinner spinnerPricePolicy;
    private AccountsEdit editAccounts;
    private AccountsEdit editAccGoodsLast;
    private AccountsEdit editAccGoodsAnother;
    private ArbDBEditText editLevel;
    private CheckBox checkEmptyAccounts;
    private PriceSpinner spinnerPrice;
    private TextView textPricePolicy;

    @Override
    public int getTitleID() {
        return R.string.final_accounts;
    }

    @Override
    public int getLayoutID() {
        // Sets the option key "final_accounts" as a side effect, so the key is in place whenever
        // the layout ID is requested.
        this.optionSaveGUID = "final_accounts";
        return R.layout.final_accounts_report;
    }

    @Override
    public void startReport(View header) {
        super.startReport(header);
        this.textPricePolicy = (TextView)header.findViewById(R.id.textPricePolicy);
        this.editAccounts = (AccountsEdit)header.findViewById(R.id.editAccounts);
        // Unlike the two goods-account editors below, this editor is given an extra condition
        // string on Type = 2. Each of the three editors also gets its own fixed GUID.
        this.editAccounts.execute(this, " (Type = 2) ");
        this.editAccounts.setGUID("57CD48F6-B213-4717-A425-90068E56EFCD");

        this.editAccGoodsLast = (AccountsEdit)header.findViewById(R.id.editAccGoodsLast);
        this.editAccGoodsLast.execute(this);
        this.editAccGoodsLast.setGUID("95124C29-8EF8-462B-8A56-5540646CA31F");

        this.editAccGoodsAnother = (AccountsEdit)header.findViewById(R.id.editAccGoodsAnother);
        this.editAccGoodsAnother.execute(this);
        this.editAccGoodsAnother.setGUID("280C65EE-D462-45F1-A169-5F4AD3ED9210");

        this.spinnerPrice = (PriceSpinner)header.findViewById(R.id.spinnerPrice);
        this.spinnerPrice.execute(this, true);
        // The default selection is set before the listener is attached. The listener then calls
        // changePrice on each later selection, keeping the policy controls in step with the price
        // choice.
        this.spinnerPrice.setSelection(0);
        this.spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                FinalAccountsReport.this.changePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.spinnerPricePolicy = (PricePolicySpinner)header.findViewById(R.id.spinnerPricePolicy);
        this.spinnerPricePolicy.execute(this);
        // The price policy spinner starts at index 2. clickOK reads its index, whatever the
        // selection, and passes it on as "indexCost".
        this.spinnerPricePolicy.setSelection(2);

        this.checkEmptyAccounts = (CheckBox)header.findViewById(R.id.checkEmptyAccounts);

        this.editLevel = (ArbDBEditText)header.findViewById(R.id.editLevel);

        // startPart runs last, after every header control is bound.
        this.startPart();
    }

    /**
     * Index 0 enables the policy spinner and its label and draws the spinner text in black. Any
     * other index disables both and draws the text in opaque grey (ARGB 0xFFA0A0A0).
     */
    private void changePrice()
    {
        if (this.spinnerPrice.getIndex() == 0)
        {
            this.spinnerPricePolicy.setEnabled(true);
            this.textPricePolicy.setEnabled(true);
            this.spinnerPricePolicy.adapter.setColorText(Color.BLACK);

        }
        else
        {
            this.spinnerPricePolicy.setEnabled(false);
            this.textPricePolicy.setEnabled(false);
            this.spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
        }
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // There are 14 columns in total: six debit price columns, an account name, six credit
        // price columns and a second account name. Their keys must match the aliases produced by
        // the query in clickOK.
        this.startColumn(14);
        this.addColumnPrice(1.0, "TotalDebit", R.string.total_debit);
        this.addColumnPrice(1.0, "Debit1", R.string.detailing_1);
        this.addColumnPrice(1.0, "Debit2", R.string.detailing_2);
        this.addColumnPrice(1.0, "Debit3", R.string.detailing_3);
        this.addColumnPrice(1.0, "Debit4", R.string.detailing_4);
        this.addColumnPrice(1.0, "Debit5", R.string.detailing_5);

        this.addColumnStr(2.0, "AccName2", R.string.accounts);

        this.addColumnPrice(1.0, "TotalCredit", R.string.total_credit);
        this.addColumnPrice(1.0, "Credit1", R.string.detailing_1);
        this.addColumnPrice(1.0, "Credit2", R.string.detailing_2);
        this.addColumnPrice(1.0, "Credit3", R.string.detailing_3);
        this.addColumnPrice(1.0, "Credit4", R.string.detailing_4);
        this.addColumnPrice(1.0, "Credit5", R.string.detailing_5);

        this.addColumnStr(2.0, "AccName1", R.string.accounts);
    }

    @Override
    public void clickOK(boolean isPDF) {
        super.clickOK(isPDF);
        try{
            // The level is read from the edit, clamped to 1..5 and written back. For example, 0
            // becomes 1, 7 becomes 5, and 3 stays 3. Failed input is caught by the catch at the
            // end of this method.
            int l = this.editLevel.getInt();
            Global.addMes(Integer.toString(l));
            if (l <= 1)
                l = 1;
            else if (l > 5)
                l = 5;

            this.editLevel.setText(Integer.toString(l));

            // Detail columns 2 up to the level are shown, and those above it are hidden. For
            // example, level 3 shows Debit2/3 and Credit2/3 and hides 4 and 5. Column 1 is never
            // touched by these loops.
            for (int i = 2; i <= l; i++)
            {
                this.getColumn("Credit" + Integer.toString(i)).isView = true;
                this.getColumn("Debit" + Integer.toString(i)).isView = true;

            }

            for (int i = l+1; i <= 5; i++)
            {
                this.getColumn("Credit" + Integer.toString(i)).isView = false;
                this.getColumn("Debit" + Integer.toString(i)).isView = false;
            }

            // The updated column visibility is published to ReportPreview before the preview
            // activity is started.
            ReportPreview.setColumn(colReport);
            String dateStart = this.editStartDate.getDate();
            String dateEnd = this.editEndDate.getDateEnd();
            String price = this.spinnerPrice.getGUID();
            boolean isCons = true;
            int indexPricePolicy = this.spinnerPricePolicy.getIndex();
            // An empty price GUID selects the Materials.Consumer field and leaves isCons true. Any
            // other GUID selects Materials.<guid> and sets isCons to false.
            String field = "";
            if (price.equals(""))
                field = "Materials.Consumer";
            else {
                field = "Materials." + price;
                isCons = false;
            }

            String select;
            // The start date comes from getDate and the end date from getDateEnd. Both are placed
            // into the filter as quoted literals.
            String where = " where EntryBonds.Date >= '" + dateStart + "' ";
            where += " and EntryBonds.Date <= '" + dateEnd + "' ";

            // Only Debit1 (the sum of item Credit) and Credit1 (the sum of item Debit) are
            // computed here. Every other detail and total column is an empty-string placeholder.
            // AccName2 carries the account GUID, and AccName1 is left empty.
            select = " select '' as TotalDebit, sum(EntryBondsItems.Credit) as Debit1, ";
            select+= " '' as Debit2, '' as Debit3, '' as Debit4, '' as Debit5, ";
            select+= " Accounts.GUID as AccName2, ";
            select+= " '' as TotalCredit, sum(EntryBondsItems.Debit) as Credit1, ";
            select+= " '' as Credit2, '' as Credit3, '' as Credit4, '' as Credit5, ";
            select+= " '' as AccName1";

            select += " from EntryBonds ";
            select += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
            select += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";

            select += where;
            // Grouping by account GUID yields one row per account that has items in the date
            // range.
            select += " group by Accounts.GUID ";

            Intent i = new Intent(this, FinalAccountsPreview.class);
            i.putExtra("title", getString(R.string.final_accounts_preview));
            i.putExtra("date", Global.getDateReport(dateStart, dateEnd));
            i.putExtra("sql", select);
            // The total labels start at zero. The level sent is the clamped value, and the
            // goods-account editors' GUIDs travel as "accLastTimeGoods" and
            // "accEndPeriodInventory".
            i.putExtra("Total00", Global.lang.getLang(R.string.total_debit) + ": 0");
            i.putExtra("Total01", Global.lang.getLang(R.string.total_credit) + ": 0");
            i.putExtra("StartDate", dateStart);
            i.putExtra("EndDate", dateEnd);
            i.putExtra("accLastTimeGoods", this.editAccGoodsLast.getGUID());
            i.putExtra("accEndPeriodInventory", this.editAccGoodsAnother.getGUID());
            i.putExtra("level", l);
            i.putExtra("isEmptyAccounts", this.checkEmptyAccounts.isChecked());
            i.putExtra("isCost", isCons);
            i.putExtra("indexCost", indexPricePolicy);
            i.putExtra("fieldPrice", field);


            startActivity(i);
        }
        catch (Exception ex) {
            // Any failure is logged under code "239", and no preview is started.
            Global.addError("239", ex);
        }
    }

    /**
     * Holds the GUID, name and type of one pattern row, and is used for both bill and bond
     * patterns. Type defaults to -1 until a row is read.
     */
    public class BillsPatterns
    {
        String GUID = "";
        String Name = "";
        int Type = -1;
    }

    /**
     * Both arrays are filled by startPart. Their order and length decide the id and name lists
     * built at its end.
     */
    private BillsPatterns[] billsPatternsID;
    private BillsPatterns[] bondsPatternsID;

    @Override
    public void startPart() {
        try {
            // The standard options layout is hidden and the additional options layout is shown to
            // hold the pattern part.
            this.restartButtonMain();

            View view = this.findViewById(R.id.layout_options);
            view.setVisibility(View.GONE);

            LinearLayout layout = (LinearLayout)this.findViewById(R.id.layout_options_add);
            layout.setVisibility(View.VISIBLE);

            // Selects the visible bill patterns with their localized name field, in Type then Ord
            // order. In Simplified mode, only Type 1 rows and Type 2 rows numbered 3 or 4 are
            // kept.
            String sql = " select GUID, " + Global.getFieldName() + " as Name, Type from BillsPatterns ";
            sql += " where IsView = 1 ";
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
                sql+= " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";

            sql += " order by Type, Ord ";
            ArbDbCursor cursor = null;
            try
            {
                cursor = Global.conSync().rawQuery(sql);
                // The array is sized from the row count. The index starts at -1 and is incremented
                // before each store, so the first row lands at slot 0.
                this.billsPatternsID = new FinalAccountsReport.BillsPatterns[cursor.getCountRow()];
                cursor.moveToFirst();
                int index = -1;
                while (!cursor.isAfterLast())
                {
                    index++;
                    this.billsPatternsID[index] = new FinalAccountsReport.BillsPatterns();
                    this.billsPatternsID[index].GUID = cursor.getGuid(cursor.getColumnIndex("GUID"));
                    this.billsPatternsID[index].Name = cursor.getStr(cursor.getColumnIndex("Name"));
                    this.billsPatternsID[index].Type = cursor.getInt(cursor.getColumnIndex("Type"));

                    // A pattern the user may not view keeps its slot, but its GUID and name are
                    // blanked. The array length and order therefore stay aligned with the query.
                    if (!User.isView(this.billsPatternsID[index].GUID))
                    {
                        this.billsPatternsID[index].GUID = "" ;
                        this.billsPatternsID[index].Name = "" ;
                    }

                    cursor.moveToNext();
                }

            }
            finally {
                // The cursor is closed in finally, so it is released even when reading a row
                // throws.
                if (cursor!=null)
                    cursor.close();
            }

            sql = " select GUID, " + Global.getFieldName() + " as Name, Type from BondsPatterns ";
            sql += " where IsView = 1 ";

            // When the HR part is off, bond pattern types 3 and 5 are excluded from the query.
            if(!Setting.isPartHR) {
                sql += " and Type <> " + Integer.toString(3);
                sql += " and Type <> " + Integer.toString(5);
            }

            sql += " order by Type, Ord ";
            cursor = null;

            try
            {
                cursor = Global.conSync().rawQuery(sql);
                this.bondsPatternsID = new FinalAccountsReport.BillsPatterns[cursor.getCountRow()];
                cursor.moveToFirst();

                int index = -1;
                while (!cursor.isAfterLast())
                {
                    index++;
                    this.bondsPatternsID[index] = new FinalAccountsReport.BillsPatterns();
                    this.bondsPatternsID[index].GUID = cursor.getGuid(cursor.getColumnIndex("GUID"));
                    this.bondsPatternsID[index].Name = cursor.getStr(cursor.getColumnIndex("Name"));
                    this.bondsPatternsID[index].Type = cursor.getInt(cursor.getColumnIndex("Type"));

                    if (!User.isView(this.bondsPatternsID[index].GUID))
                    {
                        this.bondsPatternsID[index].GUID = "" ;
                        this.bondsPatternsID[index].Name = "" ;
                    }

                    cursor.moveToNext();
                }

            }
            finally {
                if (cursor!=null)
                    cursor.close();
            }

            // Both lists hold bonds + bills + 1 entries. Slot 0 is a fresh GUID labelled as entry
            // bonds, followed by the bond patterns and then the bill patterns. For example, 2
            // bonds and 3 bills give length 6: slot 0 is the header, slots 1–2 are bonds, and
            // slots 3–5 are bills.
            String[] id = new String[this.billsPatternsID.length + this.bondsPatternsID.length + 1];
            String[] name = new String[this.billsPatternsID.length + this.bondsPatternsID.length + 1];
            int index = 0;
            id[index] = Global.newGuid();
            name[index] = Global.getLang(R.string.entry_bonds);

            for (int i = 0; i < this.bondsPatternsID.length; i++) {
                index++;
                id[index] = this.bondsPatternsID[i].GUID;
                name[index] = this.bondsPatternsID[i].Name;
            }

            for (int i = 0; i < this.billsPatternsID.length; i++) {
                index++;
                id[index] = this.billsPatternsID[i].GUID;
                name[index] = this.billsPatternsID[i].Name;
            }

            for (int i = 0; i < id.length; i++) {
                index++;
                if (index >= id.length)
                    break;
                id[index] = "";
                name[index] = "";
            }

            // The billing sources part is added only when checkPartMain accepts the id list.
            if (this.checkPartMain(id))
                layout.addView(this.getPartMain(Global.getLang(R.string.billing_sources), id, name, false));
        }
        catch (Exception ex){
            // Any failure while building the pattern part is logged under code "480".
            Global.addError("480", ex);
        }
    }

}
