/*
 * Edits one row of the PosPatterns table through a form of customer and bill-pattern pickers,
 * spinners and checkboxes. loadCreate sets the layout and then calls startSetting, which finds
 * every widget and sets the table name, the delete link and the permissions; all later methods
 * depend on those widget fields having been filled. setStartFields declares the columns in order,
 * and addAndModifiedRowFiled binds widget values in that same order. clearRow fills defaults for a
 * new row, getRecordFiled copies a stored row into the widgets by column name, and
 * isCheckBeforeAddModified blocks saving until both pickers hold a GUID other than the all-zero
 * one.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosTypeSpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TypeBillSpinner;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Each widget field matches one column declared in setStartFields, and the field is read or
 * written in clearRow, getRecordFiled and addAndModifiedRowFiled. A few checkbox names differ from
 * their columns: checkShowHangingBills stores IsShowHoldBills, checkShowClosedBills stores
 * IsShowCloseBills, and checkShowDeletedBills stores IsShowDeleteBills.
 */
public class CardPosPatterns extends ArbDbCardGeneral{
    private CustomersEdit editDefCustGUID;
    private PosTypeSpinner spinnerPosType;
    private PaymentSpinner spinnerPayType, spinnerPayCust;
    private PriceSpinner spinnerDefPrice0, spinnerDefPrice1, spinnerDefPrice2, spinnerDefPrice3;
    private TypeBillSpinner spinnerTypeBill, spinnerTypeBillHost;
    private StateBillSpinner spinnerState;
    private BillsPatternsEdit editBillsPatterns;
    private CheckBox checkTableUsed, checkUseQuickPrice, checkShowUserOnlyBills,
            checkShowHangingBills, checkShowClosedBills,
            checkShowDeletedBills,
            checkCloseAfterPrint, checkShowPrint,
            checkTable, checkShowTable,
            checkShowHost, checkShowType, checkShowDelivery,
            checkShowSearch, checkShowBarcode, checkShowOrder,
            checkShowDate, checkShowLocation, checkShowState,
            checkShowGift,
            checkAllowCancel, checkDeleteFinal,
            checkButDelivery, checkNewAfterOrder,
            checkShowMerge,
            checkUnity, checkVAT, checkChangePrice,
            checkBarcode, checkAddress, checkNotes;

    @Override
    public void loadCreate() {
        // The layout must be set before startSetting runs, because every findViewById call there
        // looks up views in this content view.
        setContentView(R.layout.card_pospatterns);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            // Reads the localized screen title for the pos_patterns string resource and puts it in
            // the title view.
            String lang = Global.lang.getLang(R.string.pos_patterns);
            ((TextView) findViewById(R.id.textTitle)).setText(lang);

            tableName = "PosPatterns";
            // The array is sized for exactly one entry, and slot 0 is filled on the next line with
            // the Pos table and its PosPatternsGUID column. Registering a second table needs a
            // larger array first.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Pos", "PosPatternsGUID");

            // All three permissions are read under the bills_patterns key, not under a key of
            // their own.
            isAdd = User.isAdd("bills_patterns");
            isModified = User.isModified("bills_patterns");
            isDelete = User.isDelete("bills_patterns");

            isOrderCard = true;

            editDefCustGUID = (CustomersEdit) findViewById(R.id.editDefCustGUID);
            // Each picker and spinner is attached to this card through execute right after lookup.
            // The price, bill type and state spinners pass an extra false argument, while the
            // customer, POS type and payment controls do not.
            editDefCustGUID.execute(this);

            spinnerPosType = (PosTypeSpinner) findViewById(R.id.spinnerPosType);
            spinnerPosType.execute(this);

            spinnerPayType = (PaymentSpinner) findViewById(R.id.spinnerPayType);
            spinnerPayType.execute(this);
            spinnerPayCust = (PaymentSpinner) findViewById(R.id.spinnerPayCust);
            spinnerPayCust.execute(this);

            spinnerDefPrice0 = (PriceSpinner) findViewById(R.id.spinnerDefPrice0);
            spinnerDefPrice0.execute(this, false);

            spinnerDefPrice1 = (PriceSpinner) findViewById(R.id.spinnerDefPrice1);
            spinnerDefPrice1.execute(this, false);

            spinnerDefPrice2 = (PriceSpinner) findViewById(R.id.spinnerDefPrice2);
            spinnerDefPrice2.execute(this, false);

            spinnerDefPrice3 = (PriceSpinner) findViewById(R.id.spinnerDefPrice3);
            spinnerDefPrice3.execute(this, false);

            spinnerTypeBill = (TypeBillSpinner) findViewById(R.id.spinnerTypeBill);
            spinnerTypeBill.execute(this, false);
            spinnerTypeBillHost = (TypeBillSpinner) findViewById(R.id.spinnerTypeBillHost);
            spinnerTypeBillHost.execute(this, false);

            spinnerState = (StateBillSpinner) findViewById(R.id.spinnerState);
            spinnerState.execute(this, false);

            editBillsPatterns = (BillsPatternsEdit) findViewById(R.id.editBillsPatterns);
            editBillsPatterns.execute(this);

            // These lookups must succeed before clearRow or getRecordFiled runs. A checkbox left
            // null here makes those methods throw into their own catch blocks.
            checkTableUsed = (CheckBox) findViewById(R.id.checkTableUsed);
            checkUseQuickPrice = (CheckBox) findViewById(R.id.checkUseQuickPrice);
            checkShowUserOnlyBills = (CheckBox) findViewById(R.id.checkShowUserOnlyBills);
            checkShowHangingBills = (CheckBox) findViewById(R.id.checkShowHangingBills);
            checkShowClosedBills = (CheckBox) findViewById(R.id.checkShowClosedBills);
            checkShowDeletedBills = (CheckBox) findViewById(R.id.checkShowDeletedBills);
            checkCloseAfterPrint = (CheckBox) findViewById(R.id.checkCloseAfterPrint);
            checkShowPrint = (CheckBox) findViewById(R.id.checkShowPrint);
            checkTable = (CheckBox) findViewById(R.id.checkTable);
            checkShowTable = (CheckBox) findViewById(R.id.checkShowTable);
            checkShowHost = (CheckBox) findViewById(R.id.checkShowHost);
            checkShowType = (CheckBox) findViewById(R.id.checkShowType);
            checkShowDelivery = (CheckBox) findViewById(R.id.checkShowDelivery);
            checkShowSearch = (CheckBox) findViewById(R.id.checkShowSearch);
            checkShowBarcode = (CheckBox) findViewById(R.id.checkShowBarcode);
            checkUnity = (CheckBox) findViewById(R.id.checkUnity);
            checkVAT = (CheckBox) findViewById(R.id.checkVAT);
            checkChangePrice = (CheckBox) findViewById(R.id.checkChangePrice);
            checkBarcode = (CheckBox) findViewById(R.id.checkBarcode);
            checkAddress = (CheckBox) findViewById(R.id.checkAddress);
            checkNotes = (CheckBox) findViewById(R.id.checkNotes);

            checkShowOrder = (CheckBox) findViewById(R.id.checkShowOrder);
            checkShowDate = (CheckBox) findViewById(R.id.checkShowDate);
            checkShowLocation = (CheckBox) findViewById(R.id.checkShowLocation);
            checkShowState = (CheckBox) findViewById(R.id.checkShowState);
            checkShowGift = (CheckBox) findViewById(R.id.checkShowGift);

            checkAllowCancel = (CheckBox) findViewById(R.id.checkAllowCancel);
            checkDeleteFinal = (CheckBox) findViewById(R.id.checkDeleteFinal);
            checkButDelivery = (CheckBox) findViewById(R.id.checkButDelivery);
            checkNewAfterOrder = (CheckBox) findViewById(R.id.checkNewAfterOrder);
            checkShowMerge = (CheckBox) findViewById(R.id.checkShowMerge);

            // restaurant-only options are hidden outside the restaurant part
            if (!Setting.isPartRestaurant) {
                // Hiding only changes visibility. The hidden checkboxes and the host bill-type
                // spinner are still loaded and bound on save, so they keep their clearRow defaults
                // or their stored values.
                findViewById(R.id.layoutTableUsed).setVisibility(View.GONE);
                findViewById(R.id.layoutTable).setVisibility(View.GONE);
                findViewById(R.id.layoutShowTable).setVisibility(View.GONE);
                findViewById(R.id.layoutTypeBillHost).setVisibility(View.GONE);
                findViewById(R.id.layoutShowHost).setVisibility(View.GONE);
                findViewById(R.id.layoutNewAfterOrder).setVisibility(View.GONE);
                findViewById(R.id.layoutShowMerge).setVisibility(View.GONE);
                findViewById(R.id.layoutShowOrder).setVisibility(View.GONE);

            }
        } catch (Exception e) {
            // The whole setup is wrapped so that any failure is logged under this code instead of
            // crashing the screen. Fields set after the failing line stay null.
            Global.addError("615", e);
        }
        // Called outside the try block, so the base setup always runs, even when the widget setup
        // above failed.
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        // The order of these calls is the column order the base class uses, and
        // addAndModifiedRowFiled binds values in exactly this sequence. There are 12 GUID and int
        // columns followed by 31 booleans, 43 in all. Adding, removing or moving a column here
        // needs the same change in the bind method; getRecordFiled reads by name and needs only
        // the new line.
        addField("DefCustGUID", TTypeField.Guid);
        addField("BillsPatternsGUID", TTypeField.Guid);

        addField("Type", TTypeField.Int);

        addField("DefPayType", TTypeField.Int);
        addField("DefPayCust", TTypeField.Int);

        addField("DefTypeBill", TTypeField.Int);
        addField("DefTypeBillHost", TTypeField.Int);
        addField("DefStateBill", TTypeField.Int);

        addField("DefPrice0", TTypeField.Int);
        addField("DefPrice1", TTypeField.Int);
        addField("DefPrice2", TTypeField.Int);
        addField("DefPrice3", TTypeField.Int);

        addField("IsTableUsed", TTypeField.Boolean);
        addField("IsUseQuickPrice", TTypeField.Boolean);
        addField("IsShowUserOnlyBills", TTypeField.Boolean);
        addField("IsShowHoldBills", TTypeField.Boolean);
        addField("IsShowCloseBills", TTypeField.Boolean);
        addField("IsShowDeleteBills", TTypeField.Boolean);
        addField("IsCloseAfterPrint", TTypeField.Boolean);
        addField("IsShowPrint", TTypeField.Boolean);
        addField("IsTable", TTypeField.Boolean);
        addField("IsShowTable", TTypeField.Boolean);
        addField("IsShowHost", TTypeField.Boolean);
        addField("IsShowType", TTypeField.Boolean);
        addField("IsShowDelivery", TTypeField.Boolean);
        addField("IsShowSearch", TTypeField.Boolean);
        addField("IsShowBarcode", TTypeField.Boolean);

        addField("IsShowOrder", TTypeField.Boolean);
        addField("IsShowDate", TTypeField.Boolean);
        addField("IsShowLocation", TTypeField.Boolean);
        addField("IsShowState", TTypeField.Boolean);
        addField("IsShowGift", TTypeField.Boolean);

        addField("IsAllowCancel", TTypeField.Boolean);
        addField("IsDeleteFinal", TTypeField.Boolean);
        addField("IsButDelivery", TTypeField.Boolean);
        addField("IsNewAfterOrder", TTypeField.Boolean);
        addField("IsShowMerge", TTypeField.Boolean);

        addField("IsUnity", TTypeField.Boolean);
        addField("IsVAT", TTypeField.Boolean);
        addField("IsChangePrice", TTypeField.Boolean);
        addField("IsBarcode", TTypeField.Boolean);
        addField("IsAddress", TTypeField.Boolean);
        addField("IsNotes", TTypeField.Boolean);
    }

    @Override
    public void clearRow(boolean isFull) {
        // The base reset runs first, then every widget below is set to a fixed default, whatever
        // the value of isFull.
        super.clearRow(isFull);

        try {
            // default customer and bill pattern records
            editDefCustGUID.setGUID("E7F21F09-86BA-4784-BE31-7E13BB6A9492");
            editBillsPatterns.setGUID("8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2");

            spinnerPosType.setSelection(0);

            spinnerPayType.setSelection(0);
            // Payment-for-customer starts at index 1, unlike the other spinners, which start at
            // index 0.
            spinnerPayCust.setSelection(1);

            spinnerTypeBill.setSelection(0);
            spinnerTypeBillHost.setSelection(0);

            spinnerState.setSelection(0);

            checkTableUsed.setChecked(true);
            checkUseQuickPrice.setChecked(false);
            checkShowUserOnlyBills.setChecked(true);
            checkShowHangingBills.setChecked(true);
            checkShowClosedBills.setChecked(true);
            checkShowDeletedBills.setChecked(false);
            checkCloseAfterPrint.setChecked(true);
            checkShowPrint.setChecked(false);
            checkTable.setChecked(false);
            checkShowTable.setChecked(true);
            checkShowHost.setChecked(true);
            checkShowType.setChecked(true);
            checkShowDelivery.setChecked(true);
            checkShowSearch.setChecked(true);
            checkShowBarcode.setChecked(true);

            checkShowOrder.setChecked(true);
            checkShowDate.setChecked(true);
            checkShowLocation.setChecked(false);
            checkShowState.setChecked(true);
            checkShowGift.setChecked(true);

            checkAllowCancel.setChecked(true);
            checkDeleteFinal.setChecked(true);
            checkButDelivery.setChecked(true);
            checkNewAfterOrder.setChecked(true);
            checkShowMerge.setChecked(true);

            checkUnity.setChecked(true);
            checkVAT.setChecked(false);
            checkChangePrice.setChecked(true);
            checkBarcode.setChecked(false);
            checkAddress.setChecked(false);
            checkNotes.setChecked(true);

            // All four price spinners start at index 6. That index must exist in each spinner's
            // list.
            spinnerDefPrice0.setSelection(6);
            spinnerDefPrice1.setSelection(6);
            spinnerDefPrice2.setSelection(6);
            spinnerDefPrice3.setSelection(6);
        } catch (Exception e) {
            // A failure here is logged under this code, and the widgets set before the failing
            // line keep their new defaults.
            Global.addError("172", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor) {
        try {
            // Columns are fetched by name, so the order of lines here does not need to follow
            // setStartFields.
            editDefCustGUID.setGUID(cursor.getGuid("DefCustGUID"));
            editBillsPatterns.setGUID(cursor.getGuid("BillsPatternsGUID"));

            // Stored ints are passed straight to setSelection as positions, and the bind method
            // saves getIndex(). A stored value therefore has to be a valid position in its
            // spinner's list.
            spinnerPosType.setSelection(cursor.getInt("Type"));

            spinnerPayType.setSelection(cursor.getInt("DefPayType"));
            spinnerPayCust.setSelection(cursor.getInt("DefPayCust"));

            spinnerTypeBill.setSelection(cursor.getInt("DefTypeBill"));
            spinnerTypeBillHost.setSelection(cursor.getInt("DefTypeBillHost"));

            spinnerState.setSelection(cursor.getInt("DefStateBill"));

            spinnerDefPrice0.setSelection(cursor.getInt("DefPrice0"));
            spinnerDefPrice1.setSelection(cursor.getInt("DefPrice1"));
            spinnerDefPrice2.setSelection(cursor.getInt("DefPrice2"));
            spinnerDefPrice3.setSelection(cursor.getInt("DefPrice3"));

            checkTableUsed.setChecked(cursor.getBool("IsTableUsed"));
            checkUseQuickPrice.setChecked(cursor.getBool("IsUseQuickPrice"));
            checkShowUserOnlyBills.setChecked(cursor.getBool("IsShowUserOnlyBills"));
            // Reads the IsShowHoldBills column into the hanging-bills checkbox. The next two lines
            // likewise use the Close and Delete column names.
            checkShowHangingBills.setChecked(cursor.getBool("IsShowHoldBills"));
            checkShowClosedBills.setChecked(cursor.getBool("IsShowCloseBills"));
            checkShowDeletedBills.setChecked(cursor.getBool("IsShowDeleteBills"));
            checkCloseAfterPrint.setChecked(cursor.getBool("IsCloseAfterPrint"));
            checkShowPrint.setChecked(cursor.getBool("IsShowPrint"));
            checkTable.setChecked(cursor.getBool("IsTable"));
            checkShowTable.setChecked(cursor.getBool("IsShowTable"));
            checkShowHost.setChecked(cursor.getBool("IsShowHost"));
            checkShowType.setChecked(cursor.getBool("IsShowType"));
            checkShowDelivery.setChecked(cursor.getBool("IsShowDelivery"));
            checkShowSearch.setChecked(cursor.getBool("IsShowSearch"));
            checkShowBarcode.setChecked(cursor.getBool("IsShowBarcode"));

            checkShowOrder.setChecked(cursor.getBool("IsShowOrder"));
            checkShowDate.setChecked(cursor.getBool("IsShowDate"));
            checkShowLocation.setChecked(cursor.getBool("IsShowLocation"));
            checkShowState.setChecked(cursor.getBool("IsShowState"));
            checkShowGift.setChecked(cursor.getBool("IsShowGift"));

            checkAllowCancel.setChecked(cursor.getBool("IsAllowCancel"));
            checkDeleteFinal.setChecked(cursor.getBool("IsDeleteFinal"));
            checkButDelivery.setChecked(cursor.getBool("IsButDelivery"));
            checkNewAfterOrder.setChecked(cursor.getBool("IsNewAfterOrder"));
            checkShowMerge.setChecked(cursor.getBool("IsShowMerge"));

            checkUnity.setChecked(cursor.getBool("IsUnity"));
            checkVAT.setChecked(cursor.getBool("IsVAT"));
            checkChangePrice.setChecked(cursor.getBool("IsChangePrice"));
            checkBarcode.setChecked(cursor.getBool("IsBarcode"));
            checkAddress.setChecked(cursor.getBool("IsAddress"));
            checkNotes.setChecked(cursor.getBool("IsNotes"));
        } catch (Exception e) {
            // If a column is missing or of the wrong type, the error is logged under this code and
            // the widgets after it keep their earlier values.
            Global.addError("171", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement stat, int pos) {
        try {
            stat.bindGuid(++pos, editDefCustGUID.getGUID());
            stat.bindGuid(++pos, editBillsPatterns.getGUID());

            // The ints bound here follow setStartFields: Type, then DefPayType, DefPayCust,
            // DefTypeBill, DefTypeBillHost, DefStateBill, and then DefPrice0 to DefPrice3.
            stat.bindInt(++pos, spinnerPosType.getIndex());

            stat.bindInt(++pos, spinnerPayType.getIndex());
            stat.bindInt(++pos, spinnerPayCust.getIndex());

            stat.bindInt(++pos, spinnerTypeBill.getIndex());
            stat.bindInt(++pos, spinnerTypeBillHost.getIndex());

            stat.bindInt(++pos, spinnerState.getIndex());

            stat.bindInt(++pos, spinnerDefPrice0.getIndex());
            stat.bindInt(++pos, spinnerDefPrice1.getIndex());
            stat.bindInt(++pos, spinnerDefPrice2.getIndex());
            stat.bindInt(++pos, spinnerDefPrice3.getIndex());

            // The 31 booleans follow the declared order. The hanging, closed and deleted
            // checkboxes fill IsShowHoldBills, IsShowCloseBills and IsShowDeleteBills.
            stat.bindBool(++pos, checkTableUsed.isChecked());
            stat.bindBool(++pos, checkUseQuickPrice.isChecked());
            stat.bindBool(++pos, checkShowUserOnlyBills.isChecked());
            stat.bindBool(++pos, checkShowHangingBills.isChecked());
            stat.bindBool(++pos, checkShowClosedBills.isChecked());
            stat.bindBool(++pos, checkShowDeletedBills.isChecked());
            stat.bindBool(++pos, checkCloseAfterPrint.isChecked());
            stat.bindBool(++pos, checkShowPrint.isChecked());
            stat.bindBool(++pos, checkTable.isChecked());
            stat.bindBool(++pos, checkShowTable.isChecked());
            stat.bindBool(++pos, checkShowHost.isChecked());
            stat.bindBool(++pos, checkShowType.isChecked());
            stat.bindBool(++pos, checkShowDelivery.isChecked());
            stat.bindBool(++pos, checkShowSearch.isChecked());
            stat.bindBool(++pos, checkShowBarcode.isChecked());

            stat.bindBool(++pos, checkShowOrder.isChecked());
            stat.bindBool(++pos, checkShowDate.isChecked());
            stat.bindBool(++pos, checkShowLocation.isChecked());
            stat.bindBool(++pos, checkShowState.isChecked());
            stat.bindBool(++pos, checkShowGift.isChecked());

            stat.bindBool(++pos, checkAllowCancel.isChecked());
            stat.bindBool(++pos, checkDeleteFinal.isChecked());
            stat.bindBool(++pos, checkButDelivery.isChecked());
            stat.bindBool(++pos, checkNewAfterOrder.isChecked());
            stat.bindBool(++pos, checkShowMerge.isChecked());

            stat.bindBool(++pos, checkUnity.isChecked());
            stat.bindBool(++pos, checkVAT.isChecked());
            stat.bindBool(++pos, checkChangePrice.isChecked());
            stat.bindBool(++pos, checkBarcode.isChecked());
            stat.bindBool(++pos, checkAddress.isChecked());
            stat.bindBool(++pos, checkNotes.isChecked());
        } catch (Exception e) {
            Global.addError("174", e);
        }
        // pos is returned after the catch too, so after an exception it holds however many slots
        // were bound before the failure.
        return pos;
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        // The base check runs first; if it fails, the save stops before the customer and bill
        // pattern tests below.
        if (!super.isCheckBeforeAddModified()) {
            return false;
        }
        // The customer is tested before the bill pattern, so when both hold the all-zero GUID only
        // the customer message is shown.
        if (editDefCustGUID.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            Global.showMes(R.string.meg_check_customer);
            return false;
        }
        // Reached only after the customer check passes. A match shows the bill-pattern message and
        // returns false.
        if (editBillsPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            Global.showMes(R.string.meg_check_bill);
            return false;
        }
        return true;
    }

    @Override
    public void refreshData() {
        // Only when start-up sync is enabled does this ask the main activity to sync this table
        // for historyGUID. Otherwise the method does nothing.
        if (Setting.isSyncStartup()) {
            Global.act.showSyncOffline2(tableName, historyGUID);
        }
    }

}
