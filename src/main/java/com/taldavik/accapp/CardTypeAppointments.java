/*
 * Card for the TypeApp table that overrides only startSetting, where it sets the title, table
 * name, permission flags and the colour and order options, and then leaves everything else to the
 * base card.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;

public class CardTypeAppointments extends ArbDbCardGeneral {

    public CardTypeAppointments() {
    }

    @Override
    public void startSetting() {
        try {
            ((TextView)findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.types_appointments));
            tableName = "TypeApp";
            isAdd = User.isAdd("card_type_appointments");
            isModified = User.isModified("card_type_appointments");
            isDelete = User.isDelete("card_type_appointments");
            isColorCard = true;
            isOrderCard = true;

        } catch (Exception e) {
            Global.addError("188", e);
        }
        super.startSetting();
    }


}
