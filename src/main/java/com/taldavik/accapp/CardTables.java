/*
 * Card for the Tables table that links each row to a host from a WaitersEdit picker and a showroom
 * from a ShowroomsEdit picker, plus a person count. startSetting gives each picker its label view
 * before execute. getRecordFiled reads the two GUIDs and the count by column name, and
 * addAndModifiedRowFiled binds host, showroom and count in the order setStartFields declares them.
 * Deletion is registered against "Pos".
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.ShowroomsEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardTables extends ArbDbCardGeneral{

    private WaitersEdit editHosts;
    private ShowroomsEdit editShowrooms;
    private ArbDBEditText editPersons;


    public CardTables() {
    }


    @Override
    public void loadCreate() {
        setContentView(R.layout.card_tables);
        startSetting();
    }
    @Override
    public void startSetting() {
        try {
            ((TextView)findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_tables));
            tableName = "Tables";
            isAdd = User.isAdd("card_tables");
            isModified = User.isModified("card_tables");
            isDelete = User.isDelete("card_tables");
            isOrderCard = true;
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0,"Pos");


            editHosts = (WaitersEdit)findViewById(R.id.editHosts);
            // Each picker gets its label view id before execute runs on it; keep that order when
            // adding pickers.
            editHosts.textViewID = R.id.textHosts;
            editHosts.execute(this);

            editShowrooms = (ShowroomsEdit)findViewById(R.id.editShowrooms);
            editShowrooms.textViewID = R.id.textShowrooms;
            editShowrooms.execute(this);

            editPersons = (ArbDBEditText)findViewById(R.id.editPersons);

        } catch (Exception e) {
            Global.addError("189", e);
        }
        super.startSetting();
    }
    @Override
    public void setStartFields() {
        addField("HostGUID",ArbDbCardGeneral.TTypeField.Guid);
        addField("ShowroomGUID",ArbDbCardGeneral.TTypeField.Guid);
        addField("Persons",ArbDbCardGeneral.TTypeField.String);
    }
    @Override
    public void clearRow(boolean showSoftKeyboard) {
        super.clearRow(showSoftKeyboard);
        try {
            editHosts.clear();
            editShowrooms.clear();
            editPersons.setText("");

        } catch (Exception e) {
            Global.addError("183", e);
        }
    }
    @Override
    public void getRecordFiled(ArbDbCursor myCursor) {
        try {
            editHosts.setGUID(myCursor.getGuid("HostGUID"));
            editShowrooms.setGUID(myCursor.getGuid("ShowroomGUID"));
            // The stored integer is shown as text, so 4 becomes "4"; on save getInt turns it back
            // into a number.
            editPersons.setText(Integer.toString(myCursor.getInt("Persons")));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement myStatement, int firstParameter) {
        int count = firstParameter;
        try {

            // Three parameters follow firstParameter, so 2 in gives indices 3, 4 and 5 and returns
            // 5; a failing bind is logged and the index reached so far is returned.
            myStatement.bindGuid(++count,editHosts.getGUID());
            myStatement.bindGuid(++count,editShowrooms.getGUID());
            myStatement.bindInt(++count,editPersons.getInt());
        } catch (Exception e) {
            Global.addError("585", e);
        }
        return count;
    }

    @Override
    public void refreshData() {
        // As in the other cards, nothing happens unless Setting.isSyncStartup() is true.
        if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
    }
}
