/*
 * Activity base that turns a query result into a group of labelled check boxes, lets the user tick
 * them, and keeps each tick in settings. startOption runs the query, fills optionGUID and
 * optionName row by row, builds the boxes through getPartMain and then restores the saved states.
 * getOption reads the current ticks back as a quoted list, and saveOption stores them. Boxes are
 * found again by their label through getCheckBoxPart, so the name arrays and the boxes must stay
 * in step.
 */
package com.dalvevex.arbdatabase;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

@SuppressWarnings("all")
public class ArbDbOptionsActivity extends ArbDbPartActivity {

    /**
     * Parallel arrays: entry i of optionGUID belongs to the row whose label is optionName[i].
     */
    public String[] optionGUID;
    public String[] optionName;
    /**
     * Prefix for the settings keys. Set it before startOption, because the saved states are
     * restored inside that call.
     */
    public String optionSaveGUID = "";

    /**
     * The query must return GUID and Name columns. The parent's check box table must already
     * exist, as set up by restartButtonMain.
     */
    public void startOption(ArbDbSQL conSelect, String sqlOption, int idLayout, int idLangOption) {
        try {
            LinearLayout layoutBase = (LinearLayout) this.findViewById(idLayout);
            layoutBase.setVisibility(LinearLayout.VISIBLE);
            ArbDbCursor cursor = null;
            try {
                cursor = conSelect.rawQuery(sqlOption);
                int count = cursor.getCountRow();
                optionGUID = new String[count];
                optionName = new String[count];
                // Starts at -1 and is raised before each write, so the first row lands in slot 0.
                int index = -1;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    index++;
                    optionGUID[index] = cursor.getGuid("GUID");
                    optionName[index] = cursor.getStr("Name");
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // false makes the part build check boxes instead of buttons, and every new box starts
            // ticked.
            layoutBase.addView(getPartMain(ArbDbGlobal.getLang(idLangOption), optionGUID, optionName, false));
            loadOption();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0211", ex);
        }
    }


    /**
     * Example: with boxes for GUIDs A, B and C and only A and C ticked, the result is 'A', 'C'.
     * Nothing ticked gives an empty string, and so does a failure.
     */
    public String getOption() {
        try {
            String option = "";
            for (int i = 0; i < optionGUID.length; i++) {
                CheckBox check = getCheckBoxPart(optionName[i]);
                if (check != null && check.isChecked()) {
                    if (!option.equals(""))
                        option += ", ";
                    option += "'" + optionGUID[i] + "'";
                }
            }
            return option;
        } catch (Exception ex) {
            ArbDbGlobal.addError("0212", ex);
            return "";
        }
    }

    private void loadOption() {
        try {
            for (int i = 0; i < optionGUID.length; i++) {
                CheckBox check = getCheckBoxPart(optionName[i]);
                // getCheckMain ticks every new box, so this test passes for each box that is found
                // and every stored value is applied. A key that was never saved falls back to
                // true.
                if (check != null && check.isChecked()) {
                    boolean isChecked = ArbDbSetting.getBool(optionSaveGUID + "_" + optionName[i],true);
                    check.setChecked(isChecked);
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0213", ex);
        }
    }

    public void saveOption() {
        // There is nothing to save if startOption never filled the arrays.
        if(optionGUID==null)
            return;
        try {
            for (int i = 0; i < optionGUID.length; i++) {
                CheckBox check = getCheckBoxPart(optionName[i]);
                if (check != null) {
                    // The key is the prefix, an underscore and the label, so two options with the
                    // same label share one key.
                    ArbDbSetting.setBool (optionSaveGUID + "_" + optionName[i],check.isChecked());
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0214", ex);
        }
    }
}
