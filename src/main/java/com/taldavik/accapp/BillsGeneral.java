/*
 * Drives a bill entry screen on top of BillsBase. startSetting binds the account, customer, store,
 * payment and currency widgets, fills them from the public default GUIDs and settings, and then
 * attaches listeners. saveBill validates the form and passes the collected values to addRowBill or
 * modifiedRowBill. The isChangeCustomers flag is shared by the customer, account and payment
 * handlers, so one widget setting another does not fire the reverse handler; getRecord holds it
 * raised while it fills every field from a database row. Setting.indexViewBill is a stepper that
 * hides groups of fields one level at a time, and printing, deleting and merged point-of-sale
 * bills go through the base class's save, entry-bond and print helpers.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosBillsAdapter;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * The widget fields are looked up in startSetting and stay null until it runs, so every other
 * method here assumes startSetting has already been called.
 */
public class BillsGeneral extends BillsBase {

	private AccountsEdit editAccounts;
	private CustomersEdit editCustomers;
	private StoresEdit editStores;
	private CurrencySpinner spinnerCurrency;
	private PaymentSpinner spinnerPayment;
	/**
	 * Holds the exchange rate for the chosen currency; saveBill and getCurrencyVal both read a
	 * zero rate as 1.
	 */
	private ArbDBEditTotal editTie;

	/**
	 * Binds and initialises the widgets, calls super.startSetting, and only then attaches
	 * listeners, because the listeners read spinnerPayment, editAccounts and editCustomers, which
	 * must already be bound. Any exception is logged under 408 and the remaining steps are
	 * skipped.
	 */
	public void startSetting() {
	
		try {

			isSearchButton = true;
			// The image card and the colour card both follow the same setting.
			isImageCard = Setting.isShowAdditionalBill;
			isColorCard = Setting.isShowAdditionalBill;
			if (isImageCard)
				findViewById(R.id.layoutImage).setVisibility(View.VISIBLE);

			editDate = (CalendarEdit) this.findViewById(R.id.editDate);
			editDate.execute(this);

			// الحسابات
			editAccounts = (AccountsEdit) this.findViewById(R.id.editAccounts);
			editAccounts.textViewID = R.id.textAccounts;
			editAccounts.execute(this);

			// When defTypeRow is 2 the account starts at defBillAccGUID; any other value starts it
			// at defCashAccGUID, the same account changePayment picks for payment index 0.
			editAccounts.clear();
			if (defTypeRow == 2)
				editAccounts.setGUID(defBillAccGUID);
			else
				editAccounts.setGUID(defCashAccGUID);

			// الزبائن
			editCustomers = (CustomersEdit) this
					.findViewById(R.id.editCustomers);
			editCustomers.textViewID = R.id.textCustomers;
			editCustomers.execute(this);
			editCustomers.clear();

			// المستودعات
			editStores = (StoresEdit) this.findViewById(R.id.editStores);
			editStores.textViewID = R.id.textStores;
			editStores.execute(this);
			editStores.setGUID(defStoreGUID);

			// طريقة الدفع
			spinnerPayment = (PaymentSpinner) this
					.findViewById(R.id.spinnerPayment);
			spinnerPayment.execute(this);

			spinnerCurrency = (CurrencySpinner) this
					.findViewById(R.id.spinnerCurrency);
			spinnerCurrency.execute(this);

			editTie = (ArbDBEditTotal) this.findViewById(R.id.editTie);

			TextView text = (TextView) this.findViewById(R.id.textExtra);
			text.setText(Global.getNameExtra());

			// البوتونات
			startButton(true);
			
			super.startSetting();
			
			// The guard stays raised while listeners are attached and the layout is adjusted, so a
			// selection callback fired during set-up returns early from changePayment,
			// changeCustomers or changeAccounts. It is lowered before startChangeCard.
			isChangeCustomers = true;

			editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String code) {
					changeCustomers(guid);
				}
			});

			editAccounts.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String code) {
					changeAccounts(guid);
				}
			});

			// setDefCurrency records the default index before the currency listener exists. The
			// first onItemSelected for that same position then returns early in changeCurrency and
			// keeps the rate of 1.
			setDefCurrency();

			spinnerPayment
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							changePayment();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
			spinnerCurrency
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							changeCurrency(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			LinearLayout layout = (LinearLayout) this
					.findViewById(R.id.layoutPosUpView);
			// One details_click class serves both layouts; each layout's tag is compared with
			// posUpID or posDownID to decide the direction.
			layout.setTag(posUpID);
			layout.setOnClickListener(new details_click());

			layout = (LinearLayout) this.findViewById(R.id.layoutPosDownView);
			layout.setTag(posDownID);
			layout.setOnClickListener(new details_click());

			if (!Setting.isShowTax)
				this.findViewById(R.id.layoutTax).setVisibility(View.GONE);
			if (!Setting.isShowDisc)
				this.findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
			if (!Setting.isShowExtra)
				this.findViewById(R.id.layoutExtra).setVisibility(View.GONE);
			// The net row is hidden only when tax, discount and extra are all hidden.
			if (!Setting.isShowTax && !Setting.isShowDisc && !Setting.isShowExtra)
				this.findViewById(R.id.layoutNet).setVisibility(View.GONE);

			isChangeCustomers = false;

			startChangeCard();

			

			// Bill types other than 1 and 3 relabel the customer field with the supplier string.
			if (defTypeBill != 1 && defTypeBill != 3) {
				TextView textCustomers = (TextView) this
						.findViewById(R.id.textCustomers);

				textCustomers.setText(Global.getLang(R.string.supplier));

			}

			// أمور مخفية
			setViewRestBill(0);

			// In simplified mode the store keeps the defStoreGUID set above: its label is disabled
			// and its editor is read-only.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
				findViewById(R.id.textStores).setEnabled(false);
				editStores.setReadOnly();
			}


		} catch (Exception e) {
			Global.addError("408", e);
		}
	}

	/**
	 * startSetting, changePayment and saveBill read these public fields. defTypeRow 2 picks the
	 * bill account at start-up and also makes changePayment return at once.
	 */
	public int defTypeRow = 0;
	public int defTypeBill = 0;
	public String billsPatternsGUID = "00000000-0000-0000-0000-000000000000";
	public String billName = "";
	public String defCashAccGUID = "00000000-0000-0000-0000-000000000000";
	public String defBankAccGUID = "00000000-0000-0000-0000-000000000000";
	public String defBillAccGUID = "00000000-0000-0000-0000-000000000000";
	public String defStoreGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Links the loaded bill to its entry bond. clearRow resets it, getRecord sets it from the row,
	 * and changeEntry shows the entry button only when it differs from this starting value.
	 */
	public String entryGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Re-entrancy guard shared by changePayment, changeCustomers, changeAccounts and getRecord.
	 * Each sets it before changing another widget in code, so that widget's own callback returns
	 * early instead of bouncing the change back.
	 */
	private boolean isChangeCustomers = false;

	/**
	 * Runs on every payment selection. Index 1 with auto entry shows the payment field. When a
	 * customer is set, index 0 sets the account to defCashAccGUID, index 2 to defBankAccGUID, and
	 * any other index to the customer's AccountGUID from the Customers table.
	 */
	private void changePayment() {
		try {
			if (defTypeRow == 2)
				return;

			// Returns before changing visibility while another handler or getRecord is in the
			// middle of an update.
			if (isChangeCustomers) {
				return;
			}

			int indexPayment = spinnerPayment.getIndex();
			// إظهار حقل الدفعة حسب طريقة الدفع
			if (isAutoEntry && indexPayment == 1)
				findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.layoutPayment).setVisibility(View.GONE);

			// When the customer GUID still equals the starting GUID used for the fields of this
			// class, the account is left unchanged.
			if (editCustomers.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				return;
			}

			// Raised so that setting the account does not make changeAccounts overwrite the
			// customer in turn.
			isChangeCustomers = true;
			if (indexPayment == 0)
				editAccounts.setGUID(defCashAccGUID);
			else if (indexPayment == 2)
				editAccounts.setGUID(defBankAccGUID);
			else {
				String guid = Global.conSync().getValueGuid("Customers",
						"AccountGUID", "GUID = '" + editCustomers.getGUID()
								+ "'");
				editAccounts.setGUID(guid);
			}
			isChangeCustomers = false;
		} catch (Exception e) {
			Global.addError("520", e);
		}
	}

	/**
	 * Index of the currency whose rate was last copied into editTie; it is -1 until setDefCurrency
	 * runs.
	 */
	private int indexChangeCurrency = -1;

	/**
	 * Selects the default currency, records its index and sets the rate to 1.
	 */
	private void setDefCurrency() {
		try {
			spinnerCurrency.setDefault();
			indexChangeCurrency = spinnerCurrency.getIndex();
			editTie.setPrice(1);
		} catch (Exception e) {
			Global.addError("489", e);
		}
	}

	/**
	 * The rate is editable only for a currency other than the default. It is replaced with
	 * spinnerCurrency.getHold() only when the position differs from indexChangeCurrency. For
	 * example, after getRecord stores the loaded index, the callback for that same position keeps
	 * the saved CurrencyVal.
	 */
	private void changeCurrency(int indexPosition) {
		try {
			if (spinnerCurrency.defaultIndex == indexPosition)
				editTie.setEnabled(false);
			else
				editTie.setEnabled(true);

			if (indexChangeCurrency == indexPosition)
				return;

			indexChangeCurrency = indexPosition;

			editTie.setText(spinnerCurrency.getHold());

		} catch (Exception e) {
			Global.addError("520", e);
		}
	}

	/**
	 * Called when the customer editor receives a GUID. lastCustGUID is updated even while the
	 * guard is raised, so changes made in code are still recorded. Otherwise the account follows
	 * the payment index exactly as in changePayment, and the payment field's visibility is
	 * refreshed.
	 */
	private void changeCustomers(String guid) {
		try {
			lastCustGUID = guid;
			if (isChangeCustomers)
				return;

			isChangeCustomers = true;
			int indexPayment = spinnerPayment.getIndex();

			if (indexPayment == 0)
				editAccounts.setGUID(defCashAccGUID);
			else if (indexPayment == 2)
				editAccounts.setGUID(defBankAccGUID);
			else {
				String guidAccount = Global.conSync().getValueGuid("Customers",
						"AccountGUID", "GUID = '" + guid + "'");
				editAccounts.setGUID(guidAccount);
			}

			// إظهار حقل الدفعة حسب طريقة الدفع
			if (isAutoEntry && indexPayment == 1)
				findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.layoutPayment).setVisibility(View.GONE);

			isChangeCustomers = false;
		} catch (Exception e) {
			Global.addError("523", e);
		}
	}

	/**
	 * Reverse link: choosing an account sets the customer whose AccountGUID matches it. This is
	 * skipped under the guard and for payment index 0, where the account is the cash account and
	 * does not identify a customer.
	 */
	private void changeAccounts(String guid) {
		try {
			if (isChangeCustomers)
				return;
			// لا يتغير الزبون عند الدفع النقدي
			if(spinnerPayment.getIndex() == 0)
				return;
			isChangeCustomers = true;
			String guidCust = Global.conSync().getValueGuid("Customers",
					"GUID",
					"AccountGUID = '" + guid
					+ "'");
			editCustomers.setGUID(guidCust);
			isChangeCustomers = false;
		} catch (Exception e) {
			Global.addError("524", e);
		}

	}

	/**
	 * After the base class clears its own part, this resets the customer, the entry link, the
	 * colour 0xFFFFFF and the import state, restores the default currency, then recomputes totals,
	 * the entry button and the card. setTypeImport(false) also re-enables saving.
	 */
	@Override
	public void clearRow() {
		super.clearRow();
		try {
			editCustomers.clear();
			entryGUID = "00000000-0000-0000-0000-000000000000";
			setColor(0xFFFFFF);
			setTypeImport(false);
			// Unlike setDefCurrency, this does not set indexChangeCurrency or editTie directly.
			spinnerCurrency.setDefault();
			reloadTotal();
			changeEntry();
			startChangeCard();
		} catch (Exception e) {
			Global.addError("407", e);
		}
	}

	/**
	 * Shows the entry-bond button, labelled with the bond's Number, only when a bond is linked and
	 * the user may view entry_bonds; -1 is passed to getValueInt as its fallback argument.
	 */
	public void changeEntry() {
		try {

			if (entryGUID.equals("00000000-0000-0000-0000-000000000000") || !User.isView("entry_bonds")) {
				findViewById(R.id.butEntryBonds).setVisibility(View.GONE);
				return;
			}

			int value = Global.con().getValueInt("EntryBonds", "Number",
					"GUID = '" + entryGUID + "'", -1);
			ArbDbButton button = (ArbDbButton) (findViewById(R.id.butEntryBonds));
			button.setText(Global.getLang(R.string.entry_bonds) + ": "
					+ Integer.toString(value));
			button.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			Global.addError("475", e);
		}
	}


	@Override
	public void addRowMaster(View view, boolean isAdd, boolean isClear) {
		// addItems(false) runs before the base class's save path, here and in modifiedRowMaster
		// and clickSave.
		addItems(false);
		super.addRowMaster(view, isAdd, isClear);
	}
	
	public void modifiedRowMaster(View view, boolean isAdd, boolean isClear) {
		addItems(false);
		super.modifiedRowMaster(view, isAdd, isClear);
	}
	
	public void clickSave(View view) {
		addItems(false);
		super.clickSave(view);
	}

	/**
	 * Validates and saves the bill header. It refuses to save when there are no detail rows, when
	 * checkBalanceRowsMat fails, when net plus the first payment is negative, when payment index 1
	 * has no customer, when auto entry has no account, or when no store is set; each case shows a
	 * message and returns false. isNew chooses addRowBill with a fresh GUID or modifiedRowBill
	 * with currentGuid.
	 */
	public boolean saveBill(boolean isAdd, boolean isClear, boolean isNew) {
		try {

			if (getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}

			boolean result = checkBalanceRowsMat();
			if (!result)
				return false;

			// Example: a net of 100 and a payment1 of -150 give -50, which is refused.
			Double billPrice = editNet.getDouble()
					+ editPayment1.getDouble();

			if (billPrice < 0) {
				Global.showMes(R.string.mes_you_can_save_negative);
				return false;

			}

			String accountGUID = editAccounts.getGUID();
			String custGUID = editCustomers.getGUID();
			String storesGUID = editStores.getGUID();
			int indexPayment = spinnerPayment.getIndex();

			String currencyGUID = spinnerCurrency.getGUID();
			double currencyVal = editTie.getDouble();
			// A zero rate is saved as 1, the same rule getCurrencyVal applies.
			currencyVal = currencyVal == 0 ? 1 : currencyVal;

			if (indexPayment == 1 && custGUID.equals("00000000-0000-0000-0000-000000000000")) {
				// إظهار رسالة:
				Global.showMes(R.string.meg_check_customer);
				return false;
			}

			if (isAutoEntry && accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
				// إظهار رسالة:
				Global.showMes(R.string.meg_check_account);
				return false;
			}

			if (storesGUID.equals("00000000-0000-0000-0000-000000000000")) {
				// إظهار رسالة:
				Global.showMes(R.string.meg_check_store);
				return false;
			}

			BillTotal billTotal = getTotal();
			String date = editDate.getDate();
			String notes = editNotes.getStr();
			if (isNew) {
				// currentGuid is set before the image save is posted, and the Runnable reads the
				// field when it runs, so saveImage receives the new GUID.
				currentGuid = Global.newGuid();
				lastSaveGuid = currentGuid;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isImageCard) {
							saveImage(currentGuid);
						}
					}
				});

				return addRowBill(isAdd, isClear, currentGuid, date,
						billsPatternsGUID, indexPayment, notes, accountGUID,
						custGUID, storesGUID, billTotal, currencyGUID,
						currencyVal, false);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isImageCard) {
							saveImage(currentGuid);
						}
					}
				});
				lastSaveGuid = currentGuid;
				return modifiedRowBill(isAdd, isClear, currentGuid, date,
						billsPatternsGUID, indexPayment, notes, accountGUID,
						custGUID, storesGUID, billTotal, currencyGUID,
						currencyVal, false);
			}
		} catch (Exception e) {
			Global.addError("402", e);
		}

		return false;
	}

	public boolean addRow(boolean isAdd, boolean isClear) throws Exception {

		// The base class's return value is ignored; only saveBill decides the result, as it also
		// does in modifiedRow.
		super.addRow(isAdd, isClear);
		return saveBill(isAdd, isClear, true);
	}

	// تعديل الحركة
	public boolean modifiedRow(boolean isAdd, boolean isClear) throws Exception {
		super.modifiedRow(isAdd, isClear);
		return saveBill(isAdd, isClear, false);
	}

	/**
	 * true shows the integrated-billing button and blocks saving; false hides the button and
	 * allows saving.
	 */
	public void setTypeImport(boolean isEnabled) {
		if (isEnabled)
			findViewById(R.id.butIntegratedBilling).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.butIntegratedBilling).setVisibility(View.GONE);
		setStateSave(!isEnabled);
	}


	// تحميل الحركة
	public void getRecord(final String guid) {

		// Loads the header row for guid and adds whereField as an extra condition when it is
		// non-empty. The cursor is read and closed inside the UI-thread Runnable. If no row
		// matches, nothing changes beyond what super.getRecord did.
		super.getRecord(guid);
		try {

			String strSQL = " select Number, Date, PayType, Notes, Color, CustAccGUID, CustGUID, StoreGUID, EntryGUID, IsImport, Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment, CurrencyGUID, CurrencyVal from "
					+ tableName;
			strSQL += " where GUID = '" + guid + "'";
			if (!whereField.equals("")) {
				strSQL += " and " + whereField;
			}

			final ArbDbCursor c = Global.con().rawQuery(strSQL);
			c.moveToFirst();
			if (!c.isAfterLast()) { // إذا وجد السجل

				// التحديث على واجهة المستخدم
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String billDate = c.getDate("Date");

							editDate.setDate(billDate);
							editNotes.setText(c.getStr("Notes"));

							// The guard stays raised while account, customer, payment and currency
							// are set, so their listeners do not recompute the account from the
							// payment type or the customer from the account. The saved CustAccGUID
							// is kept as it was stored.
							isChangeCustomers = true;
							String CustAccGUID = c.getGuid("CustAccGUID");
							editAccounts.setGUID(CustAccGUID);


							String CustGUID = c.getGuid("CustGUID");
							editCustomers.setGUID(CustGUID);

							String StoreGUID = c.getGuid("StoreGUID");
							editStores.setGUID(StoreGUID);

							// لون الحركة
							setColor(c.getColor("Color"));
							entryGUID = c.getGuid("EntryGUID");


							int PayType = c.getInt("PayType");
							spinnerPayment.setSelection(PayType);

							spinnerCurrency.setGUID(c.getGuid("CurrencyGUID"));
							// Syncing indexChangeCurrency with the loaded currency stops
							// changeCurrency from replacing the saved CurrencyVal with the
							// currency's hold value.
							indexChangeCurrency = spinnerCurrency.getIndex();
							editTie.setPrice(c.getDouble("CurrencyVal"));

							setRowTotal(c);

							// هل الحركة مستوردة
							boolean isImport = c.getBool("IsImport");

							// The cursor is closed after the last column read; the steps that
							// follow use only local values.
							if (c != null)
								c.close();

							// An imported bill blocks saving. Otherwise saving is allowed only
							// when no MoveStores row names this bill as its source or target.
							if (isImport) {
								setTypeImport(isImport);
							} else {
								// لا يسمح بالحفظ إذا كانت الحركة مرتبطة بمناقلة مستودعات
								int count = Global
										.con()
										.getCount(
												"MoveStores",
												"BillFromGUID = '" + guid
														+ "' or BillToGUID = '"
														+ guid + "'");
								setStateSave(count == 0);
							}

							isChangeCustomers = false;
							// The old items are cleared before the details are reloaded for the
							// loaded bill, and only then are the totals recomputed.
							clearItems();
							changeEntry();

							reloadDetails(true);
							reloadTotal();

							startChangeCard();
						} catch (Exception e) {
							Global.addError("404", e);
						}
					}
				});

			}
		} catch (Exception e) {
			Global.addError("404", e);
		}
	}

	public void clickEntryBonds(View view) {
		// Opens EntryBonds for the linked bond and passes type 0 as an extra.
		Intent intent = new Intent(this, EntryBonds.class);
		intent.putExtra("GUID", entryGUID);
		intent.putExtra("type", 0);
		startActivity(intent);
	}

	/**
	 * Tag values for the up and down layouts; details_click only compares them with each other.
	 */
	private final int posUpID = 6;
	private final int posDownID = 7;

	/**
	 * Up steps indexViewBill back one level so more fields show; down steps it forward so more
	 * fields hide.
	 */
	private class details_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			if (id == posUpID) {
				setViewRestBill(-1);
			} else if (id == posDownID)
				setViewRestBill(1);
		}
	}

	/**
	 * Lists the Pos bills whose ExportGUID is the current bill, with Number aliased as Code and
	 * Hold and DateTime as Name for the search adapter. Picking a row opens PosTouchBase for types
	 * 0 and 2 or PosSales for type 1, passes the Pos GUID and its PosPatternsGUID, then closes the
	 * search dialog.
	 */
	public void clickIntegratedBilling(View view) {
		try {

			String strSQL = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, TypeBill from Pos ";
			strSQL += " where ExportGUID = '" + currentGuid + "'";

			final ArbDbSearchTable search = new ArbDbSearchTable(this);

			PosBillsAdapter adapter = new PosBillsAdapter(null, search.dialog,
					Global.con(), strSQL, true, "", "Name", -1);
			search.execute(adapter);
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				@Override
				public void onSetRow(ArbDbClass.ArRow row) {
					try {
						String guid = row.guid;
						Intent intent = null;

						// تبديل العرض
						int type = Global.getTypePos(guid);
						if (type == 0)
							intent = new Intent(BillsGeneral.this,
									PosTouchBase.class);
						else if (type == 1)
							intent = new Intent(BillsGeneral.this,
									PosSales.class);
						else if (type == 2)
							intent = new Intent(BillsGeneral.this,
									PosTouchBase.class);

						intent.putExtra("GUID", guid);
						
						intent.putExtra("PatternsGUID", Global.con().getValueGuid("Pos", "PosPatternsGUID", "GUID = '" + guid + "'"));
						startActivity(intent);
						search.close();
					} catch (Exception e) {
						Global.addError("149", e);
					}

				}

			});

		} catch (Exception e) {
			Global.addError("136", e);
		}
	}

	// حذف الحركة
	public void deleteRow() throws Exception {
		// حذف القيد
		String entryGUID = Global.con().getValueGuid(tableName, "EntryGUID",
				"GUID = '" + currentGuid + "'");
		// The entry GUID is read from the stored row into a local variable that shadows the field,
		// and the bond is deleted before super.deleteRow removes the bill that links to it.
		deleteEntryBond(entryGUID);
		super.deleteRow();
	}

	/**
	 * Prints on a background thread. Inside one transaction, a bill with pending changes
	 * (isModifiedHold) is first saved through addOrModified. Printing, reloading and refreshing
	 * the buttons run in finally only when that save succeeded or nothing needed saving. On
	 * failure the transaction is rolled back and the connection is checked again, and the wait
	 * dialog is always closed.
	 */
	public void clickPrintBill(final View view, final boolean isLatinName) {
		super.clickPrintBill(view, isLatinName);
		try {
			addItems(false);
			showDialogWait(view, R.string.print_please_wait);
			new Thread() {
				public void run() {
					String guid = currentGuid;
					boolean isTran = false;
					try {
						Global.isCheckConnect(BillsGeneral.this);

						Global.con().transactionBegin();

						if (isModifiedHold) {
							if (addOrModified(false, false)) {
								isTran = true;
								guid = currentGuid;
							}
						} else {
							isTran = true;
							guid = currentGuid;
						}

						Global.con().transactionSuccess();
					} catch (Exception e) {
						Global.addError("419", e);
						Global.con().transactionRollback();
						Global.isCheckConnect(BillsGeneral.this);
					} finally {
						if (isTran) {
							printBill(isLatinName, Global.userGUID);
							// guid holds currentGuid as captured after the save; getRecord posts
							// its field updates to the UI thread itself.
							getRecord(guid);
							startChangeCard();
							stateButton();
						}
						closeDialogWait(view);
					}
				}
			}.start();

		} catch (Exception e) {
			Global.addError("275", e);
		}
	}

	/**
	 * Asks before cancelling a merge, and the dialog cannot be dismissed without a choice. OK
	 * releases every Pos bill exported into this bill by resetting IsExport and ExportGUID, then
	 * deletes this bill along with its entry bond and starts a new one. Print calls printMigrate,
	 * and Cancel only closes the dialog.
	 */
	@Override
	public void restartIntegrate() {
		super.restartIntegrate();

		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(Global
					.getLang(R.string.meg_want_cancel_merger));
			alert.setCancelable(false);
			alert.setPositiveButton(Global.getLang(R.string.acc_ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								Global.con()
										.execute(
												"update Pos set IsExport = 0, ExportGUID = '00000000-0000-0000-0000-000000000000' where ExportGUID = '"
														+ currentGuid + "'");
								deleteRow();
								newRow();
							} catch (Exception e) {
								Global.addError("275", e);
							}
						}
					});
			alert.setNeutralButton(Global.getLang(R.string.acc_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});

			alert.setNegativeButton(Global.getLang(R.string.print),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							printMigrate(false, Global.userGUID);
						}
					});

			alert.create().show();
		} catch (Exception e) {
			Global.addError("346", e);
		}
	}

	// طباعة
	public void clickPrint(View view) {
		clickPrintBill(view, false);
	}

	/**
	 * Fills the entry bond from the header: the bond's cash account is the chosen account, and its
	 * customer notes are the customer editor's string.
	 */
	public void setEntryBondItems(String billGUID, ArbDbEntryBondItems entry) {
		try {
			entry.defCashAccGUID = editAccounts.getGUID();
			entry.notesCust = editCustomers.getStr();
		} catch (Exception e) {
			Global.addError("346", e);
		}
	}

	/**
	 * Setting.isPartCurrency chooses the stepper with a currency level (levels 0 to 4) or the one
	 * without it (levels 0 to 3). typeView is -1, 0 or 1, and 0 only reapplies the current level.
	 */
	private void setViewRestBill(int typeView) {
		// عرض أمور خفية
		if (Setting.isPartCurrency)
			setViewRestBillCurrency(typeView);
		else
			setViewRestBillNone(typeView);
	}

	/**
	 * Level 1 hides the notes and the store, level 2 also hides payment and account, and level 3
	 * also hides customer and date; the currency fields are always hidden here. Example: at level
	 * 2, pressing up gives 1, which shows payment and account again. A move past either end
	 * returns before anything changes.
	 */
	private void setViewRestBillNone(int typeView) {
		try {
			if (typeView == 1 && Setting.indexViewBill >= 3)
				return;
			if (typeView == -1 && Setting.indexViewBill == 0)
				return;

			if (typeView == 1)
				Setting.indexViewBill++;
			if (typeView == -1)
				Setting.indexViewBill--;

			if (Setting.indexViewBill > 0) {
				findViewById(R.id.textBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutStores).setVisibility(View.GONE);
				findViewById(R.id.textStores).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutStores).setVisibility(View.VISIBLE);
				findViewById(R.id.textStores).setVisibility(View.VISIBLE);
			}
			
			if (Setting.indexViewBill > 1) {
				findViewById(R.id.textPayment).setVisibility(View.GONE);
				findViewById(R.id.spinnerPayment).setVisibility(View.GONE);
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.spinnerPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.textAccounts).setVisibility(View.VISIBLE);
				findViewById(R.id.editAccounts).setVisibility(View.VISIBLE);
			}

			if (Setting.indexViewBill > 2) {
				findViewById(R.id.textCustomers).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
				findViewById(R.id.textDate).setVisibility(View.GONE);
				findViewById(R.id.layoutDate).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.textDate).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDate).setVisibility(View.VISIBLE);
			}

			// إخفاء العملة
			findViewById(R.id.spinnerCurrency).setVisibility(View.GONE);
			findViewById(R.id.textCurrency).setVisibility(View.GONE);
			findViewById(R.id.editTie).setVisibility(View.GONE);
			findViewById(R.id.textTie).setVisibility(View.GONE);

			findViewById(R.id.imagePosUpView).setEnabled(
					Setting.indexViewBill != 0);
			findViewById(R.id.imagePosDownView)
					.setEnabled(Setting.indexViewBill != 3);

			// The level is saved only after an actual step; a refresh with 0 does not save it.
			if (typeView != 0)
				Setting.setIndexViewBill();
		} catch (Exception e) {
			Global.addError("463", e);
		}
	}

	/**
	 * Same stepping as setViewRestBillNone, with a currency level added: level 2 hides currency
	 * and rate, payment and account move to level 3, customer and date to level 4, and the down
	 * button is disabled at 4.
	 */
	private void setViewRestBillCurrency(int typeView) {
		try {
			if (typeView == 1 && Setting.indexViewBill >= 4)
				return;
			if (typeView == -1 && Setting.indexViewBill == 0)
				return;

			if (typeView == 1)
				Setting.indexViewBill++;
			if (typeView == -1)
				Setting.indexViewBill--;

			if (Setting.indexViewBill > 0) {
				findViewById(R.id.textBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutStores).setVisibility(View.GONE);
				findViewById(R.id.textStores).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutStores).setVisibility(View.VISIBLE);
				findViewById(R.id.textStores).setVisibility(View.VISIBLE);
			}

			if (Setting.indexViewBill > 1) {
				findViewById(R.id.spinnerCurrency).setVisibility(View.GONE);
				findViewById(R.id.textCurrency).setVisibility(View.GONE);
				findViewById(R.id.editTie).setVisibility(View.GONE);
				findViewById(R.id.textTie).setVisibility(View.GONE);
			} else {
				findViewById(R.id.spinnerCurrency).setVisibility(View.VISIBLE);
				findViewById(R.id.textCurrency).setVisibility(View.VISIBLE);
				findViewById(R.id.editTie).setVisibility(View.VISIBLE);
				findViewById(R.id.textTie).setVisibility(View.VISIBLE);
			}

			if (Setting.indexViewBill > 2) {
				findViewById(R.id.textPayment).setVisibility(View.GONE);
				findViewById(R.id.spinnerPayment).setVisibility(View.GONE);
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.spinnerPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.textAccounts).setVisibility(View.VISIBLE);
				findViewById(R.id.editAccounts).setVisibility(View.VISIBLE);
			}

			if (Setting.indexViewBill > 3) {
				findViewById(R.id.textCustomers).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
				findViewById(R.id.textDate).setVisibility(View.GONE);
				findViewById(R.id.layoutDate).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.textDate).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDate).setVisibility(View.VISIBLE);
			}

			findViewById(R.id.imagePosUpView).setEnabled(
					Setting.indexViewBill != 0);
			findViewById(R.id.imagePosDownView)
					.setEnabled(Setting.indexViewBill != 4);

			if (typeView != 0)
				Setting.setIndexViewBill();
		} catch (Exception e) {
			Global.addError("463", e);
		}
	}

	/**
	 * The rate is read from editTie; zero or an exception gives 1.
	 */
	@Override
	public double getCurrencyVal() {
		try {
			double currencyVal = editTie.getDouble();
			return currencyVal == 0 ? 1 : currencyVal;
		} catch (Exception e) {
			Global.addError("463", e);
		}
		return 1;
	}

	/**
	 * If reading the spinner throws, the error is logged and Global.getCurrencyDef() is returned
	 * instead.
	 */
	@Override
	public String getCurrencyGUID() {
		try {
			return spinnerCurrency.getGUID();
		} catch (Exception e) {
			Global.addError("463", e);
		}
		return Global.getCurrencyDef();
	}

	
}
