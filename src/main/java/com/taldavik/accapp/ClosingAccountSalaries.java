/*
 * Closes the salaries account into the box account. The constructor shows a progress dialog, then
 * on a background thread checks that a box account is set and reads the salaries balance. If the
 * balance is not zero, it posts a two-line entry bond that moves the balance between the box and
 * salaries, then asks MainApp to reload the balance on the UI thread. The dialog is cancelled in
 * finally on every path.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ClosingAccountSalaries {

	public ClosingAccountSalaries(final MainApp act) {

		final ProgressDialog progressDialog = ProgressDialog.show(act,"", Global.getLang(R.string.loading_please_wait), true);
		Thread thread = new Thread() {
			public void run() {
				try {
					if (Setting.accountBox.equals("00000000-0000-0000-0000-000000000000") || "C5FC8F65-4017-485F-844F-7EF1517702D7".equals("00000000-0000-0000-0000-000000000000")) {
						Global.showMes(R.string.meg_check_account);
						return;
					} else {

						// A zero balance, which getBalanceSalaries also returns after an error,
						// shows a message and posts no bond.
						double Balance = getBalanceSalaries();
						if (Balance == 0) {
							Global.showMes(R.string.mes_no_balance);
						} else {
							closingAccountSalaries(Balance);
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									act.reloadBalance("ClosingAccountSalaries");
								}
							});
						}
					}
				} catch (Exception e) {
					Global.addError("346", e);
				} finally {
					progressDialog.cancel();
				}
			}
		};
		thread.start();
	}

	/**
	 * Sums Debit - Credit over entry items whose account is in the list built by
	 * Global.getParentAcccount for the salaries account. A positive result is a debit balance; a
	 * negative result is a credit balance.
	 */
	public double getBalanceSalaries() {
		double balance = 0;
		try {
			String sql =" select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "
					+" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
					+" where EntryBondsItems.AccountGUID in ("+Global.getParentAcccount("C5FC8F65-4017-485F-844F-7EF1517702D7")+") ";

			ArbDbCursor cursor = null;
			try {
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					balance = cursor.getDouble("Total");
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			Global.addError("678", e);
		}

		return balance;
	}

	private void closingAccountSalaries(double Balance) {
		try {
			String Notes = Global.getLang(R.string.closing_account_salaries);
			ArbDbClass.BondItems[] bondItems = new ArbDbClass.BondItems[2];

			bondItems[0] = new ArbDbClass.BondItems();
			bondItems[0].accGUID = Setting.accountBox;
			bondItems[0].contraGUID = "C5FC8F65-4017-485F-844F-7EF1517702D7";
			bondItems[0].notes = "";

			// A credit balance of the salaries (-250) is paid from the box: the box is credited 250;
			// a debit balance comes back into the box: the box is debited.
			if (Balance < 0) {
				bondItems[0].credit = Balance * -1;
				bondItems[0].debit = 0;
			} else {
				// Worked case: a debit balance of 400 debits the box by 400, and the mirror line
				// below credits salaries by 400. Both amounts are always written as positive
				// numbers.
				bondItems[0].debit = Balance;
				bondItems[0].credit = 0;
			}

			bondItems[1] = new ArbDbClass.BondItems();
			bondItems[1].accGUID = "C5FC8F65-4017-485F-844F-7EF1517702D7";
			bondItems[1].contraGUID = Setting.accountBox;
			bondItems[1].notes = "";

			// Mirror line: the salaries account takes the opposite side, so its balance comes to
			// zero and the two lines balance.
			if (Balance < 0) {
				bondItems[1].debit = Balance * -1;
				bondItems[1].credit = 0;
			} else {
				bondItems[1].credit = Balance;
				bondItems[1].debit = 0;
			}

			String currencyGUID = Global.getCurrencyDef();
			// The bond is dated now and uses the default currency.
			new AppEntryBonds().createBonds(Global.getDateNow(), Notes, currencyGUID, 1, bondItems,2);
		} catch (Exception e) {
			Global.addError("355", e);
		}
	}
}
