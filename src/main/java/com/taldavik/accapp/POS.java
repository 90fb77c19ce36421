/*
 * Holds the state and logic that the bill screens share. This covers the POS pattern's defaults
 * and switches, the list of bill lines, saving and deleting bills in Pos and PosItems, barcode
 * input and the customer displays. reloadSettingPos reads the pattern and then calls startSetting.
 * reloadDetails builds a PosAdapter over the stored lines of currentGuid and hands it the lines
 * added on screen, which are kept in detailsRow up to indexDetails. addMaterialUnity reads the
 * material on the calling thread and then merges or appends its line on the UI thread; addRow and
 * modifiedRow write the Pos header and let the adapter save the lines, after which afterAdd checks
 * the number and afterSave reloads or clears the screen.
 */
package com.taldavik.accapp;

import android.content.Context;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Base of the POS bill screens (PosSales, PosTouchBase, OrderWeb): the settings of the POS pattern
 * (PosPatterns row of posPatternsGUID), the detail lines of the bill, saving a bill to Pos and
 * PosItems, and the customer screens.
 */
public class POS extends PosBase {

    /**
     * This value marks "none" throughout this class: a new bill, a bill without a web shop link,
     * and a barcode lookup that found no material.
     */
    private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Stays as zeroGUID until reloadSettingPos(true) finds a non-empty "PatternsGUID" in the
     * intent, or until a subclass sets it.
     */
    public String posPatternsGUID = zeroGUID;
    public String posName = "";

    public TextView textTitle;
    public ListView listDetails;
    public PosAdapter detailsAdapter;
    /**
     * The layout of one detail row, passed to the adapter on each full rebuild; a screen can
     * change it before reloadDetails(true).
     */
    public int detailsBoxID = R.layout.box_details_sales;
    /**
     * Last used slot of detailsRow, the lines added since the bill was loaded; -1 for none.
     */
    public int indexDetails = -1;
    /**
     * Fixed room for 1000 lines. Only slots 0 to indexDetails count, and a full rebuild resets
     * only the index, leaving old objects in later slots unread.
     */
    private ArbDbClass.MaterialItems[] detailsRow = new ArbDbClass.MaterialItems[1000];

    // pattern defaults
    public String defCustGUID = zeroGUID;
    /**
     * Pattern defaults that reloadSettingPos replaces when the pattern row is found; otherwise
     * these starting values stay.
     */
    public int defPayType = 0, defPayCust = 1, defTypeBill = 0, defStateBill = 0;
    /**
     * Names of price columns in Materials. Each one falls back to Const.fieldConsumer when the
     * pattern's index maps to no field.
     */
    public String priceField0 = Const.fieldConsumer, priceField1 = Const.fieldConsumer,
            priceField2 = Const.fieldConsumer, priceField3 = Const.fieldConsumer;

    // pattern switches; the defaults are those of a new pattern in CardPosPatterns
    public boolean isUnity = true, isBarcode = false, isNotes = true, isButPosNotes = true;
    public boolean isTable = false, isTableUsed = true, isCloseAfterPrint = true, isShowPrint = false;
    public boolean isShowTable = true, isShowHost = true, isShowType = true, isShowDateDelivery = true;
    public boolean isShowSearch = true, isShowOrder = true, isShowDate = true, isShowLocation = false;
    public boolean isShowState = true, isShowGift = true, isAllowCancel = true, isDeleteFinal = true;
    public boolean isButDelivery = true, isNewAfterOrder = true, isShowMerge = true, isShowAddress = false;
    private boolean isShowUserOnlyBills = true, isShowHoldBills = true, isShowCloseBills = true, isShowDeleteBills = false;
    private boolean isVAT = false, isChangePrice = true;

    // screen state
    public boolean isRateDisc = false, isRateTax = false;
    public boolean isHoldTotal = false, isEditRow = false, isDeleteOrder = false, isSaveDatePrinting = false;
    /**
     * The change to give back, set by setRemaining and reset to 0 by clearRow.
     */
    public double holdRemaining = 0;

    /**
     * WebGUID of the bill on screen: the web shop bill it came from, or the zero GUID.
     */
    private String webGUID = zeroGUID;

    /**
     * Off until startSettingBarcode runs, so until then dispatchKeyEvent passes every key straight
     * through.
     */
    private boolean isReadBarcode = false;
    /**
     * Collects the typed characters between two Enter keys, and is emptied each time a code is
     * taken from it.
     */
    private final StringBuilder barcodeBuffer = new StringBuilder();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Both views are looked up again after every setContentView and are null in a layout
        // without them, which is why loadFontTotal checks textTitle.
        textTitle = (TextView) findViewById(R.id.textTitle);
        listDetails = (ListView) findViewById(R.id.listDetails);
    }

    @Override
    public void onDestroy() {
        try {
            // The global is cleared only while it still points at this screen, so a newer screen
            // that already registered itself keeps its place.
            if (Global.posBase == this) Global.posBase = null;
            if (Global.posCustomer != null) {
                // The customer display belongs to this screen, so it is dismissed with it and the
                // global is cleared for the next screen.
                Global.posCustomer.dismiss();
                Global.posCustomer = null;
            }
        } catch (Exception e) {
            Global.addError("0730", e);
        }
        super.onDestroy();
    }

    //---------------------------------------------------------------- pattern settings
    public void reloadSettingPos() {
        reloadSettingPos(true);
    }

    /**
     * Reads the switches of the POS pattern. With isStart the pattern comes from the intent's
     * "PatternsGUID" (when given) and the screen is set up afterwards.
     */
    public void reloadSettingPos(boolean isStart) {
        try {
            if (isStart) {
                String guid = getIntent().getStringExtra("PatternsGUID");
                // A missing or empty extra keeps the current pattern, which is zeroGUID on a fresh
                // screen.
                if (guid != null && !guid.equals("")) posPatternsGUID = guid;
            }
            ArbDbCursor c = null;
            try {
                // The pattern's name in the current language comes from the column chosen by
                // Global.getFieldName and is read back as PosName.
                c = Global.conSync().rawQuery(" select PosPatterns.*, " + Global.getFieldName() + " as PosName from PosPatterns "
                        + " where GUID = '" + Global.restoreCurrectSQL(posPatternsGUID) + "' ");
                c.moveToFirst();
                // When no row matches, every switch and default keeps its earlier value, so a
                // first load keeps the starting values declared above.
                if (!c.isAfterLast()) {
                    posName = c.getStr("PosName");
                    defCustGUID = c.getGuid("DefCustGUID");
                    defPayType = c.getInt("DefPayType");
                    defPayCust = c.getInt("DefPayCust");
                    // Waiters get the bill type meant for hosts.
                    if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                        defTypeBill = c.getInt("DefTypeBillHost");
                    } else {
                        defTypeBill = c.getInt("DefTypeBill");
                    }
                    defStateBill = c.getInt("DefStateBill");
                    // The pattern stores price indexes, not column names; getPriceFieldOrDefault
                    // turns each index into a column name.
                    priceField0 = getPriceFieldOrDefault(c.getInt("DefPrice0"));
                    priceField1 = getPriceFieldOrDefault(c.getInt("DefPrice1"));
                    priceField2 = getPriceFieldOrDefault(c.getInt("DefPrice2"));
                    priceField3 = getPriceFieldOrDefault(c.getInt("DefPrice3"));

                    isTableUsed = c.getBool("IsTableUsed");
                    isShowUserOnlyBills = c.getBool("IsShowUserOnlyBills");
                    isShowHoldBills = c.getBool("IsShowHoldBills");
                    isShowCloseBills = c.getBool("IsShowCloseBills");
                    isShowDeleteBills = c.getBool("IsShowDeleteBills");
                    isCloseAfterPrint = c.getBool("IsCloseAfterPrint");
                    isShowPrint = c.getBool("IsShowPrint");
                    isTable = c.getBool("IsTable");
                    isShowTable = c.getBool("IsShowTable");
                    isShowHost = c.getBool("IsShowHost");
                    isShowType = c.getBool("IsShowType");
                    isShowDateDelivery = c.getBool("IsShowDelivery");
                    isShowSearch = c.getBool("IsShowSearch");
                    isShowOrder = c.getBool("IsShowOrder");
                    isShowDate = c.getBool("IsShowDate");
                    isShowLocation = c.getBool("IsShowLocation");
                    isShowState = c.getBool("IsShowState");
                    isShowGift = c.getBool("IsShowGift");
                    isAllowCancel = c.getBool("IsAllowCancel");
                    isDeleteFinal = c.getBool("IsDeleteFinal");
                    isButDelivery = c.getBool("IsButDelivery");
                    isNewAfterOrder = c.getBool("IsNewAfterOrder");
                    isShowMerge = c.getBool("IsShowMerge");
                    isUnity = c.getBool("IsUnity");
                    isVAT = c.getBool("IsVAT");
                    isChangePrice = c.getBool("IsChangePrice");
                    isBarcode = c.getBool("IsBarcode");
                    isShowAddress = c.getBool("IsAddress");
                    isNotes = c.getBool("IsNotes");
                    // The notes button always follows the notes switch after a pattern is loaded.
                    isButPosNotes = isNotes;
                }
            } finally {
                if (c != null) c.close();
            }
            // The user's permission overrides the pattern: a user without the price-change right
            // can never edit prices, even when the pattern allows it.
            if (!User.isAllowPriceChangeID()) isChangePrice = false;
        } catch (Exception e) {
            Global.addError("0731", e);
        }
        // This call sits outside the try, so the screen is set up even when the pattern could not
        // be read.
        if (isStart) startSetting();
    }

    private String getPriceFieldOrDefault(int index) {
        String field = Global.getPriceField(index);
        // An index that Global.getPriceField maps to an empty name falls back to the consumer
        // price column.
        return field.equals("") ? Const.fieldConsumer : field;
    }

    public String getPriceField() {
        // Only the first price field drives the bill lines, both in the adapter and in
        // addMaterialUnity.
        return priceField0;
    }

    /**
     * Bill search: this pattern's bills in the states the pattern shows (open always), only the
     * user's own when the pattern says so.
     */
    @Override
    public String getwhereAdapter() {
        // Open bills (0) are always listed. For example, with held and closed bills shown and
        // user-only on, the filter is pattern X, StateBill in (0, 1, 2) and Pos.UserGUID equal to
        // the current user.
        String states = "0";
        if (isShowHoldBills) states += ", 1";
        if (isShowCloseBills) states += ", 2";
        if (isShowDeleteBills) states += ", 3";
        String where = " (PosPatternsGUID = '" + Global.restoreCurrectSQL(posPatternsGUID) + "') and (StateBill in (" + states + ")) ";
        if (isShowUserOnlyBills) where += " and (Pos.UserGUID = '" + Global.restoreCurrectSQL(Global.userGUID) + "') ";
        return where;
    }

    //---------------------------------------------------------------- details
    /**
     * isAll builds the lines again from the stored bill (currentGuid); otherwise the lines added
     * since (detailsRow) are appended to the stored ones.
     */
    public void reloadDetails(boolean isAll) {
        try {
            // A first call with no adapter yet is always handled as a full rebuild.
            if (isAll || detailsAdapter == null) {
                // A rebuild reads the stored lines of currentGuid, so the lines added on screen
                // are given up by resetting the index.
                indexDetails = -1;
                final PosAdapter adapter = new PosAdapter(this, listDetails);
                adapter.isShowGift = isShowGift;
                adapter.isAllowCancel = isAllowCancel;
                adapter.startSetting(null, currentGuid, detailsBoxID, getPriceField(), isEditRow,
                        isUnity, isBarcode, isNotes, isChangePrice, isTouchPos);
                detailsAdapter = adapter;
                // The adapter is attached and the total refreshed on the UI thread, because this
                // method can be called from a background thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            listDetails.setAdapter(adapter);
                            reloadTotal();
                        } catch (Exception e) {
                            Global.addError("0732", e);
                        }
                    }
                });
            } else {
                // The count passed is indexDetails + 1. For example, index 2 hands over slots 0 to
                // 2, which is three lines.
                detailsAdapter.excute(detailsRow, indexDetails + 1, currentGuid, getPriceField(), false);
                detailsAdapter.refresh();
            }
        } catch (Exception e) {
            Global.addError("0733", e);
        }
    }

    public void refreshDetails() {
        if (detailsAdapter != null) detailsAdapter.refresh();
    }

    /**
     * Marks a line as sent to the kitchen printer.
     */
    public void setOrderPrinter(String detailsGUID) {
        if (detailsAdapter != null) detailsAdapter.setPrinter(detailsGUID);
    }

    @Override
    public void addMaterial(String matGUID) {
        addMaterial(matGUID, false);
    }

    /**
     * Adds one material (qty from the number pad, else 1; negative while deleting orders). A
     * second tap adds to the new line of the same material unless isNewRow asks for its own line.
     */
    @Override
    public void addMaterial(String matGUID, boolean isNewRow) {
        double qty = getNumberCal();
        // An empty number pad (0) adds one piece.
        if (qty == 0) qty = 1;
        addMaterialUnity(matGUID, qty, 0, -1, isNewRow);
    }

    /**
     * price -1 takes the pattern's price of that unit (unityID 0 is the base unit, 1..4 units 2..5).
     */
    private void addMaterialUnity(String matGUID, double qty, int unityID, double price, final boolean isNewRow) {
        try {
            // In delete-order mode a positive quantity is negated, so a pad value of 2 becomes -2
            // and the line takes items back.
            if (isDeleteOrder && qty > 0) qty = -qty;
            String priceField = getPriceField();
            // The unit picks the column suffix. unityID 0 uses Unity, Barcode and the plain price
            // column with a factor of 1; unityID 2 uses suffix "3": Unit3, Unit3Fact, Barcode3 and
            // the price field with "3".
            String unit = unityID == 0 ? "" : Integer.toString(unityID + 1);
            String sql = " select Materials.GUID, Materials." + Global.getFieldName() + " as Name, Materials.Qty as Warehouse, "
                    + (unityID == 0 ? " Materials.Unity as UnityName, 1 as Fact, "
                            : " Materials.Unit" + unit + " as UnityName, Materials.Unit" + unit + "Fact as Fact, ")
                    + " Materials.Barcode" + unit + " as Barcode, Materials." + priceField + unit + " as Price, "
                    + " Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName, Coalesce(Taxes.Price, 0) as TaxPrice, Coalesce(Taxes.Type, 0) as TaxType "
                    + " from Materials left join Taxes on Taxes.GUID = Materials.TaxGUID "
                    + " where Materials.GUID = '" + Global.restoreCurrectSQL(matGUID) + "' ";
            // The item is filled here, off the UI thread, and only the runnable below touches
            // detailsRow.
            final ArbDbClass.MaterialItems item = new ArbDbClass.MaterialItems();
            ArbDbCursor c = null;
            try {
                c = Global.conSync().rawQuery(sql);
                c.moveToFirst();
                // An unknown material adds nothing and shows no message; the cursor is still
                // closed by the finally.
                if (c.isAfterLast()) return;
                // Each new line gets its own GUID, which setSelect later uses to highlight it.
                item.guid = Global.newGuid();
                item.matGUID = c.getGuid("GUID");
                item.matName = c.getStr("Name");
                item.unityID = unityID;
                item.unityName = c.getStr("UnityName");
                item.fact = c.getDouble("Fact");
                // A factor of 0 stored for a unit is read as 1.
                if (item.fact == 0) item.fact = 1;
                item.barcode = c.getStr("Barcode");
                // Any price of 0 or more, such as the price from a scale barcode, is kept; -1
                // reads the unit's price from the query.
                item.price = price >= 0 ? price : c.getDouble("Price");
                item.qty = qty;
                item.taxName = c.getStr("TaxName");
                item.taxPrice = c.getDouble("TaxPrice");
                item.taxType = c.getInt("TaxType");
                item.warehouse = c.getDouble("Warehouse");
            } finally {
                if (c != null) c.close();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ArbDbClass.MaterialItems row = null;
                        if (!isNewRow) {
                            // A line is merged only when the material, unit and price match, the
                            // line has no notes and the quantity has the same sign. Two taps of 1
                            // make one line of 2, but a -1 in delete mode never joins a +1 line.
                            for (int i = 0; i <= indexDetails; i++) {
                                ArbDbClass.MaterialItems r = detailsRow[i];
                                if (r.matGUID.equals(item.matGUID) && r.unityID == item.unityID && r.price == item.price
                                        && r.notes.equals("") && (r.qty > 0) == (item.qty > 0)) {
                                    row = r;
                                    break;
                                }
                            }
                        }
                        if (row != null) {
                            row.qty += item.qty;
                        } else {
                            // Once all 1000 slots are used, a new line is dropped without a
                            // message.
                            if (indexDetails >= detailsRow.length - 1) return;
                            indexDetails++;
                            detailsRow[indexDetails] = item;
                            row = item;
                        }
                        // VAT is worked out again after every change of quantity, including a
                        // merge.
                        row.udateVAT(isVAT);
                        // The stock balance is checked only for lines that add items, not for
                        // lines that take them back.
                        if (row.qty > 0) row.checkBalance();
                        reloadDetails(false);
                        // The changed line is selected by its GUID, whether it was merged or newly
                        // added.
                        detailsAdapter.setSelect(row.guid);
                        setChangeCard(true);
                    } catch (Exception e) {
                        Global.addError("0734", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("0735", e);
        }
    }

    /**
     * Adds the material of a scanned code: a material barcode (the unit it belongs to), else a
     * scale barcode (prefix, material code, weight, price) when those are on in the settings.
     */
    public boolean addMaterialBarcode(String code) {
        try {
            code = code.trim();
            if (code.equals("")) return false;
            String safe = Global.restoreCurrectSQL(code);
            // Barcode, then Barcode2 to Barcode5 are tried in that order; the first column that
            // matches gives the unit, with slot 0 being the base unit.
            for (int unity = 0; unity < 5; unity++) {
                String field = unity == 0 ? "Barcode" : "Barcode" + Integer.toString(unity + 1);
                String guid = Global.conSync().getValueGuid("Materials", "GUID", field + " = '" + safe + "'");
                if (!guid.equals(zeroGUID)) {
                    // The pad quantity is read and then cleared, so it applies to this scan only.
                    double qty = getNumberCul();
                    clearNumberCul();
                    addMaterialUnity(guid, qty == 0 ? 1 : qty, unity, -1, false);
                    return true;
                }
            }
            // A scale barcode needs the setting switched on, a material-code length above 0, and
            // the configured prefix at the start of the code.
            if (Setting.isPartBarcodeBalance && Setting.barcodeCode > 0 && code.startsWith(Setting.barcodeBegin)) {
                ArbDbClass.BarcodeBalance balance = Global.getBarcodeBalance(code, Setting.barcodeBegin,
                        Setting.barcodeCode, Setting.barcodeQty, Setting.barcodePrice);
                String guid = Global.conSync().getValueGuid("Materials", "GUID", " Code = '" + Global.restoreCurrectSQL(balance.code) + "'");
                if (!guid.equals(zeroGUID)) {
                    // A weight of 0 counts as 1 and a price of 0 uses the pattern price. isNewRow
                    // is true, so every weighed item gets its own line.
                    addMaterialUnity(guid, balance.qty == 0 ? 1 : balance.qty, 0, balance.price == 0 ? -1 : balance.price, true);
                    return true;
                }
            }
            // The message is shown only when neither a material barcode nor a scale barcode
            // matched.
            Global.showMes(R.string.not_found);
        } catch (Exception e) {
            Global.addError("0736", e);
        }
        return false;
    }

    /**
     * Barcodes come from the code typed on the number pad (textBarcodeMain) and from a scanner
     * that types like a keyboard and ends each code with Enter.
     */
    public void startSettingBarcode() {
        try {
            // From here on, keys typed outside an edit field are collected as barcodes.
            isReadBarcode = true;
            View view = findViewById(R.id.textBarcodeMain);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is read before the pad is cleared, because clearing would empty
                        // it.
                        String code = getCodeCal();
                        clearNumberCul();
                        addMaterialBarcode(code);
                    }
                });
            }
        } catch (Exception e) {
            Global.addError("0737", e);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys typed into an edit stay there; other keys are read as a scanned code.
        if (isReadBarcode && !(getCurrentFocus() instanceof EditText) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // An Enter with an empty buffer is passed on to the normal key handling.
                if (barcodeBuffer.length() > 0) {
                    String code = barcodeBuffer.toString();
                    barcodeBuffer.setLength(0);
                    addMaterialBarcode(code);
                    return true;
                }
            } else {
                int ch = event.getUnicodeChar();
                // Keys with no character (0), control keys and the space are ignored and handled
                // normally.
                if (ch > ' ') {
                    barcodeBuffer.append((char) ch);
                    // Consuming the character keeps it from also reaching the focused view.
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The code typed on the number pad; screens without one have none.
     */
    public String getCodeCal() {
        // The base version returns an empty code, so a tap on textBarcodeMain finds nothing and
        // shows the not-found message.
        return "";
    }

    /**
     * The number typed on the number pad, left in place; clearNumberCul empties it.
     */
    public double getNumberCul() {
        // The base version always returns 0, which addMaterialBarcode turns into a quantity of 1.
        return 0;
    }

    public void clearNumberCul() {
    }

    //---------------------------------------------------------------- state of the bill
    /**
     * The web shop bill of the bill on screen (zero GUID for none); saving keeps it in WebGUID.
     */
    public void setStateBill(String webGUID) {
        // A null or empty value is stored as zeroGUID, and addRow and modifiedRow write it to
        // WebGUID.
        this.webGUID = (webGUID == null || webGUID.equals("")) ? zeroGUID : webGUID;
    }

    /**
     * Sets the state of a bill in the web shop's statebill table and tells the user.
     */
    public void setStateBill(String webGUID, int state, int mesID) {
        // A bill with no web shop link needs no state, so nothing is done and no message is shown.
        if (webGUID == null || webGUID.equals(zeroGUID)) return;
        ArbDbSQL con = null;
        try {
            con = Global.openConnectionShop();
            // Without a shop connection the method returns quietly; the finally has nothing to
            // close.
            if (con == null) return;
            // The delete and the insert run in one transaction, so statebill keeps exactly one row
            // per bill. When a step fails, the rollback is done and the error goes to the outer
            // catch, which logs it and skips the message.
            con.transactionBegin();
            try {
                ArbDbStatement stat = con.compileStatement(" delete from statebill where BillGUID = ? ");
                stat.bindGuid(1, webGUID);
                stat.executeUpdate();
                stat = con.compileStatement(" insert into statebill (BillGUID, State) values (?, ?) ");
                stat.bindGuid(1, webGUID);
                stat.bindInt(2, state);
                stat.executeInsert();
                con.transactionSuccess();
            } catch (Exception e) {
                con.transactionRollback();
                throw e;
            }
            // The message is shown only after the commit succeeded.
            Global.showMes(mesID);
        } catch (Exception e) {
            Global.addError("0738", e);
        } finally {
            if (con != null) con.close();
        }
    }

    /**
     * true unlocks saving, modifying and deleting of the bill on screen; false locks them.
     */
    public void setStateButton(boolean isState) {
        // Both locks are read elsewhere; clickDeleteCheck, for instance, refuses to delete when
        // isDeleteHold is false.
        isModifiedHold = isState;
        isDeleteHold = isState;
    }

    @Override
    public void clearRow(boolean requestfocus) {
        super.clearRow(requestfocus);
        // A cleared screen is a new bill, so the web link and the change amount are reset and the
        // buttons are unlocked.
        webGUID = zeroGUID;
        holdRemaining = 0;
        setStateButton(true);
    }

    /**
     * Loads the bill's number; a closed bill (unless modifying after printing is allowed), a
     * deleted bill and an exported bill are locked.
     */
    @Override
    public void getRecord(String guid) {
        super.getRecord(guid);
        // Other tables loaded through the base class keep whatever lock they had.
        if (!tableName.equals("Pos")) return;
        try {
            String where = " GUID = '" + Global.restoreCurrectSQL(guid) + "' ";
            // A bill that cannot be found reads as state 0 and not exported, so it stays unlocked.
            int state = Global.con().getValueInt("Pos", "StateBill", where, 0);
            boolean isExport = Global.con().getValueBool("Pos", "IsExport", where, false);
            // States: 3 (deleted) is always locked; 2 (closed) is locked unless
            // Setting.isAllowModifyAfterPrinting; an exported bill is always locked. For example,
            // state 2 with the setting off gives false.
            final boolean isState = !isExport && state != 3 && (state != 2 || Setting.isAllowModifyAfterPrinting);
            // The buttons are changed on the UI thread, because getRecord can run on a background
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    setStateButton(isState);
                }
            });
        } catch (Exception e) {
            Global.addError("0739", e);
        }
    }

    /**
     * Opens the bill passed as the intent's "GUID", once the detail list is ready; see loadExtras.
     */
    public void getRowGuid() {
        try {
            String guid = getIntent().getStringExtra("GUID");
            // zeroGUID in the intent is read as "no bill", like a missing or empty extra.
            if (guid != null && !guid.equals("") && !guid.equals(zeroGUID)) {
                getRecordMaster(guid, true);
            }
        } catch (Exception e) {
            Global.addError("0740", e);
        }
    }

    @Override
    public void loadExtras() {
        // getRowGuid opens the bill of the intent.
    }

    /**
     * Screens that show the bill's date put the time of saving on it (isSaveDatePrinting).
     */
    public void checkDateAdd() {
    }

    /**
     * Reloads the bill after its orders were printed.
     */
    public void getRecordHistory() {
    }

    //---------------------------------------------------------------- saving
    public boolean addRow(boolean isClear, boolean isRefresh, double disc, double discCelsius, double extra, double extraCelsius,
                          double tax, double taxCelsius, double payment, double net, String date, String dateTime, String deliveryDate,
                          String customerGUID, String hostGUID, String tableGUID, int typeBill, int payType, String notes, int stateBill) throws Exception {
        // The passed date and time are replaced by the moment of saving, and checkDateAdd lets the
        // screen show that time.
        if (isSaveDatePrinting) {
            date = Global.getDateNow();
            dateTime = Global.getDateTimeNow();
            checkDateAdd();
        }
        String guid = Global.newGuid();
        // Two devices may take the same new number at once; afterAdd later moves this bill on when
        // that happened.
        int number = getNewNumber();
        int numberDay = Global.getNumberDay(date, posPatternsGUID);
        // A bill user set for this bill (Global.userBillGUID other than zeroGUID) is recorded in
        // place of the logged-in user.
        String userGUID = Global.userBillGUID.equals(zeroGUID) ? Global.userGUID : Global.userBillGUID;

        ArbDbStatement stat = Global.con().compileStatement(" insert into Pos "
                + " (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, Total, TotalNet, Payment, "
                + " Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, "
                + " WebGUID, CloseType, ModifiedDate, UserGUID) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        stat.bindInt(1, number);
        stat.bindInt(2, numberDay);
        stat.bindGuid(3, guid);
        stat.bindGuid(4, customerGUID);
        stat.bindInt(5, stateBill);
        stat.bindGuid(6, hostGUID);
        stat.bindGuid(7, tableGUID);
        stat.bindDate(8, date);
        stat.bindDateTime(9, dateTime);
        stat.bindDateTime(10, deliveryDate);
        // Total is the adapter's sum of the lines, while TotalNet is the net value worked out by
        // the caller.
        stat.bindDouble(11, detailsAdapter.getTotal());
        stat.bindDouble(12, net);
        stat.bindDouble(13, payment);
        stat.bindDouble(14, disc);
        stat.bindDouble(15, discCelsius);
        stat.bindDouble(16, extra);
        stat.bindDouble(17, extraCelsius);
        stat.bindDouble(18, tax);
        stat.bindDouble(19, taxCelsius);
        // A new bill starts with Printer 0, IsExport 0, ExportGUID zeroGUID and CloseType 0
        // (parameters 20, 25, 26 and 28).
        stat.bindInt(20, 0);
        stat.bindInt(21, typeBill);
        stat.bindInt(22, payType);
        stat.bindStr(23, notes);
        stat.bindGuid(24, posPatternsGUID);
        stat.bindInt(25, 0);
        stat.bindGuid(26, zeroGUID);
        stat.bindGuid(27, webGUID);
        stat.bindInt(28, 0);
        stat.bindDateTime(29, Global.getDateTimeNow());
        stat.bindGuid(30, userGUID);
        stat.executeInsert();

        // The header is written before the lines, and the lines are saved under the same new GUID.
        detailsAdapter.saveDetails(guid);

        // From here on the screen refers to the saved bill, which afterSave reloads through
        // lastSaveGuid.
        currentGuid = guid;
        currentNumber = number;
        lastSaveGuid = guid;
        addHistoryGUID(guid);
        // State 0 records an add, together with the number of lines and the day number.
        addStateRow(number, guid, 0, net, detailsAdapter.getTotalRows(), numberDay);
        return true;
    }

    public boolean modifiedRow(boolean isClear, boolean isRefresh, double disc, double discCelsius, double extra, double extraCelsius,
                               double tax, double taxCelsius, double payment, double net, String date, String dateTime, String deliveryDate,
                               String customerGUID, String hostGUID, String tableGUID, int typeBill, int payType, String notes, int stateBill) throws Exception {
        if (isSaveDatePrinting) {
            date = Global.getDateNow();
            dateTime = Global.getDateTimeNow();
            checkDateAdd();
        }
        String userGUID = Global.userBillGUID.equals(zeroGUID) ? Global.userGUID : Global.userBillGUID;

        // Number, NumberDay, PosPatternsGUID and the export fields are not updated, so a bill
        // keeps its number and pattern when it is edited.
        ArbDbStatement stat = Global.con().compileStatement(" update Pos set CustomerGUID = ?, StateBill = ?, HostGUID = ?, TableGUID = ?, "
                + " Date = ?, DateTime = ?, DeliveryDate = ?, Total = ?, TotalNet = ?, Payment = ?, Disc = ?, DiscCelsius = ?, "
                + " Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, TypeBill = ?, PayType = ?, Notes = ?, WebGUID = ?, "
                + " ModifiedDate = ?, UserGUID = ? where GUID = ? ");
        stat.bindGuid(1, customerGUID);
        stat.bindInt(2, stateBill);
        stat.bindGuid(3, hostGUID);
        stat.bindGuid(4, tableGUID);
        stat.bindDate(5, date);
        stat.bindDateTime(6, dateTime);
        stat.bindDateTime(7, deliveryDate);
        stat.bindDouble(8, detailsAdapter.getTotal());
        stat.bindDouble(9, net);
        stat.bindDouble(10, payment);
        stat.bindDouble(11, disc);
        stat.bindDouble(12, discCelsius);
        stat.bindDouble(13, extra);
        stat.bindDouble(14, extraCelsius);
        stat.bindDouble(15, tax);
        stat.bindDouble(16, taxCelsius);
        stat.bindInt(17, typeBill);
        stat.bindInt(18, payType);
        stat.bindStr(19, notes);
        stat.bindGuid(20, webGUID);
        stat.bindDateTime(21, Global.getDateTimeNow());
        stat.bindGuid(22, userGUID);
        // The row updated is currentGuid, the bill on screen, so a bill must be loaded before this
        // is called.
        stat.bindGuid(23, currentGuid);
        stat.executeUpdate();

        detailsAdapter.saveDetails(currentGuid);

        lastSaveGuid = currentGuid;
        addHistoryGUID(currentGuid);
        // State 1 records a change; -1 is passed as the day number because the day number is not
        // touched here.
        addStateRow(currentNumber, currentGuid, 1, net, detailsAdapter.getTotalRows(), -1);
        return true;
    }

    /**
     * Two devices may take the same number for new bills; the later one moves to the next free
     * number.
     */
    public void ckeckNumberAdd(int number, String guid) {
        try {
            // For example, when this bill has number 15 and another bill also has 15, the count is
            // 1 and this bill is given getNewNumber().
            String where = " Number = " + Integer.toString(number) + " and GUID <> '" + Global.restoreCurrectSQL(guid) + "' ";
            // With no other bill using the number, nothing changes.
            if (Global.con().getCount(tableName, where) == 0) return;
            int newNumber = getNewNumber();
            ArbDbStatement stat = Global.con().compileStatement(" update " + tableName + " set Number = ? where GUID = ? ");
            stat.bindInt(1, newNumber);
            stat.bindGuid(2, guid);
            stat.executeUpdate();
            // When the moved bill is the one on screen, its shown number follows the new one.
            if (currentGuid.equals(guid)) currentNumber = newNumber;
        } catch (Exception e) {
            Global.addError("0741", e);
        }
    }

    @Override
    public void afterAdd(boolean isClear, boolean isRefresh) {
        // The number is checked only after adding, because an update never changes the number.
        ckeckNumberAdd(currentNumber, lastSaveGuid);
        afterSave(isClear);
    }

    @Override
    public void afterModified(boolean isClear, boolean isRefresh) {
        afterSave(isClear);
    }

    private void afterSave(final boolean isClear) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The screen is cleared only when the caller asks for it and
                    // Setting.isNewAfterSave is on; otherwise the saved bill is reloaded from the
                    // database.
                    if (isClear && Setting.isNewAfterSave) {
                        clearRow();
                    } else {
                        getRecordMaster(lastSaveGuid, true, false);
                    }
                } catch (Exception e) {
                    Global.addError("0742", e);
                }
            }
        });
    }

    //---------------------------------------------------------------- delete
    @Override
    public void clickDeleteBill() {
        clickDeleteCheck();
    }

    /**
     * A new bill is only cleared; a locked bill is not deleted.
     */
    public void clickDeleteCheck() {
        // An unsaved bill has nothing to delete, so the screen is just cleared.
        if (currentGuid.equals(zeroGUID)) {
            clearRow();
            return;
        }
        // If either flag is false the bill is not deleted; isDeleteHold is false for bills that
        // getRecord locked.
        if (!isDelete || !isDeleteHold) {
            Global.showMes(R.string.meg_invoice_closed_not_saved);
            return;
        }
        clickDeleteRow();
    }

    /**
     * With isDeleteFinal the bill and its lines are removed; otherwise it stays as a deleted bill
     * (StateBill 3). Either way its stock is given back.
     */
    @Override
    public void deleteRow() throws Exception {
        // Stock is given back before either path, so both a final delete and a soft delete return
        // the quantities.
        Global.deleteMaterialQty("PosItems", currentGuid, false);
        if (isDeleteFinal) {
            ArbDbStatement stat = Global.con().compileStatement(" delete from PosItems where ParentGUID = ? ");
            stat.bindGuid(1, currentGuid);
            stat.executeUpdate();
            // PosItems rows are removed first, then the base class removes the bill row itself.
            super.deleteRow();
            return;
        }
        ArbDbStatement stat = Global.con().compileStatement(" update Pos set StateBill = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
        // State 3 is the deleted state that getRecord locks and that getwhereAdapter shows only
        // when isShowDeleteBills is on.
        stat.bindInt(1, 3);
        stat.bindDateTime(2, Global.getDateTimeNow());
        stat.bindGuid(3, Global.userGUID);
        stat.bindGuid(4, currentGuid);
        stat.executeUpdate();
        // State 2 records a delete.
        addStateRow(currentNumber, currentGuid, 2, "");
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    clearRow();
                    startChangeCard();
                } catch (Exception e) {
                    Global.addError("0743", e);
                }
            }
        });
    }

    //---------------------------------------------------------------- printing and devices
    /**
     * Prints the bill on screen; the touch screens save it first.
     */
    public void clickPrintPos2(View view, boolean isLatin, boolean isClose) {
        // Prints currentGuid with the logged-in user; for the print call, isLatin is the only one
        // of the view, isLatin and isClose arguments that is used.
        printPOS(currentGuid, false, isLatin, Global.userGUID);
    }

    public void showCalculator(double total, View view, boolean isLatin, boolean isClose) {
        new Calculator(this, total, view, isLatin, isClose);
    }

    /**
     * The change to give back, from the calculator; the customer's display shows it.
     */
    public void setRemaining(double remaining) {
        holdRemaining = remaining;
        // A remaining amount of 0 is stored but not sent to the customer display.
        if (remaining != 0) sendCustomerLCD(Global.getLang(R.string.remaining_amount), ArbDbFormat.price(remaining));
    }

    public void openCashDrawerNew() {
        // The drawer is opened for the same user that saving records: the bill user when one is
        // set, otherwise the logged-in user.
        String userGUID = Global.userBillGUID.equals(zeroGUID) ? Global.userGUID : Global.userBillGUID;
        Global.printerGlobal.openCashDrawer(this, userGUID);
    }

    public void sendCustomerLCD(String text) {
        CustomerScreen.sendText(text);
    }

    public void sendCustomerLCD(String text1, String text2) {
        CustomerScreen.sendText(text1, text2);
    }

    /**
     * Shows the bill on a second display (Setting.indexCustScreen 1 or 2: the first or the second
     * presentation display).
     */
    public void startCustomerScreen() {
        // Any other value of Setting.indexCustScreen means no second display is wanted.
        if (Setting.indexCustScreen != Const.secondaryScreen1 && Setting.indexCustScreen != Const.secondaryScreen2) return;
        try {
            // Only one customer display is shown at a time, so a display that is already showing
            // is kept.
            if (Global.posCustomer != null && Global.posCustomer.isShowing()) return;
            DisplayManager manager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            // The setting is turned into an index from 0; with fewer presentation displays than
            // the index needs, nothing is shown.
            int index = Setting.indexCustScreen - Const.secondaryScreen1;
            if (displays.length <= index) return;
            new PosCustomer(this, displays[index]).show();
        } catch (Exception e) {
            Global.addError("0744", e);
        }
    }

    /**
     * Web shop orders: with web management on, the web button imports the waiting orders and opens
     * them in OrderWeb.
     */
    public void startWebOrders() {
        try {
            View view = findViewById(R.id.imageWeb);
            if (view == null) return;
            // The button is hidden when web management is off or the user may not view orders.
            if (!Setting.isManagerWeb || !User.isView(Const.registerOrderID)) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The button is disabled at once so that repeated taps do not start several
                    // imports; the view is passed to ImportOrdersWeb.
                    v.setEnabled(false);
                    // The import runs on its own thread, so the UI thread is not held up while it
                    // works.
                    new Thread() {
                        public void run() {
                            new ImportOrdersWeb(POS.this, true, v);
                        }
                    }.start();
                }
            });
        } catch (Exception e) {
            Global.addError("0745", e);
        }
    }

    /**
     * The total in the title uses the font of the totals (assets/fonts/total.ttf).
     */
    public void loadFontTotal() {
        try {
            // The font is read from the assets on every call, and a missing file is logged through
            // the catch.
            if (textTitle != null) textTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/total.ttf"));
        } catch (Exception e) {
            Global.addError("0746", e);
        }
    }
}
