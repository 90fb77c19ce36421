/*
 * Edit card for rows of the Accounts table, built on the ArbDbCardGeneral base, which drives
 * loading, clearing and saving through the overridden hooks. The four extra columns declared in
 * setStartFields are read into the parent and final account pickers, the type spinner and the
 * balance radio buttons by getRecordFiled. addAndModifiedRowFiled binds them back in the same
 * order. Choosing a parent, or clearing the card, suggests the next code under that parent, while
 * the isChangeParent flag suppresses this during record loads so that stored codes are kept.
 */
package com.taldavik.accapp;

import android.widget.RadioButton;

import com.taldavik.acclib.AccountTypeSpinner;
import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardAccounts extends ArbDbCardGeneral {

	private AccountsEdit editParent;
	private AccountsEdit editFinal;
	private AccountTypeSpinner spinnerType;
	private RadioButton radioDebitCredit;
	private RadioButton radioDebit;
	private RadioButton radioCredit;
	private boolean isChangeParent = true;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_accounts);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_accounts);
			tableName = "Accounts";
			// The array size has to cover every index passed to addDeleteTable below, 0 through
			// 13.
			deleteTable = new ArbDbSearchActivity.DeleteTables[14];
			addDeleteTable(0,"Customers");
			addDeleteTable(1,"EntryBondsItems");
			addDeleteTable(2,"Bonds");
			addDeleteTable(3,"Bills","CustAccGUID");
			addDeleteTable(4,"Accounts","ParentGUID");
			addDeleteTable(5,"Accounts","FinalGUID");
			addDeleteTable(6,"BillsPatterns","DefBillAccGUID");
			addDeleteTable(7,"BillsPatterns","DefCashAccGUID");
			addDeleteTable(8,"BillsPatterns","DefDiscAccGUID");
			addDeleteTable(9,"BillsPatterns","DefExtraAccGUID");
			addDeleteTable(10,"BillsPatterns","DefTaxAccGUID");
			addDeleteTable(11,"BondsPatterns","DefAccGUID");
			addDeleteTable(12,"BondsPatterns","DefAccFaceGUID");
			addDeleteTable(13,"BillsPatterns","DefBankAccGUID");

			isAdd = User.isAdd("card_accounts");
			isModified = User.isModified("card_accounts");
			isDelete = User.isDelete("card_accounts");

			editParent = (AccountsEdit) findViewById(R.id.editParent);
			editParent.execute(this, "");
			editParent.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String GUID, String name) {
					setCodeParent(GUID);
				}
			});

			editFinal = (AccountsEdit) findViewById(R.id.editFinal);
			// The final-account picker only offers accounts matching Type = 2.
			editFinal.execute(this, "Type = 2");

			spinnerType = (AccountTypeSpinner) findViewById(R.id.spinnerType);
			spinnerType.execute(this);

			radioDebitCredit = (RadioButton) findViewById(R.id.radioDebitCredit);
			radioDebit = (RadioButton) findViewById(R.id.radioDebit);
			radioCredit = (RadioButton) findViewById(R.id.radioCredit);

		} catch (Exception e) {
			Global.addError("501",e);
		}
		
		// Sits outside the try so the base setup still runs when a lookup above failed and was
		// logged.
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("ParentGUID", ArbDbCardGeneral.TTypeField.Guid);
		addField("FinalGUID", ArbDbCardGeneral.TTypeField.Guid);
		addField("Type", ArbDbCardGeneral.TTypeField.Int);
		addField("TypeBalance", ArbDbCardGeneral.TTypeField.Int);
	}

	@Override
	public void clearRow(boolean b) {
		super.clearRow(b);
		
		try {
			// Suggests a code under whatever parent the picker holds after the base clear, and
			// resets the balance to the debit-credit option.
			setCodeParent(editParent.getGUID());
			setTypeBalance(0);
		} catch (Exception e) {
			Global.addError("172",e);
		}
		
	}

	// Suggests the next code under the selected parent account
	private void setCodeParent(String GUID){
		if (isChangeParent == false)
			return;
		
		// For the all-zero GUID no suggestion is made and the code field is left as it is.
		if (GUID.equals("00000000-0000-0000-0000-000000000000")){
			return;
		}
		
		String Code = Global.getCode(tableName, codeField,
				" ParentGUID = '" + GUID + "'");

		try {
			// When the lookup yields "1", the parent's own code is used as a prefix instead: a
			// parent coded 12 gives 121.
			if (Code.equals("1")) {
				String ParentCode = Global.con().getValueStr(tableName,
						codeField, " GUID = '" + GUID + "'", "");
				Code = ParentCode + "1";
			}
		} catch (Exception e) {
			Global.addError("170",e);
		}
		
		editCode.setText(Code);
	}
	
	@Override
	public void getRecord(String guid) {
		// While isChangeParent is false, setCodeParent returns at once. This way, if the parent
		// picker reports its GUID while a record loads, the record's stored code is not replaced
		// by a suggestion.
		isChangeParent = false;
		super.getRecord(guid);
		isChangeParent = true;
	}
	
	@Override
	public void getRecordFiled(ArbDbCursor cur) {
		try {
			isChangeParent = false;
			editParent.setGUID(cur.getStr("ParentGUID"));
			editFinal.setGUID(cur.getStr("FinalGUID"));
			// Type is stored one-based: spinner index 0 is saved as 1 and read back as index 0.
			spinnerType.setIndex(cur.getInt("Type") - 1);
			setTypeBalance(cur.getInt("TypeBalance"));
			isChangeParent = true;
		} catch (Exception e) {
			Global.addError("171",e);
		}
		
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement stmt,int i) {
		try {
			stmt.bindGuid(++i, editParent.getGUID());
			stmt.bindGuid(++i, editFinal.getGUID());
			stmt.bindInt(++i, spinnerType.getIndex() + 1);
			stmt.bindInt(++i, getTypeBalance());
		} catch (Exception e) {
			Global.addError("174",e);
		}
		
		return i;
	}

	@Override
	public void refreshData() {
		if (Setting.isSyncStartup()) Global.act.showSyncOffline2(tableName, historyGUID);
	}
	
	public void setTypeBalance(int TypeBalance){
		radioDebitCredit.setChecked(TypeBalance == 0);
		radioDebit.setChecked(TypeBalance == 1);
		radioCredit.setChecked(TypeBalance == 2);
	}
	
	/**
	 * Returns 0 when neither debit nor credit is checked, so an unset group saves as debit-credit;
	 * setTypeBalance with a value outside 0 to 2 leaves all three radios unchecked.
	 */
	public int getTypeBalance(){
		if(radioDebit.isChecked()) return 1;
		if(radioCredit.isChecked()) return 2;
		return 0;
	}
	
}
