/*
 * Edits one row of the Reviews table as a card. startSetting wires the malady, treatment, drug,
 * price, date and patient widgets and sets the permission flags, and setStartFields names six
 * columns. getRecordFiled copies a cursor row into the widgets, and addAndModifiedRowFiled binds
 * the widgets back into a statement in the same column order. isCheckBeforeAddModified stops a
 * save whose patient GUID equals a fixed constant, and each method catches its own exception, logs
 * it through Global.addError with a code and carries on.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.PatientsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardReviews extends ArbDbCardGeneral {
    private CalendarEdit editDate;
    private PatientsEdit editPatients;
    private ArbDBEditText editMalady,editTreatment,editDrug,editPrice;


    public CardReviews() {

    }

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_reviews);
        // The layout has to be set before startSetting runs, because startSetting finds every
        // widget with findViewById.
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            ((TextView)findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.reviews));
            tableName = "Reviews";
            // All three permission flags come from User checks on the same key, "reviews".
            isAdd = User.isAdd("reviews");
            isModified = User.isModified("reviews");
            isDelete = User.isDelete("reviews");
            isImageCard = true;
            isColorCard = false;


            editMalady = (ArbDBEditText)findViewById(R.id.editMalady);
            editTreatment = (ArbDBEditText)findViewById(R.id.editTreatment);
            editDrug = (ArbDBEditText)findViewById(R.id.editDrug);
            editPrice = (ArbDBEditText)findViewById(R.id.editPrice);
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            // Both pickers are handed this card through execute here, before clearRow or
            // getRecordFiled use them.
            editDate.execute(this);
            editPatients = (PatientsEdit)findViewById(R.id.editPatients);
            editPatients.execute(this);


        } catch (Exception e) {
            Global.addError("015", e);
        }


        // This still runs if a lookup above threw, so the base setup happens even though later
        // widget fields may stay null and their uses log their own errors.
        super.startSetting();
    }

    @Override
    public void clearRow(boolean showSoftKeyboard) {
        super.clearRow(showSoftKeyboard);
        try {
            editMalady.setText("");
            editTreatment.setText("");
            editDrug.setText("");
            editPrice.setText("");
            editPatients.setText("");
            // Clearing sets the date to the current date instead of leaving it blank.
            editDate.dateNow();

        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void setStartFields() {
        addField("Malady",ArbDbCardGeneral.TTypeField.String);
        addField("Treatment",ArbDbCardGeneral.TTypeField.String);
        addField("Drug",ArbDbCardGeneral.TTypeField.String);
        addField("Price",ArbDbCardGeneral.TTypeField.Int);
        addField("Date",ArbDbCardGeneral.TTypeField.Date);
        addField("PatientGUID",ArbDbCardGeneral.TTypeField.Guid);

    }

    @Override
    public void getRecordFiled(ArbDbCursor myCursor) {
        try {
            editMalady.setText(myCursor.getStr(myCursor.getColumnIndex("Malady")));
            editTreatment.setText(myCursor.getStr(myCursor.getColumnIndex("Treatment")));
            editDrug.setText(myCursor.getStr(myCursor.getColumnIndex("Drug")));
            editPrice.setText(myCursor.getStr(myCursor.getColumnIndex("Price")));
            editDate.setDate(myCursor.getDate(myCursor.getColumnIndex("Date")));
            editPatients.setGUID(myCursor.getGuid(myCursor.getColumnIndex("PatientGUID")));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }
    @Override
    public boolean isCheckBeforeAddModified() {
        try {
            // When the patient picker's GUID equals this constant a message is shown and false is
            // returned; an exception here is logged and the method falls through to true.
            if (editPatients.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_patient);
                return false;
            }
        } catch (Exception e) {
            Global.addError("185", e);
        }

        return true;
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement myStatement, int firstParameter) {
        int count = firstParameter;
        try {
            // Pre-increment makes the first bound index firstParameter + 1, so with firstParameter
            // 3 the six values take indices 4 to 9 and 9 is returned; if a bind throws, count has
            // already been advanced for it and that index is returned.
            myStatement.bindStr(++count,editMalady.getStr());
            myStatement.bindStr(++count,editTreatment.getStr());
            myStatement.bindStr(++count,editDrug.getStr());
            myStatement.bindStr(++count,editPrice.getStr());
            myStatement.bindDate(++count,editDate.getDate());
            myStatement.bindGuid(+ ++count,editPatients.getGUID());
        } catch (Exception e) {
            Global.addError("583", e);
        }
        return count;
    }
   @Override
    public void deforeSave() {
        super.deforeSave();
        editName.setText(editCode.getStr());
        editLatinName.setText(editCode.getStr());
    }


}
