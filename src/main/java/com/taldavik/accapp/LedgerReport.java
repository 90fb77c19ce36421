/*
 * Builds the ledger or balance report screen on top of GeneralReport: it picks the title from the
 * launching intent, binds an account picker, and defines nine result columns. On OK it turns the
 * chosen account, date range and user into two SQL strings, one listing the entry items and one
 * summing the balance before the start date. It then passes both strings to LedgerPreview. The
 * base-class hooks must run in order: getTitleID before clickOK, and startReport before
 * setEndHistory or clickOK.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.taldavik.acclib.AccountsEdit;

public class LedgerReport extends GeneralReport 
{
	/**
	 * Stores the "type" extra in typeApp as a side effect, which clickOK reads later to choose the
	 * preview title. A value of 1 gives the balance title and any other value gives the ledger
	 * title.
	 */
	public int getTitleID() 
	{
		typeApp = getIntent().getExtras().getInt("type");
		
		if (typeApp == 1)
			return R.string.balance;
		else
			return R.string.report_ledger;			
	}

	/**
	 * Stays 0 until getTitleID reads the intent, so the ledger title is used if that call has not
	 * happened yet.
	 */
	private int typeApp = 0;

	public int getLayoutID() 
	{
    	// The save key is set here, before the layout id is returned.
    	optionSaveGUID = "report_ledger";
    	return R.layout.ledger_report;
	}

	private AccountsEdit editAccounts;

	
	public void startReport(View view)
	{
		super.startReport(view);
		
		// editAccounts is only bound here, and setEndHistory and clickOK both use it, so they need
		// startReport to have run first. The picker is executed before its GUID is preset from
		// Setting.accountBox.
		editAccounts = (AccountsEdit)view.findViewById(R.id.editAccounts);
		editAccounts.execute(this);
		editAccounts.setGUID(Setting.accountBox);
	}

	
	public void setEndHistory()
	{
		super.setEndHistory();
		
		// The held account from history replaces the current one unless it is the all-zero GUID.
		if (!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
			editAccounts.setGUID(accountHoldGUID);
	}

	public void reloadColumn()
	{
		super.reloadColumn();
		
		// The count of 9 matches the nine add calls below and the nine aliased columns selected in
		// clickOK. A new column needs all three changed together.
		startColumn(9);
		
		addColumnDate(1, "Date", R.string.acc_date);
		addColumnStr(2, "Notes", R.string.notes);
		addColumnPrice(1,"Debit", R.string.debit);
		addColumnPrice(1,"Credit", R.string.credit);
		addColumnPrice(1, "Balance", R.string.balance);
		addColumnStr(1, "NumBonds", R.string.number_bonds);
		addColumnStr(1.5d, "AccName", R.string.account);
		addColumnGuid("EntryBondsGUID");
		addColumnGuid("ContraAccGUID");
	}

	
	public void clickOK(boolean latin)
	{
		
		String accountGUID = editAccounts.getGUID();
		// This check runs before super.clickOK, so with an all-zero account only the message
		// appears and no query is built.
		if (accountGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			Global.showMes(R.string.meg_check_account);
			return;
		}
		
    	super.clickOK(latin);
		
		try
		{
			String fieldName = Global.getFieldName();
			// When latin is set, the contra account label uses the alternate name field.
			if (latin) fieldName = Global.getFieldLatinName();
						
			
			String date1 = editStartDate.getDate();
			String date2 = editEndDate.getDateEnd();
			String userGUID = editUsers.getGUID(); 
			
			String accName = "";
			if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
				accName = editAccounts.getName();
			
			// The ": " separator is added only for a non-empty name, so the title never ends in a
			// bare colon.
			if (!accName.equals("")) accName=": "+accName;
					
		    // The left join keeps items that have no contra account; for those rows Coalesce
		    // returns '' as the name and the all-zero GUID. Balance is selected as an empty
		    // string.
		    String sql =
		     " select EntryBonds.Date as Date, EntryBondsItems.Notes as Notes, EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit, '' as Balance," +			     
		     " EntryBonds.Number as NumBonds, Coalesce("+Global.con().sumFieldString("ContraAcc.Code", "'-'", "ContraAcc."+fieldName)+", '') as AccName, EntryBonds.GUID as EntryBondsGUID, Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID from EntryBonds " +
		     " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
		     " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
		     " left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID ";   		     		     
		    String sql2 = "";
		    
		    sql2 += " where EntryBonds.Date >= '"+date1+"' ";
		    sql2 += " and EntryBonds.Date <= '"+date2+"' ";
		    sql2 += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
		    
		    if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
		    	sql2 += " and EntryBondsItems.AccountGUID in ("+Global.getParentAcccount(accountGUID)+") ";

		    if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
		    	sql2 += " and EntryBonds.UserGUID = '"+userGUID+"' ";
		    
		    sql += sql2;
		   	// Rows are sorted by date, then bond number, then item number, so the order is fixed
		   	// within a day.
		   	sql += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";

		    // opening balance before the start date
		    sql2 = "";
		    if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
		    {
		    	// Sums Debit minus Credit over items dated before date1, using the same account
		    	// and user filters. For example, debits of 500 and credits of 200 give 300, and no
		    	// matching rows give 0 through Coalesce.
		    	sql2 = "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance from EntryBonds " +
		    	 " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID  where EntryBonds.Date < '"+date1+"' and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0))  ";
		    	sql2 += " and EntryBondsItems.AccountGUID in ("+Global.getParentAcccount(accountGUID)+") ";

		    	if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
		    		sql2 += " and EntryBonds.UserGUID = '"+userGUID+"' ";
		    }
		    
		    // The preview gets the title, the formatted date range, and both queries through
		    // intent extras.
		    Intent i = new Intent(this, LedgerPreview.class);		    
		    if (typeApp == 1)
		    	i.putExtra("title", Global.getLang(R.string.balance_preview)+accName);
		    else
		    	i.putExtra("title", Global.getLang(R.string.ledger_preview)+accName);
		    
			i.putExtra("date", Global.getDateReport(date1, date2));
			
		    i.putExtra("sql", sql);
		    i.putExtra("sql2", sql2);
			startActivity(i);
		}
		catch (Exception e)
		{
			Global.addError("239", e);
		}
	}
	
	public void clickCancel(View v) 
	{
		finish();
	}

	
	
}
