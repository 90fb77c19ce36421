/*
 * Card for the Hosts table, holding a password, a user and a POS pattern chosen through pickers,
 * and four permission check boxes. The password is encrypted with Global.encrypt on save and
 * decrypted with Global.decrypt on load, so the field shows the decrypted text.
 * isCheckBeforeAddModified has to accept both picker GUIDs before a save. The seven columns from
 * setStartFields are bound in the order they are declared.
 */
package com.taldavik.accapp;

import android.text.InputType;
import android.widget.CheckBox;

import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardWaiters extends ArbDbCardGeneral {

    private ArbDBEditText editPassword;
    private UsersEdit editUsers;
    private PosPatternsEdit editPatterns;
    private CheckBox checkIsClose,checkIsPrint,checkIsEdit,checkIsSetting;


    public CardWaiters() {
    }


    @Override
    public void loadCreate() {
        setContentView(R.layout.card_waiters);
        startSetting();
    }
    @Override
    public void startSetting() {
        try {
            titleText = Global.lang.getLang(R.string.card_waiters);
            tableName = "Hosts";
            isAdd = User.isAdd("card_waiters");
            isModified = User.isModified("card_waiters");
            isDelete = User.isDelete("card_waiters");

            deleteTable = new ArbDbSearchActivity.DeleteTables[2];
            // The array has size 2 and is filled at indices 0 and 1 with "Parts" and "Pos".
            addDeleteTable(0,"Parts");
            addDeleteTable(1,"Pos");


            editPassword = (ArbDBEditText) findViewById(R.id.editPassword);
            // Adding the password variation to the text class makes the field mask typed
            // characters.
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);

            editUsers = (UsersEdit)findViewById(R.id.editUsers);
            editUsers.textViewID = R.id.textUsers;
            // Only the users picker gets a label view id; the patterns picker is executed without
            // one.
            editUsers.execute(this);

            editPatterns = (PosPatternsEdit)findViewById(R.id.editPatterns);
            editPatterns.execute(this);

            checkIsClose = (CheckBox)findViewById(R.id.checkIsClose);
            checkIsPrint = (CheckBox)findViewById(R.id.checkIsPrint);
            checkIsEdit = (CheckBox)findViewById(R.id.checkIsEdit);
            checkIsSetting = (CheckBox)findViewById(R.id.checkIsSetting);


        } catch (Exception e) {
            Global.addError("181", e);
        }
        super.startSetting();
    }
    @Override
    public void setStartFields() {
        addField("Password",ArbDbCardGeneral.TTypeField.String);
        addField("UserBillGUID",ArbDbCardGeneral.TTypeField.Guid);
        addField("PosPatternsGUID",ArbDbCardGeneral.TTypeField.Guid);
        addField("IsClose",ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsPrint",ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsEdit",ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsSetting",ArbDbCardGeneral.TTypeField.Boolean);
    }
    @Override
    public void clearRow(boolean showSoftKeyboard) {
        super.clearRow(showSoftKeyboard);
        try {
            editPassword.setText("");
            checkIsClose.setChecked(false);
            checkIsPrint.setChecked(false);
            checkIsEdit.setChecked(false);
            // A cleared row starts with IsSetting checked and the other three flags unchecked.
            checkIsSetting.setChecked(true);

        } catch (Exception e) {
            Global.addError("183", e);
        }
    }
    @Override
    public void getRecordFiled(ArbDbCursor myCursor) {
        try {
            // The column holds encrypted text, which is decrypted here before display, the reverse
            // of the encrypt call made when saving.
            editPassword.setText(Global.decrypt(myCursor.getStr("Password")));
            editUsers.setGUID(myCursor.getGuid("UserBillGUID"));
            editPatterns.setGUID(myCursor.getGuid("PosPatternsGUID"));
            checkIsClose.setChecked(myCursor.getBool("IsClose"));
            checkIsPrint.setChecked(myCursor.getBool("IsPrint"));
            checkIsEdit.setChecked(myCursor.getBool("IsEdit"));
            checkIsSetting.setChecked(myCursor.getBool("IsSetting"));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }
    @Override
    public int addAndModifiedRowFiled(ArbDbStatement myStatement, int firstParameter) {
        int count = firstParameter;
        try {

            // The input is trimmed before encryption and the encrypted result is trimmed again
            // before binding, so leading or trailing spaces typed into the password are not
            // stored.
            myStatement.bindStr(++count, Global.encrypt(editPassword.getStr().trim()).trim());
            myStatement.bindGuid(++count, editUsers.getGUID());
            myStatement.bindGuid(++count, editPatterns.getGUID());
            // Seven parameters follow firstParameter, password first and IsSetting last, so with
            // firstParameter 1 the method returns 8.
            myStatement.bindBool(++count,checkIsClose.isChecked());
            myStatement.bindBool(++count,checkIsPrint.isChecked());
            myStatement.bindBool(++count,checkIsEdit.isChecked());
            myStatement.bindBool(++count,checkIsSetting.isChecked());
        } catch (Exception e) {
            Global.addError("580", e);
        }
        return count;
    }
    @Override
    public void refreshData() {
        if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
    }
    @Override
    public boolean isCheckBeforeAddModified() {
        try {
            // The user is checked before the pattern, so only the first failing picker's message
            // appears; both compare against the same fixed GUID constant and return false on a
            // match, and an exception in either check is logged and the save is allowed with true.
            if (editUsers.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_user);
                return false;
            }
            if (editPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_pattern);
                return false;
            }


        } catch (Exception e) {
            Global.addError("185", e);
        }
        return true;
    }
}
