/*
 * Runs one voucher screen for a single voucher pattern, whose GUID arrives in the intent extras,
 * and writes its rows to the PosBonds table. onCreate reads the pattern from PosBondsPatterns to
 * set the title, which side the amount goes to and the default accounts. startSetting then sets up
 * the base-class card fields and loads any record GUID that was passed in. addRow and modifiedRow
 * check both account pickers and the amount before they insert or update one row; afterAdd and
 * afterModified then clear or reload the form on the UI thread. Printing first saves any pending
 * edit on a worker thread inside a transaction, then prints and reloads.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class BondsPos extends BondsBase
{
	private CalendarEdit editDate;
	private AccountsEdit editAccounts, editAccountsBund;
	private ArbDBEditText editAmount;

	/**
	 * Filled from the pattern row in onCreate: the pattern GUID scopes every query and the
	 * new-number count, the name becomes the title, and the two default accounts are what clearRow
	 * puts back into the pickers.
	 */
	public String bondGUID = "", bondName = "", accountDef = "", accountFace = "";
	/**
	 * Taken from the pattern's IsFieldDebit flag; addRow and modifiedRow use it to choose whether
	 * the amount is bound to the Debit column or the Credit column, with zero in the other.
	 */
	public boolean isDebit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bonds_smart);

		try
		{
			// getExtras() must not be null here; if it is, the exception skips all setup below and
			// lands in the catch.
			this.bondGUID = getIntent().getExtras().getString("PatternsGUID");

			// ** show Name ** //
			String sqlBond = " select GUID, " + Global.getFieldName() + " as Name, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, DefAccGUID, DefAccFaceGUID, Type from PosBondsPatterns ";
			// The GUID is quoted through sqlText so that any single quote in it cannot end the SQL
			// string literal early.
			sqlBond += " where GUID = '" + sqlText(this.bondGUID) + "' ";
			sqlBond += " order by Ord ";

			ArbDbCursor c = null;

			try
			{
				c = Global.conSync().rawQuery(sqlBond);

				c.moveToFirst();
				// If no pattern row matches, the fields keep their defaults: empty name and
				// accounts, and isDebit true.
				if (c.isAfterLast() == false)
				{
					this.bondName = c.getStr("Name");

					this.isDebit = c.getInt("IsFieldDebit") == 1;

					this.accountDef = c.getGuid("DefAccGUID");
					this.accountFace = c.getGuid("DefAccFaceGUID");

					// For a pattern of Type 3 the default contra account is replaced by the
					// all-zero GUID. With that value addRow rejects the contra account until the
					// user picks one.
					if (c.getInt("Type") == 3)
					{
						this.accountFace = "00000000-0000-0000-0000-000000000000";
					}
				}
			}
			finally
			{
				if (c != null)
					c.close();
			}

			// ** End show Name ** //

			this.titleText = this.bondName;

			// ** Print ** //
			ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
			butPrint.setOnClickListener(new print_clicker());
			butPrint.setOnLongClickListener(new print_latin_clicker());
			butPrint.setImage(this, R.drawable.but_print);

			// ** save ** //
			ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
			butSave.setOnClickListener(new save_clicker());
			butSave.setImage(this, R.drawable.but_save);

			// hide total fields, origin and currency
			findViewById(R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);
			findViewById(R.id.layoutCreditTotal).setVisibility(View.INVISIBLE);
			findViewById(R.id.layoutOrigin).setVisibility(View.INVISIBLE);
			findViewById(R.id.textCurrency).setVisibility(View.GONE);
			findViewById(R.id.layoutCurrency).setVisibility(View.GONE);

			// startSetting must run before startChangeCard, because it finds the editors and sets
			// the table and filter fields that the card logic reads.
			startSetting();

			startChangeCard();

			gravityLayoutView(R.id.layoutTitleMain);
		}
		catch (Exception e)
		{
			Global.addError("163", e);
		}
	}

	@Override
	public void startSetting()
	{
		try
		{
			// The base card browses PosBonds by Number, shows Date as its name in both languages,
			// and lists only rows of this pattern that are not yet exported.
			this.codeField = "Number";
			this.nameField = "Date";
			this.latinNameField = "Date";
			this.whereField = "(BondsPatternsGUID = '" + sqlText(this.bondGUID) + "') and (IsExport = 0)";
			this.tableName = "PosBonds";
			this.isLatinCard = false;
			this.isImageCard = false;
			this.isColorCard = false;
			this.isSearchButton = true; // find button

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);

			editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
			editAccounts.execute(this);
			// The main account stays locked; clearRow unlocks it only when the pattern has no
			// default account.
			editAccounts.setEnabled(false);

			editAccountsBund = (AccountsEdit) findViewById(R.id.editAccountsBund);
			editAccountsBund.execute(this);
			editAccountsBund.addWherePos();

			editAmount = (ArbDBEditText) findViewById(R.id.editAmount);
		}
		catch (Exception e)
		{
			Global.addError("165", e);
		}

		// The base setup runs after the editors are found and execute(this) has been called on
		// each one, so the base class sees them ready.
		super.startSetting();

		// Called last so that a record opened from another screen overrides whatever the base
		// setup loaded.
		this.getRowGuid(); // record sent from another activity
	}

	public void getRowGuid()
	{
		try
		{
			if (getIntent().getExtras() != null)
			{
				String guid = getIntent().getExtras().getString("GUID");
				// Empty, null and all-zero GUIDs are ignored, so the form keeps its new-record
				// state.
				if (guid != null && (guid.equals("00000000-0000-0000-0000-000000000000") == false) && guid.equals("") == false)
				{
					this.getRecord(guid);

					// if exported then lock editing
					boolean isExport = Global.con().getValueBool("PosBonds", "IsExport", "GUID = '" + sqlText(guid) + "'", false);
					// An exported row is read-only: save, modify and delete are all turned off.
					// Any other row is editable again.
					if (isExport)
					{
						this.setStateButton(false);
					}
					else
					{
						this.setStateButton(true);
					}

					this.stateButton();
					this.startChangeCard();
				}
			}
		}
		catch (Exception e)
		{
			Global.addError("019", e);
		}
	}

	@Override
	public void clearRow()
	{
		super.clearRow();

		try
		{
			// Resets both pickers to the pattern defaults. For example, a pattern with no default
			// account puts the zero GUID here, and the next check then lets the user choose an
			// account.
			editAccounts.setGUID(this.accountDef);
			editAccountsBund.setGUID(this.accountFace);

			if (editAccounts.getGUID().equals("00000000-0000-0000-0000-000000000000"))
			{
				editAccounts.setEnabled(true);
			}

			editNotes.setText("");

			editAmount.setText("");

			this.setStateButton(true);
			this.startChangeCard();
		}
		catch (Exception e)
		{
			Global.addError("166", e);
		}
	}

	/**
	 * Doubles every single quote, so O'Neil becomes O''Neil, which is the way SQL escapes a quote
	 * inside a string literal; null is returned unchanged.
	 */
	private static String sqlText(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * isModifiedHold and isDeleteHold are base-class flags, set together with the enabled state of
	 * the save button.
	 */
	public void setStateButton(boolean b)
	{
		this.isModifiedHold = b;
		this.isDeleteHold = b;

		findViewById(R.id.butSave).setEnabled(b);
	}

	@Override
	public void getRecord(final String guid)
	{
		// The base class loads its own card fields first; this method then fills the editors that
		// belong to this screen.
		super.getRecord(guid);

		try
		{
			// ** find record ** //
			String sWhere = " where GUID = '" + sqlText(guid) + "'";
			String sSqlSelect = " select Number, Date, AccountGUID, ContraAccGUID, Debit, Credit, Notes, IsExport ";
			String sql = " from " + this.tableName;
			sql = sSqlSelect + sql + sWhere;

			// The cursor stays open past this method. The posted Runnable closes it after it reads
			// it, and the else branch closes it when there is no row.
			final ArbDbCursor c = Global.con().rawQuery(sql);

			c.moveToFirst();
			if (c.isAfterLast() == false)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							String sDate = c.getDate("Date");
							editDate.setDate(sDate);

							editAccounts.setGUID(c.getGuid("AccountGUID"));
							editAccountsBund.setGUID(c.getGuid("ContraAccGUID"));

							editNotes.setText(c.getStr("Notes"));

							// Only one of Debit or Credit is non-zero on a saved row, so the
							// editor shows whichever is set. For example, Debit 0 and Credit 25
							// shows 25.
							double amount = c.getDouble("Debit");
							if (amount == 0)
							{
								amount = c.getDouble("Credit");
							}

							// An exported row is loaded with saving turned off.
							setStateButton(!c.getBool("IsExport"));

							editAmount.setText(ArbDbFormat.price(amount));

							startChangeCard();

							if (c != null)
								c.close();
						}
						catch (Exception e)
						{
							Global.addError("050", e);
						}
					}
				});
			}
			else
			{
				c.close();
			}

			// ** End find record ** //
		}
		catch (Exception e)
		{
			Global.addError("110", e);
		}
	}

	@Override
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception
	{
		super.addRow(isClear, isRefresh);

		// Numbers count up separately for each pattern: if the highest Number under this pattern
		// is 41, the new row gets 42.
		int newNumber = ArbDbGlobal.getMaxNumber(this.tableName, "(BondsPatternsGUID = '" + sqlText(this.bondGUID) + "')") + 1; // get new Number
		String date = editDate.getDate();
		String guid = Global.newGuid();
		String notes = editNotes.getStr();
		String accountGUID = editAccounts.getGUID();
		String contraAccGUID = editAccountsBund.getGUID();
		// The two account checks and the amount check below return false before anything is
		// written, and the message tells the user which value is missing.
		double amount = editAmount.getDouble();

		// ** check value ** //
		if (accountGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			ArbDbGlobal.showMes(R.string.meg_check_account);
			return false;
		}

		if (contraAccGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			ArbDbGlobal.showMes(R.string.meg_check_account);
			return false;
		}

		if (amount == 0)
		{
			ArbDbGlobal.showMes(R.string.meg_check_amount);
			return false;
		}
		// ** End check value ** //

		// ** add new record ** //
		String sql = " insert into " + this.tableName + " ";
		// ** add field ** //
		sql += " (Number, GUID, Date, BondsPatternsGUID, Notes, AccountGUID, ContraAccGUID, Debit, Credit, IsExport, ExportGUID, ModifiedDate, UserGUID) ";
		// ** add value ** //
		sql += " values ";
		sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

		// The values are bound as parameters of a compiled statement, not joined into the SQL
		// text.
		ArbDbStatement stm = Global.con().compileStatement(sql);

		stm.bindInt(1, newNumber);
		stm.bindGuid(2, guid);
		stm.bindDate(3, date);
		stm.bindGuid(4, this.bondGUID);
		stm.bindStr(5, notes);
		stm.bindGuid(6, accountGUID);
		stm.bindGuid(7, contraAccGUID);

		if (this.isDebit)
		{
			stm.bindDouble(8, 0); // Debit
			stm.bindDouble(9, amount); // Credit
		}
		else
		{
			stm.bindDouble(8, amount); // Debit
			stm.bindDouble(9, 0); // Credit
		}

		// A new row always starts as not exported, with the zero GUID as ExportGUID, and it is
		// stamped with the current time and user.
		stm.bindBool(10, false);
		stm.bindGuid(11, "00000000-0000-0000-0000-000000000000");
		stm.bindDateTime(12, Global.getDateTimeNow());
		stm.bindGuid(13, Global.userGUID);
		stm.executeInsert();
		// ** End add new record ** //

		Global.showMes(R.string.meg_added_successfully);

		// currentGuid and currentNumber move to the new row unless the form is about to be cleared
		// without a refresh, so a reload or print finds that row.
		if (isClear == false || isRefresh)
		{
			this.currentGuid = guid;
			this.currentNumber = newNumber;
		}

		this.addStateRow(newNumber, guid, 0, amount, 0);

		this.startChangeCard();

		return true;
	}

	@Override
	public void afterAdd(boolean isClear, boolean isRefresh)
	{
		super.afterAdd(isClear, isRefresh);

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (isClear && ArbDbSetting.isNewAfterSave)
					{
						// The form is cleared only when the caller asked for it and the setting
						// allows a new record after saving; otherwise a refresh reloads the row
						// just added.
						clearRow();
					}
					else if (isRefresh && ArbDbSetting.isNewAfterSave == false)
					{
						getRecord(currentGuid);
						BondsPos.this.stateButton();
					}
				}
				catch (Exception e)
				{
					Global.addError("050", e);
				}
			}
		});
	}

	@Override
	public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception
	{
		super.modifiedRow(isClear, isRefresh);

		// Number is not edited. The update finds its row through currentGuid, and every save
		// resets IsExport to false.
		String date = editDate.getDate();
		String notes = editNotes.getStr();

		String accountGUID = editAccounts.getGUID();
		String contraAccGUID = editAccountsBund.getGUID();
		double amount = editAmount.getDouble();

		// ** check value ** //
		if (accountGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			ArbDbGlobal.showMes(R.string.meg_check_account);
			return false;
		}

		if (contraAccGUID.equals("00000000-0000-0000-0000-000000000000"))
		{
			ArbDbGlobal.showMes(R.string.meg_check_account);
			return false;
		}

		if (amount == 0)
		{
			ArbDbGlobal.showMes(R.string.meg_check_amount);
			return false;
		}
		// ** End check value ** //

		// ** modifed record ** //
		String sql = " update " + this.tableName + " ";
		sql += " set  Date = ?, BondsPatternsGUID = ?, Notes = ? ";
		sql += " , AccountGUID = ?, ContraAccGUID = ?, Debit = ?, Credit = ?, IsExport = ?, ExportGUID = ?, ModifiedDate = ?, UserGUID = ? ";
		sql += " where GUID = ? ";

		ArbDbStatement stm = Global.con().compileStatement(sql);

		stm.bindDate(1, date);
		stm.bindGuid(2, this.bondGUID);
		stm.bindStr(3, notes);
		stm.bindGuid(4, accountGUID);
		stm.bindGuid(5, contraAccGUID);
		if (this.isDebit)
		{
			stm.bindDouble(6, 0); // Debit
			stm.bindDouble(7, amount); // Credit
		}
		else
		{
			stm.bindDouble(6, amount); // Debit
			stm.bindDouble(7, 0); // Credit
		}
		stm.bindBool(8, false);
		stm.bindGuid(9, "00000000-0000-0000-0000-000000000000");
		stm.bindDateTime(10, Global.getDateTimeNow());
		stm.bindGuid(11, Global.userGUID);
		// The row is picked by currentGuid, so that field must point at the loaded record before
		// this runs.
		stm.bindGuid(12, this.currentGuid); // for Where

		stm.executeUpdate();
		// ** End modifed record ** //
		this.addStateRow(currentNumber, currentGuid, 1, amount, 0);
		Global.showMes(R.string.meg_update_successfully);

		return true;
	}

	@Override
	public void afterModified(boolean isClear, boolean isRefresh)
	{
		super.afterModified(isClear, isRefresh);

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// After a change the form is cleared only when both the caller and the
					// isNewAfterModified setting ask for it; otherwise the edited row stays on
					// screen.
					if (isClear && ArbDbSetting.isNewAfterModified)
					{
						clearRow();
					}
				}
				catch (Exception e)
				{
					Global.addError("050", e);
				}
			}
		});
	}

	//** chang menu **//
	public void clickSetting(View v)
	{
		Intent i = new Intent(this, Setting.class);
		startActivity(i);
	}

	// ** Print ** //
	public class print_clicker implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			clickPrint(v);
		}
	}

	public void clickPrint(View v)
	{
		// A short press prints with the normal names; a long press on the same button prints with
		// Latin names.
		this.clickPrintBond(false);
	}

	private class print_latin_clicker implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View arg0)
		{
			clickPrintBond(true);

			return true;
		}
	}

	public void clickPrintBond(final boolean isLatinName)
	{
		try
		{
			// The wait dialog is shown on the calling thread. The worker below closes it in its
			// finally block, whether the save succeeds or fails.
			this.showDialogWait(R.string.print_please_wait);

			new Thread()
			{
				@Override
				public void run()
				{
					// Holds the GUID of the row to print. It is refreshed after a save, because
					// addOrModified may move currentGuid to a newly inserted row.
					String currentGuidTemp = currentGuid;
					boolean isSave = false;

					try
					{
						ArbDbGlobal.isCheckConnect(BondsPos.this);
						// The save runs inside a transaction. It is committed only if
						// addOrModified returns without an exception; an exception rolls it back
						// and skips printing.
						ArbDbGlobal.con().transactionBegin();

						// ** Modify or add Record ** //
						if (BondsPos.this.isModifiedHold)
						{
							// When editing is allowed, unsaved changes are written first. If
							// validation fails (b is false), nothing is printed.
							boolean b = addOrModified(false, false);
							if (b)
							{
								isSave = true;
								currentGuidTemp = currentGuid;
							}
						}
						else
						{
							// On a read-only record, such as an exported one, the stored row is
							// printed as it is, with no save.
							isSave = true;
							currentGuidTemp = currentGuid;
						}
						// ** End Modify or add Record ** //

						ArbDbGlobal.con().transactionSuccess();
					}
					catch (Exception e)
					{
						Global.addError("686", e);
						ArbDbGlobal.con().transactionRollback();
						ArbDbGlobal.isCheckConnect(BondsPos.this);
					}
					finally
					{
						// Printing and the reload happen only after a successful save or on a
						// read-only record.
						if (isSave)
						{
							// Print
							printBondPos(isLatinName, Global.userGUID);

							// refresh
							getRecord(currentGuidTemp);
							startChangeCard();
							stateButton();
						}

						closeDialogWait();
					}
				}
			}.start();
		}
		catch (Exception e)
		{
			Global.addError("275", e);
		}
	}
	// ** End Print ** //

	//** save **//
	public class save_clicker implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			clickSave(v);
		}
	}
	//** End chang menu **//
}
