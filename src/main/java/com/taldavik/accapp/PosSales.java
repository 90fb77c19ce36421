/*
 * Drives a point-of-sale sales screen on top of the POS base class. An on-screen keypad builds a
 * number in editNumber, and tapping the discount-percentage, discount-value or payment panel
 * consumes that number into the matching TextView, whose tag holds the value as a Double.
 * reloadTotal reads those tags and the details adapter total to show discount, tax, net and
 * remaining amount, and saveBill repeats the same arithmetic to hand the figures to the base row
 * writers. clearRow resets customer, pay type, discounts and bill number for a new bill, getRecord
 * restores them from a stored Pos row, and hold, save and print differ in the stateBill value set
 * before saving.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CustomersAdapter;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;

public class PosSales extends POS {
	private TextView textBill;
	private TextView textDiscountCelsius;
	private TextView textDiscountValue;
	private TextView textPayment;
	
	private TextView textTotal;
	private TextView textDiscount;
	private TextView textTax;
	private TextView textNetPayment;
	private TextView textRemainingAmount;

	private TextView textCustomers;
	private TextView textPayType;
	
	/**
	 * Tag values put on the three clickable panels, so that one total_click listener can tell
	 * which panel was tapped.
	 */
	private final int discountCelsiusID = 0;
	private final int discountValueID = 1;
	private final int paymentID = 2;
	/**
	 * Written into the saved row by saveBill: 0 on a normal save, 1 on hold, 2 when printing saves
	 * a held bill.
	 */
	private int stateBill = 0;

	/**
	 * Index into Const.itemsPayment, and the value saved as the bill's pay type.
	 */
	private int indexPayType = 0;
	private boolean isPharmacy = false;

	/**
	 * Changes only when setCustomers finds a matching Customers row, so a failed lookup keeps the
	 * previous customer for saving.
	 */
	private String currectCustomersGUID = "00000000-0000-0000-0000-000000000000";
	public ArbDBEditText editNumber;

	/**
	 * True in portrait, where labels drop their caption prefixes and the calculator and barcode
	 * panels are hidden.
	 */
	private boolean isOrientationScreen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_sales);
		try {
			// Registered before any setup step so other code reaching Global.posBase sees this
			// screen.
			Global.posBase = this;

			ArbDbStyleActivity.OrientationScreen orientationScreen = getOrientation();
			
			if (orientationScreen == ArbDbStyleActivity.OrientationScreen.PORTRAIT) {
				isOrientationScreen = true;
			}

			reloadSettingPos();

			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main);
			setChangeLayout(this, R.id.layout_main);
		
			startChangeCard();
			startSettingBarcode();

			// Portrait hides the keypad and barcode views; landscape on a non-tablet hides the
			// title bar instead.
			if (isOrientationScreen) {
				findViewById(R.id.layoutPosCalc).setVisibility(View.GONE);
				findViewById(R.id.textBarcodeMain).setVisibility(View.GONE);
			} else if (!ArbGlobal.isTab(this)) {
				findViewById(R.id.layoutTitlePOS).setVisibility(View.GONE);
			}

			// The "Type" extra of 1 selects the pharmacy title; any other value, or none, selects
			// sales.
			isPharmacy = getIntent().getExtras().getInt("Type", 0) == 1 ? true : false;
			
			if (isPharmacy) {
				titleText = Global.getLang(R.string.pharmacy);
			} else {
				titleText = Global.getLang(R.string.sales);
			}
			reloadTitle();
		} catch (Exception e) {
			Global.addError("277", e);
		}
		loadFontTotal();
	}
	
	@Override
	public void setStateButton(boolean isState) {
		super.setStateButton(isState);

		findViewById(R.id.butCash).setEnabled(isState);
		findViewById(R.id.butHoldBill).setEnabled(isState);
		findViewById(R.id.butDeleteBill).setEnabled(isState);
	}
	
	@Override
	public void startSetting() {
		try {
			isEditRow = false;

			detailsBoxID = R.layout.box_details_sales;

			isSearchButton = true;
			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";
			tableName = "Pos";

			isAdd = User.isAdd(posPatternsGUID);
			isModified = User.isModified(posPatternsGUID);
			isDelete = User.isDelete(posPatternsGUID);

			editNumber = (ArbDBEditText)findViewById(R.id.editNumber);

			ImageView imgMenu = (ImageView)findViewById(R.id.imageMenu);
			imgMenu.setOnClickListener(new ArbDbStyleActivity.close_click());

			LinearLayout layoutDiscountCelsius = (LinearLayout)findViewById(R.id.layoutDiscountCelsius);
			// Each panel carries its ID as a tag so that total_click knows which value to replace.
			layoutDiscountCelsius.setTag(discountCelsiusID);
			layoutDiscountCelsius.setOnClickListener(new total_click());
			LinearLayout layoutDiscountValue = (LinearLayout)findViewById(R.id.layoutDiscountValue);
			layoutDiscountValue.setTag(discountValueID);
			layoutDiscountValue.setOnClickListener(new total_click());
			LinearLayout layoutPayment = (LinearLayout)findViewById(R.id.layoutPayment);
			layoutPayment.setTag(paymentID);
			layoutPayment.setOnClickListener(new total_click());
			Button butCashPrint = (Button)findViewById(R.id.butCashPrint);
			// A long press on cash-print prints with the Latin flag; a normal tap goes through
			// clickCashPrint.
			butCashPrint.setOnLongClickListener(new print_latin_clicker());

			textDiscountCelsius = (TextView)findViewById(R.id.textDiscountCelsius);
			textDiscountValue = (TextView)findViewById(R.id.textDiscountValue);
			textTax = (TextView)findViewById(R.id.textTax);
			textPayment = (TextView)findViewById(R.id.textPayment);

			textTotal = (TextView)findViewById(R.id.textTotal1);
			textDiscount = (TextView)findViewById(R.id.textDiscount);
			textNetPayment = (TextView)findViewById(R.id.textNetPayment);
			textRemainingAmount = (TextView)findViewById(R.id.textRemainingAmount);
			
			textPayType = (TextView)findViewById(R.id.textPayType);
			textPayType.setOnClickListener(new paytype_click());
			
			textBill = (TextView)findViewById(R.id.textBill);
			textCustomers = (TextView)findViewById(R.id.textCustomers);
			textCustomers.setOnClickListener(new customers_click());

			// Gives textPayType its text before clearRow runs; clearRow then applies the default
			// pay type.
			setPayType(0);
			
			clearRow();
			getRowGuid();


			// change card
			startChangeCard();

			if (!isUnity) {
            	findViewById(R.id.layoutUnity).setVisibility(View.GONE);
            }

            if (!isBarcode) {
				findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
			}

			if (!isNotes) {
				findViewById(R.id.layoutNotes).setVisibility(View.GONE);
			}
			
			if (!isDelete) {
				findViewById(R.id.layoutDeleteBill).setVisibility(View.GONE);
			}

			startWebOrders();
			startCustomerScreen();
		} catch (Exception e) {
			Global.addError("278", e);
		}
	}

	@Override
	public void clearRow() {
		// Stops reloadTotal from updating the title while the fields are reset; the finally block
		// restores it even if a step throws.
		isHoldTotal = true;
		super.clearRow();

		try {

			indexDetails = -1;

			isRateDisc = Setting.isRateDisc;
			isRateTax = Setting.isRateTax;

			// setCustomers may set the customer's default pay type, so the following
			// setPayType(defPayType) call must come after it to have the final say.
			setCustomers(defCustGUID);
			setPayType(defPayType);
			// The default discount goes into either the percentage or the value field, depending
			// on Setting.isRateDisc, and the other is zeroed, so only one discount is in force.
			if (Setting.discDef != 0) {
				if (Setting.isRateDisc) {
					setDiscountValue(0);
					setDiscountCelsius(Setting.discDef);
				} else {
					setDiscountCelsius(0);
					setDiscountValue(Setting.discDef);
				}
			} else {
				setDiscountCelsius(0);
				setDiscountValue(0);
			}
			// Every value tag must be set before reloadTotal, which casts these tags to Double.
			setPayment(0);

			int bill = getNewNumber();
			setStateBill("00000000-0000-0000-0000-000000000000"); 
			setBill(bill);

			reloadDetails(true);
			reloadTotal();

			startChangeCard();
		} catch (Exception e) {
			Global.addError("279", e);
		} finally {
			isHoldTotal = false;
		}
	}

	@Override
	public double getNumberCal() {
		try {
			String ret = editNumber.getStr();
			editNumber.setText("");
			return ArbConvert.StrToDouble(ret);
		} catch (Exception e) {
			Global.addError("280", e);
		}
		return 0;
	}

	@Override
	public String getCodeCal() {
		// Unlike getNumberCal, this leaves the entry in place and returns it trimmed, or an empty
		// string on error.
		try {
			String ret = editNumber.getStr().trim();
			return ret;
		} catch (Exception e) {
			Global.addError("280", e);
		}
		return "";
	}

	/**
	 * Looks the customer up by GUID. When no row matches, the current GUID, label and pay type
	 * stay unchanged. In landscape with Setting.isShowCode, the label becomes code and name, for
	 * example "12- Cash".
	 */
	public void setCustomers(String GUID) {
		try {
			String strSql = " select GUID, Code, " + Global.getFieldName() + " as Name from Customers as cust "
					+ " where GUID = '" + GUID + "' ";

			ArbDbCursor c = null;
			try {
				c = Global.conSync().rawQuery(strSql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					currectCustomersGUID = c.getGuid("GUID");
					String name = c.getStr("Name");
					if (isOrientationScreen) {
						textCustomers.setText(name);
					} else {
						if(Setting.isShowCode){
							String code = c.getStr("Code");
							name = code + "- " + name;
						}
						textCustomers.setText(name);
					}
					// Each customer found switches the pay type to defPayCust; callers that want
					// another pay type must set it afterwards.
					setPayType(defPayCust);
				}
			} finally {
				if(c!=null)
					c.close();
			}
		} catch(Exception e) {
			Global.addError("282", e);
		}
	}

	public void setPayType(int payType) {
		try {
			// The index is stored before the array lookup, so an out-of-range value is still kept
			// even though the label update throws and is logged.
			indexPayType = payType;
			if (isOrientationScreen) {
				textPayType.setText(Global.getLang(Const.itemsPayment[indexPayType]));
			} else {
				textPayType.setText(Global.getLang(R.string.payment) + ": " + Global.getLang(Const.itemsPayment[indexPayType]));
			}
		} catch(Exception e) {
			Global.addError("282", e);
		}
	}

	public void setDiscountCelsius(double val) {
		try {
			textDiscountCelsius.setText(Global.lang.getLang(R.string.discount_celsius) + ": " + ArbDbFormat.price(val, true) + "%");
			// The tag holds the numeric value that reloadTotal and saveBill read back; the text is
			// only for display.
			textDiscountCelsius.setTag(val);
		} catch(Exception e) {
			Global.addError("282", e);
		}
	}

	public void setDiscountValue(double val) {
		try {
			textDiscountValue.setText(Global.lang.getLang(R.string.discount_value) + ": " + ArbDbFormat.price(val, true));
			textDiscountValue.setTag(val);
		} catch(Exception e) {
			Global.addError("283", e);
		}
	}

	public void setPayment(double val) {
		try {
			textPayment.setText(Global.lang.getLang(R.string.payment) + ": " + ArbDbFormat.price(val, true));
			textPayment.setTag(val);
		} catch(Exception e) {
			Global.addError("285", e);
		}
	}

	public void setBill(int val) {
		try {
			if (isOrientationScreen) {
				textBill.setText(Integer.toString(val));
			} else {
				textBill.setText(Global.lang.getLang(R.string.bill) + ": " + Integer.toString(val));
			}
			// The bill number is kept as an Integer tag next to its display text.
			textBill.setTag(val);
		} catch(Exception e) {
			Global.addError("291", e);
		}
	}

	/**
	 * A "-" toggles a leading minus sign, for example "12" becomes "-12" and back again. A digit
	 * is appended, except that a lone "0" is replaced, so "0" then "5" gives "5". A lone "."
	 * becomes "0.".
	 */
	public void addNumber(String val) {
		try {
			String ret = editNumber.getStr();
			if (val.equals("-")) {
				if (ret.indexOf("-") == 0) {
					ret = ret.substring(1, ret.length());
				} else {
					ret = "-" + ret;
				}
			} else {
				// a lone "0" is replaced by the new input
				if (!ret.equals("0"))
					ret = ret + val;
				else
					ret = val;
				if (ret.equals("00"))
					ret = "0";
				if (ret.equals("."))
					ret = "0.";
			}
			editNumber.setText(ret);
		} catch (Exception e) {
			Global.addError("292", e);
		}
	}

	public void clickNumber1(View view){
		addNumber("1");
	}
	public void clickNumber2(View view){
		addNumber("2");
	}
	public void clickNumber3(View view){
		addNumber("3");
	}
	public void clickNumber4(View view){
		addNumber("4");
	}
	public void clickNumber5(View view){
		addNumber("5");
	}
	public void clickNumber6(View view){
		addNumber("6");
	}
	public void clickNumber7(View view){
		addNumber("7");
	}
	public void clickNumber8(View view){
		addNumber("8");
	}
	public void clickNumber9(View view){
		addNumber("9");
	}
	public void clickNumber0(View view){
		addNumber("0");
	}
	public void clickComma(View view){
		// Allows only one decimal point per entry.
		String val = editNumber.getStr();
		if (val.indexOf(".") < 0)
			addNumber(".");
	}
	public void clickMinus(View view){
		addNumber("-");
	}
	public void clickClear(View view){
		editNumber.setText("");
	}
	public void clickDeleteBill(View view){
		clickDeleteBill();
	}
	public void clickDeleteNum(View view){
		// Removes the last character; an empty entry stays empty.
		try {
			String val = editNumber.getStr();
			if (val.length() == 1) {
				val = "";
			} else if (val.length() > 1) {
				val = val.substring(0, val.length() - 1);
			}
			editNumber.setText(val);
		} catch (Exception e) {
			Global.addError("293", e);
		}
	}

	public void clickScreenClear(View view){
		clearRow();
	}

	public void clickSearch(View view){
		// Opens a material picker using the first price field; the chosen material's GUID is added
		// to the bill through addMaterial.
		SearchMaterials searchMat = new SearchMaterials(this, priceField0);
		searchMat.setOnSetGuid(new SearchMaterials.OnSetGuid() {
			@Override
			public void onSetGuid(String val) {
				addMaterial(val);
			}
		});
	}
	
	private boolean isShowHoldBill = false; 
	@Override
	public String getwhereAdapter() {
		super.getwhereAdapter();
		if (isShowHoldBill) {
			String where = " (PosPatternsGUID = '" + posPatternsGUID + "') and (IsExport = 0) ";
			where += " and (StateBill = " + Integer.toString(1) + ") ";
			where += " and (Pos.UserGUID = '" + Global.userGUID + "') ";
			return where;
		} else {
			return whereField;
		}
	}

	public void clickBill(View view){
		// The flag must be set before dialogSearch so that the search list uses the matching
		// filter.
		isShowHoldBill = false;
		dialogSearch("");
	}
	
	public void clickOutstandingBills(View view){
		isShowHoldBill = true;
		dialogSearch("");
	}

	public void clickHoldBill(View view){
		// stateBill is set before the base save so that saveBill writes the bill as held.
		stateBill = 1;
		super.clickSave(view);
	}
	
	@Override
	public void clickSave(View view) {
		stateBill = 0;
		super.clickSave(view);
	}

	/**
	 * Saving and printing run on a worker thread behind a wait dialog, inside one database
	 * transaction. A held bill that was changed (isModifiedHold) is first saved with stateBill 2,
	 * and printing happens only if that save succeeds; otherwise the current bill is printed
	 * directly. The GUID is read again after the save so that printing uses the one current after
	 * it.
	 */
	public void clickPrintPos(final View view, final boolean isPrintLatin) {
		try {
			showDialogWait(view, R.string.print_please_wait);
			new Thread() {
				@Override
				public void run() {
					boolean isError = true;
					String currentGuidText = currentGuid;
					try {
						isError = false;
						ArbDbGlobal.isCheckConnect(PosSales.this);
						ArbDbGlobal.con().transactionBegin();

						if (isModifiedHold) {
							stateBill = 2;
							if (addOrModified(false, false)) {
								isError = true;
								currentGuidText = currentGuid;
							}
						} else {
							isError = true;
							currentGuidText = currentGuid;
						}

						// Calls setPrintPos inside the transaction, so a failure here rolls the
						// transaction back.
						if (isError) {
							Global.setPrintPos(currentGuidText, isCloseAfterPrint);
						}
						ArbDbGlobal.con().transactionSuccess();
					} catch (Exception e) {
						Global.addError("605", e);
						ArbDbGlobal.con().transactionRollback();
						ArbDbGlobal.isCheckConnect(PosSales.this);
					} finally {
						closeDialogWait(view);
						// Printing in the finally block depends only on the flag, so it runs after
						// the wait dialog closes on both the success and the exception paths.
						if (isError) {
							printPOS(currentGuidText, false, isPrintLatin, Global.userGUID);
							if (isModifiedHold) {
								// clearRow changes views, so it is posted to the UI thread, and
								// only after a held bill was saved during printing.
								runOnUiThread(new Runnable() {
					                public void run() {
										if (isCloseAfterPrint || Setting.isNewAfterSave) {
											clearRow();
										}
					                }
					            });
							}
						}
					}
				}
			}.start();
		} catch (Exception e) {
			Global.addError("275", e);
		}
	}

	public void clickCashPrint(View view){
		clickPrintPos(view, false);
	}

	public void clickOpenStairs(View view){
		// The calculator's drawer button opens the cash drawer directly, without saving or
		// printing.
		openCashDrawerNew();
	}

	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		// Sends "-" to the customer display before the stored bill's number is shown.
		sendCustomerLCD("-");

		indexDetails = -1;

		try {
			String strWhere = " where GUID = '" + guid + "'";
			String strSql = " select Number, NumberDay, GUID, CustomerGUID, HostGUID, TableGUID, Date, PayType, StateBill, WebGUID, Notes, Total, Disc, DiscCelsius, Extra, Tax from " + tableName;
			strSql += strWhere;

			// The cursor is read and then closed inside the runnable on the UI thread, so it must
			// stay open until that runnable runs. Both the percentage and the discount value are
			// restored; the percentage, when it is not zero, decides the totals.
			final ArbDbCursor c = Global.con().rawQuery(strSql);
			c.moveToFirst();

			if(!c.isAfterLast()){

				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// The stored PayType is applied after setCustomers, so it replaces the
							// customer's default pay type.
							setBill(c.getInt("Number"));

							setDiscountCelsius(c.getDouble("DiscCelsius"));
							setDiscountValue(c.getDouble("Disc"));
							setCustomers(c.getGuid("CustomerGUID"));
							setPayType(c.getInt("PayType"));
							
							setStateBill(c.getGuid("WebGUID"));
							sendCustomerLCD(Global.lang.getLang(R.string.bill_number), c.getStr("Number"));

							holdRemaining = 0;

							if(c!=null)
								c.close();
						} catch (Exception e) {
							Global.addError("071", e);
						}
					}
				});
				// details
				reloadDetails(true);
			}
		} catch (Exception e) {
			Global.addError("071", e);
		}
	}

	@Override
	public boolean addRow(boolean isEdit, boolean isImport) throws Exception{
		super.addRow(isEdit, isImport);

		if (!saveBill(isEdit, isImport, true)) return false;

		return true;
	}

	@Override
	public boolean modifiedRow(boolean isEdit, boolean isImport) throws Exception {
		// Same as addRow, but saveBill updates the existing row instead of adding one.
		super.modifiedRow(isEdit, isImport);

		if (!saveBill(isEdit, isImport, false)) return false;

		return true;
	}
	
	@Override
	public double getNumberCul() {
		return editNumber.getDouble();
	}
	@Override
	public void clearNumberCul() {
		editNumber.setText("");
	}

	@Override
	public void reloadTotal() {
		try {
			double mainTotal = detailsAdapter.getTotal();
			double payment = (Double)textPayment.getTag();
			double disV = (Double)textDiscountCelsius.getTag();
			double disM = (Double)textDiscountValue.getTag();
			double totalDis = disM;
			double total = 0;
			double tax = Setting.taxDef;
			
			textTotal.setText(Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(mainTotal, true));
			if (mainTotal != 0) {
				double totalD = 0;
				if (disV != 0) {
					totalD = disV * mainTotal / 100;
				} else {
					totalD = disM;
				}
				// discount
				totalDis = totalD;
				total += mainTotal - totalD;
				// Tax
				double totalT = 0;
				if (Setting.isRateTax) {
					totalT = total * tax / 100;
				} else {
					totalT = tax;
				}
				total += totalT;
			}

			if (Setting.isRateTax) {
				textTax.setText(Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(tax, true) + "%");
			} else {
				textTax.setText(Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(tax, true));
			}

			double nettotal = total;
			textNetPayment.setText(Global.lang.getLang(R.string.net_payment) + ": " + ArbDbFormat.price(nettotal, true));
			textDiscount.setText(Global.lang.getLang(R.string.discount) + ": " + ArbDbFormat.price(totalDis, true));

			textRemainingAmount.setText(Global.lang.getLang(R.string.remaining_amount) + ": " + ArbDbFormat.price(total - payment, true));

			// The title shows the remaining amount, not while clearRow is resetting the fields;
			// offline mode turns it red.
			if (!isHoldTotal && textTitle != null) {
				if (Global.isConOffline) {
					textTitle.setTextColor(Color.RED);
				}
				textTitle.setText(ArbDbFormat.price(total - payment));
			}
		} catch (Exception e) {
			Global.addError("125", e);
		}
	}

	// save bill
	public boolean saveBill(boolean isEdit, boolean isImport, boolean isNewRow) throws Exception {
		double mainTotal = detailsAdapter.getTotal();
		double payment = (Double)textPayment.getTag();
		double disV = (Double)textDiscountCelsius.getTag();
		double disM = (Double)textDiscountValue.getTag();
		double totalDis = disM;
		double total = 0;
		double tax = 0;
		double totalTax = 0;
		if (Setting.isRateTax) {
			tax = Setting.taxDef;
		} else {
			totalTax = Setting.taxDef;
		}
		if (mainTotal != 0) {
			double totalD = 0;
			if (disV != 0) {
				totalD = disV * mainTotal / 100;
			} else {
				totalD = disM;
			}
			// discount
			totalDis = totalD;
			total += mainTotal - totalD;
			// Tax
			if (Setting.isRateTax) {
				totalTax = total * tax / 100;
			}
			total += totalTax;
		}

		String date = Global.getDateNow();
		String time = Global.getDateTimeNow();
		// Both time and stringGuid come from getDateTimeNow, while date comes from getDateNow.
		String stringGuid = Global.getDateTimeNow();
		String customerGUID = currectCustomersGUID;

		if (isNewRow) {
			return addRow(isEdit, isImport, totalDis, disV, 0, 0, totalTax, tax, 0, total, date, time, stringGuid,
					customerGUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 0, indexPayType, "", stateBill);
		} else {
			return modifiedRow(isEdit, isImport, totalDis, disV, 0, 0, totalTax, tax, 0, total, date, time, stringGuid,
					customerGUID, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 0, indexPayType, "", stateBill);
		}
	}

	//// dialog
	private ArbDbDialog dialogPayType;
	
	/**
	 * A new dialog is built on each call and kept in a field so that paytype_clicker can dismiss
	 * it. The cash, futures and bank buttons carry pay-type indexes 0, 1 and 2; cancel carries -1.
	 */
	private void showPayType() {
		try {
			dialogPayType = new ArbDbDialog(this, R.layout.pay_type, R.string.payment);
			Button butCash = (Button)dialogPayType.findViewById(R.id.butCash);
			butCash.setTag(0);
			butCash.setOnClickListener(new paytype_clicker());
			Button butFutures = (Button)dialogPayType.findViewById(R.id.butFutures);
			butFutures.setTag(1);
			butFutures.setOnClickListener(new paytype_clicker());
			Button butBank = (Button)dialogPayType.findViewById(R.id.butBank);
			butBank.setTag(2);
			butBank.setOnClickListener(new paytype_clicker());

			Button butCancel = (Button)dialogPayType.findViewById(R.id.butCancel);
			butCancel.setTag(-1);
			butCancel.setOnClickListener(new paytype_clicker());
			dialogPayType.setCanceledOnTouchOutside(true);

			dialogPayType.show();
		} catch (Exception e) {
			Global.addError("273", e);
		}
	}

	public void clickNext(View view) {
	}

	private class total_click implements  View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				// Choosing a percentage zeroes the value, and choosing a value zeroes the
				// percentage; a payment leaves both discounts as they are. Each choice consumes
				// the keypad entry and refreshes the totals.
				int type = (Integer)v.getTag();
				if (type == discountCelsiusID) {
					double discCelsius = getNumberCal();
					setDiscountValue(0);
					setDiscountCelsius(discCelsius);
				} else if (type == discountValueID) {
					double discValue = getNumberCal();
					setDiscountCelsius(0);
					setDiscountValue(discValue);
				} else if (type == paymentID) {
					double pay = getNumberCal();
					setPayment(pay);
				}

				reloadTotal();
			} catch (Exception e) {
				Global.addError("281", e);
			}
		}
	}
	
	private class customers_click implements  View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				// Lists customers shown in the POS. The list is limited to the user's accounts
				// unless all accounts may be shown, and, with Setting.isShowOnlyCustomers, to
				// visible accounts of TypeBalance 1.
				String strSql = " select GUID, Number, Code, " + Global.getFieldName() + " as Name from Customers";
				String whereCust = " where (IsView = 1) and (IsViewPos = 1) ";
				
				// where acc
				if (!Global.isShowAllAccount()) {
					String strWhereUserAcc = " and AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + Global.userGUID + "') ";
					whereCust += strWhereUserAcc;
				}

				if (Setting.isShowOnlyCustomers) {
					whereCust += " and (AccountGUID in (select Accounts.GUID from Accounts where (TypeBalance = 1) and IsView = 1)) ";
				}

				strSql += whereCust;

				final ArbDbSearchTable searchCustomers = new ArbDbSearchTable(PosSales.this);
				CustomersAdapter customersAdapter = new CustomersAdapter(null, searchCustomers.dialog, Global.conSync(), strSql, true, "", "Name", -1);
				searchCustomers.execute(customersAdapter);
				customersAdapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
					@Override
					public void onSetRow(ArbDbClass.ArRow row) {
						try {
							// Applies the chosen customer, including its default pay type, then
							// closes the search dialog.
							setCustomers(row.guid);
							searchCustomers.close();
						} catch (Exception e) {
							Global.addError("467", e);
						}
					}
				});
			} catch (Exception e) {
				Global.addError("467", e);
			}
		}
	}

	private class paytype_click implements  View.OnClickListener{
		@Override
		public void onClick(View v) {
			showPayType();
		}
	}

	private class print_latin_clicker implements  View.OnLongClickListener{
		@Override
		public boolean onLongClick(View view) {
			clickPrintPos(view, true);
			// Returning true consumes the long press, so Android does not also fire the button's
			// normal click.
			return true;
		}
	}

	private class paytype_clicker implements  View.OnClickListener{
		@Override
		public void onClick(View v) {
			int pay = (Integer)v.getTag();
			// The cancel button's -1 only dismisses the dialog and keeps the current pay type.
			if (pay != -1) {
				setPayType(pay);
			}
			dialogPayType.dismiss();
		}
	}
}
