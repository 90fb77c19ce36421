/*
 * Merges exported-pending POS sales into accounting documents for the users picked on screen, then
 * refreshes the shown open and closed totals. A button click saves the options and starts a worker
 * thread. The thread opens one transaction and groups pending POS bills by bill pattern, customer,
 * pay type and (unless users are merged) user. It then builds one bill per group and migration day
 * through migrateBillDate and turns pending POS bonds into entry bonds. The field billsGUID
 * gathers the new bill GUIDs during a run so the manufacture and cancellation steps that follow
 * can find those bills.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbOptionsActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbDateTime;

public class MigrateBilling extends ArbDbOptionsActivity {
    /**
     * When checked, each migrated bill and bond is printed, provided POS rows were tagged with its
     * GUID.
     */
    private CheckBox checkMigrateBill;
    /**
     * When checked, all users' sales collapse into one group: the user column becomes the all-zero
     * GUID and is left out of the grouping.
     */
    private CheckBox checkMergeOneUsers;

    /**
     * Merges pay type 0 sales of all customers into one group, which then takes the pattern's
     * default customer.
     */
    private CheckBox checkMergeOneCash;
    /**
     * Same as checkMergeOneCash but for pay type 2.
     */
    private CheckBox checkMergeOneBank;
    /**
     * When checked, lines of one material and unit are no longer split by price, so the bill price
     * becomes the quantity-weighted average.
     */
    private CheckBox checkMergePrice;

    /**
     * Adds a second print of each bill, bond and cancellation list, called with the latin flag
     * set.
     */
    private CheckBox checkMigrateBillLatin;
    private CheckBox checkManufacture;
    /**
     * When checked, the lines with negative quantity in the migrated POS bills are printed after
     * migration.
     */
    private CheckBox checkCancellationMaterials;
    /**
     * Read-only; shows the sum over the admin balance rows from the BalanceAll report.
     */
    private ArbDBEditText editTotalClose;
    /**
     * Read-only; shows the net total of POS bills that are not exported and whose StateBill is
     * neither 2 nor 3.
     */
    private ArbDBEditText editTotalOpen;
    /**
     * Read after the worker finishes, whether it succeeded or failed, to decide on an automatic
     * backup.
     */
    private CheckBox checkBackup;

    private CalendarEdit editDate;
    /**
     * Holds the merge time, which is saved back to the "mergeTime" setting only in Account mode.
     */
    private TimeEdit editTime;

    /**
     * Comma-separated, single-quoted GUIDs of the bills created in the current run, ready to drop
     * into an SQL IN (...) list. It is reset to empty at the start of each run, and setManufacture
     * and printDeleteMat return early while it is empty.
     */
    private String billsGUID;

    /**
     * Binds the views, fills the user list and balances, then applies saved settings. Any failure
     * is logged under code 334 instead of closing the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.migrate_billing);

        try {
            // Key under which the option list and setting layout store this screen's choices; it
            // must be set before restartButtonMain, reloadUsers and settingLayout use it.
            optionSaveGUID = "merger_and_send_billing";

            Global.setLayoutLang(this, R.id.layout_main);
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.merger_and_send_billing));

            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new ArbDbStyleActivity.close_click());

            editDate = findViewById(R.id.editDate);
            editDate.execute(this);

            editTotalClose = findViewById(R.id.editTotalClose);
            editTotalOpen = findViewById(R.id.editTotalOpen);
            // Both totals are computed by getBalanceAll, so the user cannot edit them.
            editTotalClose.setReadOnly();
            editTotalOpen.setReadOnly();

            editTime = findViewById(R.id.editTime);
            editTime.execute(this);

            checkMergePrice = findViewById(R.id.checkMergePrice);
            checkMergeOneCash = findViewById(R.id.checkMergeOneCash);
            checkMergeOneBank = findViewById(R.id.checkMergeOneBank);
            checkMergeOneUsers = findViewById(R.id.checkMergeOneUsers);

            checkMigrateBill = findViewById(R.id.checkMigrateBill);
            checkMigrateBillLatin = findViewById(R.id.checkMigrateBillLatin);
            checkManufacture = findViewById(R.id.checkManufacture);
            checkCancellationMaterials = findViewById(R.id.checkCancellationMaterials);
            checkBackup = findViewById(R.id.checkBackup);

            restartButtonMain();

            // Also starts the first background balance load, because reloadUsers ends with
            // getBalanceAll.
            reloadUsers();

            Global.setColorLayout(this, R.id.layout_main, true);
            Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, false);
            // In Distribution mode the time is locked; migrateBilling1 also skips saving it unless
            // the mode is Account.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                editTime.setEnabled(false);

            gravityTextView(R.id.layout_setting);

            // Manufacture output is unavailable in demo mode or without the manufacture part, so
            // the box is also cleared to keep setManufacture from running.
            if (ArbDbSecurity.isDemo() || !Setting.isPartManufacture) {
                checkManufacture.setEnabled(false);
                checkManufacture.setChecked(false);
            }

            // Loads the stored merge time, falling back to the current Setting.mergeTime, before
            // showing it in the time editor.
            Setting.mergeTime = Setting.getStr("mergeTime", Setting.mergeTime, "00000000-0000-0000-0000-000000000000");
            editTime.setTime(Setting.mergeTime);

        } catch (Exception ex)
        {
            Global.addError("334",ex);
        }
    }

    /**
     * Fills the user option list that getOption later returns as the SQL IN list of user GUIDs,
     * then refreshes the balances.
     */
    public void reloadUsers() {

        try {
            String quUser = " select GUID, " + Global.getFieldName() + " as Name from Users  where IsView = 1 ";
            // Without the "merger_and_send_user_billing" view right, or in Distribution mode, only
            // the current user is listed, so only that user's sales can be migrated.
            if (!User.isView("merger_and_send_user_billing") || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                quUser += " and GUID = '" + Global.userGUID + "'";

            quUser += " order by " + Global.getFieldName();
            // Users are read from the sync connection, while POS data is read from Global.con().
            startOption(Global.conSync(), quUser, R.id.layoutUsers, R.string.users);

            getBalanceAll();
        } catch (Exception ex)
        {
            Global.addError("334",ex);
        }
    }

    /**
     * Migrates every pending day, today included.
     */
    public void clickAll(View view)
    {
        migrateBilling1(view , false, getOption());
    }

    /**
     * Passes isWithoutToday as true, which adds a Date earlier than Global.getDateNow() condition
     * to every bill and bond query.
     */
    public void clickWithout(View view)
    {
        migrateBilling1(view , true, getOption());
    }

    public void clickCancel(View view)
    {
        finish();
    }

    /**
     * Computes both totals on a worker thread behind a modal progress dialog and posts the adapter
     * and texts back to the UI thread. The dialog is cancelled in finally, so it closes even when
     * a query throws.
     */
    private void getBalanceAll() {
        try {
            final ProgressDialog dialog = ProgressDialog.show(this, "", ArbDbGlobal.getLang(R.string.loading_please_wait), true);
            Thread t = new Thread() {
                public void run() {
                    try {
                        // StateBill values 2 and 3 are excluded, so the open total leaves out
                        // bills that migrateBilling2 picks up (state 2) or migrateBillDate marks
                        // exported (state 3).
                        String quTotal = " select sum(TotalNet) as TotalNet from Pos " +
                                " where IsExport = 0 and StateBill <> " + Integer.toString(2) +
                                " and StateBill <> " + Integer.toString(3);
                        final double totalOpen = Global.con().getDoubleSQL(quTotal, "TotalNet", 0d);

                        BalanceAll report = new BalanceAll();
                        final ArbDbClass.AdminUsers[] rows = report.getBalanceAll();
                        final AdminAdapter adapter = new AdminAdapter(MigrateBilling.this, rows);
                        // Views may only be touched on the UI thread, so the list and text fields
                        // are set inside runOnUiThread.
                        MigrateBilling.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    ListView listAdmin = findViewById(R.id.listAdmin);
                                    listAdmin.setAdapter(adapter);

                                    editTotalClose.setText(ArbDbFormat.price(adapter.getTotal()));
                                    editTotalOpen.setText(ArbDbFormat.price(totalOpen));
                                } catch (Exception ex)
                                {
                                    Global.addError("526",ex);
                                }
                            }
                        });
                    } catch (Exception ex)
                    {
                        Global.addError("526",ex);
                    } finally {
                        dialog.cancel();
                    }
                }
            };
            t.start();
        } catch (Exception ex)
        {
            Global.addError("621",ex);
        }
    }

    /**
     * Saves options and the merge time on the UI thread, disables the clicked button, and runs
     * migrateBilling2 on a worker thread. In finally it closes the dialog, runs the optional
     * backup and re-enables the button, whether the migration threw or not.
     */
    private void migrateBilling1(final View view , final boolean isWithoutToday,final String option) {
        try {
            saveOption();

            // Clears the bill list so manufacture and cancellation printing only see bills created
            // in this run.
            billsGUID = "";

            Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, true);

            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                Setting.mergeTime = editTime.getTime();
                Setting.setStr("mergeTime", Setting.mergeTime, "00000000-0000-0000-0000-000000000000");
            }

            // Disabling the button while the thread runs keeps a second click from starting a
            // parallel migration.
            if (view != null)
                view.setEnabled(false);

            final ProgressDialog dialog = ProgressDialog.show(this, "", Global.getLang(R.string.loading_please_wait), true);
            Thread t = new Thread() {
                public void run() {
                    try {
                        migrateBilling2(isWithoutToday,option);
                    }
                    catch (Exception ex) {
                        Global.addError("346",ex);
                    }
                    finally {
                        dialog.cancel();
                        // The backup runs on the worker thread after the migration transaction has
                        // ended.
                        backupNow();

                        // Re-enabling the button must happen on the UI thread, because this code
                        // runs on the worker.
                        MigrateBilling.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (view != null)
                                        view.setEnabled(true);
                                }
                                catch (Exception ex) {
                                    Global.addError("346",ex);
                                }
                            } });
                    }
                }
            };
            t.start();
        } catch (Exception ex) {
            Global.addError("346",ex);
        }
    }

    private void backupNow() {
        try {
            if (checkBackup.isChecked()) {
                AppBackupAuto.backupAuto(true, Setting.isDriveBackup, true);
            }
        } catch (Exception ex) {
            Global.addError("621",ex);
        }
    }

    /**
     * Builds the SQL expression used both as the selected CustomerGUID and in the GROUP BY. Pay
     * types whose merge box is checked map to the all-zero GUID. For example, with only the cash
     * box checked, two pay type 0 bills of different customers fall into one group, while pay type
     * 1 bills keep their customer.
     */
    private String getFieldCustomer() {
        if (checkMergeOneCash.isChecked() && checkMergeOneBank.isChecked())
            return " Case Pos.PayType  " +
                    "  When 0 then '00000000-0000-0000-0000-000000000000' " +
                    "  When 2 then '00000000-0000-0000-0000-000000000000' " +
                    "  else Pos.CustomerGUID end ";
        else if (checkMergeOneCash.isChecked())
            return " Case Pos.PayType  " +
                    "  When 0 then '00000000-0000-0000-0000-000000000000' " +
                    "  else Pos.CustomerGUID end ";
        else if (checkMergeOneBank.isChecked())
            return " Case Pos.PayType  " +
                    "  When 2 then '00000000-0000-0000-0000-000000000000' " +
                    "  else Pos.CustomerGUID end ";
        else
            return "Pos.CustomerGUID";
    }

    /**
     * Returns the all-zero GUID literal when users are merged, so the grouped row carries no user
     * and migrateBilling2 adds no user filter.
     */
    private String getFieldUser() {
        if (checkMergeOneUsers.isChecked())
            return "'00000000-0000-0000-0000-000000000000'";
        else
            return "Pos.UserGUID";
    }

    /**
     * Runs on the worker thread inside one database transaction. For each grouped row it loads the
     * pattern defaults and walks the distinct dates, calling migrateBillDate per day. It then
     * migrates bonds and optionally builds manufacture bills and prints cancellations. Any
     * exception rolls back all of it, and finally schedules a balance refresh on the UI thread.
     */
    private void migrateBilling2(final boolean isWithoutToday,String option) {
        // An empty option means no user is selected; the method returns before the transaction
        // begins.
        if (option.equals("")) {
            Global.showMes(R.string.meg_not_found_bills);
            return;
        }

        Global.con().transactionBegin();

        try {
            // Runs inside the transaction, so a later failure rolls back its changes too.
            Global.updateCustomerPos();

            boolean isMergeUsers = checkMergeOneUsers.isChecked();

            // Only unexported bills with StateBill 2 are grouped; the customer and user columns
            // follow the merge boxes.
            String quTotalBills = " select PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, " +
                    getFieldCustomer() + " as CustomerGUID, Pos.PayType, " + getFieldUser() + " as UserGUID " +
                    " from Pos  " +
                    " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                    " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") ";

            if (!option.equals(""))
                quTotalBills += " and (Pos.UserGUID in (" + option + ") )";

            if (isWithoutToday)
                quTotalBills += " and (Pos.Date < '" + Global.getDateNow() + "') ";

            quTotalBills += " group by PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, " +
                    getFieldCustomer() + ", Pos.PayType ";

            // With users not merged, each user yields its own group and so its own bill per day.
            if (!isMergeUsers)
                quTotalBills += " , Pos.UserGUID ";

            ArbDbCursor db = null;
            try {
                db = Global.con().rawQuery(quTotalBills);

                int qtyDoc = 0;

                // These defaults are declared outside the loop. If a pattern row is missing, the
                // values loaded for the previous group carry over, and setManufacture receives the
                // store of the last group.
                String storeG = "00000000-0000-0000-0000-000000000000";
                String cashAccG = "00000000-0000-0000-0000-000000000000";
                String bankAccG = "00000000-0000-0000-0000-000000000000";
                boolean isIntegrate = true;

                db.moveToFirst();
                while (!db.isAfterLast()) {
                    String patternsGUID = db.getGuid("BillsPatternsGUID");
                    String customerGUID = db.getGuid("CustomerGUID");
                    String userG = db.getGuid("UserGUID");
                    String defCustomerGUID = db.getGuid("DefCustGUID");
                    int payType = db.getInt("PayType");

                    // quFilter re-selects the group's POS rows: same bill pattern (through any POS
                    // pattern mapped to it), pay type, and customer and user when they are not the
                    // all-zero GUID. It is reused by every query and update in migrateBillDate.
                    String quFilter = " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") " +
                            " and Pos.PosPatternsGUID in " +
                            "  (select GUID from PosPatterns where BillsPatternsGUID = '" + patternsGUID + "') ";

                    if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        quFilter += " and (Pos.CustomerGUID = '" + customerGUID + "') ";
                    }

                    if (!userG.equals("00000000-0000-0000-0000-000000000000")) {
                        quFilter += " and (Pos.UserGUID = '" + userG + "') ";
                    }

                    if (isWithoutToday) {
                        quFilter += " and (Date < '" + Global.getDateNow() + "') ";
                    }

                    quFilter += " and (Pos.PayType = " + Integer.toString(payType) + ") ";

                    // One row per distinct POS date in the group, ascending, drives how many daily
                    // bills are made.
                    String quDate = " select Date from Pos " + quFilter;

                    quDate += " group by Date ";

                    quDate += " order by Date ";

                    String quPattern = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry from BillsPatterns  where GUID = '" + patternsGUID + "'";
                    ArbDbCursor db2 = null;
                    try {
                        db2 = Global.con().rawQuery(quPattern);
                        db2.moveToFirst();
                        if (!db2.isAfterLast()) {
                            storeG = db2.getGuid("DefStoreGUID");
                            cashAccG = db2.getGuid("DefCashAccGUID");
                            bankAccG = db2.getGuid("DefBankAccGUID");
                            isIntegrate = db2.getBool("IsAutoEntry");
                        }
                    } finally {
                        if (db2 != null)
                            db2.close();
                    }

                    // A store set on the user overrides the pattern's default store; with a merged
                    // user the lookup is made for the all-zero GUID.
                    String storeG2 = Global.conSync().getValueGuid("Users","StoreGUID", "GUID = '" + userG + "'");
                    if (!storeG2.equals("00000000-0000-0000-0000-000000000000"))
                        storeG = storeG2;


                    ArbDbCursor dbDate = null;
                    try {
                        dbDate = Global.con().rawQuery(quDate);
                        dbDate.moveToFirst();
                        // Only true for the first date of each group, so the extra day-before
                        // migration happens once per group.
                        boolean wasBack = true;
                        while (!dbDate.isAfterLast()) {
                            // A pay type of -1 is treated as 0, which selects the cash account in
                            // migrateBillDate.
                            int typeCash = payType;
                            if (typeCash == -1)
                                typeCash = 0;

                            // Merged or empty customers fall back to the POS pattern's default
                            // customer for the bill.
                            String custGUID = customerGUID;
                            if (custGUID.equals("00000000-0000-0000-0000-000000000000"))
                                custGUID = defCustomerGUID;

                            // For the first date, the previous day is migrated first
                            String docDate = dbDate.getDate("Date");
                            if (wasBack) {
                                docDate = ArbDateTime.incDay(docDate,-1);
                            }

                            // For the first date D, this call covers D minus one day, and the call
                            // below then covers D itself. Later dates are migrated only for
                            // themselves.
                            qtyDoc = migrateBillDate(docDate, quFilter, userG, typeCash, custGUID, cashAccG, bankAccG, storeG, isIntegrate, qtyDoc, patternsGUID);
                            if (wasBack) {
                                qtyDoc = migrateBillDate(dbDate.getDate("Date"), quFilter, userG, typeCash, custGUID, cashAccG, bankAccG, storeG, isIntegrate, qtyDoc, patternsGUID);
                                wasBack = false;
                            }
                            dbDate.moveToNext();
                        }
                    } finally {
                        if (dbDate != null)
                            dbDate.close();
                    }
                    db.moveToNext();
                }

                // migrateBonds returns the count of bond lines, not documents, but only whether
                // the sum is above zero matters here.
                qtyDoc = qtyDoc + migrateBonds(isWithoutToday, option);

                if (qtyDoc > 0) {
                    Global.showMes(R.string.meg_export_success);
                } else {
                    Global.showMes(R.string.meg_not_found_bills);
                }

                // Uses billsGUID from the bills just created, and the store of the last processed
                // group.
                if (checkManufacture.isChecked()) {
                    setManufacture(storeG);
                }

                if (checkCancellationMaterials.isChecked()) {
                    printDeleteMat();
                }

                // Commits bills, bonds, manufacture records and the IsExport updates together.
                Global.con().transactionSuccess();

            } finally {
                if (db != null)
                    db.close();
            }
        } catch (Exception ex) {
            Global.con().transactionRollback();
            Global.addError("468",ex);
        } finally {
            // Runs whether the migration committed, rolled back or returned early, so the shown
            // totals always match the database.
            MigrateBilling.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        getBalanceAll();
                        Global.act.reloadBalance("migrateBilling2");
                    }
                    catch (Exception ex)
                    {
                        Global.addError("468",ex);
                    }
                } });
        }
    }

    /**
     * Builds one bill for the POS rows matching quFilter inside the day window that starts at
     * Global.getStartDateMigrate(docDate) and ends one day later. It tags those rows exported with
     * the new bill GUID and prints if asked. It returns qtyDoc plus one when a bill was created,
     * otherwise qtyDoc unchanged.
     */
    private int migrateBillDate(String docDate, String quFilter, String userG, int payType, String customerGUID, String cashAccG, String bankAccG, String storeG,
                                boolean isIntegrate, int qtyDoc, String patternsGUID) throws Exception {
        String currencyG = Global.getCurrencyDef();

        String dateStart = Global.getStartDateMigrate(docDate);
        // The window is half-open: rows with DateTime from dateStart up to but not including
        // dateEnd.
        String dateEnd = ArbDateTime.incDay(dateStart, 1);

        Global.addMes("-------------migrateBillDate: " + docDate);
        Global.addMes("dateStart: " + dateStart);
        Global.addMes("dateEnd: " + dateEnd);

        // Bills in state 3 before the end date are marked as exported
        String quUndo = " update Pos set  IsExport = 1 " +
                " where (DateTime < '" + dateEnd + "') and (StateBill = " + Integer.toString(3) + ") ";
        Global.con().execSQL(quUndo);

        // Header totals are plain sums of the POS columns; when the cursor yields no row, all six
        // are set to zero.
        String quTotalBills = " select  sum(Pos.Total) as Total, sum(Pos.Disc) as Disc, sum(Pos.Extra) as Extra, sum(Pos.Tax) as Tax, sum(Pos.Payment) as Payment, sum(Pos.TotalNet) as TotalNet  " +
                " from Pos as Pos " + quFilter +
                " and (Pos.DateTime >= '" + dateStart + "') " +
                " and (Pos.DateTime < '" + dateEnd + "') ";

        double Total;
        double Discount;
        double Extra;
        double TotalTax;
        double Payment;
        double TotalNet;

        ArbDbCursor db = null;
        try {

            db = Global.con().rawQuery(quTotalBills);
            db.moveToFirst();
            if (!db.isAfterLast()) {
                Total = db.getDouble("Total");
                Discount = db.getDouble("Disc") ;
                Extra = db.getDouble("Extra");
                TotalTax = db.getDouble("Tax") ;
                Payment = db.getDouble("Payment");
                TotalNet = db.getDouble("TotalNet");
            }
            else {
                Total = 0;
                Discount = 0;
                Extra = 0;
                TotalTax = 0;
                Payment = 0;
                TotalNet = 0;
            }
        } finally {
            if (db != null)
                db.close();
        }

        boolean isMergePrice = checkMergePrice.isChecked();

        // Fact picks the unit factor by PosItems.Unity: 1 to 4 map to Unit2Fact to Unit5Fact, any
        // other unity gives 1. The line total is summed as Qty times Price so the unit price can
        // be rebuilt.
        String quValue = " select Materials." + Global.getFieldName() + " as Name, MaterialGUID as MatGuid, sum(PosItems.Qty) as Qty , sum(PosItems.Qty * PosItems.Price) as Total, sum(PosItems.VAT) as VAT, PosItems.Unity as Unity " +
                " ,Case PosItems.Unity  " +
                "  When 4 then Materials.Unit5Fact  " +
                "  When 3 then Materials.Unit4Fact  " +
                "  When 2 then Materials.Unit3Fact  " +
                "  When 1 then Materials.Unit2Fact  " +
                " else 1 end as Fact ";

        quValue += " from Pos as Pos " +
                " inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
                " inner join Materials on MaterialGUID = Materials.GUID " + quFilter +
                " and (Pos.DateTime >= '" + dateStart + "') " +
                " and (Pos.DateTime < '" + dateEnd + "') ";

        quValue += " group by MaterialGUID, PosItems.Unity, Materials.Unit2Fact, Materials.Unit3Fact, " +
                " Materials.Unit4Fact, Materials.Unit5Fact, Materials." + Global.getFieldName();

        // Grouping by price keeps one bill line per distinct price of the same material and unit.
        if (!isMergePrice)
            quValue += " , PosItems.Price ";

        quValue += " order by Materials." + Global.getFieldName();

        // The bill note names the user only when the group has one user.
        String coment = Global.getLang(R.string.integrate_user_bills);
        if (!userG.equals("00000000-0000-0000-0000-000000000000"))
            coment += ": " + Global.con().getValueStr("Users", Global.getFieldName(), " GUID = '" + userG + "' ","");

        // Generated before any bill exists, because the POS update below stamps this GUID even
        // when no bill is created.
        String newBillGUID = Global.newGuid();

        db = null;
        try {
            db = Global.con().rawQuery(quValue);
            db.moveToFirst();

            // Sized to all grouped rows; rows with zero quantity leave trailing null slots after
            // the filled ones.
            ArbDbClass.BillItems[] rows = new ArbDbClass.BillItems[db.getCountRow()];

            int index = -1;

            while (!db.isAfterLast()) {

                // Skipping zero quantities avoids a division by zero in the price below.
                if (db.getDouble("Qty") != 0d) {
                    double fact = db.getDouble("Fact");
                    if (fact == 0)
                        fact = 1;

                    index++;
                    rows[index] = new ArbDbClass.BillItems();
                    rows[index].matGUID = db.getGuid("MatGuid");
                    // Average unit price per line: selling 2 at 10 and 3 at 20 with prices merged
                    // gives Total 80 over Qty 5, a price of 16.
                    rows[index].price = db.getDouble("Total") / db.getDouble("Qty");
                    rows[index].qty = db.getDouble("Qty");
                    rows[index].unity = db.getInt("Unity");
                    rows[index].fact = fact;
                    rows[index].vat = db.getDouble("VAT");
                }

                db.moveToNext();
            }

            // Cash and bank payments use the pattern accounts, others the customer account
            String accountGUID;
            if (payType == 0)
                accountGUID = cashAccG;
            else if (payType == 2)
                accountGUID = bankAccG;
            else
                accountGUID = Global.con().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGUID + "'");

            // A bill is created only when at least one line has a nonzero quantity. Otherwise
            // newBillGUID points to no bill, but the POS rows are still marked exported below.
            if (index != -1) {
                // One bill per call adds one to the caller's running document count.
                qtyDoc++;

                AppBills bills = new AppBills();
                bills.createBill(newBillGUID, isIntegrate, false, patternsGUID, docDate, coment, payType,
                        customerGUID, accountGUID, storeG, Total, TotalNet, Discount,
                        0d, Extra, 0d, TotalTax, 0d,
                        Payment, true, userG, currencyG, 1, rows, false);

                // Keeps the quoted, comma-separated form needed by the IN lists in setManufacture
                // and printDeleteMat.
                if (billsGUID.equals(""))
                    billsGUID += "'" + newBillGUID + "'";
                else
                    billsGUID += ", '" + newBillGUID + "'";
            }

            // The update reuses quFilter and the same window, so exactly the rows summed above are
            // marked exported.
            String quUpdate = " update Pos set  " +
                    "  IsExport = 1 " +
                    " ,ExportGUID = '" + newBillGUID + "' ";

            quUpdate += quFilter + " and (Pos.DateTime >= '" + dateStart + "') " +
                    " and (Pos.DateTime < '" + dateEnd + "') ";

            Global.con().execSQL(quUpdate);

            // Counting rows by ExportGUID checks whether this call tagged anything before
            // printing.
            int qtyPos = Global.con().getCount("Pos", " ExportGUID = '" + newBillGUID + "'");

            if (checkMigrateBill.isChecked() && qtyPos > 0) {
                Global.printerGlobal.printBill(this, newBillGUID, false, Global.userGUID,true);
                if (checkMigrateBillLatin.isChecked())
                    Global.printerGlobal.printBill(this, newBillGUID, true, Global.userGUID,true);
            }

        } finally {
            if (db != null)
                db.close();
        }
        return qtyDoc;
    }

    /**
     * Groups unexported POS bonds by date and user, limited to the selected users and optionally
     * to days before today, and creates one entry bond per group via migrateBondsDate. It returns
     * the total number of entry lines made.
     */
    private int migrateBonds(boolean isWithoutToday, String option) throws Exception {
        int qtyDoc = 0;

        String quBonds = " select Date, UserGUID from PosBonds  where (IsExport = 0) ";

        // With a non-empty option the base query is replaced, not extended, to add the user IN
        // list.
        if (!option.equals(""))
            quBonds = " select Date, UserGUID from PosBonds  where (IsExport = 0)  and (UserGUID in (" + option + ") )";

        if (isWithoutToday)
            quBonds += " and (Date < '" + Global.getDateNow() + "') ";

        quBonds += " group by Date, UserGUID ";

        ArbDbCursor db = null;
        try {
            db = Global.con().rawQuery(quBonds);

            db.moveToFirst();

            while (!db.isAfterLast()) {
                String userGUID = db.getGuid("UserGUID");
                String date = db.getDate("Date");

                // An empty user GUID stays unfiltered, which covers bonds of every user. The date
                // is part of this filter, so each date of a user gets its own entry bond.
                String qufilter = " where (IsExport = 0) ";

                if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    qufilter = " where (IsExport = 0)  and (UserGUID = '" + userGUID + "') ";

                qufilter += " and (Date = '" + date + "') ";

                if (isWithoutToday)
                    qufilter += " and (Date < '" + Global.getDateNow() + "') ";

                // Adds the lines created for this date and user to the running count.
                qtyDoc = qtyDoc + migrateBondsDate(date, qufilter, userGUID);

                db.moveToNext();
            }

        } finally {
            if (db != null)
                db.close();
        }
        return qtyDoc;
    }

    /**
     * Builds a balanced entry bond from the bonds matching quFilter. Each account, contra account
     * and notes group gives one line on the account and one mirrored line on the contra account.
     * Exporting and printing follow, and the number of lines created is returned.
     */
    private int migrateBondsDate(String date, String quFilter, String userGUID) throws Exception {
        int qtyDoc = 0;

        String currencyG = Global.getCurrencyDef();
        // The array has room for 1000 lines; index counts the filled ones and index + 1 is passed
        // as the line count.
        ArbDbClass.BondItems[] records = new ArbDbClass.BondItems[1000];

        // sum(Debit - Credit) nets each group; a zero net produces no line.
        String quValue = " select  sum(Debit - Credit) as Total, AccountGUID, ContraAccGUID, Notes from PosBonds " + quFilter +
                " group by AccountGUID, ContraAccGUID, Notes ";

        int index = -1;
        ArbDbCursor db = null;
        try {
            double totalTmp = 0d;

            db = Global.con().rawQuery(quValue);
            db.moveToFirst();
            while (!db.isAfterLast()) {
                totalTmp = db.getDouble("Total");

                if (totalTmp != 0) {
                    index++;
                    records[index] = new ArbDbClass.BondItems();
                    records[index].accGUID = db.getGuid("AccountGUID");
                    records[index].contraGUID = db.getGuid("ContraAccGUID");
                    records[index].notes = db.getStr("Notes");

                    // A positive net is a debit, a negative one a credit of its absolute value: a
                    // net of -50 gives credit 50 on AccountGUID.
                    if (totalTmp > 0) {
                        records[index].debit = totalTmp;
                    } else {
                        records[index].credit = totalTmp * -1;
                    }
                    qtyDoc++;
                }
                db.moveToNext();
            }
        } finally {
            if (db != null)
                db.close();
        }

        // Contra entries with the accounts swapped
        quValue = " select sum(Debit - Credit) as Total, AccountGUID, ContraAccGUID, Notes from PosBonds " + quFilter +
                " group by AccountGUID, ContraAccGUID, Notes ";

        // Same query again, with account and contra account swapped and the sign flipped, so -50
        // in the first pass gives debit 50 on ContraAccGUID here and the bond balances.
        db = null;
        try {
            db = Global.con().rawQuery(quValue);
            db.moveToFirst();

            double totalTmp = 0d;

            while (!db.isAfterLast()) {
                totalTmp = db.getDouble("Total");
                if (totalTmp != 0) {
                    index++;
                    records[index] = new ArbDbClass.BondItems();
                    records[index].accGUID = db.getGuid("ContraAccGUID");
                    records[index].contraGUID = db.getGuid("AccountGUID");
                    records[index].notes = db.getStr("Notes");

                    if (totalTmp > 0)
                        records[index].credit = totalTmp;
                    else
                        records[index].debit = totalTmp * -1;

                    qtyDoc++;
                }
                db.moveToNext();
            }

        } finally {
            if (db != null)
                db.close();
        }

        String coment = Global.getLang(R.string.integrate_user_bonds);
        if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
            coment += ": " + Global.con().getValueStr("Users", Global.getFieldName(), " GUID = '" + userGUID + "' ","") ;

        // Stays the all-zero GUID when no line was created, and the update below then stamps that
        // value on the rows.
        String bondGUID = "00000000-0000-0000-0000-000000000000";
        if (qtyDoc > 0) {
            AppEntryBonds bonds = new AppEntryBonds();
            // createBonds returns the new bond's GUID, used to tag and print the source rows.
            bondGUID = bonds.createBonds(date, coment, currencyG, 1, records, index + 1);
        }

        // Every bond row matching the filter is marked exported, including those whose group nets
        // to zero.
        String quUpdate = " update PosBonds set  " +
                "  IsExport = 1 " +
                " ,ExportGUID = '" + bondGUID + "' ";

        quUpdate += quFilter;

        Global.con().execSQL(quUpdate);

        int qtyPos = Global.con().getCount("PosBonds", " ExportGUID = '" + bondGUID + "'");

        if (checkMigrateBill.isChecked() && qtyPos > 0) {
            Global.printerGlobal.printBond(this, bondGUID, false, Global.userGUID);
            if (checkMigrateBillLatin.isChecked())
                Global.printerGlobal.printBond(this, bondGUID, true, Global.userGUID);
        }

        return qtyDoc;
    }

    /**
     * Builds a manufacture operation from the migrated bills' lines whose material appears in
     * ManufactureForm. It inserts a ManufactureOperation row, then an input bill using the
     * ready-product pattern and, when ManufactureForm matches, an output bill using the
     * raw-products pattern. Both bills use the box account and the given store.
     */
    public void setManufacture(String storeG) throws Exception {
        if (billsGUID.equals(""))
            return;

        String currencyG = Global.getCurrencyDef();

        String accManu;

        // Prices are kept only when the input pattern has IsPrice set and a nonzero DefPrice;
        // otherwise line prices become 0.
        boolean isPrice = true;

        String patternsGUID = Setting.patternsReadyProductIn;
        String quPattern = " select DefStoreGUID, IsPrice, DefPrice from BillsPatterns  where GUID = '" + patternsGUID + "' ";

        ArbDbCursor db2 = null;
        try {
            db2 = Global.conSync().rawQuery(quPattern);
            db2.moveToFirst();
            if (!db2.isAfterLast()) {

                // The pattern's default store is used only when no store came from the migration.
                if (storeG.equals("00000000-0000-0000-0000-000000000000"))
                    storeG = db2.getGuid("DefStoreGUID");

                isPrice = db2.getBool("IsPrice");
                if (isPrice) {
                    int defPrice = db2.getInt("DefPrice");
                    isPrice = defPrice != 0;
                }
            }
        } finally {
            if (db2 != null)
                db2.close();
        }

        // Sums the migrated bill lines per material and unit, with the same Unity-to-factor
        // mapping as migrateBillDate.
        String quTotalBills = " select it.MaterialGUID as MatGuid, sum(it.Price*it.Qty) as Total, sum(it.Qty) as Qty " +
                " ,it.Unity as Unity " +
                " ,case it.Unity  " +
                "  When 1 then Materials.Unit2Fact  " +
                "  When 2 then Materials.Unit3Fact " +
                "  When 3 then Materials.Unit4Fact " +
                "  When 4 then Materials.Unit5Fact " +
                " else 1 end as Fact " +
                " from BillItems as it " +
                " inner join Materials on Materials.GUID = MaterialGUID " +
                " where it.ParentGUID in (" + billsGUID + ")" +
                " and MaterialGUID in (select MaterialGUID from ManufactureForm)" +
                " group by it.MaterialGUID, it.Unity, Materials.Unit2Fact, Materials.Unit3Fact " +
                ", Materials.Unit4Fact, Materials.Unit5Fact ";

        ArbDbCursor db = Global.con().rawQuery(quTotalBills);

        // Null slots are left for zero-quantity rows, and the total loops below skip them.
        ArbDbClass.BillItems[] rows = new ArbDbClass.BillItems[db.getCountRow()];

        double Total;

        db.moveToFirst();
        int index = -1;
        while (!db.isAfterLast()) {

            if (db.getDouble("Qty") != 0d) {
                double fact = db.getDouble("Fact");
                if (fact == 0)
                    fact = 1;

                index++;
                rows[index] = new ArbDbClass.BillItems();
                rows[index].matGUID = db.getGuid("MatGuid");
                if (isPrice)
                    rows[index].price = db.getDouble("Total") / db.getDouble("Qty");
                else
                    rows[index].price = 0;
                rows[index].qty = db.getDouble("Qty");
                rows[index].unity = db.getInt("Unity");
                rows[index].fact = fact;
            }
            db.moveToNext();
        }

        if (index != -1) {

            accManu = Setting.accountBox;

            // The next operation number is the current maximum plus one.
            int number = ArbDbGlobal.getMaxNumber("ManufactureOperation", "") + 1;
            String manuGUID = Global.newGuid();
            String outGUID = Global.newGuid();
            String inGUID = Global.newGuid();

            // The operation row is written before the two bills and points to both via inGUID and
            // outGUID, with the box account on both sides.
            String quInsert = " insert into ManufactureOperation " +
                    " (Number, GUID, Date, Notes, AccountInGUID, AccountOutGUID, BillInGUID, BillOutGUID, ModifiedDate, UserGUID) " +
                    " values " +
                    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            ArbDbStatement StatementInser = Global.con().compileStatement(quInsert);
            StatementInser.bindInt(1, number);
            StatementInser.bindGuid(2, manuGUID);
            StatementInser.bindDate(3, Global.getDateNow());
            StatementInser.bindStr(4, "");
            StatementInser.bindGuid(5, accManu);
            StatementInser.bindGuid(6, accManu);
            StatementInser.bindGuid(7, inGUID);
            StatementInser.bindGuid(8, outGUID);
            StatementInser.bindDateTime(9, Global.getDateTimeNow());
            StatementInser.bindGuid(10, Global.userGUID);
            StatementInser.executeInsert();

            Total = 0;

            // With prices disabled the input bill total stays 0.
            if (isPrice) {
                for (int i = 0; i < rows.length; i++) {
                    if (rows[i] != null) {
                        Total = Total + (rows[i].qty * rows[i].price);
                    }
                }
            }

            AppBills bills = new AppBills();
            bills.createBill(inGUID, Global.con().getValueBool("BillsPatterns", "IsAutoEntry", " GUID = '" + Setting.patternsReadyProductIn + "'", false),
                    false, Setting.patternsReadyProductIn, Global.getDateNow(), "", 0, "00000000-0000-0000-0000-000000000000", accManu,
                    storeG, Total, Total, 0, 0, 0, 0, 0, 0, 0, false,
                    Global.userGUID, currencyG, 1, rows, true);

            // Recomputed without the isPrice check, but prices are already 0 when isPrice is
            // false, so both bills carry the same total.
            Total = 0;
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] != null) {
                    Total = Total + (rows[i].qty * rows[i].price);
                }
            }

            String quFilter = " ManufactureForm.MaterialGUID in (select BillItems.MaterialGUID from BillItems where BillItems.ParentGUID in (" + billsGUID + "))";
            // The output bill is created only when some material of the migrated bills is in
            // ManufactureForm.
            if (Global.con().getCount("ManufactureForm", quFilter) > 0)
                bills.createBill(outGUID, Global.con().getValueBool("BillsPatterns", "IsAutoEntry", " GUID = '" + Setting.patternsRawProductsOut + "'", false),
                        true, Setting.patternsRawProductsOut, Global.getDateNow(), "", 0,
                        "00000000-0000-0000-0000-000000000000", accManu, storeG,
                        Total, Total, 0, 0, 0,
                        0, 0, 0, 0, false,
                        Global.userGUID, currencyG, 1, rows, true);
        }
    }

    /**
     * Prints the cancelled items, those with negative quantity, from POS bills exported into this
     * run's bills, once normally and once more with the latin flag if that box is checked.
     */
    public void printDeleteMat() throws Exception {
        if (billsGUID.equals(""))
            return;

        // POS rows are matched through ExportGUID, which migrateBillDate set to the new bill GUID.
        int qtyItem = Global.con().getCount("PosItems", "(Qty < 0) and " +
                "ParentGUID in (select GUID from Pos where ExportGUID in (" + billsGUID + "))");

        if (qtyItem > 0) {
            Global.printerGlobal.printCancel(this, billsGUID, false);
            if (checkMigrateBillLatin.isChecked())
                Global.printerGlobal.printCancel(this, billsGUID, true);
        }
    }
}
