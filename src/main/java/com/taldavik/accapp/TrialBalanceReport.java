/*
 * Sets up the trial balance report screen and launches its preview. startReport binds the account
 * picker and three checkboxes, then restores each box's state from Setting under a key built from
 * the report title and the box caption. reloadColumn defines the eight result columns. clickOK
 * builds two SQL queries: one for period totals between the start and end dates, and one for
 * totals before the start date. It passes them, with the checkbox states, to TrialBalancePreview
 * and saves those states under the same keys.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;

public class TrialBalanceReport extends GeneralReport {
    private AccountsEdit editAccounts;
    private CheckBox checkChilAaccounts, checkMainAccounts, checkEmptyAccounts;
    public int getTitleID() {return R.string.trial_balance;}
    /**
     * Returning the layout also sets optionSaveGUID, so that value is in place whenever the layout
     * is requested.
     */
    public int getLayoutID() {optionSaveGUID = "trial_balance";return R.layout.trial_balance_report;}

    public void startReport(View view){
        super.startReport(view);

        editAccounts = (AccountsEdit) view.findViewById(R.id.editAccounts);
        // The filter limits the picker to account rows with IsView = 1 and Type = 1.
        editAccounts.execute(TrialBalanceReport.this, " (IsView = 1) and (Type = 1) ");
        checkChilAaccounts = (CheckBox) view.findViewById(R.id.checkChilAaccounts);
        checkMainAccounts = (CheckBox) view.findViewById(R.id.checkMainAccounts);
        checkEmptyAccounts = (CheckBox) view.findViewById(R.id.checkEmptyAccounts);

        // The restores run after startPart, and each one falls back to the box's current state
        // when nothing is saved.
        startPart();

        // The key joins title and caption, so a title "T" and caption "C" give "T_C". Changing a
        // caption's text therefore reads and writes a different key.
        checkChilAaccounts.setChecked(Setting.getBool(title + "_" +checkChilAaccounts.getText().toString(), checkChilAaccounts.isChecked()));
        checkMainAccounts.setChecked(Setting.getBool(title + "_" +checkMainAccounts.getText().toString(), checkMainAccounts.isChecked()));
        checkEmptyAccounts.setChecked(Setting.getBool(title + "_" +checkEmptyAccounts.getText().toString(), checkEmptyAccounts.isChecked()));
    }

    public void setEndHistory(){
        super.setEndHistory();

        // The held account is pushed into the picker only when it differs from the fixed zero
        // GUID.
        if (!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000")) editAccounts.setGUID(accountHoldGUID);
    }

    public void reloadColumn(){
        super.reloadColumn();

        // The count of 8 matches the seven string columns plus AccGUID below, so it must change
        // whenever a column is added or removed.
        startColumn(8);
        addColumnStr(1.5, "AccName", R.string.account);
        addColumnStr(1.0, "PreviousDebit", R.string.previous_balance_debtor);
        addColumnStr(1.0, "PreviousCredit", R.string.previous_balance_creditor);
        addColumnStr(1.0, "PeriodCredit", R.string.period_balance_debtor);
        addColumnStr(1.0, "PeriodDebit", R.string.period_balance_creditor);
        addColumnStr(1.0, "LastDebit", R.string.last_balance_debtor);
        addColumnStr(1.0, "LastCredit", R.string.last_balance_creditor);
        addColumnGuid("AccGUID");
    }

    @Override
    public void clickOK(boolean isShowMessage) {
        super.clickOK(isShowMessage);

        try {
            String dateStart = editStartDate.getDate();
            // The end uses getDateEnd and the start uses getDate. Both bounds are inclusive (>=
            // and <=).
            String dateEnd = editEndDate.getDateEnd();
            String AccountGUID = editAccounts.getGUID();
            String where = " where EntryBonds.Date >= '" + dateStart + "' ";
            where += " and EntryBonds.Date <= '" + dateEnd + "' ";
            String whereAcc = "";
            if (!AccountGUID.equals("00000000-0000-0000-0000-000000000000")) whereAcc = Global.getParentAcccount(AccountGUID);
            // An empty result from getParentAcccount adds no account filter, and sql then covers
            // every account with entries in the range.
            if (!whereAcc.equals("")) where += " and Accounts.GUID in ("+whereAcc+") ";
            // The columns not computed here are selected as empty strings under the same names
            // used in reloadColumn, so each row carries all eight columns.
            String sql = " select '' as AccName, '' as PreviousDebit, '' as PreviousCredit, sum(EntryBondsItems.Credit) as PeriodCredit, sum(EntryBondsItems.Debit) as PeriodDebit, '' as LastDebit, '' as LastCredit, Accounts.GUID as AccGUID from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
            sql += where;
            sql += " group by Accounts.GUID ";
            //-- الارصدة السابقة
            String whereOld = " where EntryBonds.Date < '" + dateStart + "' ";
            if (!whereAcc.equals("")) whereOld += " and Accounts.GUID in ("+whereAcc+") ";
            // sql2 yields previous credit and debit sums per account, grouped by the same
            // Accounts.GUID key as sql and using the same account filter.
            String sql2 = " select Accounts.GUID, sum(EntryBondsItems.Credit) as PreviousCredit, sum(EntryBondsItems.Debit) as PreviousDebit from EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
            sql2 += whereOld;
            sql2 += " group by Accounts.GUID ";
            Intent intent = new Intent(TrialBalanceReport.this, TrialBalancePreview.class);
            intent.putExtra("title", getString(R.string.trial_balance_preview));
            intent.putExtra("date", Global.getDateReport(dateStart , dateEnd));
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);
            intent.putExtra("isChilAaccounts", checkChilAaccounts.isChecked());
            intent.putExtra("isMainAccounts", checkMainAccounts.isChecked());
            intent.putExtra("isEmptyAccounts", checkEmptyAccounts.isChecked());
            intent.putExtra("AccountGUID", AccountGUID);
            startActivity(intent);
            // The states are saved only after startActivity returns. Any exception before this
            // point goes to Global.addError with code "239", and nothing is saved.
            Setting.setBool(title + "_" +checkChilAaccounts.getText().toString(), checkChilAaccounts.isChecked());
            Setting.setBool(title + "_" +checkMainAccounts.getText().toString(), checkMainAccounts.isChecked());
            Setting.setBool(title + "_" +checkEmptyAccounts.getText().toString(), checkEmptyAccounts.isChecked());
        }
        catch (Exception ex) {Global.addError("239", ex);}
    }
}
