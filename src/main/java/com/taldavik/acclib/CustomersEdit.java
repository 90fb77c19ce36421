/*
 * Search field over the Customers table that runs on Global.conSync(); besides the name it also
 * searches Phone and Mobile. The filter keeps visible customers and, unless all accounts may be
 * shown, only those whose AccountGUID is linked to the current user in UserAcc. Picks open
 * CardCustomers, and lookup rows come from CustomersAdapter with an empty table prefix.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardCustomers;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class CustomersEdit extends ArbDbSearchEdit {
    public CustomersEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomersEdit(Context context) {
        super(context);
    }

    public void execute(ArbDbStyleActivity act) {
        tableName = "Customers";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        searchField1 = "Phone";
        searchField2 = "Mobile";
        isShowCode = Setting.isShowCode;
        isAutoBox = true;
        super.whereField = "(IsView=1)";
        if (!Global.isShowAllAccount()) {
            super.whereField = super.whereField + " and AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + Global.userGUID + "') ";
        }
        execute(act, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        return CardCustomers.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog mDialog, ArbDbSQL con, String idField) {
        return new CustomersAdapter(null, mDialog, con, idField, isShowCode, "", nameField, -1);
    }

    /**
     * Adds the IsViewPos condition and, with the only-customers setting, keeps customers whose
     * account is visible and has TypeBalance 1; execute rebuilds whereField, so text added before
     * it is lost.
     */
    public void addWherePos() {
        super.whereField = super.whereField + " and (IsViewPos=1) ";
        if (Setting.isShowOnlyCustomers) {
            super.whereField = super.whereField + " and (AccountGUID in (select Accounts.GUID from Accounts where (TypeBalance = 1) and IsView = 1)) ";
        }
    }
}
