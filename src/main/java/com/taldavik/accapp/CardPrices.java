/*
 * Edits one row of the "Prices" table, which holds twelve price columns, Price0 through Price11,
 * each shown in its own ArbDBEditText. The base card class drives the sequence: loadCreate sets
 * the layout and calls startSetting, setStartFields registers the columns, getRecordFiled fills
 * the edit boxes from a cursor, clearRow blanks them and addAndModifiedRowFiled binds them back
 * into a statement. Every one of these steps walks the prices in the same order, Price0 first and
 * Price11 last, so the column list, the reads and the statement positions line up.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPrices extends ArbDbCardGeneral {

    private ArbDBEditText editPrice1, editPrice2, editPrice3, editPrice4, editPrice5, editPrice6, editPrice7, editPrice8, editPrice9, editPrice10, editPrice11, editPrice0;

    @Override
    public void loadCreate() {
        // The layout is set before startSetting so that the findViewById lookups there can find
        // the edit boxes.
        setContentView(R.layout.card_prices);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(Global.lang.getLang(R.string.card_prices));

            // The base class works with tableName, and refreshData also passes it to the sync
            // call.
            tableName = "Prices";
            // The add, modify and delete rights come from the User checks under the "card_parts"
            // key and are kept in flags the base class reads.
            isAdd = User.isAdd("card_parts");
            isModified = User.isModified("card_parts");
            isDelete = User.isDelete("card_parts");

            editPrice0 = (ArbDBEditText) findViewById(R.id.editPrice0);
            editPrice1 = (ArbDBEditText) findViewById(R.id.editPrice1);
            editPrice2 = (ArbDBEditText) findViewById(R.id.editPrice2);
            editPrice3 = (ArbDBEditText) findViewById(R.id.editPrice3);
            editPrice4 = (ArbDBEditText) findViewById(R.id.editPrice4);
            editPrice5 = (ArbDBEditText) findViewById(R.id.editPrice5);
            editPrice6 = (ArbDBEditText) findViewById(R.id.editPrice6);
            editPrice7 = (ArbDBEditText) findViewById(R.id.editPrice7);
            editPrice8 = (ArbDBEditText) findViewById(R.id.editPrice8);
            editPrice9 = (ArbDBEditText) findViewById(R.id.editPrice9);
            editPrice10 = (ArbDBEditText) findViewById(R.id.editPrice10);
            editPrice11 = (ArbDBEditText) findViewById(R.id.editPrice11);
        } catch (Exception e) {
            // A failed lookup is only logged, so super.startSetting still runs and later calls can
            // meet null fields, which their own catch blocks log.
            Global.addError("189", e);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        // The columns are registered in the same Price0 to Price11 order that
        // addAndModifiedRowFiled binds.
        addField("Price0", TTypeField.Price);
        addField("Price1", TTypeField.Price);
        addField("Price2", TTypeField.Price);
        addField("Price3", TTypeField.Price);
        addField("Price4", TTypeField.Price);
        addField("Price5", TTypeField.Price);
        addField("Price6", TTypeField.Price);
        addField("Price7", TTypeField.Price);
        addField("Price8", TTypeField.Price);
        addField("Price9", TTypeField.Price);
        addField("Price10", TTypeField.Price);
        addField("Price11", TTypeField.Price);
    }

    @Override
    public void clearRow(boolean firstValues) {
        // The base clear runs first, then every price box is emptied.
        super.clearRow(firstValues);
        try {
            editPrice0.setText("");
            editPrice1.setText("");
            editPrice2.setText("");
            editPrice3.setText("");
            editPrice4.setText("");
            editPrice5.setText("");
            editPrice6.setText("");
            editPrice7.setText("");
            editPrice8.setText("");
            editPrice9.setText("");
            editPrice10.setText("");
            editPrice11.setText("");
        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor) {
        try {
            // Each column is read as a double by name and shown through setPrice.
            editPrice0.setPrice(cursor.getDouble("Price0"));
            editPrice1.setPrice(cursor.getDouble("Price1"));
            editPrice2.setPrice(cursor.getDouble("Price2"));
            editPrice3.setPrice(cursor.getDouble("Price3"));
            editPrice4.setPrice(cursor.getDouble("Price4"));
            editPrice5.setPrice(cursor.getDouble("Price5"));
            editPrice6.setPrice(cursor.getDouble("Price6"));
            editPrice7.setPrice(cursor.getDouble("Price7"));
            editPrice8.setPrice(cursor.getDouble("Price8"));
            editPrice9.setPrice(cursor.getDouble("Price9"));
            editPrice10.setPrice(cursor.getDouble("Price10"));
            editPrice11.setPrice(cursor.getDouble("Price11"));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement statement, int index) {
        try {
            // The pre-increment binds the first price at index+1. For example, an index of 3 binds
            // positions 4 to 15, and 15 is returned for the caller to continue from.
            statement.bindDouble(++index, editPrice0.getDouble());
            statement.bindDouble(++index, editPrice1.getDouble());
            statement.bindDouble(++index, editPrice2.getDouble());
            statement.bindDouble(++index, editPrice3.getDouble());
            statement.bindDouble(++index, editPrice4.getDouble());
            statement.bindDouble(++index, editPrice5.getDouble());
            statement.bindDouble(++index, editPrice6.getDouble());
            statement.bindDouble(++index, editPrice7.getDouble());
            statement.bindDouble(++index, editPrice8.getDouble());
            statement.bindDouble(++index, editPrice9.getDouble());
            statement.bindDouble(++index, editPrice10.getDouble());
            statement.bindDouble(++index, editPrice11.getDouble());
        } catch (Exception e) {
            // If a bind or read throws, the error is logged and the position reached so far is
            // returned.
            Global.addError("582", e);
        }
        return index;
    }

    @Override
    public void refreshData() {
        // Offline sync for this table and historyGUID is shown only when the sync-at-startup
        // setting is on.
        if (Setting.isSyncStartup()) {
            Global.act.showSyncOffline2(tableName, historyGUID);
        }
    }
}
