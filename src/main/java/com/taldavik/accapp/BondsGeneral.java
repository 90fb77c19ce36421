/*
 * Runs the edit screen of a voucher whose account lines are edited in memory and written together
 * with it. startSetting wires the widgets. clearRow and getRecord fill them and rebuild the line
 * grid through loadDetails, and addRowItems appends typed lines by rebuilding the adapter. addRow
 * and modifiedRow check the lines, write the header with saveRecord and then write the lines
 * through adapter.saveDetails. isEntryBonds chooses the table, whether a main account is shown and
 * saved, and which owner GUID the lines are tied to.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Voucher with several account lines, shared by Bonds (a pattern's voucher against one main
 * account, with its entry made from it) and EntryBonds (a journal entry, debit equal to credit).
 * The lines live in a BondsAdapter and are written with the record.
 */
public class BondsGeneral extends BondsBase {

	/**
	 * Compared against to detect an unset account or a new record: getRecord returns early on it,
	 * and addRowItems and checkSave refuse it as an account.
	 */
	private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

	public String bondGUID = zeroGUID;
	public String bondName = "";
	/**
	 * Main account that clearRow puts in the account field for a new voucher.
	 */
	public String accountDef = zeroGUID;
	public boolean isDebit = true, isCredit = true;
	public boolean isEntryBonds = true;
	/**
	 * When this is 1, addRow gives a new record Number 0 instead of the next free number.
	 */
	public int typeEntryBonds = 0;

	public Button butOrigin;
	public ArbDBEditText editNotesItems;

	private CalendarEdit editDate;
	private AccountsEdit editAccounts;
	private AccountsEdit editAccountsItems;
	private ArbDBEditText editDebit, editCredit;
	private CurrencySpinner spinnerCurrency;
	private ListView listDetails;
	private BondsAdapter adapter;

	@Override
	public void startSetting() {
		try {
			// Field names the base screen uses for this table: Number as the code and Date as the
			// name, with the latin, image and colour cards turned off.
			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";
			isLatinCard = false;
			isImageCard = false;
			isColorCard = false;
			isSearchButton = true;

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);

			editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
			editAccounts.textViewID = R.id.textAccounts;
			editAccounts.execute(this);
			// A journal entry has no main account, so its account row is hidden and saveRecord
			// never binds one.
			if (isEntryBonds) findViewById(R.id.layoutAccounts).setVisibility(View.GONE);

			editAccountsItems = (AccountsEdit) findViewById(R.id.editAccountsItems);
			editAccountsItems.execute(this);
			editDebit = (ArbDBEditText) findViewById(R.id.editDebit);
			editCredit = (ArbDBEditText) findViewById(R.id.editCredit);
			editNotesItems = (ArbDBEditText) findViewById(R.id.editNotesItems);

			spinnerCurrency = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
			spinnerCurrency.execute(this);
			// The currency choice is hidden unless the currency part is enabled, but the spinner
			// is still set up, so getCurrencyGUID reads its value either way.
			if (!Setting.isPartCurrency) findViewById(R.id.layoutCurrency).setVisibility(View.GONE);

			butOrigin = (Button) findViewById(R.id.butOrigin);
			butOrigin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					clickOrigin(view);
				}
			});
			findViewById(R.id.butAddItems).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					addRowItems(false);
				}
			});
			findViewById(R.id.butSave).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					clickSave(view);
				}
			});

			listDetails = (ListView) findViewById(R.id.listDetails);
			super.startSetting();
		} catch (Exception ex) {
			Global.addError("0811", ex);
		}
	}

	private void loadDetails(String guid) {
		// A journal entry owns its lines by entry GUID and a voucher owns them by bond GUID; the
		// unused slot gets the zero GUID.
		String entryGUID = isEntryBonds ? guid : zeroGUID;
		String bondGUID = isEntryBonds ? zeroGUID : guid;
		// The row array is empty with count 0; only the owner GUIDs, the currency rate and the
		// debit and credit flags are given. Totals are refreshed right after.
		adapter = new BondsAdapter(this, listDetails, new DetailsBondsAdapter.TListBonds[0], 0, entryGUID, bondGUID, getCurrencyVal(), isDebit, isCredit, true);
		listDetails.setAdapter(adapter);
		reloadTotal();
	}

	@Override
	public void clearRow() {
		super.clearRow();
		try {
			editDate.setDate(Global.getDateNow());
			editAccounts.setGUID(accountDef);
			spinnerCurrency.setDefault();
			clearItems();
			loadDetails(zeroGUID);
		} catch (Exception ex) {
			Global.addError("0812", ex);
		}
	}

	private void clearItems() {
		editAccountsItems.setGUID(zeroGUID);
		editDebit.setText("");
		editCredit.setText("");
		editNotesItems.setText("");
	}

	@Override
	public void getRecord(final String guid) {
		super.getRecord(guid);
		// A zero GUID means a new record, so nothing is read.
		if (guid.equals(zeroGUID)) return;
		ArbDbCursor cursor = null;
		try {
			String accField = isEntryBonds ? "" : ", AccountGUID";
			// AccountGUID is selected only for a voucher; the EntryBonds statements in saveRecord
			// have no such column.
			cursor = Global.con().rawQuery(" select Date, Notes, CurrencyGUID" + accField + " from " + tableName + " where GUID = '" + Global.restoreCurrectSQL(guid) + "' ");
			cursor.moveToFirst();
			// If no row has that GUID, the screen stays as the base class left it; the finally
			// block still closes the cursor.
			if (cursor.isAfterLast()) return;
			final String date = cursor.getDate("Date");
			final String notes = cursor.getStr("Notes");
			final String currencyGUID = cursor.getGuid("CurrencyGUID");
			final String accGUID = isEntryBonds ? zeroGUID : cursor.getGuid("AccountGUID");
			// The values are copied out first because the cursor is closed in finally, and the
			// runnable may run later on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						editDate.setDate(date);
						editNotes.setText(notes);
						spinnerCurrency.setGUID(currencyGUID);
						editAccounts.setGUID(accGUID);
						loadDetails(guid);
						startChangeCard();
					} catch (Exception ex) {
						Global.addError("0813", ex);
					}
				}
			});
		} catch (Exception ex) {
			Global.addError("0813", ex);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Adds the typed line to the grid; addToNew keeps the entered account for the next line.
	 */
	public void addRowItems(boolean addToNew) {
		try {
			String accGUID = editAccountsItems.getGUID();
			double debit = editDebit.getDouble();
			double credit = editCredit.getDouble();
			if (accGUID.equals(zeroGUID)) {
				Global.showMes(R.string.meg_check_account);
				return;
			}
			if (debit == 0 && credit == 0) {
				Global.showMes(R.string.meg_check_amount);
				return;
			}
			int count = 0;
			// One slot more than the current rows leaves room for the new line. Rows for which
			// isDeleteDetails answers anything other than -1 are left out, so only the first count
			// entries are used.
			DetailsBondsAdapter.TListBonds[] rows = new DetailsBondsAdapter.TListBonds[adapter.rowCount + 1];
			for (int i = 0; i < adapter.rowCount; i++) {
				if (adapter.isDeleteDetails(adapter.row[i].guid) == -1) rows[count++] = adapter.row[i];
			}
			DetailsBondsAdapter.TListBonds row = new DetailsBondsAdapter.TListBonds();
			row.guid = Global.newGuid();
			row.accGUID = accGUID;
			// The account's shown name is read from the column that Global.getFieldName gives,
			// with "" passed as the fallback.
			row.accName = Global.con().getValueStr("Accounts", Global.getFieldName(), "GUID = '" + Global.restoreCurrectSQL(accGUID) + "'", "");
			row.debit = debit;
			row.credit = credit;
			row.notes = editNotesItems.getStr();
			rows[count++] = row;

			// A new adapter is built from these rows with both owner GUIDs zero and its last flag
			// false, unlike in loadDetails.
			adapter = new BondsAdapter(this, listDetails, rows, count, zeroGUID, zeroGUID, getCurrencyVal(), isDebit, isCredit, false);
			listDetails.setAdapter(adapter);
			reloadTotal();

			clearItems();
			// clearItems has just cleared the account; with addToNew it is put back so the next
			// line reuses it.
			editAccountsItems.setGUID(addToNew ? accGUID : zeroGUID);
		} catch (Exception ex) {
			Global.addError("0814", ex);
		}
	}

	public void reloadTotal() {
		try {
			((TextView) findViewById(R.id.textTotalDebit)).setText(ArbDbFormat.price(adapter.getTotalDebit()));
			((TextView) findViewById(R.id.textTotalCredit)).setText(ArbDbFormat.price(adapter.getTotalCredit()));
		} catch (Exception ex) {
			Global.addError("0815", ex);
		}
	}

	/**
	 * A journal entry must balance and a voucher needs its main account; both need lines.
	 */
	private boolean checkSave() {
		if (adapter.getTotalRows() == 0) {
			Global.showMes(R.string.meg_check_amount);
			return false;
		}
		if (isEntryBonds) {
			// The totals are compared as strings from ArbDbFormat.price, so totals that differ
			// only below the shown precision count as balanced.
			if (!ArbDbFormat.price(adapter.getTotalDebit()).equals(ArbDbFormat.price(adapter.getTotalCredit()))) {
				Global.showMes(R.string.meg_check_amount);
				return false;
			}
		} else if (editAccounts.getGUID().equals(zeroGUID)) {
			Global.showMes(R.string.meg_check_account);
			return false;
		}
		return true;
	}

	private void saveRecord(String guid, boolean isNew, int number) throws Exception {
		ArbDbStatement stat;
		if (isEntryBonds) {
			if (isNew) {
				stat = Global.con().compileStatement(" insert into EntryBonds (Date, Notes, CurrencyGUID, CurrencyVal, ModifiedDate, UserGUID, Number, GUID) values (?, ?, ?, ?, ?, ?, ?, ?) ");
			} else {
				stat = Global.con().compileStatement(" update EntryBonds set Date = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
			}
		} else {
			if (isNew) {
				stat = Global.con().compileStatement(" insert into Bonds (Date, Notes, CurrencyGUID, CurrencyVal, ModifiedDate, UserGUID, AccountGUID, BondsPatternsGUID, Number, GUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			} else {
				stat = Global.con().compileStatement(" update Bonds set Date = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, ModifiedDate = ?, UserGUID = ?, AccountGUID = ?, BondsPatternsGUID = ? where GUID = ? ");
			}
		}
		// i counts bind positions so the values follow the chosen statement's column order. First
		// come six shared values, then AccountGUID and BondsPatternsGUID for a voucher. An insert
		// then takes Number and GUID, while an update takes only the WHERE GUID. For a voucher
		// update, that makes positions 1 to 9.
		int i = 0;
		stat.bindDate(++i, editDate.getDate());
		stat.bindStr(++i, editNotes.getStr());
		stat.bindGuid(++i, getCurrencyGUID());
		stat.bindDouble(++i, getCurrencyVal());
		stat.bindDateTime(++i, Global.getDateTimeNow());
		stat.bindGuid(++i, Global.userGUID);
		if (!isEntryBonds) {
			stat.bindGuid(++i, editAccounts.getGUID());
			stat.bindGuid(++i, bondGUID);
		}
		if (isNew) {
			stat.bindInt(++i, number);
			stat.bindGuid(++i, guid);
			stat.executeInsert();
		} else {
			stat.bindGuid(++i, guid);
			stat.executeUpdate();
		}

		// Lines are saved after the header, tied to the record by the same owner-slot rule as
		// loadDetails, with the header's date and currency.
		if (isEntryBonds) adapter.saveDetails(guid, zeroGUID, editDate.getDate(), getCurrencyGUID(), getCurrencyVal());
		else adapter.saveDetails(zeroGUID, guid, editDate.getDate(), getCurrencyGUID(), getCurrencyVal());
	}

	@Override
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
		super.addRow(isClear, isRefresh);
		// super.addRow runs before the check; if the check fails, false is returned and nothing is
		// written.
		if (!checkSave()) return false;
		// The opening entry is the record with Number 0.
		int number = typeEntryBonds == 1 ? 0 : ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
		String guid = Global.newGuid();
		saveRecord(guid, true, number);
		Global.showMes(R.string.meg_added_successfully);
		currentGuid = guid;
		currentNumber = number;
		// Records the saved row with its debit total and line count. The third argument is 0 here
		// and 1 in modifiedRow.
		addStateRow(number, guid, 0, adapter.getTotalDebit(), adapter.getTotalRows());
		return true;
	}

	@Override
	public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
		super.modifiedRow(isClear, isRefresh);
		if (!checkSave()) return false;
		saveRecord(currentGuid, false, currentNumber);
		Global.showMes(R.string.meg_update_successfully);
		addStateRow(currentNumber, currentGuid, 1, adapter.getTotalDebit(), adapter.getTotalRows());
		return true;
	}

	@Override
	public void afterAddOrModified(boolean isClear, boolean isRefresh, boolean isNew) {
		super.afterAddOrModified(isClear, isRefresh, isNew);
		// Runs on the UI thread because clearRow sets widgets directly. With isNewAfterSave the
		// screen starts a new record; otherwise it reloads the one just saved.
		runOnUiThread(new Runnable() {
			public void run() {
				if (Setting.isNewAfterSave) clearRow();
				else getRecord(currentGuid);
			}
		});
	}

	@Override
	public void deleteRow() throws Exception {
		if (!isEntryBonds) {
			// A voucher takes its generated entry with it; EntryBonds removes its own lines.
			String entryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + Global.restoreCurrectSQL(currentGuid) + "'");
			adapter.deleteDetails(currentGuid);
			ArbDbStatement stat = Global.con().compileStatement(" delete from EntryBonds where GUID = ? ");
			stat.bindGuid(1, entryGUID);
			stat.executeUpdate();
		}
		super.deleteRow();
	}

	public void clickOrigin(View view) {
	}

	public String getCurrencyGUID() {
		try {
			return spinnerCurrency.getGUID();
		} catch (Exception ex) {
			Global.addError("0816", ex);
		}
		return Global.getCurrencyDef();
	}

	public double getCurrencyVal() {
		try {
			double val = Global.con().getValueDouble("Currency", "CurrencyVal", "GUID = '" + Global.restoreCurrectSQL(getCurrencyGUID()) + "'", 1);
			// A rate of 0 is taken as 1, so amounts are never scaled to zero. 1 is also passed as
			// the lookup default and is returned on error.
			return val == 0 ? 1 : val;
		} catch (Exception ex) {
			Global.addError("0816", ex);
		}
		return 1;
	}
}
