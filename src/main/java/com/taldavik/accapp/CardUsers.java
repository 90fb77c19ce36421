/*
 * Lets a user edit one row of the Users table on a tabbed Android card screen built on
 * ArbDbCardGeneral, and stores per-user permissions in UserOptions. loadCreate sets the layout and
 * startSetting finds the views, hides layouts and tabs by TypeApp.modeApp, then hands over to the
 * base class. For the record being edited, getRecordFiled fills the form from a cursor, while
 * addRowFiled, modifiedRowSql and modifiedRowFiled bind the form back in a fixed column order.
 * isCheckBeforeAddModified validates before a write, and saveDetails replaces the user's
 * UserOptions rows through seven UsersAdapter lists rebuilt by reloadDetails. The macFingerprint
 * field is shared state: the fingerprint click handlers write it, reloadFingerprint draws it, and
 * both bind methods save it to the Mac column.
 */
package com.taldavik.accapp;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbFingerprint;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbSecurity;

@SuppressWarnings("deprecation")
public class CardUsers extends ArbDbCardGeneral {

    /**
     * Written into both password boxes when a record loads; the stored Password column is never
     * read into the form. If the box still holds this exact text at save time, the password counts
     * as unchanged and the Password column is left out of the update.
     */
    private final String holdPassword = "{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}";
    /**
     * Device identifier saved in the Mac column; an empty string means no fingerprint device is
     * enrolled for this user.
     */
    private String macFingerprint = "";

    /**
     * Each adapter is rebuilt for currentGuid by its reloadDetail* method, and saveDetails calls
     * all seven, so reloadDetails must have run before a save.
     */
    public UsersAdapter billsAdapter;
    public UsersAdapter bondsAdapter;
    public UsersAdapter ordersAdapter;
    public UsersAdapter bondPOSAdapter;
    public UsersAdapter cardsAdapter;
    public UsersAdapter reportsAdapter;
    public UsersAdapter generalAdapter;

    private ArbDBEditText editPassword;
    private ArbDBEditText editConfirmPassword;
    private ArbDBEditText editAddress;
    private PrintersEdit editPrinters;
    private StoresEdit editStores;
    private TextView textFingerprint;
    private ImageView imageFingerprint;
    private ImageView imageFingerprintDelete;
    private CheckBox checkIsAdmin;
    private CheckBox checkIsDistribution;

    @Override
    public void loadCreate() {
        // The layout must be set before startSetting, because every findViewById there depends on
        // it.
        setContentView(R.layout.card_users);
        startSetting();
    }

    @Override
    public void startSetting() {


        // 1 Name of Card
        // 2 Name of table
        // 3 Can Do Operations
        // 4 Delete Tables
        // 5 Code field
        // 6 load Setting Basics (set super.startSetting();)

        try {
            // These base fields are set inside the try, before super.startSetting runs at the end
            // of this method.
            titleText = Global.getLang(R.string.card_users);
            tableName = "Users";

            // "card_users" is also the last key in the Cards permission list, so the rights
            // granted there govern add, modify and delete on this screen.
            isAdd = User.isAdd("card_users");
            isModified = User.isModified("card_users");
            isDelete = User.isDelete("card_users");

            // The array holds exactly four entries, at indexes 0 to 3, filled by the calls below;
            // adding a table means enlarging it.
            deleteTable = new ArbDbSearchActivity.DeleteTables[4];
            addDeleteTable(0, "Bills");
            addDeleteTable(1, "Pos");
            addDeleteTable(2, "Bonds");
            addDeleteTable(3, "EntryBonds");

            codeField = "Number";

            textFingerprint = (TextView) findViewById(R.id.textFingerprint);

            imageFingerprint = (ImageView) findViewById(R.id.imageFingerprint);
            imageFingerprint.setOnClickListener(new fingerprint_click());

            imageFingerprintDelete = (ImageView) findViewById(R.id.imageFingerprintDelete);
            imageFingerprintDelete.setOnClickListener(new fingerprint_delete_click());

            editPassword = (ArbDBEditText) findViewById(R.id.editPassword);
            editConfirmPassword = (ArbDBEditText) findViewById(R.id.editConfirmPassword);
            editAddress = (ArbDBEditText) findViewById(R.id.editAddress);

            checkIsAdmin = (CheckBox) findViewById(R.id.checkIsAdmin);
            checkIsDistribution = (CheckBox) findViewById(R.id.checkIsDistribution);

            // textViewID is assigned before execute(this), so the lookup control is set up with
            // its label id already known.
            editPrinters = (PrintersEdit) findViewById(R.id.editPrinters);
            editPrinters.textViewID = R.id.textPrinters;
            editPrinters.execute(this);

            editStores = (StoresEdit) findViewById(R.id.editStores);
            editStores.textViewID = R.id.textStores;
            editStores.execute(this);

            // Distribution is shown only in Account mode, and Pocket and Simplified hide printers
            // and stores; hidden controls are still bound on save with whatever they hold.
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account) {
                findViewById(R.id.layoutDistribution).setVisibility(View.GONE);
            }

            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
                findViewById(R.id.layoutPrinters).setVisibility(View.GONE);
                findViewById(R.id.layoutStores).setVisibility(View.GONE);
            }

            setTab();

        } catch (Exception e) {
            Global.addError("190", e);
        }

        // Runs outside the try, so base setup still happens if any view lookup above threw.
        super.startSetting();
        textFingerprint.setGravity(Gravity.CENTER);

    }

    @Override
    public void setStartFields() {
        // Declared order is Address, Password, PrinterGUID, StoreGUID, Mac, IsAdmin,
        // IsDistribution, and addRowFiled binds values in the same order; reordering one side
        // breaks inserts.
        addField("Address", ArbDbCardGeneral.TTypeField.String);
        addField("Password", ArbDbCardGeneral.TTypeField.String);
        addField("PrinterGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("StoreGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("Mac", ArbDbCardGeneral.TTypeField.String);
        addField("IsAdmin", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsDistribution", ArbDbCardGeneral.TTypeField.Boolean);

    }

    @Override
    public void clearRow(boolean clearUserPaletteCombo) {

        // The base row is cleared first, then the user-specific controls and the fingerprint
        // state.
        super.clearRow(clearUserPaletteCombo);

        try {
            editPassword.setText("");
            editConfirmPassword.setText("");

            editAddress.setText("");
            editPrinters.clear();
            editStores.clear();

            macFingerprint = "";

            checkIsAdmin.setChecked(false);
            // Both checkboxes are re-enabled, undoing the lock that getRecordFiled puts on the
            // fixed-GUID record, so a new row starts editable and deletable.
            checkIsAdmin.setEnabled(true);

            checkIsDistribution.setChecked(false);
            checkIsDistribution.setEnabled(true);

            // Permission lists are rebuilt for the current currentGuid, and the fingerprint icon
            // is redrawn from the now empty macFingerprint.
            reloadDetails();

            reloadFingerprint();


        } catch (Exception e) {
            Global.addError("191", e);
        }

    }

    @Override
    public void getRecordFiled(ArbDbCursor rst) {
        try {

            editAddress.setText(rst.getStr("Address"));

            // Both boxes get the same text, so the confirm check passes and the update skips
            // Password unless the user types a new one.
            editPassword.setText(holdPassword);
            editConfirmPassword.setText(holdPassword);

            editPrinters.setGUID(rst.getGuid("PrinterGUID"));
            editStores.setGUID(rst.getGuid("StoreGUID"));

            macFingerprint = rst.getStr("Mac");

            checkIsAdmin.setChecked(rst.getBool("IsAdmin"));
            checkIsDistribution.setChecked(rst.getBool("IsDistribution"));

            // For the record with this fixed GUID, both flags are locked; clickDeleteRow treats a
            // disabled checkIsAdmin as the signal to refuse deletion.
            checkIsAdmin.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(rst.getGuid("GUID")));
            checkIsDistribution.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(rst.getGuid("GUID")));

            // On developer devices the name of each loaded user is shown as a message.
            if (ArbSecurity.isDeveloper(this)) {
                Global.addMes(rst.getStr("Name"));
            }

            // Called after macFingerprint is read so the icon reflects the loaded value.
            reloadFingerprint();

        } catch (Exception e) {
            Global.addError("192", e);
        }

    }

    @Override
    public void getRecord(final String textID) {
        // The base loads the record first; the permission lists are then rebuilt on the UI thread
        // because they set ListView adapters. runOnUiThread runs at once if already on that
        // thread.
        super.getRecord(textID);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    reloadDetails();

                } catch (Exception e) {
                    Global.addError("194", e);
                }
            }
        });

    }

    @Override
    public void addRowFiled(ArbDbStatement rs, int index) {

        try {
            index++;
            rs.bindStr(index, editAddress.getStr());

            index++;
            // The typed password is trimmed, passed through Global.encrypt, and the result trimmed
            // again before binding.
            rs.bindStr(index, Global.encrypt(editPassword.getStr().trim()).trim());

            index++;
            rs.bindGuid(index, editPrinters.getGUID());

            index++;
            rs.bindGuid(index, editStores.getGUID());

            index++;
            rs.bindStr(index, macFingerprint);

            index++;
            rs.bindBool(index, checkIsAdmin.isChecked());

            index++;
            rs.bindBool(index, checkIsDistribution.isChecked());


        } catch (Exception e) {
            Global.addError("194", e);
        }

    }

    @Override
    public String modifiedRowSql() {

        // "Password"; "Address"; "PrinterGUID"; "StoreGUID"; "Mac"; "IsAdmin"; "IsDistribution";

        String res;

        if (!editPassword.getStr().equals(holdPassword)) {
            res = ", Password = ?, Address = ?, PrinterGUID = ?, StoreGUID = ?, Mac = ?, IsAdmin = ?, IsDistribution = ? ";

        } else {
            res = ", Address = ?, PrinterGUID = ?, StoreGUID = ?, Mac = ?, IsAdmin = ?, IsDistribution = ? ";
        }

        return res;
    }

    @Override
    public int modifiedRowFiled(ArbDbStatement rs, int index) {

        try {
            // Must match the test in modifiedRowSql exactly, or the bound values shift against the
            // SQL placeholders.
            if (!editPassword.getStr().equals(holdPassword)) {
                index++;
                rs.bindStr(index, Global.encrypt(editPassword.getStr().trim()).trim());
            }

            index++;
            rs.bindStr(index, editAddress.getStr());

            index++;
            rs.bindGuid(index, editPrinters.getGUID());

            index++;
            rs.bindGuid(index, editStores.getGUID());

            index++;
            rs.bindStr(index, macFingerprint);

            index++;
            rs.bindBool(index, checkIsAdmin.isChecked());

            index++;
            rs.bindBool(index, checkIsDistribution.isChecked());

        } catch (Exception e) {
            Global.addError("195", e);
        }

        return index;
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        try {

            boolean errorReturn = false;

            String password = editPassword.getStr();
            String confirmPassword = editConfirmPassword.getStr();
            // Compared verbatim, without the trimming applied when the password is encrypted.
            if (!confirmPassword.equals(password)) {
                Global.addMes("------------------Error: Password----------------");
                Global.showMes(R.string.meg_check_Password);
                return false;
            }

            // Only runs when a device is enrolled. It counts other users, those whose GUID differs
            // from currentGuid, with the same Mac, and rejects the save when that count is exactly
            // 1.
            if (!macFingerprint.equals("")) {
                String str = " GUID <> '" + currentGuid + "' and Mac = '" + macFingerprint + "' ";
                errorReturn = Global.con().getCount(tableName, str) == 1;
                if (errorReturn) {
                    Global.showMes(R.string.meg_place_device_fingerprint_user);
                    Global.showMes(R.string.meg_place_device_fingerprint_user);
                    Global.showMes(R.string.meg_place_device_fingerprint_user);
                    return false;
                }
            }

        } catch (Exception e) {
            Global.addError("193", e);
        }
        return true;
    }

    private void setTab() {

        try {

            TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
            tabHost.setup();

            TabHost.TabSpec tabSpec = tabHost.newTabSpec("tabMain");
            tabSpec.setIndicator(Global.getLang(R.string.main));
            tabSpec.setContent(R.id.tabMain);
            tabHost.addTab(tabSpec);

            tabSpec = tabHost.newTabSpec("tabOrders");
            tabSpec.setIndicator(Global.getLang(R.string.orders));
            tabSpec.setContent(R.id.tabOrders);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                tabHost.addTab(tabSpec);
            }

            tabSpec = tabHost.newTabSpec("tabBondPos");
            tabSpec.setIndicator(Global.getLang(R.string.bonds));
            tabSpec.setContent(R.id.tabBondPos);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                tabHost.addTab(tabSpec);
            }

            tabSpec = tabHost.newTabSpec("tabCards");
            tabSpec.setIndicator(Global.getLang(R.string.cards));
            tabSpec.setContent(R.id.tabCards);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                tabHost.addTab(tabSpec);
            }

            tabSpec = tabHost.newTabSpec("tabBills");
            tabSpec.setIndicator(Global.getLang(R.string.bills));
            tabSpec.setContent(R.id.tabBills);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                tabHost.addTab(tabSpec);
            }

            tabSpec = tabHost.newTabSpec("tabBonds");
            tabSpec.setIndicator(Global.getLang(R.string.bonds));
            tabSpec.setContent(R.id.tabBonds);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                tabHost.addTab(tabSpec);
            }

            tabSpec = tabHost.newTabSpec("tabReports");
            tabSpec.setIndicator(Global.getLang(R.string.reports));
            tabSpec.setContent(R.id.tabReports);
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                tabHost.addTab(tabSpec);
            }

            tabSpec = tabHost.newTabSpec("tabGeneral");
            tabSpec.setIndicator(Global.getLang(R.string.general));
            tabSpec.setContent(R.id.tabGeneral);
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket) {
                tabHost.addTab(tabSpec);
            }

        } catch (Exception e) {
            Global.addError("196", e);
        }
    }

    public void reloadDetails() {

        try {

            reloadDetailCards();
            reloadDetailOrders();
            reloadDetailBondPOS();
            reloadDetailBills();
            reloadDetailBonds();
            reloadDetailReports();
            reloadDetailGeneral();

        } catch (Exception e) {
            Global.addError("197", e);
        }

    }

    @Override
    public void saveDetails(String textID) {

        // The base save runs first. Then every UserOptions row whose ParentGUID is textID is
        // deleted, and each adapter writes its own rows again, so saved permissions are exactly
        // what the seven lists hold now.
        super.saveDetails(textID);

        try {

            String str = "delete from UserOptions where ParentGUID = '" + textID + "'";
            Global.con().execute(str);


            // The adapters must already exist here; reloadDetails, called from clearRow and
            // getRecord, creates them.
            ordersAdapter.saveDetails(textID);
            bondPOSAdapter.saveDetails(textID);
            cardsAdapter.saveDetails(textID);
            billsAdapter.saveDetails(textID);
            bondsAdapter.saveDetails(textID);
            reportsAdapter.saveDetails(textID);
            generalAdapter.saveDetails(textID);


        } catch (Exception e) {
            Global.addError("198", e);
        }

    }

    private void reloadDetailCards() {

        try {

            ListView listUserCards = (ListView) findViewById(R.id.listUserCards);

            String[] arrKeys = new String[]{
                    "chart_accounts", "chart_materials", "list_materials",
                    "card_accounts", "card_customers", "card_waiters", "card_tables", "card_showrooms",
                    "card_parts", "card_groups", "card_materials", "card_stores", "card_taxes",
                    "card_prices", "card_printers", "card_notes",
                    "card_appointments", "card_type_appointments",
                    "smart_materials", "barcode_printer", "manufacture_form", "manufacture_operation", "card_currencies",
                    "card_users"
            };

            String[] arrStr = new String[]{
                    Global.getLang(R.string.chart_accounts), Global.getLang(R.string.chart_materials),
                    Global.getLang(R.string.inventory_settlement),
                    Global.getLang(R.string.card_accounts), Global.getLang(R.string.card_customers),
                    Global.getLang(R.string.card_waiters), Global.getLang(R.string.card_tables), Global.getLang(R.string.card_showrooms),
                    Global.getLang(R.string.card_parts), Global.getLang(R.string.card_groups),
                    Global.getLang(R.string.card_materials),
                    Global.getLang(R.string.card_stores), Global.getLang(R.string.card_taxes),
                    Global.getLang(R.string.card_prices), Global.getLang(R.string.card_printers),
                    Global.getLang(R.string.card_notes),
                    getLang(R.string.card_appointments), getLang(R.string.types_appointments),
                    getLang(R.string.smart_input), getLang(R.string.barcode_printer),
                    getLang(R.string.manufacturing_form),
                    getLang(R.string.manufacture_operation), getLang(R.string.card_currencies),
                    Global.getLang(R.string.card_users)
            };

            cardsAdapter = new UsersAdapter(this, currentGuid, arrStr, arrKeys, true);
            listUserCards.setAdapter(cardsAdapter);

        } catch (Exception e) {
            Global.addError("199", e);
        }

    }

    private void reloadDetailOrders() {

        try {

            String strSql = " select GUID, " + Global.getFieldName() + " as Name from PosPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";

            ArbDbCursor rst = null;
            try {

                rst = Global.con().rawQuery(strSql);
                // Arrays are sized by row count, and index starts at -1 so the first row lands at
                // 0. Zero rows give empty arrays and an empty list. arrEditTK_GUID holds the
                // display names.
                String[] arrEditTK_GUID = new String[rst.getCountRow()];
                String[] arrGUID = new String[rst.getCountRow()];
                int index = -1;

                rst.moveToFirst();
                while (!rst.isAfterLast()) {
                    index++;
                    arrGUID[index] = rst.getGuid("GUID");
                    arrEditTK_GUID[index] = rst.getStr("Name");

                    rst.moveToNext();
                }


                ListView listUserOrders = (ListView) findViewById(R.id.listUserOrders);
                ordersAdapter = new UsersAdapter(this, currentGuid, arrEditTK_GUID, arrGUID, true);
                listUserOrders.setAdapter(ordersAdapter);


            } finally {
                // The finally block closes the cursor whether or not the loop or adapter setup
                // threw.
                if (rst != null) {
                    rst.close();
                }
            }

        } catch (Exception e) {
            Global.addError("201", e);
        }

    }

    private void reloadDetailBondPOS() {

        try {

            String strSql = " select GUID, " + Global.getFieldName() + " as Name from PosBondsPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";

            ArbDbCursor rst = null;
            try {

                rst = Global.con().rawQuery(strSql);
                String[] arrEditTK_GUID = new String[rst.getCountRow()];
                String[] arrGUID = new String[rst.getCountRow()];
                int index = -1;

                rst.moveToFirst();
                while (!rst.isAfterLast()) {
                    index++;
                    arrGUID[index] = rst.getGuid("GUID");
                    arrEditTK_GUID[index] = rst.getStr("Name");

                    rst.moveToNext();
                }


                ListView listUserBondPos = (ListView) findViewById(R.id.listUserBondPos);
                bondPOSAdapter = new UsersAdapter(this, currentGuid, arrEditTK_GUID, arrGUID, true);
                listUserBondPos.setAdapter(bondPOSAdapter);


            } finally {
                if (rst != null) {
                    rst.close();
                }
            }

        } catch (Exception e) {
            Global.addError("201", e);
        }

    }

    private void reloadDetailBills() {

        try {

            String strSql = " select GUID, " + Global.getFieldName() + " as Name from BillsPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";

            ArbDbCursor rst = null;
            try {

                rst = Global.con().rawQuery(strSql);
                String[] arrEditTK_GUID = new String[rst.getCountRow()];
                String[] arrGUID = new String[rst.getCountRow()];
                int index = -1;

                rst.moveToFirst();
                while (!rst.isAfterLast()) {
                    index++;
                    arrGUID[index] = rst.getGuid("GUID");
                    arrEditTK_GUID[index] = rst.getStr("Name");

                    rst.moveToNext();
                }


                ListView listUserBills = (ListView) findViewById(R.id.listUserBills);
                billsAdapter = new UsersAdapter(this, currentGuid, arrEditTK_GUID, arrGUID, true);
                listUserBills.setAdapter(billsAdapter);


            } finally {
                if (rst != null) {
                    rst.close();
                }
            }

        } catch (Exception e) {
            Global.addError("201", e);
        }

    }

    private void reloadDetailBonds() {

        try {

            String strSql = " select GUID, " + Global.getFieldName() + " as Name from BondsPatterns " +
                    " where IsView = 1 " +
                    " order by Type, Ord ";

            ArbDbCursor rst = null;
            try {

                rst = Global.con().rawQuery(strSql);
                String[] arrEditTK_GUID = new String[rst.getCountRow() + 2];
                String[] arrGUID = new String[rst.getCountRow() + 2];

                arrGUID[0] = "entry_bonds";
                arrEditTK_GUID[0] = getLang(R.string.entry_bonds);

                arrGUID[1] = "entry_open_bond";
                arrEditTK_GUID[1] = getLang(R.string.open_entry_bond);

                int index = 1;

                rst.moveToFirst();
                while (!rst.isAfterLast()) {
                    index++;
                    arrGUID[index] = rst.getGuid("GUID");
                    arrEditTK_GUID[index] = rst.getStr("Name");

                    rst.moveToNext();
                }


                ListView listUserBonds = (ListView) findViewById(R.id.listUserBonds);
                bondsAdapter = new UsersAdapter(this, currentGuid, arrEditTK_GUID, arrGUID, true);
                listUserBonds.setAdapter(bondsAdapter);


            } finally {
                if (rst != null) {
                    rst.close();
                }
            }

        } catch (Exception e) {
            Global.addError("202", e);
        }

    }

    private void reloadDetailReports() {

        try {

            String[] arrKeys = new String[]{
                    "sales_report", "materials_report", "bills_report", "bond_report", "account_statement",
                    "daily_movement_report", "article_movement_report", "materials_inventory_report",
                    "materials_profits_report", "sales_bill_report", "report_ledger", "trial_balance", "final_accounts",
                    "report_graph", "record_usage_status"
            };

            String[] arrStr = new String[]{
                    Global.getLang(R.string.sales_report), Global.getLang(R.string.materials_report),
                    Global.getLang(R.string.parts_report), Global.getLang(R.string.bonds_report),
                    Global.getLang(R.string.account_statement),

                    Global.getLang(R.string.daily_movement_report), Global.getLang(R.string.article_movement_report),
                    Global.getLang(R.string.materials_inventory_report),
                    Global.getLang(R.string.materials_profits_report), Global.getLang(R.string.bills_report),
                    Global.getLang(R.string.report_ledger),

                    Global.getLang(R.string.trial_balance), Global.getLang(R.string.final_accounts),
                    Global.getLang(R.string.graph_report), Global.getLang(R.string.record_usage_status)
            };

            ListView listUserReports = (ListView) findViewById(R.id.listUserReports);
            reportsAdapter = new UsersAdapter(this, currentGuid, arrStr, arrKeys, false);
            listUserReports.setAdapter(reportsAdapter);


        } catch (Exception e) {
            Global.addError("203", e);
        }

    }

    private void reloadDetailGeneral() {

        try {

            ListView listUserGeneral = (ListView) findViewById(R.id.listUserGeneral);

            String[] arrKeys = new String[]{
                    "sync", "sync_web", "register_customers", "register_order", "setting",
                    "merger_and_send_billing", "merger_and_send_user_billing", "appointments", "bills_patterns", "move_stores", "rotate_year", "rebuild",
                    "state_table", "customer_screen", "allow_price_change"
            };

            String[] arrStr = new String[]{
                    Global.getLang(R.string.sync), Global.getLang(R.string.sync_web),
                    Global.getLang(R.string.web_customers_record), Global.getLang(R.string.record_web_bills),
                    Global.getLang(R.string.acc_setting), Global.getLang(R.string.merger_and_send_billing),
                    Global.getLang(R.string.merge_all_users), Global.getLang(R.string.appointments),
                    Global.getLang(R.string.accounting_patterns_management), getLang(R.string.stock_transfer),
                    getLang(R.string.recycling_database), getLang(R.string.rebuild_database), getLang(R.string.state_tables),
                    getLang(R.string.customer_screen), getLang(R.string.allow_price_change)
            };

            generalAdapter = new UsersAdapter(this, currentGuid, arrStr, arrKeys, false);
            listUserGeneral.setAdapter(generalAdapter);


        } catch (Exception e) {
            Global.addError("204", e);
        }

    }

    @Override
    public void clickDeleteRow() {

        if (!checkIsAdmin.isEnabled()) {
            ArbDbGlobal.showMes(R.string.meg_manager_deleted);
            return;
        }
        super.clickDeleteRow();

    }

    public void reloadFingerprint() {

        try {

            if (macFingerprint.equals("")) {
                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint);
                imageFingerprintDelete.setVisibility(View.GONE);

            } else {
                if (macFingerprint.equals(ArbDbSecurity.getIMEIFingerprint(this))) {
                    imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
                    imageFingerprintDelete.setVisibility(View.VISIBLE);

                } else {
                    imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
                    imageFingerprintDelete.setVisibility(View.VISIBLE);
                }

            }

            textFingerprint.setText(Global.getLang(R.string.mes_put_fingerprint_image));


        } catch (Exception e) {
            Global.addError("204", e);
        }

    }

    public class fingerprint_click implements View.OnClickListener {
        /**
         * Enrolment needs Android M (API 23) or later and a non-demo install. On success it stores
         * this device's id, not fingerprint data, in macFingerprint.
         */
        @Override
        public void onClick(View v) {
            try {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    textFingerprint.setText(Global.getLang(R.string.mes_not_support_versions_android));
                    return;
                }

                if (ArbDbSecurity.isDemo()) {
                    textFingerprint.setText(Global.getLang(R.string.meg_service_not_supported_demo));
                    return;
                }

                textFingerprint.setText(Global.getLang(R.string.mes_please_press_fingerprint_button));
                // The wait icon stays until a callback below replaces it.
                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_wait);

                ArbFingerprint arbFingerprint = new ArbFingerprint();
                arbFingerprint.setOnSettMes(new ArbFingerprint.OnSetMes() {
                    @Override
                    public void onSetMes(String mes) {
                        try {

                            textFingerprint.setText(mes);

                        } catch (Exception e) {
                            Global.addError("204", e);
                        }
                    }
                });
                arbFingerprint.setOnSettFingerprint(new ArbFingerprint.OnSetFingerprint() {
                    @Override
                    public void onSetFingerprint(boolean success, String mes) {
                        try {
                            if (success) {
                                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
                                textFingerprint.setText(mes);
                                // Only the form state changes here; the Mac column is written when
                                // the record is saved.
                                macFingerprint = ArbDbSecurity.getIMEIFingerprint(CardUsers.this);
                                imageFingerprintDelete.setVisibility(View.VISIBLE);

                            } else {
                                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
                                textFingerprint.setText(mes);
                                // A failed attempt also clears any earlier enrolment from the
                                // unsaved form.
                                macFingerprint = "";
                            }

                        } catch (Exception e) {
                            Global.addError("204", e);
                        }
                    }
                });
                // Both callbacks are registered before excute starts the scan, so no result is
                // missed.
                arbFingerprint.excute(CardUsers.this);

            } catch (Exception e) {
                Global.addError("204", e);
            }
        }
    }

    public class fingerprint_delete_click implements View.OnClickListener {
        /**
         * Clears the enrolment in the form only; the cleared Mac value is stored when the record
         * is next saved.
         */
        @Override
        public void onClick(View v) {
            macFingerprint = "";
            reloadFingerprint();
        }
    }

}
