/*
 * Edits a manufacturing operation: a ManufactureOperation row that ties together two bills, an
 * incoming bill built from the ready-product-in pattern and an outgoing bill built from the
 * raw-products-out pattern. The screen reuses BillsBase for the item grid and the save and delete
 * flow. clearRow gives each new record fresh GUIDs for both bills, and getRecord reloads those
 * GUIDs from the stored row. saveBill checks the grid and both accounts, then addRow or
 * modifiedRow writes the master row and creates or updates both bills through addRowBill or
 * modifiedRowBill. saveDetails and setEntryBondItems tell the two bills apart by comparing the
 * parent GUID with billInGUID.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ManufactureOperation extends BillsBase {
    /**
     * Default cash accounts for the two bills: the In editor feeds the incoming bill and its entry
     * items, and the Out editor feeds the outgoing bill.
     */
    private AccountsEdit editAccountsIn, editAccountsOut;
    /**
     * Buttons that open the two source bills; getRecord labels them with the pattern name and the
     * bill number.
     */
    private ArbDbButton butSource00, butSource01;
    /**
     * Pattern GUIDs decide whether each source link is shown, and billInGUID and billOutGUID
     * identify the current record's two bills; clearRow and getRecord replace them. All four start
     * at the default GUID, which setStateSource and clickSource00/01 treat as not set.
     */
    private String patternsGUID00 = "00000000-0000-0000-0000-000000000000", patternsGUID01 = "00000000-0000-0000-0000-000000000000",
            billInGUID = "00000000-0000-0000-0000-000000000000", billOutGUID = "00000000-0000-0000-0000-000000000000";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is chosen by orientation, so both layouts must define every view ID that
            // is looked up below, or findViewById returns null.
            if(getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
                setContentView(R.layout.manufacture_operation_landscape);
            } else {
                setContentView(R.layout.manufacture_operation_portrait);
            }

            // reloadSettingBill also runs startSetting, so the editors are wired before the title
            // layouts are aligned.
            reloadSettingBill();

            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleMain2);
            gravityLayoutView(R.id.layoutTitleItems);

        } catch (Exception q) {
            Global.addError("286", q);
        }
    }

    @Override
    public String getDetailsGUID() {
        // Item details are keyed to the incoming bill's GUID rather than to the operation's own
        // GUID, which ties the grid to that bill.
        return this.billInGUID;
    }

    /**
     * Copies the display flags and the default price field from the ready-product-in pattern into
     * the inherited settings, then runs startSetting. If the query throws, startSetting is
     * skipped. If the pattern row is missing, the flags keep their current values and setup still
     * runs.
     */
    private void reloadSettingBill() {
        String sql = " select GUID, " + Global.getFieldName() + " as Name, IsInput, IsAutoEntry, IsUnity, IsPrice, IsNotes, DefPrice," +
                " DefCashAccGUID, DefBankAccGUID, DefStoreGUID, DefBillAccGUID, DefDiscAccGUID," +
                " DefExtraAccGUID, Type from BillsPatterns " +
                " where GUID = '" + Setting.patternsReadyProductIn + "' " +
                " order by Ord ";
        ArbDbCursor c = null;
        try {
            c = Global.conSync().rawQuery(sql);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                isInput = c.getBool("IsInput");
                isUnity = c.getBool("IsUnity");
                isPrice = c.getBool("IsPrice");
                isNotes = c.getBool("IsNotes");
                // DefPrice is stored as a number and is mapped by Global.getPriceField to the
                // price field that the grid uses.
                priceField = Global.getPriceField(c.getInt("DefPrice"));
            }
        } catch (Exception q) {
            Global.addError("286", q);
            return;
        } finally {
            if (c != null) c.close();
        }

        try {
            startSetting();
            gravityTextView(R.id.layoutCards1);
            gravityTextView(R.id.layoutCards2);
        } catch (Exception q) {
            Global.addError("286", q);
        }
    }

    /**
     * Sets the table metadata and rights before super.startSetting and narrows the material picker
     * afterwards. Add, modify and delete rights reuse the move_stores permission keys.
     */
    @Override
    public void startSetting() {
        // اسم الجدول المقابل
        tableName = "ManufactureOperation";

        // اسم حقل التوليد التلقائي
        codeField = "Number";
        // The Date column serves as both the name field and the Latin name field.
        nameField = "Date";
        latinNameField = "Date";

        whereField  = "";

        isAutoEntry = true;

        titleText = Global.lang.getLang(R.string.manufacture_operation);

        isAdd = User.isAdd("move_stores");
        isModified = User.isModified("move_stores");
        isDelete = User.isDelete("move_stores");


        startButton(false);

        // Each editor is bound to this activity through execute before the base setup runs.
        editDate = (CalendarEdit) findViewById(R.id.editDate);
        editDate.execute(ManufactureOperation.this);

        editAccountsIn = (AccountsEdit) findViewById(R.id.editAccountsIn);
        editAccountsIn.textViewID = R.id.textAccountsIn;
        editAccountsIn.execute(ManufactureOperation.this);

        editAccountsOut = (AccountsEdit) findViewById(R.id.editAccountsOut);
        editAccountsOut.textViewID = R.id.textAccountsOut;
        editAccountsOut.execute(ManufactureOperation.this);

        butSource00 = (ArbDbButton) findViewById(R.id.butSource00);
        butSource01 = (ArbDbButton) findViewById(R.id.butSource01);

        super.startSetting();

        // Applied after the base setup, so the picker lists only visible materials that have a
        // ManufactureForm row.
        editMaterials.whereField = "(IsView=1) and GUID in (select MaterialGUID from ManufactureForm)";
        editMaterials.con = Global.con();
    }

    @Override
    public void clearRow() {
        // New bill GUIDs are generated before super.clearRow, so a blank record and any details
        // entered into it belong to fresh bills instead of the last loaded ones.
        billInGUID = Global.newGuid();
        billOutGUID = Global.newGuid();

        super.clearRow();

        try {
            findViewById(R.id.layoutSource00).setVisibility(View.GONE);
            findViewById(R.id.layoutSource01).setVisibility(View.GONE);
            // Both accounts fall back to Setting.accountBox on every clear.
            editAccountsIn.setGUID(Setting.accountBox);
            editAccountsOut.setGUID(Setting.accountBox);

            reloadTotal();
            startChangeCard();
        } catch (Exception q) {
            Global.addError("499", q);
        }
    }

    /**
     * Shows each source link only when getPatternsBill found a pattern for that bill, that is,
     * when the pattern GUID differs from the default.
     */
    public void setStateSource() {
        if (!patternsGUID00.equals("00000000-0000-0000-0000-000000000000")) {
            findViewById(R.id.layoutSource00).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutSource00).setVisibility(View.GONE);
        }

        if (!patternsGUID01.equals("00000000-0000-0000-0000-000000000000")) {
            findViewById(R.id.layoutSource01).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutSource01).setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the bill's pattern, returns the pattern GUID and posts the label "Name: Number" to
     * btn on the UI thread. For example, a pattern named Production and bill number 7 give
     * "Production: 7". When no bill matches or the query fails, the default GUID is returned and
     * the button text stays as it was.
     */
    private String getPatternsBill(String billGUID, final Button btn) {
        String gu = "00000000-0000-0000-0000-000000000000";

        ArbDbCursor c = null;
        try {
            String sql = "select Bills.Number, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name from Bills " +
                " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                " where Bills.GUID = '" + billGUID + "' ";
            c = Global.con().rawQuery(sql);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                gu = c.getGuid("BillsPatternsGUID");

                final String tx = c.getStr("Name") + ": " + c.getStr("Number");

                runOnUiThread(new Runnable() {
                    public void run() {
                        btn.setText(tx);
                    }
                });
            }
        } catch (Exception q) {
            Global.addError("404", q);
        } finally {
            if (c != null) c.close();
        }

        return gu;
    }

    /**
     * Opens the incoming bill in the Bills screen with its pattern, unless billInGUID is still the
     * default.
     */
    @Override
    public void clickSource00(View v) {
        try {
            if (!billInGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(ManufactureOperation.this, Bills.class);
                intent.putExtra("PatternsGUID", patternsGUID00);
                intent.putExtra("GUID", billInGUID);
                startActivity(intent);
            }
        } catch (Exception q) {
            Global.addError("404", q);
        }
    }

    /**
     * Same as clickSource00, for the outgoing bill and its pattern.
     */
    @Override
    public void clickSource01(View v) {
        try {
            if (!billOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(ManufactureOperation.this, Bills.class);
                intent.putExtra("PatternsGUID", patternsGUID01);
                intent.putExtra("GUID", billOutGUID);
                startActivity(intent);
            }
        } catch (Exception q) {
            Global.addError("404", q);
        }
    }

    @Override
    public void getRecord(String GUIDRow) {
        // The base record load runs first. The master fields are then applied inside a Runnable on
        // the UI thread, which reads the cursor and closes it once those fields are taken.
        super.getRecord(GUIDRow);

        try {
            String sql = " where GUID = '" + GUIDRow + "'";
            sql = " select Number, Date, Notes, AccountInGUID, AccountOutGUID, BillInGUID, BillOutGUID from " + tableName + sql;
            final ArbDbCursor c = Global.con().rawQuery(sql);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String currance = c.getDate("Date");
                            editDate.setDate(currance);

                            editNotes.setText(c.getStr("Notes"));
                            editAccountsIn.setGUID(c.getGuid("AccountInGUID"));
                            editAccountsOut.setGUID(c.getGuid("AccountOutGUID"));

                            billInGUID = c.getGuid("BillInGUID");
                            billOutGUID = c.getGuid("BillOutGUID");
                            // Patterns are resolved only after both bill GUIDs are replaced, and
                            // setStateSource then shows links only for the bills that were found.
                            patternsGUID00 = getPatternsBill(billInGUID, butSource00);
                            patternsGUID01 = getPatternsBill(billOutGUID, butSource01);
                            setStateSource();

                            // The old items are cleared before reloadDetails, and the details are
                            // reloaded after billInGUID has changed to the loaded record's bill.
                            clearItems();
                            if (c != null) c.close();

                            reloadDetails(true);
                            reloadTotal();
                            startChangeCard();
                        } catch (Exception q) {
                            Global.addError("404", q);
                        }
                    }
                });
            }
        } catch (Exception q) {
            Global.addError("404", q);
        }
    }

    @Override
    public void addRowMaster(View v, boolean isClear, boolean isRefresh) {
        // addItems(false) runs before the base method here, and also in modifiedRowMaster,
        // clickSave and clickPrintBill, so the base logic always runs after the items step.
        addItems(false);

        super.addRowMaster(v, isClear, isRefresh);
    }

    @Override
    public void modifiedRowMaster(View v, boolean isClear, boolean isRefresh) {
        addItems(false);

        super.modifiedRowMaster(v, isClear, isRefresh);
    }

    @Override
    public void clickSave(View v) {
        addItems(false);

        super.clickSave(v);
    }

    @Override
    public void saveDetails(String parentGUID, boolean newRow, boolean isNew) throws Exception {
        // Called with a bill GUID as the parent. The incoming bill gets regular detail saving with
        // getCurrencyVal as the factor, and any other parent is saved through saveManufacture.
        if (this.billInGUID.equals(parentGUID))
            billsAdapter.saveDetails(parentGUID, newRow, true, getCurrencyVal());
        else
            billsAdapter.saveManufacture(parentGUID);
    }

    @Override
    public void setEntryBondItems(String parentGUID, ArbDbEntryBondItems eBI) {
        try {
            // The incoming bill's entry items default to the In account, and any other parent uses
            // the Out account.
            if (this.billInGUID.equals(parentGUID))
                eBI.defCashAccGUID = editAccountsIn.getGUID();
            else
                eBI.defCashAccGUID = editAccountsOut.getGUID();
        } catch (Exception q) {
            Global.addError("346", q);
        }
    }

    /**
     * Inserts the master row with the next number and the current bill GUIDs. It then creates the
     * incoming bill from the grid total and the outgoing bill from the manufacture total. On any
     * exception it logs the error and returns false.
     */
    public boolean addRow(boolean isClear, boolean isRefresh, final String currance, final String notes, final String accInGUID, final String accOutGUID) {
        try {
            String currencyGUID = Global.getCurrencyDef();
            
            // The next number is the highest existing Number plus one; for example, 41 gives 42.
            int defNum = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
            String newGUID = Global.newGuid();
            String sql = " insert into " + tableName + "  (Number, GUID, Date, Notes, AccountInGUID, AccountOutGUID, BillInGUID, BillOutGUID, ModifiedDate, UserGUID) ";
            sql += " values ";
            sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

            ArbDbStatement st = Global.con().compileStatement(sql);
            st.bindInt(1, defNum);
            st.bindGuid(2, newGUID);
            st.bindDate(3, currance);
            st.bindStr(4, notes);
            st.bindGuid(5, accInGUID);
            st.bindGuid(6, accOutGUID);
            st.bindGuid(7, billInGUID);
            st.bindGuid(8, billOutGUID);
            st.bindDateTime(9, Global.getDateTimeNow());
            st.bindGuid(10, Global.userGUID);
            st.executeInsert();

            BillTotal billTotal = getTotal();
            // Each bill reads IsAutoEntry from its own pattern just before it is created, with
            // false when the pattern is missing. The flag left in place afterwards is therefore
            // the outgoing pattern's value.
            isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.patternsReadyProductIn + "'", false);
            addRowBill(false, isRefresh, billInGUID, currance, Setting.patternsReadyProductIn,
                    0, notes, accInGUID, "00000000-0000-0000-0000-000000000000", "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2",
                    billTotal, currencyGUID, 1, false);

            // The outgoing bill gets a fresh BillTotal whose only assigned value is the
            // manufacture total from billsAdapter.
            billTotal = new BillTotal();
            billTotal.total = billsAdapter.getTotalManufacture();
            isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.patternsRawProductsOut + "'", false);
            addRowBill(false, isRefresh, billOutGUID, currance, Setting.patternsRawProductsOut,
                    0, notes, accOutGUID, "00000000-0000-0000-0000-000000000000", "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2",
                    billTotal, currencyGUID, 1, false);

            // currentGuid now points at the new row, so a later modifiedRow updates this row.
            currentGuid = newGUID;

            // Clearing happens on the UI thread, and only when isClear and the isNewAfterSave
            // setting are both true.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isClear && ArbDbSetting.isNewAfterSave) {
                        clearRow();
                    }
                }
            });

            Global.showMes(R.string.meg_added_successfully);
            return true;
        } catch (Exception q) {
            Global.addError("649", q);
        }
        return false;
    }

    /**
     * Follows the same steps as addRow, but updates the row keyed by currentGuid instead of
     * inserting one. Number is left unchanged, and both bills are updated with the same totals and
     * auto-entry lookups.
     */
    public boolean modifiedRow(boolean isClear, boolean isRefresh, String currance, String notes, String accInGUID, String accOutGUID) {
        try {
            String currencyGUID = Global.getCurrencyDef();

            String sql = " update " + tableName + " set  Date = ?, Notes = ?, AccountInGUID = ?, AccountOutGUID = ?,"
                    + " BillInGUID = ?, BillOutGUID = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ";
            ArbDbStatement st = Global.con().compileStatement(sql);
            st.bindDate(1, currance);
            st.bindStr(2, notes);
            st.bindGuid(3, accInGUID);
            st.bindGuid(4, accOutGUID);
            st.bindGuid(5, billInGUID);
            st.bindGuid(6, billOutGUID);
            st.bindDateTime(7, Global.getDateTimeNow());
            st.bindGuid(8, Global.userGUID);
            st.bindGuid(9, currentGuid);
            st.executeUpdate();

            BillTotal billTotal = getTotal();
            isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.patternsReadyProductIn + "'", false);
            modifiedRowBill(false, isRefresh, billInGUID, currance, Setting.patternsReadyProductIn,
                    0, notes, accInGUID, "00000000-0000-0000-0000-000000000000", "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2",
                    billTotal, currencyGUID, 1, false);

            billTotal = new BillTotal();
            billTotal.total = billsAdapter.getTotalManufacture();
            isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.patternsRawProductsOut + "'", false);
            modifiedRowBill(false, isRefresh, billOutGUID, currance, Setting.patternsRawProductsOut,
                    0, notes, accOutGUID, "00000000-0000-0000-0000-000000000000", "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2",
                    billTotal, currencyGUID, 1, false);

            runOnUiThread(new Runnable() {
                public void run() {
                    // Here the clearing depends on isNewAfterModified rather than isNewAfterSave.
                    if (isClear && ArbDbSetting.isNewAfterModified) {
                        clearRow();
                    }
                }
            });

            Global.showMes(R.string.meg_update_successfully);
            return true;
        } catch (Exception q) {
            Global.addError("650", q);
        }
        return false;
    }

    /**
     * Shared by add and modify. It stops with a message if the grid has no rows or if either
     * account is still the default GUID. Otherwise it reads the date and notes and dispatches on
     * add.
     */
    public boolean saveBill(boolean isClear, boolean isRefresh, boolean add) {
        try {
            if (getTotalRows() == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            }

            String accInGUID = editAccountsIn.getGUID();
            String accOutGUID = editAccountsOut.getGUID();
            if (accInGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_account);
                return false;
            }
            if (accOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_account);
                return false;
            }

            String currance = editDate.getDate();

            String notes = editNotes.getStr();

            if (add) {
                return addRow(isClear, isRefresh, currance, notes, accInGUID, accOutGUID);
            } else {
                return modifiedRow(isClear, isRefresh, currance, notes, accInGUID, accOutGUID);
            }
        } catch (Exception q) {
            Global.addError("402", q);
        }
        return false;
    }

    @Override
    public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
        // The base addRow runs first, but only saveBill's result is returned.
        super.addRow(isClear, isRefresh);
        return saveBill(isClear, isRefresh, true);
    }

    @Override
    public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
        // The base modifiedRow runs first, but only saveBill's result is returned.
        super.modifiedRow(isClear, isRefresh);
        return saveBill(isClear, isRefresh, false);
    }

    @Override
    public void deleteRow() throws Exception {
        // Delete EntryBond
        String GUID = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + billInGUID + "'");
        // Entry GUIDs are read from the Bills rows before those rows are deleted further down, so
        // this lookup must stay ahead of the bill delete.
        deleteEntryBond(GUID);
        GUID = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + billOutGUID + "'");
        deleteEntryBond(GUID);

        // Delete Qty Item
        Global.deleteMaterialQty("BillItems", billInGUID, true);
        // Quantities are handled while the BillItems rows still exist. The incoming bill passes
        // true and the outgoing bill passes false.
        Global.deleteMaterialQty("BillItems", billOutGUID, false);

        // Delete Items
        Global.con().execSQL("delete from BillItems where parentGUID = '" + billInGUID + "' or parentGUID = '" + billOutGUID + "'");

        // Delete Bills
        Global.con().execSQL("delete from Bills where GUID = '" + billInGUID + "' or GUID = '" + billOutGUID + "'");

        // The base delete runs last, after both bills and their items have been removed.
        super.deleteRow();
    }

    @Override
    public void clickPrint(View v) {
        clickPrintBill(false);
    }

    public void clickPrintBill(final boolean typePO) {
        // طباعة
        try {
            addItems(false);
            // The wait dialog is shown on the calling thread and cancelled by a background thread
            // after sleep(1).
            final ProgressDialog dialog1 = ProgressDialog.show(this, "", ArbDbGlobal.getLang(com.dalvevex.arbdatabase.R.string.print_please_wait), true);
            Thread d = new Thread() {
                public void run() {
                    try {
                        sleep(1);
                        dialog1.cancel();
                    } catch (Exception q) {
                        Global.addError("479", q);
                    }
                }
            };
            d.start();
        } catch (Exception q) {
            Global.addError("275", q);
        }
    }

    @Override
    public double getCurrencyVal() {
        // A fixed factor of 1, which saveDetails passes to billsAdapter.saveDetails for the
        // incoming bill.
        return 1;
    }
}
