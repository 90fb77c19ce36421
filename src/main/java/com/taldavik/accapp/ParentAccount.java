/*
 * Drives the account part of a card form: the record either gets a new account created under a
 * chosen parent, or is tied to an existing account, and checkIsParent switches between the two.
 * changeParent enables only the editor and label of the active mode. clearRow and getRecordFiled
 * set the mode, getAccountGuid resolves the final account when the card is saved, and
 * isCheckBeforeAddModified rejects a card that has neither a parent nor an account.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbAccountNew;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ParentAccount extends ArbDbCardGeneral {

	/**
	 * Parent accounts chosen in editParent are limited to those with IsView = 1.
	 */
	public AccountsEdit editParent;
	private AccountsEdit editAccount;
	private CheckBox checkIsParent;
	private TextView textParent, textAccount;

	@Override
	public void startSetting() {
		try 
		{
			checkIsParent = (CheckBox)findViewById(R.id.checkIsParent);

			textParent = (TextView)findViewById(R.id.textParent);
			textAccount = (TextView)findViewById(R.id.textAccount);

			editParent = (AccountsEdit)findViewById(R.id.editParent);
			editParent.textViewID = R.id.textParent;
			editParent.execute(this, "(IsView = 1)");

			editAccount = (AccountsEdit)findViewById(R.id.editAccount);
			editAccount.textViewID = R.id.textAccount;
			editAccount.execute(this);

			// The editors are set up before the base class runs its own setup.
			super.startSetting();
	
			checkIsParent.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					changeParent();
				}
			});
			editParent.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				
				@Override
				public void onSetGuid(String guid, String text) {
					setParentDef(guid);
					
				}
			});

		} catch (Exception e) {
			Global.addError("175", e);
		}

	}

	/**
	 * A new card starts in parent mode, with the default parent and no account selected.
	 */
	@Override
	public void clearRow(boolean addEmptyShow) {
		super.clearRow(addEmptyShow);
		try
		{
			editParent.setGUID(getParentDef());
			editAccount.setGUID("00000000-0000-0000-0000-000000000000");

			checkIsParent.setChecked(true);
			changeParent();
		} catch (Exception e1) {
			Global.addError("176", e1);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor cur) {
		try 
		{
			String GUID = cur.getGuid("AccountGUID");
			editAccount.setGUID(GUID);
			// A record whose AccountGUID equals the constant that clearRow puts in editAccount is
			// shown in parent mode; any other record is shown in account mode, with the parent
			// editor cleared.
			if (GUID.equals("00000000-0000-0000-0000-000000000000")) {
				editParent.setGUID(getParentDef());
				checkIsParent.setChecked(true);
			} else {
				editParent.setText("");
				checkIsParent.setChecked(false);
			}
			changeParent();

		} catch (Exception e) {
			Global.addError("177", e);
		}

	}

	public void changeParent() {
		editParent.setEnabled(checkIsParent.isChecked());
		editAccount.setEnabled(!checkIsParent.isChecked());
		textParent.setEnabled(checkIsParent.isChecked());
		textAccount.setEnabled(!checkIsParent.isChecked());
	}

	/**
	 * In parent mode, ArbDbAccountNew is asked for an account under the chosen parent, using the
	 * trimmed names and typeBalance, and its GUID is returned. In account mode, the selected
	 * account's names and balance type are overwritten first, and then its GUID is returned.
	 */
	public String getAccountGuid(int typeBalance) {
		if (checkIsParent.isChecked() == true) {
			String GUID = new ArbDbAccountNew().getAccountNew(editParent.getGUID(), editName.getStr().trim(),
					editLatinName.getStr().trim(), typeBalance, Global.isShowAllAccount());

			return GUID;
		} else {
			String GUID = editAccount.getGUID();
			setAccountUpdate(GUID, editName.getStr().trim(), editLatinName.getStr().trim(), typeBalance);

			return GUID;
		}
	}

	/**
	 * When latinName is empty, the plain name is also stored as LatinName.
	 */
	public void setAccountUpdate(String guid, String name, String latinName, int typeBalance) {
		try {
			String strName = null;
			if (latinName.equals("") == true)
				strName = name;
			else
				strName = latinName;

			// single quotes are doubled so names cannot break the SQL literal
			String SqlString = " update Accounts set " + " Name = '" + String.valueOf(name).replace("'", "''") + "'"
					+ ", LatinName = '" + String.valueOf(strName).replace("'", "''") + "'"
					+ ", TypeBalance = " + Integer.toString(typeBalance) + " where GUID = '" + String.valueOf(guid).replace("'", "''") + "'";

			Global.con().execute(SqlString);
		} catch (Exception e1) {
			Global.addError("349", e1);
		}
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		super.isCheckBeforeAddModified();

		// Passes if either editor holds a GUID other than the constant. If both hold it and the
		// Accounts table is empty, a customer account is set up through ArbDbAccountNew, the form
		// switches to parent mode and the card is accepted. Otherwise a message is shown and the
		// card is rejected.
		if (editParent.getGUID().equals("00000000-0000-0000-0000-000000000000")
				&& editAccount.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
			try {
				int countAccount = Global.con().getCount("Accounts", "");
				if (countAccount == 0) {
					new ArbDbAccountNew().setAccountCustomer();
					checkIsParent.setChecked(true);
					changeParent();
					editParent.setGUID(getParentDef());
					return true;
				} else {
					Global.showMes(R.string.meg_check_branch_account);
					return false;
				}
			} catch (Exception e1) {
				Global.addError("206", e1);
				return false;
			}
		} else
			return true;
	}

	public String getParentDef() {
		return "00000000-0000-0000-0000-000000000000";
	}

	/**
	 * Does nothing here, although it is called each time editParent reports a chosen GUID.
	 */
	public void setParentDef(String guid) {

	}
}
