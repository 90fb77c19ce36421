/*
 * Base screen for report activities that lets the user pick a date range, users and which report
 * columns to show. onCreate loads the layout and title resources named by getLayoutID and
 * getTitleID, wires the title and OK/Cancel buttons, then runs startReport. startReport binds the
 * date and user editors, calls reloadColumn to fill colReport, and then builds one checkbox per
 * visible column. On OK, setColumn copies the checkbox states into colReport, stores each one
 * under a per-field setting key, and passes the columns to ReportPreview. The AccountGUID and
 * MaterialGUID intent extras can replace the held GUIDs.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbOptionsActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class GeneralReport extends ArbDbOptionsActivity {

    /**
     * Column definitions filled by startColumn and the addColumn helpers; indexCol is the last
     * filled slot, and -1 means none yet.
     */
    public PreviewAdapter.ColReport[] colReport;
    public String accountHoldGUID = "00000000-0000-0000-0000-000000000000";
    public String materialHoldGUID = "00000000-0000-0000-0000-000000000000";
    public int indexCol = -1;
    public CalendarEdit editStartDate;
    public CalendarEdit editEndDate;
    public UsersEdit editUsers;
    public String title = "";

    public int getLayoutID() {
        return -1;
    }
    public int getTitleID() {
        return -1;
    }

    public void reloadColumn() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_report);

        try {
            LinearLayout linearButton = findViewById(R.id.layout_button);
            View vw = getLayoutInflater().inflate(getLayoutID(), null);
            LinearLayout linearReport = vw.findViewById(R.id.layout_report_main);

            title = getString(getTitleID());
            TextView textView = findViewById(R.id.textTitle);
            textView.setText(title);
            textView.setOnClickListener(new clear_mes_click());
            textView.setOnLongClickListener(new processor_click());

            ArbDbButton buttonOK = vw.findViewById(R.id.arb_db_buttonOK);
            buttonOK.setImage(this, R.drawable.but_ok);
            buttonOK.setOnClickListener(new ok_clicker());
            buttonOK.setOnLongClickListener(new latin_clicker());

            ArbDbButton buttonCancel = vw.findViewById(R.id.arb_db_buttonCancel);
            buttonCancel.setOnClickListener(new close_click());
            buttonCancel.setImage(this, R.drawable.but_cancel);

            startReport(vw);

            linearButton.addView(linearReport);

            Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, false);
            editEndDate.dateNow();

            gravityTextView(R.id.layout_setting);
            startSeting();
            setEnableAds(true);
        } catch (Exception e) {
            Global.addError("602", e);
        }
    }
    public void searchBarcode(String value) {

    }

    /**
     * A layout without editUsers makes findViewById return null; execute then throws, and the
     * empty catch leaves editUsers null.
     */
    public void loadUsers(View vw) {
        try {
            editUsers = vw.findViewById(R.id.editUsers);
            editUsers.execute(this);
        } catch (Exception e) {
        }
    }
    /**
     * Order matters: reloadColumn must fill colReport before setOptionView reads colReport.length
     * and builds the checkboxes from it.
     */
    public void startReport(View vw) {
        editStartDate = vw.findViewById(R.id.editStartDate);
        editStartDate.execute(this);
        editStartDate.startYearReport();

        editEndDate = vw.findViewById(R.id.editEndDate);
        editEndDate.execute(this);

        loadUsers(vw);
        reloadColumn();
        setOptionView();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public void finish() {
        quit();
    }
    /**
     * When super.quit() returns true, quitFinish is skipped; otherwise quitFinish runs. Both Back
     * and finish() come through here.
     */
    @Override
    public boolean quit() {
        if (super.quit()) {
            return true;
        }
        quitFinish();
        return true;
    }
    private void startSeting() {
        try {
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);
            ImageView imageMenu = findViewById(R.id.imageMenu);

            imageMenu.setOnClickListener(new close_click());

            ImageView imageSave = findViewById(R.id.imageSave);
            imageSave.setOnClickListener(new save_click());
            imageSave.setOnLongClickListener(new delete_clicker());
        } catch (Exception e) {
            Global.addError("238", e);
        }

        // gravityTextView returning true right-aligns the option caption, matching the layout
        // direction it just set.
        if (gravityTextView(R.id.layoutReports)) {
            TextView textOption = findViewById(R.id.textOption);
            textOption.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // The account and material extras sit in separate try blocks so a failure in one still
        // lets the other be read. When the key is missing, getString returns null, equals throws,
        // and the held GUID keeps its value. An empty value or the starting placeholder also
        // leaves it unchanged.
        try {
            if (getIntent().getExtras() != null) {
                String accountGUID = getIntent().getExtras().getString("AccountGUID");
                if ((!accountGUID.equals("")) && (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                    accountHoldGUID = accountGUID;
                }
                Global.addMes("accountHoldGUID: " + accountHoldGUID);
            }
        } catch (Exception ignored) {
        }

        try {
            if (getIntent().getExtras() != null) {
                String materialGUID = getIntent().getExtras().getString("MaterialGUID");
                if ((!materialGUID.equals("")) && (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))) {
                    materialHoldGUID = materialGUID;
                }
                Global.addMes("materialHoldGUID: " + materialHoldGUID);
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Returning true consumes the long press, so the save click does not also fire; no other
     * action is taken.
     */
    private class delete_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    /**
     * Plain OK path: save the column choices first, then delegate with an empty message. In the
     * base class the empty message makes the second overload a no-op.
     */
    public void clickOK(boolean longClick) {
        setColumn();
        clickOK(longClick, "");
    }

    /**
     * A non-empty message, such as a trimmed barcode from onActivityResult, re-applies the column
     * choices; an empty one does nothing here.
     */
    public void clickOK(boolean longClick, String mes) {
        if (!mes.equals("")) {
            setColumn();
        }
    }


    private class ok_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickOK(false);
        }
    }

    /**
     * Long-pressing OK runs the same path as a click but passes longClick as true.
     */
    private class latin_clicker implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            clickOK(true);
            return true;
        }
    }

    public void startOption(ArbDbSQL sql, String sqlOption, int caption) {
        startOption(sql, sqlOption, R.id.layout_options_add, caption);
    }

    /**
     * All the typed helpers funnel into the String overload of addColumn; the int overloads first
     * turn a string resource into text with Global.getLang.
     */
    public PreviewAdapter.ColReport addColumnStr(double size, String fieldName, int name) {
        return addColumn(size, fieldName, ArbDbCardGeneral.TTypeField.String, Global.getLang(name));
    }

    public PreviewAdapter.ColReport addColumnStr(double size, String fieldName, String name) {
        return addColumn(size, fieldName, ArbDbCardGeneral.TTypeField.String, name);
    }

    /**
     * Size 0 marks a column as hidden from the option list, since setOptionView and setColumn both
     * skip size1 == 0 entries. The field name also serves as the caption.
     */
    public PreviewAdapter.ColReport addColumnGuid(String fieldName) {
        return addColumn(0, fieldName, ArbDbCardGeneral.TTypeField.Guid, fieldName);
    }

    public PreviewAdapter.ColReport addColumnPrice(double size, String fieldName, int name) {
        return addColumn(size, fieldName, ArbDbCardGeneral.TTypeField.Price, Global.getLang(name));
    }

    public PreviewAdapter.ColReport addColumnQty(double size, String fieldName, int name) {
        return addColumn(size, fieldName, ArbDbCardGeneral.TTypeField.Qty, Global.getLang(name));
    }

    public PreviewAdapter.ColReport addColumnDate(double size, String fieldName, int name) {
        return addColumn(size, fieldName, ArbDbCardGeneral.TTypeField.Date, Global.getLang(name));
    }

    public PreviewAdapter.ColReport addColumnTime(double size, String fieldName, int name) {
        return addColumn(size, fieldName, ArbDbCardGeneral.TTypeField.Time, Global.getLang(name));
    }

    public PreviewAdapter.ColReport addColumnDateTime(double size, String fieldName, int name) {
        return addColumn(size, fieldName, ArbDbCardGeneral.TTypeField.DateTime, Global.getLang(name));
    }

    public PreviewAdapter.ColReport addColumn(double size, String fieldName, ArbDbCardGeneral.TTypeField TTypeField, int name) {
        return addColumn(size, fieldName, TTypeField, Global.getLang(name));
    }

    /**
     * indexCol is incremented before use, so after startColumn(3) the first three calls fill slots
     * 0, 1 and 2. startColumn's length must therefore be at least the number of addColumn calls.
     * The new column starts visible.
     */
    public PreviewAdapter.ColReport addColumn(double size, String fieldName, ArbDbCardGeneral.TTypeField TTypeField, String name) {
        indexCol++;
        colReport[indexCol] = new PreviewAdapter.ColReport();
        colReport[indexCol].field = fieldName;
        colReport[indexCol].name = name;
        colReport[indexCol].size1 = size;
        colReport[indexCol].type = TTypeField;
        colReport[indexCol].isView = true;
        return colReport[indexCol];
    }

    /**
     * Linear scan that returns the first column whose field matches, or null when none does. Every
     * slot must be filled, because an empty slot's field is dereferenced.
     */
    public PreviewAdapter.ColReport getColumn(String fieldName) {
        for (int i = 0; i < colReport.length; i++) {
            if (colReport[i].field.equals(fieldName)) {
                return colReport[i];
            }
        }
        return null;
    }

    /**
     * Resets the fill position to -1 and allocates a fresh array, which drops any earlier columns.
     */
    public void startColumn(int length) {
        indexCol = -1;
        colReport = new PreviewAdapter.ColReport[length];
    }

    private void setOptionView() {
        try {
            restartButtonMain();
            LinearLayout linearOption = findViewById(R.id.layout_options);

            String[] arrayField;
            String[] arrayName;

            arrayField = new String[colReport.length];
            arrayName = new String[colReport.length];
            for (int i = 0; i < colReport.length; i++) {
                // Size-0 columns get empty field and name entries, so each array index still lines
                // up with its colReport index.
                if (colReport[i].size1 == 0) {
                    arrayField[i] = "";
                    arrayName[i] = "";
                } else {
                    arrayField[i] = colReport[i].field;
                    arrayName[i] = colReport[i].name;
                }
            }
            LinearLayout linearMain = getPartMain(Global.getLang(R.string.view_option), arrayField, arrayName, false);
            linearOption.addView(linearMain);

            for (int x = 0; x < colReport.length; x++) {
                if (colReport[x].size1 == 0) continue;
                CheckBox v = getCheckBoxPart(colReport[x].name);
                if (v != null) {
                    // The saved choice is keyed by optionSaveGUID, "_" and the field: with
                    // optionSaveGUID "R1" and field "Qty" the key is "R1_Qty". isView supplies the
                    // default when nothing is saved yet.
                    v.setChecked(Setting.getBool(optionSaveGUID + "_" + colReport[x].field, colReport[x].isView));
                }
            }
        } catch (Exception e) {
            Global.addError("295", e);
        }
    }

    public void setColumn() {
        try {
            for (int x = 0; x < colReport.length; x++) {
                if (colReport[x].size1 == 0) continue;
                // Checkboxes are found by caption, so two columns with the same name map to the
                // same checkbox.
                CheckBox v = getCheckBoxPart(colReport[x].name);
                if (v != null) {
                    colReport[x].isView = v.isChecked();
                    Setting.setBool(optionSaveGUID + "_" + colReport[x].field, v.isChecked());
                }
            }
            // ReportPreview receives the whole array, including size-0 columns, whose isView stays
            // as it was set.
            ReportPreview.setColumn(colReport);
            saveOption();
        } catch (Exception e) {
            Global.addError("400", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // barcode scan result
            case 6:
                try {
                    // The result is trimmed before the search, so stray whitespace from the
                    // scanner does not affect the match. Because the trimmed text is passed on as
                    // the message, a non-empty scan also re-applies the column choices.
                    if (resultCode == RESULT_OK) {
                        String contents = intent.getStringExtra("SCAN_RESULT");
                        contents = contents.trim();
                        searchBarcode(contents);
                        clickOK(false, contents);
                    } else if (resultCode == RESULT_CANCELED) {
                        Global.showMes(R.string.cancel_barcode);
                    }
                } catch (Exception e) {
                    Global.addError("347", e);
                }
        }
    }

    public class save_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Same call as in onCreate but with true instead of false; the success message
                // appears only if settingLayout does not throw.
                Setting.settingLayout(GeneralReport.this, R.id.layout_setting, optionSaveGUID, true);
                Global.showMes(R.string.meg_save_successfully);
            } catch (Exception ignored) {
            }
        }
    }
}
