/*
 * Report screen for bond movements of one chosen account. It checks that an account is selected,
 * then builds two SQL strings: the PosBonds rows in the date range, and their balance before the
 * start date. It passes both to BondPreview in an Intent. The aliases in the first query match the
 * column names registered in reloadColumn.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.taldavik.acclib.AccountsEdit;

// ============== تقرير السندات =================
public class BondReport extends GeneralReport{
	
	private AccountsEdit editAccounts;
	
	public int getTitleID(){
		return R.string.bonds_report;
	}
	
	/**
	 * Besides giving the layout, sets optionSaveGUID to the key "bond_report".
	 */
	public int getLayoutID(){		
		optionSaveGUID = "bond_report";
		return R.layout.bond_report;		
	}
	
	/**
	 * After the base setup, binds the account editor and preselects Setting.accountBox.
	 */
	public void startReport(View view){
		super.startReport(view);
		editAccounts = (AccountsEdit)view.findViewById(R.id.editAccounts);
		editAccounts.execute(this);
		editAccounts.setGUID(Setting.accountBox);
	}
	
	/**
	 * When a held account was restored by the base class, it replaces the default account.
	 */
	public void setEndHistory(){
		super.setEndHistory();
		if (accountHoldGUID.equals("00000000-0000-0000-0000-000000000000") == false)
			editAccounts.setGUID(accountHoldGUID);
	}
	
	/**
	 * Registers nine columns whose names match the query aliases. Balance is selected as an empty
	 * string, and the two GUID columns carry row identifiers.
	 */
	public void reloadColumn(){
		super.reloadColumn();
		this.startColumn(9);
		addColumnDate(1, "Date", R.string.acc_date);
		addColumnStr(2, "Notes", R.string.notes);
		addColumnPrice(1, "Debit", R.string.debit);
		addColumnPrice(1, "Credit", R.string.credit);
		addColumnPrice(1, "Balance", R.string.balance);
		addColumnStr(1, "NumBonds", R.string.number_bonds);
		addColumnStr(1.5, "AccName", R.string.account);
		addColumnGuid("PosBondsGUID");
		addColumnGuid("ContraAccGUID");
	}
	
	/**
	 * If the account editor returns the zero GUID, a message is shown and no report is started.
	 * Exceptions are logged under 239.
	 */
	public void clickOK(boolean bLocal){
		String accountGUID = editAccounts.getGUID();
		if (accountGUID.equals("00000000-0000-0000-0000-000000000000")){
			Global.showMes(R.string.meg_check_account);
			return;
		}
					
		super.clickOK(bLocal);
		try {
			//<الاسم المطلوب للتقرير>
			String sqlField = Global.getFieldName();
			// bLocal switches the contra-account name to the Latin name field.
			if(bLocal)
				sqlField = Global.getFieldLatinName();
			//</الاسم المطلوب للتقرير>

			String date 		= editStartDate.getDate();
			// The end date comes from getDateEnd, which is compared with <= below.
			String date2 		= editEndDate.getDateEnd();
			String sql  		= "";
				
			//<يقرأ المستخدم>
			String userGUID 	= editUsers.getGUID();
			//</يقرأ المستخدم>
			
			//<يقرأ الحساب>
			String accountName = "";
			if (accountGUID.equals("00000000-0000-0000-0000-000000000000") == false)
				accountName 		= editAccounts.getName();
			
			if (accountName.equals("") == false)
				accountName = ": " + accountName;
			//</يقرأ الحساب>
			
			sql 		 = " select PosBonds.Date as Date, PosBonds.Notes as Notes, PosBonds.Debit as Debit, PosBonds.Credit as Credit, '' as Balance," +
					       " PosBonds.Number as NumBonds, Coalesce(" + Global.con().sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + sqlField) + ", '') as AccName, PosBonds.GUID as PosBondsGUID, Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID"  +
					       " from PosBonds " +
					       " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID " +
					       " left join Accounts as ContraAcc on ContraAcc.GUID = PosBonds.ContraAccGUID ";
			
		    sql 		 += " where PosBonds.Date >= '" + date + "' ";    		    
		    sql 		 += " and PosBonds.Date <= '" + date2 + "' ";
		    
		    // Rows where both debit and credit are zero are skipped.
		    sql 		 += " and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";
		    
			// Includes the set of accounts that Global.getParentAcccount returns for the chosen
			// one.
			if (accountGUID.equals("00000000-0000-0000-0000-000000000000") == false)
				sql 		 += " and PosBonds.AccountGUID in (" + Global.getParentAcccount(accountGUID) + ") ";
			
			if (userGUID.equals("00000000-0000-0000-0000-000000000000") == false)
		    	sql 		 += " and PosBonds.UserGUID = '" + userGUID + "' ";
			
			sql  += " order by PosBonds.Date, PosBonds.Number ";
			
			
			String sql2 				= "";
			
			// <= الرصيد السابق
			{
				if (accountGUID.equals("00000000-0000-0000-0000-000000000000") == false)
				{
					// Opening balance: debit minus credit before the start date, with the same
					// account and user filters, and Coalesce gives 0 when there are no rows.
					sql2 = "select Coalesce(sum(PosBonds.Debit - PosBonds.Credit), 0) as Balance from PosBonds ";
				    sql2 += " where PosBonds.Date < '" + date + "' and ((PosBonds.Debit <> 0) or (PosBonds.Credit <> 0)) ";
			    
					sql2 += " and PosBonds.AccountGUID in (" + Global.getParentAcccount(accountGUID) + ") ";
					
					if (userGUID.equals("00000000-0000-0000-0000-000000000000") == false)
						sql2 += " and PosBonds.UserGUID = '" + userGUID + "' ";
				}
			}
			// => الرصيد السابق
			
				
			Intent i = new Intent(this, BondPreview.class);			
		    // The title gets ": name" appended only when the account name is not empty.
		    i.putExtra("title", Global.getLang(R.string.bonds_preview) + accountName);
		    i.putExtra("date", Global.getDateReport(date, date2));
		    i.putExtra("sql", sql);
		    i.putExtra("sql2", sql2);
			startActivity(i);
				
			
		} catch (Exception e) {
			Global.addError("239", e);
		}
		
	}
	
	public void clickCancel(View view){
		this.finish();
	}
}
