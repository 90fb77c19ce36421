/*
 * Card for the Stores table whose one extra column, ParentGUID, is edited through a StoresEdit
 * picker. The GUID is read from the cursor as a string into the picker and bound back as a string
 * at the next parameter index. Ordering is turned on and two tables are registered for deletion.
 */
package com.taldavik.accapp;

import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardStores extends ArbDbCardGeneral {
    private StoresEdit editStores;


    public CardStores() {

    }

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_stores);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            titleText = Global.lang.getLang(R.string.card_stores) ;
            tableName = "Stores";
            deleteTable = new ArbDbSearchActivity.DeleteTables[2];
            addDeleteTable(0,"Bills");
            // The three-argument form also names the column DefStoreGUID; the array size of 2 has
            // to cover indices 0 and 1, or this call throws and is logged.
            addDeleteTable(1,"BillsPatterns","DefStoreGUID");

            isAdd = User.isAdd("card_stores");
            isModified = User.isModified("card_stores");
            isDelete = User.isDelete("card_stores");
            isOrderCard = true;


            editStores = (StoresEdit)findViewById(R.id.editStores);
            editStores.execute(this);



        } catch (Exception e) {
            Global.addError("189", e);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        addField("ParentGUID",ArbDbCardGeneral.TTypeField.Guid);
    }

    @Override
    public void clearRow(boolean showSoftKeyboard) {
        super.clearRow(showSoftKeyboard);
        try {
            // The picker is reset through its own clear call instead of setText.
            editStores.clear();

        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor myCursor) {
        try {

            editStores.setGUID(myCursor.getStr(myCursor.getColumnIndex("ParentGUID")));


        } catch (Exception e) {
            Global.addError("184", e);
        }
    }
    @Override
    public int addAndModifiedRowFiled(ArbDbStatement myStatement, int firstParameter) {
        int count = firstParameter;
        try {
            // Binds at firstParameter + 1 and returns that index, so 5 in gives 6 out.
            myStatement.bindStr(++count, editStores.getGUID());
        } catch (Exception e) {
            Global.addError("584", e);
        }
        return count;
    }
    @Override
    public void refreshData() {
        if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
    }

}
