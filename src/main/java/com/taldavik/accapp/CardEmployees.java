/*
 * Edits employee records in the Employees table as a tabbed card screen on ParentAccount.
 * startSetting looks up views and readies the date and salary-system pickers with execute(this).
 * It then builds three tabs and runs the parent setup. setStartFields fixes the column order that
 * addAndModifiedRowFiled binds in the same sequence. Gender and family status are stored as small
 * integer codes mapped to radio buttons in both directions. A barcode can be typed or filled from
 * the scan result delivered to onActivityResult. Every employee is saved with the account GUID for
 * type code 0 under one shared default parent.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.SalarySystemEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardEmployees extends ParentAccount {
    private RadioButton radioMale, radioFemale;
    private RadioButton radioSingle, radioMarried, radioAbsolute, radioWidower;
    private ArbDBEditText editSalary, editFather, editMother, editPhone, editMobile, editEmail, editAddress, editDriver, editBloodCode, editExpertise, editEducation, editBarcode;
    private CalendarEdit editBirthday, editDateRegister, editDateStart, editDateEnd;
    private SalarySystemEdit editSalarySystem;

    @Override
    public void loadCreate() {
        // The layout must be set before startSetting, since all view lookups and the tab contents
        // depend on it.
        setContentView(R.layout.card_employees);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_employees));
            tableName = "Employees";
            isAdd = User.isAdd("card_employees");
            isModified = User.isModified("card_employees");
            isDelete = User.isDelete("card_employees");
            isImageCard = true;
            // Image, color and order features of the parent card are all turned on for employees.
            isColorCard = true;
            isOrderCard = true;

            editFather = (ArbDBEditText) findViewById(R.id.editFather);
            editMother = (ArbDBEditText) findViewById(R.id.editMother);
            editPhone = (ArbDBEditText) findViewById(R.id.editPhone);
            editMobile = (ArbDBEditText) findViewById(R.id.editMobile);
            editEmail = (ArbDBEditText) findViewById(R.id.editEmail);
            editAddress = (ArbDBEditText) findViewById(R.id.editAddress);
            editDriver = (ArbDBEditText) findViewById(R.id.editDriver);
            editBloodCode = (ArbDBEditText) findViewById(R.id.editBloodCode);
            editExpertise = (ArbDBEditText) findViewById(R.id.editExpertise);
            editEducation = (ArbDBEditText) findViewById(R.id.editEducation);
            editBarcode = (ArbDBEditText) findViewById(R.id.editBarcode);
            editBirthday = (CalendarEdit) findViewById(R.id.editBirthday);
            // Each CalendarEdit, and the SalarySystemEdit below, is given this activity through
            // execute right after lookup, before clearRow or getRecordFiled touch it.
            editBirthday.execute(this);
            editDateRegister = (CalendarEdit) findViewById(R.id.editDateRegister);
            editDateRegister.execute(this);
            editDateStart = (CalendarEdit) findViewById(R.id.editDateStart);
            editDateStart.execute(this);
            editDateEnd = (CalendarEdit) findViewById(R.id.editDateEnd);
            editDateEnd.execute(this);
            editSalarySystem = (SalarySystemEdit) findViewById(R.id.editSalarySystem);
            editSalarySystem.execute(this);
            radioMale = (RadioButton) findViewById(R.id.radioMale);
            radioFemale = (RadioButton) findViewById(R.id.radioFemale);
            editSalary = (ArbDBEditText) findViewById(R.id.editSalary);
            radioSingle = (RadioButton) findViewById(R.id.radioSingle);
            radioMarried = (RadioButton) findViewById(R.id.radioMarried);
            radioAbsolute = (RadioButton) findViewById(R.id.radioAbsolute);
            radioWidower = (RadioButton) findViewById(R.id.radioWidower);

            ((ImageView) findViewById(R.id.imageBarcode)).setOnClickListener(new barcode_click());
        } catch (Exception ex) {
            Global.addError("002", ex);
        }
        // These calls sit outside the try, so the tabs, parent setup and text alignment still run
        // if a lookup above fails.
        setTab();
        super.startSetting();
        gravityTextView(R.id.layoutRegisterFull);
        gravityTextView(R.id.layoutEducationFull);
    }
    
    @Override
    public void setStartFields() {
        // Twenty columns, bound in exactly this order by addAndModifiedRowFiled; Gender and
        // FamilyStatus hold integer codes, and Salary is a Price bound as a double.
        addField("FatherName", ArbDbCardGeneral.TTypeField.String);
        addField("MotherName", ArbDbCardGeneral.TTypeField.String);
        addField("Phone", ArbDbCardGeneral.TTypeField.String);
        addField("Mobile", ArbDbCardGeneral.TTypeField.String);
        addField("Email", ArbDbCardGeneral.TTypeField.String);
        addField("Address", ArbDbCardGeneral.TTypeField.String);
        addField("Birthday", ArbDbCardGeneral.TTypeField.Date);
        addField("DateRegister", ArbDbCardGeneral.TTypeField.Date);
        addField("DateStart", ArbDbCardGeneral.TTypeField.Date);
        addField("DateEnd", ArbDbCardGeneral.TTypeField.Date);
        addField("Gender", ArbDbCardGeneral.TTypeField.Int);
        addField("FamilyStatus", ArbDbCardGeneral.TTypeField.Int);
        addField("Driver", ArbDbCardGeneral.TTypeField.String);
        addField("BloodCode", ArbDbCardGeneral.TTypeField.String);
        addField("Expertise", ArbDbCardGeneral.TTypeField.String);
        addField("Education", ArbDbCardGeneral.TTypeField.String);
        addField("Barcode", ArbDbCardGeneral.TTypeField.String);
        addField("Salary", ArbDbCardGeneral.TTypeField.Price);
        addField("SalarySystemGUID", ArbDbCardGeneral.TTypeField.Guid);
        addField("AccountGUID", ArbDbCardGeneral.TTypeField.Guid);
    }

    @Override
    public void clearRow(boolean isFirst) {
        // A new record gets today in all four date pickers, male and single; every radio button is
        // set explicitly, both on and off.
        super.clearRow(isFirst);
        try {
            editSalary.setText("");
            editFather.setText("");
            editMother.setText("");
            editPhone.setText("");
			editMobile.setText("");
            editEmail.setText("");
			editAddress.setText("");
			editDriver.setText("");
			editBloodCode.setText("");
			editExpertise.setText("");
			editEducation.setText("");
			editBarcode.setText("");
            editSalarySystem.setText("");
            editBirthday.dateNow();
            editDateRegister.dateNow();
            editDateStart.dateNow();
            editDateEnd.dateNow();
			radioMale.setChecked(true);
			radioFemale.setChecked(false);
			radioSingle.setChecked(true);
			radioMarried.setChecked(false);
			radioAbsolute.setChecked(false);
			radioWidower.setChecked(false);
        } catch (Exception ex) {
			Global.addError("183", ex);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor cursor) {
        super.getRecordFiled(cursor);
		try {
            // Most columns are read through getColumnIndex, Salary by name. Birthday and
            // DateRegister are read as strings, DateStart and DateEnd through getDateTime.
            editFather.setText(cursor.getStr(cursor.getColumnIndex("FatherName")));
            editMother.setText(cursor.getStr(cursor.getColumnIndex("MotherName")));
			editPhone.setText(cursor.getStr(cursor.getColumnIndex("Phone")));
			editMobile.setText(cursor.getStr(cursor.getColumnIndex("Mobile")));
			editEmail.setText(cursor.getStr(cursor.getColumnIndex("Email")));
			editAddress.setText(cursor.getStr(cursor.getColumnIndex("Address")));
			editDriver.setText(cursor.getStr(cursor.getColumnIndex("Driver")));
			editBloodCode.setText(cursor.getStr(cursor.getColumnIndex("BloodCode")));
			editExpertise.setText(cursor.getStr(cursor.getColumnIndex("Expertise")));
			editEducation.setText(cursor.getStr(cursor.getColumnIndex("Education")));
			editBarcode.setText(cursor.getStr(cursor.getColumnIndex("Barcode")));
            editSalary.setText(cursor.getStr("Salary"));
            editBirthday.setDate(cursor.getStr(cursor.getColumnIndex("Birthday")));
            editDateRegister.setDate(cursor.getStr(cursor.getColumnIndex("DateRegister")));
            editDateStart.setDate(cursor.getDateTime(cursor.getColumnIndex("DateStart")));
            editDateEnd.setDate(cursor.getDateTime(cursor.getColumnIndex("DateEnd")));

            // Codes map back to buttons: Gender 0 male, 1 female; FamilyStatus 0 single, 1
            // married, 2 absolute, 3 widower. A value outside these leaves every button of its
            // group unchecked.
            radioMale.setChecked(cursor.getInt(cursor.getColumnIndex("Gender")) == 0);
            radioFemale.setChecked(cursor.getInt(cursor.getColumnIndex("Gender")) == 1);
            radioSingle.setChecked(cursor.getInt(cursor.getColumnIndex("FamilyStatus")) == 0);
            radioMarried.setChecked(cursor.getInt(cursor.getColumnIndex("FamilyStatus")) == 1);
            radioAbsolute.setChecked(cursor.getInt(cursor.getColumnIndex("FamilyStatus")) == 2);
            radioWidower.setChecked(cursor.getInt(cursor.getColumnIndex("FamilyStatus")) == 3);
            // The salary system is restored from its stored GUID, not from display text.
            editSalarySystem.setGUID(cursor.getGuid(cursor.getColumnIndex("SalarySystemGUID")));

        } catch (Exception ex) {
			Global.addError("184", ex);
		}
	}
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement statement, int i) {
		try {
            statement.bindStr(++i, editFather.getStr());
            statement.bindStr(++i, editMother.getStr());
			statement.bindStr(++i, editPhone.getStr());
			statement.bindStr(++i, editMobile.getStr());
			statement.bindStr(++i, editEmail.getStr());
            statement.bindStr(++i, editAddress.getStr());
            statement.bindDate(++i, editBirthday.getDate());
            statement.bindDate(++i, editDateRegister.getDate());
            statement.bindDate(++i, editDateStart.getDate());
            statement.bindDate(++i, editDateEnd.getDate());

            // Any state other than male checked is stored as 1, so a pair with neither button
            // checked saves as female.
            if (radioMale.isChecked()) {
                statement.bindInt(++i, 0);
            } else {
                statement.bindInt(++i, 1);
            }
            // Falls through to 3 when none of the first three is checked; a record loaded with
            // FamilyStatus 7 shows no button and is saved back as 3.
            if (radioSingle.isChecked()) {
                statement.bindInt(++i, 0);
            } else if (radioMarried.isChecked()) {
                statement.bindInt(++i, 1);
            } else if (radioAbsolute.isChecked()) {
                statement.bindInt(++i, 2);
            } else {
                statement.bindInt(++i, 3);
            }
            statement.bindStr(++i, editDriver.getStr());
            statement.bindStr(++i, editBloodCode.getStr());
            statement.bindStr(++i, editExpertise.getStr());
            statement.bindStr(++i, editEducation.getStr());
			statement.bindStr(++i, editBarcode.getStr());
            // Salary is bound as a double parsed from the text field.
            statement.bindDouble(++i, editSalary.getDouble());
            statement.bindGuid(++i, editSalarySystem.getGUID());
            // Employees always pass type code 0 when resolving the account GUID; no field on the
            // card changes it.
            statement.bindGuid(++i, getAccountGuid(0));
        } catch (Exception ex) {
			Global.addError("577", ex);
		}
		return i;
	}

    private void setTab() {
        try {
            TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
            // setup must run before addTab because the TabHost is found by id rather than provided
            // by a TabActivity; each tab's content is a view id inside this layout.
            tabHost.setup();

            TabHost.TabSpec spec = tabHost.newTabSpec("tabGeneral");
            spec.setIndicator(Global.lang.getLang(R.string.general));
            spec.setContent(R.id.tabGeneral);
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("tabRegister");
            spec.setIndicator(Global.lang.getLang(R.string.register));
            spec.setContent(R.id.tabRegister);
            tabHost.addTab(spec);
            spec = tabHost.newTabSpec("tabEducation");
            spec.setIndicator(Global.lang.getLang(R.string.education));
            spec.setContent(R.id.tabEducation);
            tabHost.addTab(spec);

        } catch (Exception ex) {
            Global.addError("332", ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Parent handling runs first for every request code; only code 6 is processed here.
        super.onActivityResult(requestCode, resultCode, data);
        // 6 is the request code of the barcode scanner
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    // A null Intent or a missing SCAN_RESULT throws inside the try and is logged
                    // instead of crashing.
                    String contents = data.getStringExtra("SCAN_RESULT");
                    contents = contents.trim();
                    editBarcode.setText(contents.trim());
                } else if (resultCode == RESULT_CANCELED) {
                    Global.showMes(R.string.cancel_barcode);
                }
            } catch (Exception ex) {
                Global.addError("347", ex);
            }
        }
    }

    @Override
    public void refreshData() {
        // Sync runs only when startup sync is enabled, and names the Accounts table alongside
        // Employees.
        if (Setting.isSyncStartup()) {
            Global.act.showSyncOffline2(tableName, "Accounts", historyGUID);
        }
    }

    @Override
    public String getParentDef() {
        // All employees share one default parent, whatever is entered on the card.
        return Setting.parentEmployeeDef;
    }

    @Override
    public void setParentDef(String GUID) {
        // The zero GUID constant is ignored; any other value updates the default in memory and in
        // saved settings through setStr.
        if (GUID.equals("00000000-0000-0000-0000-000000000000")) return;
        Setting.parentEmployeeDef = GUID;
        Setting.setStr("parentEmployeeDef", Setting.parentEmployeeDef);
    }

    private class barcode_click implements View.OnClickListener {
        public barcode_click() {
        }

        @Override
        public void onClick(View view) {
            // Starts the barcode scanner; its result comes back through onActivityResult, which
            // writes the trimmed text into editBarcode.
            Global.openBarcode(CardEmployees.this);
        }
    }

}
