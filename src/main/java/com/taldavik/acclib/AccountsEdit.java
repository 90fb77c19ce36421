/*
 * Search field over the Accounts table that runs on Global.conSync() with localized name fields
 * and optional code display. Its where filter is the caller's clause, narrowed to the accounts
 * linked to the current user in UserAcc unless all accounts may be shown. The one-argument execute
 * supplies the usual filter. Picks open CardAccounts, and lookup rows are built by
 * AccountsAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardAccounts;
import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class AccountsEdit extends ArbDbSearchEdit {
    public AccountsEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AccountsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountsEdit(Context context) {
        super(context);
    }

    public void execute(ArbDbStyleActivity act, String whereClause) {
        tableName = "Accounts";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        String str = "";
        str = whereClause;
        if (!Global.isShowAllAccount()) {
            // The appended text starts with "and", so whereClause must be a non-empty condition.
            str = str + " and GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + Global.userGUID + "') ";
        }
        super.whereField = str;
        isAutoBox = true;
        execute(act, Global.conSync(), 0);
    }

    public void execute(ArbDbStyleActivity act) {
        // Keeps visible accounts of Type 1 that are leaves: the correlated count finds no Accounts
        // row whose ParentGuid is this account's Guid.
        execute(act, " (IsView = 1) and (Type = 1) and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0) ");
    }

    @Override
    public Class<?> openCard() {
        return CardAccounts.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog mDialog, ArbDbSQL con, String idField) {
        return new AccountsAdapter(null, mDialog, con, idField, isShowCode, Const.defPath, nameField, -1);
    }

    /**
     * execute reassigns whereField from scratch, so text appended before execute is lost; with the
     * only-customers setting this adds TypeBalance = 1.
     */
    public void addWherePos() {
        if (Setting.isShowOnlyCustomers) {
            whereField = whereField + " and (TypeBalance = 1) ";
        }
    }
}
