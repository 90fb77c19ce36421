/*
 * Card for the Showrooms table that adds no columns of its own: setStartFields and getRecordFiled
 * are empty and addAndModifiedRowFiled returns firstParameter unchanged, so the base card handles
 * the row, with ordering and colour turned on.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardShowrooms extends ArbDbCardGeneral{
    public CardShowrooms() {

    }


    @Override
    public void loadCreate() {
        setContentView(R.layout.card_showrooms);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            titleText = Global.lang.getLang(R.string.card_showrooms) ;
            tableName = "Showrooms";
            // The array is sized for exactly one entry, which is filled at index 0 with "Tables".
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0,"Tables");

            isAdd = User.isAdd("card_showrooms");
            isModified = User.isModified("card_showrooms");
            isDelete = User.isDelete("card_showrooms");
            isOrderCard = true;
            isColorCard = true;
        } catch (Exception e) {
            Global.addError("189", e);
        }
        super.startSetting();
    }
    @Override
    public void clearRow(boolean showSoftKeyboard) {
        super.clearRow(showSoftKeyboard);

    }

    @Override
    public void setStartFields() {

    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement myStatement, int firstParameter) {
        int count = firstParameter;
        return count ;
    }

    @Override
    public void getRecordFiled(ArbDbCursor myCursor) {


    }

    @Override
    public void refreshData() {
        // The sync step for this table and historyGUID runs only when startup sync is enabled in
        // Setting; otherwise a refresh does nothing.
        if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
    }


}
