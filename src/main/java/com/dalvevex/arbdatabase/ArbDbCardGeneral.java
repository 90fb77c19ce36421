/*
 * An Android editing screen for one record of a table that always has the columns Number, GUID,
 * Code, Name, LatinName, Notes and IsView. Ord, Color, one general text column and any columns
 * registered through addField are added as the flags and fields say. onCreate runs setStartFields,
 * so the subclass can set those flags and fields, and then loadCreate, which hides the layout
 * sections that are not used. getRecord fills the editors from a SELECT. addRow and modifiedRow
 * build INSERT and UPDATE statements whose column order must match the order in which values are
 * bound, and subclass hooks fill in the extra values. nameHold and latinNameHold carry the loaded
 * names from getRecord to modifiedRow.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbCardGeneral extends ArbDbCardActivity {
    /**
     * Adds the Ord column to the select, insert and update, and keeps the order section visible;
     * it is read in loadCreate, so it must be set in setStartFields.
     */
    public boolean isOrderCard = false;
    /**
     * When false, an empty Latin name is replaced by the Name on insert and update.
     */
    public boolean isNullLatinName = false;
    /**
     * Column name of the single extra text column, which is joined straight into the SQL and also
     * used as the language key for its label; an empty string turns the column and its section
     * off.
     */
    public String fieldGeneral = "";
    /**
     * Extra columns added by addField, in insertion order; null means none, and every SQL helper
     * below then returns "".
     */
    public TField[] fields;

    /**
     * Name and LatinName as last loaded by getRecord, compared in modifiedRow to decide whether
     * the Latin name follows a renamed Name.
     */
    private String nameHold = "";
    private String latinNameHold = "";

    /**
     * Within this class the type is only stored and copied; binding values of each type is left to
     * the subclass hooks.
     */
    public enum TTypeField {
        None,
        String,
        Int,
        Qty,
        Price,
        Boolean,
        Guid,
        Time,
        Date,
        DateTime
    }

    /**
     * Being a non-static inner class, each instance holds a reference to the enclosing activity.
     */
    public class TField {
        public String name = "";
        public TTypeField type = TTypeField.None;
    }

    /**
     * setStartFields must run before loadCreate because the flags it sets decide which sections
     * get hidden; failures are logged under a code, not rethrown.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setStartFields();
            loadCreate();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0122", ex);
        }
    }

    public void setStartFields() {
    }

    public void startSetting() {
        super.startSetting();
    }

    /**
     * Inflates the card layout, then hides the order, image and general-field sections when their
     * flag or column name is off; otherwise the general field's label is taken from the language
     * lookup of fieldGeneral.
     */
    public void loadCreate() {
        try {
            setContentView(R.layout.arb_db_card_general);
            startSetting();

            if (!isOrderCard) findViewById(R.id.layoutOrder).setVisibility(View.GONE);
            if (!isImageCard) findViewById(R.id.layoutImage).setVisibility(View.GONE);
            if (fieldGeneral.equals("")) {
                findViewById(R.id.layoutField).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.textField)).setText(ArbDbGlobal.getLang(fieldGeneral));
            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("0121", ex);
        }
    }

    /**
     * Resets the card through the base class, then refreshes the card state with startChangeCard.
     */
    public void clearRow(boolean isHistory) {
        super.clearRow(isHistory);
        startChangeCard();
    }

    /**
     * Builds the extra column list with a leading comma so it can be appended after the fixed
     * columns; fields {Price, Qty} give ", Price, Qty".
     */
    public String getRecordSql() {
        try {
            if (fields != null) {
                String sql = "";
                for (int i = 0; i < fields.length; i++) {
                    sql += ", " + fields[i].name;
                }
                return sql;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0123", ex);
        }
        return "";
    }

    /**
     * Hook for subclasses to read the columns added by getRecordSql from the loaded row; it does
     * nothing here.
     */
    public void getRecordFiled(ArbDbCursor c) {

    }

    /**
     * Reads the column named by fieldGeneral; on failure it logs and returns "", so the editor
     * shows an empty value.
     */
    public String getFieldGeneral(ArbDbCursor c) {
        try {
            return c.getStr(fieldGeneral);
        } catch (Exception ex) {
            ArbDbGlobal.addError("0048", ex);
            return "";
        }
    }

    /**
     * Runs the query on the calling thread and posts the reading of the row and the filling of the
     * editors to the UI thread; the cursor is closed at the end of that runnable.
     */
    @Override
    public void getRecord(final String guid) {
        try {
            currentGuid = guid;

            // Doubling quotes keeps the GUID inside the literal, so a'b becomes 'a''b'.
            String where = " where GUID = '" + guid.replace("'", "''") + "'";
            String sql = " SELECT Number, GUID, Code, Name, LatinName, Notes, IsView ";

            if (isOrderCard) sql += " , Ord ";
            if (isColorCard) sql += " , Color ";
            // Columns are read back by name, so their order in this list does not matter for
            // loading.
            if (!fieldGeneral.equals("")) sql += " , " + fieldGeneral;
            sql += getRecordSql();

            sql += " from " + tableName + where;

            final ArbDbCursor c = ArbDbGlobal.con().rawQuery(sql);
            c.moveToFirst();

            // Right after moveToFirst, isAfterLast is true only for an empty result; then
            // currentNumber is set to -1 to mark that no record is loaded.
            if (!c.isAfterLast()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ArbDbCardGeneral.this.currentNumber = c.getInt("Number");
                            setEditNumber(currentNumber, false);

                            if (editCode != null)
                                editCode.setText(c.getStr("Code"));

                            editName.setText(c.getStr("Name"));
                            editLatinName.setText(c.getStr("LatinName"));

                            // Kept so that modifiedRow can tell whether the user changed Name
                            // while leaving a matching Latin name as it was.
                            nameHold = c.getStr("Name");
                            latinNameHold = c.getStr("LatinName");

                            editNotes.setText(c.getStr("Notes"));
                            checkIsView.setChecked(c.getBool("IsView"));

                            if (isOrderCard) editOrder.setText(Integer.toString(c.getInt("Ord")));
                            if (isColorCard) setColor(c.getColor("Color"));
                            if (!fieldGeneral.equals("")) editField.setText(getFieldGeneral(c));

                            ArbDbCardGeneral.this.getRecordFiled(c);

                            if (isImageCard) loadImage(guid);

                            startChangeCard();

                            if (c != null) c.close();
                        } catch (Exception ex) {
                            ArbDbGlobal.addError("0189", ex);
                        }
                    }
                });
            } else {
                currentNumber = -1;
                startChangeCard();
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0049", ex);
        }
    }

    /**
     * Same column list as getRecordSql, appended to the INSERT column list.
     */
    public String addRowSqlBefore() {
        try {
            if (fields != null) {
                String sql = "";
                for (int i = 0; i < fields.length; i++) {
                    sql += ", " + fields[i].name;
                }
                return sql;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0124", ex);
        }
        return "";
    }
    /**
     * Emits one ", ? " per extra field, so two fields give ", ? , ? "; the count must match
     * addRowSqlBefore.
     */
    public String addRowSqlAfter() {
        try {
            if (fields != null) {
                String sql = "";
                for (int i = 0; i < fields.length; i++) {
                    sql += ", ? ";
                }
                return sql;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0125", ex);
        }
        return "";
    }

    /**
     * Shared insert and update hook: it receives the last bound index and must return the last
     * index it used; the default binds nothing and returns start.
     */
    public int addAndModifiedRowFiled(ArbDbStatement c, int start) {
        return start;
    }

    /**
     * Insert-only hook, called after the shared one with its returned index; nothing is bound
     * after it.
     */
    public void addRowFiled(ArbDbStatement c, int start) {
    }

    /**
     * Supplies the value bound for the fieldGeneral column on insert and update.
     */
    public String setfieldGeneral() {
        return editField.getText().toString();
    }

    public boolean addRow(boolean isHistory, boolean isRefresh) throws Exception {
        if (!super.addRow(isHistory, isRefresh)) return false;

        // The next number is the current maximum plus one, so a table whose highest Number is 41
        // gives 42.
        int number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
        lastSaveGuid = ArbDbGlobal.newGuid();
        addHistoryGUID(lastSaveGuid);

        String code = "";
        if (editCode != null) code = editCode.getText().toString().trim();
        String name = editName.getText().toString().trim();
        String latinName = editLatinName.getText().toString().trim();
        // The Latin name falls back to the Name unless isNullLatinName allows it to stay empty.
        if (!isNullLatinName && latinName.equals("")) {
            latinName = name;
        }
        String notes = editNotes.getText().toString();
        boolean isView = checkIsView.isChecked();

        // Checks run in this order: empty code, empty name, duplicate code, then duplicate name
        // unless repeats are allowed; the first failure shows its message and returns false before
        // any SQL runs.
        if (editCode != null && code.equals("")) {
            ArbDbGlobal.showMes(R.string.meg_check_code);
            return false;
        }
        if (name.equals("")) {
            ArbDbGlobal.showMes(R.string.meg_check_name);
            return false;
        }

        if (editCode != null && !ArbDbGlobal.checkCode(tableName, code, whereField)) {
            ArbDbGlobal.showMes(R.string.repeater_code);
            return false;
        }

        if (!ArbDbSetting.isAllowNamesRepeat && !ArbDbGlobal.checkName(tableName, name, whereField)) {
            ArbDbGlobal.showMes(R.string.repeater_name);
            return false;
        }

        String sql = " insert into " + tableName
                + "  (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID ";

        if (isOrderCard) sql += ", Ord ";
        if (isColorCard) sql += ", Color ";
        if (!fieldGeneral.equals("")) sql += ", " + fieldGeneral;
        sql += addRowSqlBefore();

        sql += " )values( ";
        // Nine placeholders, one for each of the nine fixed columns above, bound as indexes 1 to
        // 9.
        sql += " ?, ?, ?, ?, ?, ?, ?, ?, ? ";
        if (isOrderCard) sql += ", ? ";
        if (isColorCard) sql += ", ? ";
        if (!fieldGeneral.equals("")) sql += ", ? ";
        sql += addRowSqlAfter();

        sql += " ) ";

        ArbDbStatement c = ArbDbGlobal.con().compileStatement(sql);

        c.bindInt(1, number);
        c.bindGuid(2, lastSaveGuid);
        c.bindStr(3, code);
        c.bindStr(4, name);
        c.bindStr(5, latinName);
        c.bindStr(6, notes);
        c.bindBool(7, isView);
        c.bindDateTime(8, ArbDbGlobal.getDateTimeNow());
        c.bindGuid(9, ArbDbGlobal.userGUID);

        // field holds the last bound index; with Ord, Color and a general column all on, they take
        // 10, 11 and 12, and the hooks start after 12.
        int field = 9;
        if (isOrderCard) {
            c.bindInt(++field, ArbConvert.StrToInt(editOrder.getText().toString()));
        }
        if (isColorCard) {
            c.bindInt(++field, colorCard);
        }
        if (!fieldGeneral.equals("")) {
            c.bindStr(++field, setfieldGeneral());
        }
        field = addAndModifiedRowFiled(c, field);
        addRowFiled(c, field);

        c.executeInsert();

        // The third argument is 0 here and 1 in modifiedRow, which separates an add from a modify.
        addStateRow(number, lastSaveGuid, 0, "");

        if (isImageCard) {
            saveImage(lastSaveGuid);
        }

        // Subclasses save dependent data against the new GUID after the main row is inserted.
        saveDetails(lastSaveGuid);

        ArbDbGlobal.showMes(R.string.meg_added_successfully);
        return true;
    }

    public void saveDetails(String Guid) {
    }

    /**
     * When history is on and the new-after-save setting is set, the form is cleared; when a
     * refresh is asked for and that setting is off, the saved row is reloaded; otherwise nothing
     * more happens here.
     */
    public void afterAdd(final boolean isHistory, final boolean isRefresh) {
        super.afterAdd(isHistory, isRefresh);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isHistory && ArbDbSetting.isNewAfterSave) {
                        clearRow();
                        startChangeCard();
                    } else if (isRefresh && !ArbDbSetting.isNewAfterSave) {
                        getRecord(lastSaveGuid);
                        stateButton();
                        startChangeCard();
                    }
                } catch (Exception ex) {
                    ArbDbGlobal.addError("0126", ex);
                }
            }
        });
    }

    /**
     * Adds ", name = ? " for each extra field, between the fixed SET list and the WHERE clause.
     */
    public String modifiedRowSql() {
        try {
            if (fields != null) {
                String sql = "";
                for (int i = 0; i < fields.length; i++) {
                    sql += ", " + fields[i].name + " = ? ";
                }
                return sql;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0126", ex);
        }
        return "";
    }

    /**
     * Update-only hook: it must return the last index it bound, because the WHERE GUID placeholder
     * is bound at the next index.
     */
    public int modifiedRowFiled(ArbDbStatement c, int start) {
        int field = start;
        return field;
    }

    public boolean modifiedRow(boolean isHistory, boolean isRefresh) throws Exception {
        if (!super.modifiedRow(isHistory, isRefresh)) return false;

        String code = "";
        if (editCode != null) code = editCode.getText().toString().trim();
        String name = editName.getText().toString().trim();
        String latinName = editLatinName.getText().toString().trim();
        if (!isNullLatinName && latinName.equals("")) {
            latinName = name;
        }
        // With Latin names hidden, a Latin name that equalled the old Name follows a rename:
        // loaded Tea/Tea with Name changed to Green Tea saves LatinName Green Tea.
        if (!ArbDbSetting.isShowLatinName
                && nameHold.equals(latinNameHold)
                && !nameHold.equals(name)
                && latinNameHold.equals(latinName)) {
            latinName = name;
        }
        String notes = editNotes.getText().toString();
        boolean isView = checkIsView.isChecked();

        if (editCode != null && code.equals("")) {
            ArbDbGlobal.showMes(R.string.meg_check_code);
            return false;
        }
        if (name.equals("")) {
            ArbDbGlobal.showMes(R.string.meg_check_name);
            return false;
        }

        // Unlike addRow, the duplicate checks here also receive currentGuid.
        if (editCode != null && !ArbDbGlobal.checkCode(tableName, code, currentGuid, whereField)) {
            ArbDbGlobal.showMes(R.string.repeater_code);
            return false;
        }

        if (!ArbDbSetting.isAllowNamesRepeat && !ArbDbGlobal.checkName(tableName, name, currentGuid, whereField)) {
            ArbDbGlobal.showMes(R.string.repeater_name);
            return false;
        }

        lastSaveGuid = currentGuid;
        // Seven fixed placeholders, indexes 1 to 7; the GUID in the WHERE clause comes last.
        String sql = " update " + tableName + " set  Code = ?, Name = ?, LatinName = ?, Notes = ?, IsView = ?, ModifiedDate = ?, UserGUID = ? ";
        if (isOrderCard) sql += " , Ord = ? ";
        if (isColorCard) sql += " , Color = ? ";
        if (!fieldGeneral.equals("")) sql += " , " + fieldGeneral + " = ? ";
        sql += modifiedRowSql();
        sql += " where GUID = ?";

        addHistoryGUID(currentGuid);

        ArbDbStatement c = ArbDbGlobal.con().compileStatement(sql);
        c.bindStr(1, code);
        c.bindStr(2, name);
        c.bindStr(3, latinName);
        c.bindStr(4, notes);
        c.bindBool(5, isView);
        c.bindDateTime(6, ArbDbGlobal.getDateTimeNow());
        c.bindGuid(7, ArbDbGlobal.userGUID);

        int field = 7;
        if (isOrderCard) {
            c.bindInt(++field, ArbConvert.StrToInt(editOrder.getText().toString()));
        }
        if (isColorCard) {
            c.bindColor(++field, colorCard);
        }
        if (!fieldGeneral.equals("")) {
            c.bindStr(++field, setfieldGeneral());
        }

        field = addAndModifiedRowFiled(c, field);
        field = modifiedRowFiled(c, field);

        // With no optional columns and no hook bindings, the GUID goes to index 8.
        c.bindGuid(++field, currentGuid);
        c.executeUpdate();

        addStateRow(currentNumber, currentGuid, 1, "");

        if (isImageCard) {
            saveImage(currentGuid);
        }

        saveDetails(currentGuid);

        ArbDbGlobal.showMes(R.string.meg_update_successfully);
        return true;
    }

    /**
     * refreshData runs after the base finish, only when isRefreshData is set.
     */
    public void finish() {
        super.finish();
        if (isRefreshData) refreshData();
    }

    /**
     * The card state is always refreshed; the form is cleared first only when history is on and
     * the new-after-modified setting is set.
     */
    public void afterModified(final boolean isHistory, final boolean isRefresh) {
        super.afterModified(isHistory, isRefresh);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isHistory && ArbDbSetting.isNewAfterModified) {
                        clearRow();
                        startChangeCard();
                    } else {
                        startChangeCard();
                    }
                } catch (Exception ex) {
                    ArbDbGlobal.addError("0126", ex);
                }
            }
        });
    }

    public void refreshData() {
    }

    /**
     * Grows the array by one: it copies the old entries into a temporary array, then into a new
     * array one longer, and puts the new field last, keeping the order. Two fields become three.
     * Names are not checked, so a name added twice appears twice in every SQL list. Call it from
     * setStartFields, before any SQL is built.
     */
    public void addField(String NameField, TTypeField Type) {
        try {
            if (fields == null) {
                fields = new TField[1];
            } else {
                int len = fields.length;
                TField[] tmpFields = new TField[len];
                for (int i = 0; i < len; i++) {
                    tmpFields[i] = new TField();
                    tmpFields[i].name = fields[i].name;
                    tmpFields[i].type = fields[i].type;
                }
                fields = new TField[len + 1];
                for (int i = 0; i < len; i++) {
                    fields[i] = new TField();
                    fields[i].name = tmpFields[i].name;
                    fields[i].type = tmpFields[i].type;
                }
            }
            int len = fields.length - 1;
            fields[len] = new TField();
            fields[len].name = NameField;
            fields[len].type = Type;
        } catch (Exception ex) {
            ArbDbGlobal.addError("0157", ex);
        }
    }
}
