/*
 * Card for the Taxes table, holding a value in editPrice and a price-includes-tax choice stored as
 * Type 0 or 1 through two radio buttons. getRecordFiled and addAndModifiedRowFiled convert between
 * the radios and Type, with getType used on save. clearRow hides the change-tax panel and
 * getRecordFiled shows it again. The panel's button rewrites Materials with currentGuid.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardTaxes extends ArbDbCardGeneral {

    private ArbDBEditText editPrice;
    private RadioButton radioPriceIncludeTax,radioPriceNotIncludeTax;

    public CardTaxes() {

    }

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_taxes);
        startSetting();
    }
    @Override
    public void startSetting() {
        try {
            titleText = Global.lang.getLang(R.string.card_taxes);
            tableName = "Taxes";
            isAdd = User.isAdd("card_taxes");
            isModified = User.isModified("card_taxes");
            isDelete = User.isDelete("card_taxes");
            isOrderCard = true;


            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            // Registered with the column TaxGUID, which is the same column the change-tax button
            // writes.
            addDeleteTable(0,"Materials","TaxGUID");



            editPrice = (ArbDBEditText)findViewById(R.id.editPrice);
            radioPriceIncludeTax = (RadioButton)findViewById(R.id.radioPriceIncludeTax);
            radioPriceNotIncludeTax  = (RadioButton)findViewById(R.id.radioPriceNotIncludeTax);

            Button buttontChangeTax = (Button)findViewById(R.id.buttontChangeTax);
            // The listener is attached once here and reads currentGuid when clicked, not when it
            // is set up.
            buttontChangeTax.setOnClickListener(new change_clicker());

        } catch (Exception e) {
            Global.addError("189", e);
        }

        super.startSetting();
    }


    @Override
    public void setStartFields() {
        addField("Price",ArbDbCardGeneral.TTypeField.String);
        addField("Type",ArbDbCardGeneral.TTypeField.Int);
    }


    @Override
    public void clearRow(boolean showSoftKeyboard) {
        super.clearRow(showSoftKeyboard);
        try {
            editPrice.setText("");
            radioPriceIncludeTax.setChecked(true);
            radioPriceNotIncludeTax.setChecked(false);
            // The panel stays hidden after clearing, and only getRecordFiled makes it visible
            // again.
            findViewById(R.id.layoutChangeTax).setVisibility(View.GONE);

        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor myCursor) {
        try {
            editPrice.setPrice(myCursor.getDouble("Price"));
            int val = myCursor.getInt("Type");
            // Type 0 checks the including radio and 1 checks the other; any other value leaves
            // both unchecked, and getType then saves 1.
            radioPriceIncludeTax.setChecked(val == 0);
            radioPriceNotIncludeTax.setChecked(val == 1);
            findViewById(R.id.layoutChangeTax).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }
    @Override
    public int addAndModifiedRowFiled(ArbDbStatement myStatement, int firstParameter) {
        int count = firstParameter;
        try {

            myStatement.bindDouble(++count, editPrice.getDouble());
            myStatement.bindInt(++count, getType());

        } catch (Exception e) {
            Global.addError("586", e);
        }
        return count;
    }


    public int getType(){
        // Only the including radio is tested, so any state where it is unchecked maps to 1.
        return radioPriceIncludeTax.isChecked() ? 0 : 1;
    }

    @Override
    public void refreshData() {
        if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
    }

    // Assigns the current tax to every material
    private class change_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                Global.addMes(Integer.toString(colorCard));
                String query = " update Materials set " +
                        " TaxGUID = '" + currentGuid + "' " ;

                Global.con().execute(query);

            } catch (Exception e) {
                Global.addError("643", e);
            }
        }
    }
}
