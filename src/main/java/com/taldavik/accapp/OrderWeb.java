/*
 * Shows orders stored in the OrdersWeb table one at a time, lets the user adjust discount, extra
 * and tax, and turns the shown order into a saved bill. onCreate sets the POS pattern and calls
 * startSetting, which binds the views. It then either opens the first record or first runs an
 * import on a background thread. getRecord fills the header from the database, and reloadDetails
 * rebuilds orderAdapter, which reloadTotal reads to show gross and net. Saving goes to either the
 * Pos table or AppBills.createBill, depending on Setting.isBillAccWeb. After saving, the web
 * order's state is set and the order is deleted from OrdersWeb and OrdersItemsWeb.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class OrderWeb extends POS {
    /**
     * Rebuilt by each reloadDetails call for currentGuid; reloadTotal and both save methods read
     * its rows and totals, so they need reloadDetails to have run first.
     */
    private OrderWebAdapter orderAdapter;
    /**
     * Passed unchanged to every new OrderWebAdapter; it stays empty unless code outside this class
     * assigns it.
     */
    public String priceField = "";
    private ArbDBEditTotal editTotal, editDiscount, editTax, editNet, editExtra;
    private Button butDiscount, butTax;
    private PaymentSpinner spinnerPayment;
    private CustomersEdit editCustomers;
    private CalendarEdit editDate;
    private TimeEdit editTime;
    /**
     * Replaced from the BillGUID column in getRecord. It is written as WebGUID in saveOrderPos,
     * and setStateBill uses it when an order is saved or deleted.
     */
    private String billWebGUID = "00000000-0000-0000-0000-000000000000";
    private ProgressDialog dialog;
    /**
     * Read from the launching intent's extras; it decides whether onCreate imports before showing
     * the first record.
     */
    private boolean isAutoReload;
    /**
     * Replaced with a fresh GUID at the start of each save attempt, so the print methods that run
     * after a successful save address the record just written.
     */
    private String orderGUID = Global.newGuid();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_order_web);
        try {
            titleText = Global.getLang(R.string.record_web_bills);
            // getExtras() must hold this key; a missing key yields false, so the screen opens
            // without importing.
            isAutoReload = getIntent().getExtras().getBoolean("IsAutoReload");

            // Points the inherited pattern field at the web POS pattern before the settings reload
            // and startSetting run; getNumberDay in saveOrderPos later reads this field.
            posPatternsGUID = Setting.posPatternsWeb;
            reloadSettingPos(false);
            startSetting();
            if (isBarcode == true) {
                Global.addMes("isBarcode: OK");
            } else {
                Global.addMes("isBarcode: NO");
            }
            // With auto reload, first(true) is deferred until the import thread finishes (see
            // importWeb), so the list reflects the imported rows.
            if (isAutoReload) {
                importWeb();
            } else {
                first(true);
            }
        } catch (Exception ex) {
            Global.addError("284", ex);
        }
    }

    public void reloadDetails() {
        try {
            // The adapter is built on the calling thread, but it is attached on the UI thread.
            // reloadTotal runs only after the attach because it reads the adapter's total.
            orderAdapter = new OrderWebAdapter(this, listDetails, currentGuid, priceField, isUnity, isBarcode, isNotes);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        listDetails.setAdapter(orderAdapter);
                        reloadTotal();
                    } catch (Exception ex) {
                        Global.addError("050", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("154", ex);
        }
    }

    @Override
    public void startSetting() {
        try {
            // Table and field names consumed by the inherited record navigation; the display name
            // is the order's DateTime.
            tableName = "OrdersWeb";
            codeField = "Number";
            nameField = "DateTime";
            latinNameField = "DateTime";
            // Orders here can be deleted but not added, created or modified through the inherited
            // record actions.
            isDeleteFinal = true;
            isAdd = false;
            isNew = false;
            isModified = false;
            isSearchButton = true;
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);
            editTime = (TimeEdit) findViewById(R.id.editTime);
            editTime.execute(this);
            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            editCustomers.textViewID = R.id.textCustomers;
            editCustomers.execute(this);
            spinnerPayment = (PaymentSpinner) findViewById(R.id.spinnerPayment);
            spinnerPayment.execute(this);
            editTotal = (ArbDBEditTotal) findViewById(R.id.editTotal);
            editNet = (ArbDBEditTotal) findViewById(R.id.editNet);
            editDiscount = (ArbDBEditTotal) findViewById(R.id.editDiscount);
            editExtra = (ArbDBEditTotal) findViewById(R.id.editExtra);
            editTax = (ArbDBEditTotal) findViewById(R.id.editTax);
            butTax = (Button) findViewById(R.id.butTax);
            butDiscount = (Button) findViewById(R.id.butDiscount);

            // Made visible first so that the isUnity check below is the only thing that decides
            // its final state.
            findViewById(R.id.layoutUnity).setVisibility(View.VISIBLE);

            ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
            butPrint.setImage(this, R.drawable.but_print);
            butPrint.setOnClickListener(new print_clicker());
            ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
            butSave.setImage(this, R.drawable.but_save);
            butSave.setOnClickListener(new save_clicker());
            ArbDbButton butPrintOrders = (ArbDbButton) findViewById(R.id.butPrintOrders);
            butPrintOrders.setOnClickListener(new print_orders_clicker());

            if (!isUnity) {
                findViewById(R.id.layoutUnity).setVisibility(View.GONE);
            }
            if (!isBarcode) {
                findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
            }
            if (!isNotes) {
                findViewById(R.id.layoutNotes).setVisibility(View.GONE);
            }
            if (!Setting.isShowTax) {
                findViewById(R.id.layoutTax).setVisibility(View.GONE);
            }
            if (!Setting.isShowDisc) {
                findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
            }
            if (!Setting.isShowExtra) {
                findViewById(R.id.layoutExtra).setVisibility(View.GONE);
            }
            // The net row is hidden only when all three adjustment rows are hidden, since net
            // would then always equal the total.
            if (!Setting.isShowTax && !Setting.isShowDisc && !Setting.isShowExtra) {
                findViewById(R.id.layoutNet).setVisibility(View.GONE);
            }
            // The empty branch keeps the print-orders row visible only when orders are shown, the
            // restaurant part is on and bills go to POS rather than accounting; any other
            // combination hides it.
            if (isShowOrder && Setting.isPartRestaurant && !Setting.isBillAccWeb) {
            } else {
                findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
            }
            // Runs after every view above is bound, then loads the details and starts the card.
            super.startSetting();
            reloadDetails(true);
            startChangeCard();
        } catch (Exception ex) {
            Global.addError("471", ex);
        }
    }

    @Override
    public void getRecord(String guid) {
        super.getRecord(guid);
        try {
            // Single quotes are doubled so the GUID can sit inside a SQL string literal.
            String where = " where GUID = '" + guid.replace("'", "''") + "'";
            String select = " select Number, Date, DateTime, PayType, BillGUID, Notes, CustomerGUID from " + tableName;
            String sql = select + where;
            ArbDbCursor cursor = Global.con().rawQuery(sql);
            cursor.moveToFirst();
            // The form is filled only when a row exists; otherwise the views keep their earlier
            // values, but the details are still reloaded below.
            if (!cursor.isAfterLast()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Date and time editors are both filled from the single DateTime
                            // column.
                            editDate.setDate(cursor.getDateTime("DateTime"));
                            editTime.setTime(cursor.getDateTime("DateTime"));
                            editNotes.setText(cursor.getStr("Notes"));
                            editCustomers.setGUID(cursor.getGuid("CustomerGUID"));
                            spinnerPayment.setSelection(cursor.getInt("PayType"));
                            // Set inside the UI runnable, so billWebGUID changes only once that
                            // runnable has run, not when getRecord returns.
                            billWebGUID = cursor.getGuid("BillGUID");
                            if (cursor != null) {
                                cursor.close();
                            }
                            // A nonzero default tax from Setting replaces the typed value, and
                            // removing the key listener stops the user from editing it; discount
                            // below follows the same rule.
                            if (Setting.taxDef != 0) {
                                editTax.setText(ArbDbFormat.price(Setting.taxDef));
                                editTax.setKeyListener(null);
                            }
                            if (Setting.discDef != 0) {
                                editDiscount.setText(ArbDbFormat.price(Setting.discDef));
                                editDiscount.setKeyListener(null);
                            }
                            if (Setting.isRateTax == true) {
                                butTax.setText("%");
                            } else {
                                butTax.setText("$");
                            }
                            if (Setting.isRateDisc == true) {
                                butDiscount.setText("%");
                            } else {
                                butDiscount.setText("$");
                            }
                        } catch (Exception ex) {
                            Global.addError("050", ex);
                        }
                    }
                });
            }
            // Called after posting the runnable, so the adapter rebuild can start before the
            // header fields are filled.
            reloadDetails();
        } catch (Exception ex) {
            Global.addError("404", ex);
        }
    }

    @Override
    public void reloadTotal() {
        try {
            // Button labels mirror the Setting mode each time totals are recomputed: % for a rate,
            // $ for a fixed amount.
            if (Setting.isRateTax == true) {
                butTax.setText("%");
            } else {
                butTax.setText("$");
            }
            if (Setting.isRateDisc == true) {
                butDiscount.setText("%");
            } else {
                butDiscount.setText("$");
            }
            // Gross comes from the adapter; the three editors give discount, extra and tax, whose
            // meaning depends on the Setting rate flags.
            double total = orderAdapter.getTotal();
            double discount = editDiscount.getDouble();
            double extra = editExtra.getDouble();
            double tax = editTax.getDouble();
            editTotal.setText(ArbDbFormat.priceNone(total));
            // With a zero total, net is cleared rather than showing only the adjustments.
            if (total != 0) {
                // Order is discount, then extra, then tax on the result. For example, with total
                // 200, a 10% discount, extra 5 and 15% tax: 200 - 20 = 180, + 5 = 185, + 27.75 =
                // 212.75.
                if (Setting.isRateDisc == true) {
                    total = total - (total * discount / 100);
                } else {
                    total = total - discount;
                }
                total = total + extra;
                if (Setting.isRateTax == true) {
                    total = total + (total * tax / 100);
                } else {
                    total = total + tax;
                }
                editNet.setText(ArbDbFormat.priceNone(total));
            } else {
                editNet.setText("");
            }
        } catch (Exception ex) {
            Global.addError("608", ex);
        }
    }

    /**
     * The rate or amount mode comes from Setting, so a tap on these buttons only recomputes the
     * totals.
     */
    public void clickDiscount(View v) {
        reloadTotal();
    }

    public void clickTax(View v) {
        reloadTotal();
    }

    @Override
    public void clickSave(View v) {
        // Both save paths return a success flag; clickSave ignores it, while clickPrint prints
        // only on success.
        if (Setting.isBillAccWeb) {
            saveOrderAcc();
        } else {
            saveOrderPos();
        }
    }

    public void clickPrint(View v) {
        try {
            if (Setting.isBillAccWeb) {
                if (saveOrderAcc()) {
                    // orderGUID now holds the GUID given to the bill by saveOrderAcc.
                    printBill(orderGUID, false,  Global.userGUID);
                }
            } else {
                if (saveOrderPos()) {
                    // Marks the new POS record for printing before the POS printout is produced.
                    Global.setPrintPos(orderGUID, true);
                    printPOS(orderGUID, true, false, Global.userGUID);
                }
            }
        } catch (Exception ex) {
            Global.addError("560", ex);
        }
    }

    public void clickPrintOrders(View v) {
        try {
            // Always uses the POS save; startSetting shows this button's row only when
            // Setting.isBillAccWeb is false.
            if (saveOrderPos()) {
                Global.printerGlobal.printOrder(this, orderGUID, null, false);
            }
        } catch (Exception ex) {
            Global.addError("560", ex);
        }
    }

    private boolean saveOrderPos() {
        try {
            // With the all-zero web POS pattern, the save returns false silently, with no message.
            if (Setting.posPatternsWeb.equals("00000000-0000-0000-0000-000000000000")) {
                return false;
            }
            // An order with no detail rows, or whose customer GUID is all zeros, is refused with a
            // message.
            if (orderAdapter.getTotalRows() == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            }
            if (editCustomers.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_customer);
                return false;
            }
            String customersGUID = editCustomers.getGUID();
            String notes = editNotes.getStr();
            int payType = spinnerPayment.getIndex();
            // A new GUID per save; the web order's own GUID (currentGuid) is used only for
            // deleting it afterwards.
            orderGUID = Global.newGuid();
            double total = orderAdapter.getTotal();
            double discountPercent = 0, discount;
            // In rate mode the percent is stored and the discount amount is derived from the
            // adapter total; otherwise the editor value is the amount and the percent stays 0.
            if (Setting.isRateDisc) {
                discountPercent = editDiscount.getDouble();
                discount = total * discountPercent / 100;
            } else {
                discount = editDiscount.getDouble();
            }
            double extra = editExtra.getDouble();
            double taxPercent = 0, tax;
            // In tax rate mode, total is reduced to the taxable base and tax is computed on it, so
            // the stored Total is that base; with a fixed tax, total stays the adapter total.
            // Example: 200 gross, 10% discount, extra 5, 15% tax gives a Total of 185 and a Tax of
            // 27.75.
            if (Setting.isRateTax) {
                taxPercent = editTax.getDouble();
                total = total - discount + extra;
                tax = total * taxPercent / 100;
            } else {
                tax = editTax.getDouble();
            }
            // Net is read from the editor as last filled by reloadTotal, not recomputed here.
            double net = editNet.getDouble();
            String date = Global.getDateNow();
            String dateTime = Global.getDateTimeNow();
            // The running number comes from the inherited getNewNumber; the per-day number comes
            // from today's date and the pattern set in onCreate.
            int number = getNewNumber();
            int numberDay = Global.getNumberDay(date, posPatternsGUID);
            // Twenty-nine columns with twenty-nine placeholders; bind indexes below follow the
            // column list order exactly.
            ArbDbStatement sbPOS = Global.con().compileStatement(" insert into Pos " +
                    " (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, WebGUID, CloseType, ModifiedDate, UserGUID) " +
                    " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            sbPOS.bindInt(1, number);
            sbPOS.bindInt(2, numberDay);
            sbPOS.bindGuid(3, orderGUID);
            sbPOS.bindGuid(4, customersGUID);
            sbPOS.bindInt(5, 0);
            sbPOS.bindGuid(6, "00000000-0000-0000-0000-000000000000");
            sbPOS.bindGuid(7, "00000000-0000-0000-0000-000000000000");
            sbPOS.bindDate(8, date);
            sbPOS.bindDateTime(9, dateTime);
            sbPOS.bindDateTime(10, Global.getDateNow());
            sbPOS.bindDouble(11, total);
            sbPOS.bindDouble(12, net);
            sbPOS.bindDouble(13, discount);
            sbPOS.bindDouble(14, discountPercent);
            sbPOS.bindDouble(15, extra);
            sbPOS.bindDouble(16, 0);
            sbPOS.bindDouble(17, tax);
            sbPOS.bindDouble(18, taxPercent);
            sbPOS.bindInt(19, 0);
            sbPOS.bindInt(20, 1);
            sbPOS.bindInt(21, payType);
            sbPOS.bindStr(22, notes);
            sbPOS.bindGuid(23, Setting.posPatternsWeb);
            sbPOS.bindInt(24, 0);
            sbPOS.bindGuid(25, "00000000-0000-0000-0000-000000000000");
            // Links the POS record to the web bill it came from.
            sbPOS.bindGuid(26, billWebGUID);
            sbPOS.bindInt(27, 0);
            sbPOS.bindDateTime(28, Global.getDateTimeNow());
            sbPOS.bindGuid(29, Global.userGUID);
            sbPOS.executeInsert();
            // Detail rows are written under the new POS GUID after the header insert.
            orderAdapter.saveDetails(orderGUID);
            // The web bill state is set to 2, then the source order and its items are removed and
            // a blank row is started. A failure at any of these steps returns false even though
            // the insert has already run.
            setStateBill(billWebGUID, 2, R.string.mes_order_status_received);
            deleteOrder();
            newRow();
            return true;
        } catch (Exception ex) {
            Global.addError("560", ex);
            return false;
        }
    }

    private boolean saveOrderAcc() {
        try {
            if (Setting.billPatternsWeb.equals("00000000-0000-0000-0000-000000000000")) {
                return false;
            }
            if (orderAdapter.getTotalRows() == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            }
            String customersGUID = editCustomers.getGUID();
            if (customersGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_customer);
                return false;
            }
            // Amounts are passed in the default currency at a fixed rate of 1.
            String guidCurrency = Global.getCurrencyDef();
            String myGUID = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";
            double currencyRate = 1;
            String notes = editNotes.getStr();
            int payType = spinnerPayment.getIndex();
            orderGUID = Global.newGuid();
            double total = orderAdapter.getTotal();
            double discount = 0, discountPercent = 0;
            if (Setting.isRateDisc) {
                discountPercent = editDiscount.getDouble();
                discount = total * discountPercent / 100;
            } else {
                discount = editDiscount.getDouble();
            }
            double extra = editExtra.getDouble();
            // taxSales is never changed and goes to createBill as 0.
            double tax = 0, taxPercent = 0, taxSales = 0;
            if (Setting.isRateTax) {
                taxPercent = editTax.getDouble();
                total = total - discount + extra;
                tax = total * taxPercent / 100;
            } else {
                tax = editTax.getDouble();
            }
            double net = editNet.getDouble();
            // Reads the same spinner index as payType.
            int payType2 = spinnerPayment.getIndex();
            // account by payment type: pattern's cash account, pattern's bank account, or the customer's account
            String guidAccount;
            // Pattern lookups go through Global.con(); the customer's account is read through
            // Global.conSync().
            if (payType2 == 0) {
                guidAccount = Global.con().getValueGuid("BillsPatterns", "DefCashAccGUID", "GUID = '" + Setting.billPatternsWeb + "'");
            } else if (payType2 == 2) {
                guidAccount = Global.con().getValueGuid("BillsPatterns", "DefBankAccGUID", "GUID = '" + Setting.billPatternsWeb + "'");
            } else {
                guidAccount = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + customersGUID.replace("'", "''") + "'");
            }
            boolean isAutoEntry = Global.con().getValueBool("BillsPatterns", "IsAutoEntry", "GUID = '" + Setting.billPatternsWeb + "'", false);
            // The adapter's rows become the bill items; createBill receives the same totals that
            // saveOrderPos computes, in the same way.
            ArbDbClass.BillItems[] itemsDetail = orderAdapter.getDetails();
            new AppBills().createBill(orderGUID, isAutoEntry, false,
                    Setting.billPatternsWeb, Global.getDateNow(), notes, payType,
                    customersGUID, guidAccount, myGUID,
                    total, net, discount, discountPercent,
                    extra, taxSales, tax,
                    taxPercent, 0, false, Global.userGUID, guidCurrency, currencyRate, itemsDetail, true);
            // Same follow-up as the POS path: set the web bill state, delete the source order,
            // start a new row.
            setStateBill(billWebGUID, 2, R.string.mes_order_status_received);
            deleteOrder();
            newRow();
            return true;
        } catch (Exception ex) {
            Global.addError("560", ex);
            return false;
        }
    }

    @Override
    public void clearRow(boolean showmessage) {
        super.clearRow(showmessage);
        try {
            // Clears the customer, resets date and time to now and empties notes before the
            // details and totals are rebuilt.
            editCustomers.clear();
            editDate.dateNow();
            editTime.timeNow();
            editNotes.setText("");
            reloadDetails();
            reloadTotal();
        } catch (Exception ex) {
            Global.addError("183", ex);
        }
    }

    /**
     * Deletes the web order header and its items by currentGuid. Exceptions propagate to the
     * calling save method, whose catch logs them and returns false.
     */
    private void deleteOrder() throws Exception {
        String guid = currentGuid.replace("'", "''");
        Global.con().execute("delete from OrdersWeb where GUID = '" + guid + "'");
        Global.con().execute("delete from OrdersItemsWeb where ParentGUID = '" + guid + "'");
    }

    @Override
    public void deleteRow() throws Exception {
        // The web bill is marked with state -1 and its items are deleted; removal of the header
        // row is left to super.deleteRow.
        isDeleteFinal = true;
        setStateBill(billWebGUID, -1, R.string.mes_order_status_canceled);
        Global.con().execute("delete from OrdersItemsWeb where ParentGUID = '" + currentGuid.replace("'", "''") + "'");
        super.deleteRow();
    }

    @Override
    public String getSqlAdapter(String search) {
        super.getSqlAdapter(search);
        String sqlTop = "";
        try {
            String myWhere = "";
            // A non-empty search matches the customer name by LIKE or the order number exactly,
            // with quotes doubled first.
            if (!search.equals("")) {
                String searchSafe = search.replace("'", "''");
                myWhere = " ((Customers." + Global.getFieldName() + " LIKE '%" + searchSafe + "%') ";
                myWhere = myWhere + " or (OrdersWeb.Number = '" + searchSafe + "') ";
                myWhere = myWhere + " ) ";
            }
            sqlTop = " select ";
            // Row limiting differs by engine: MSSQL puts TOP after select, while the others append
            // LIMIT after the order by clause.
            if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sqlTop = " select  top " + Integer.toString(Setting.showMaxSearch);
            } else {
                sqlTop = " select ";
            }
            sqlTop = sqlTop + " OrdersWeb.Number as Number, OrdersWeb.GUID as GUID, '' as Code,  ";
            if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                // MSSQL and MySQL build Name with CONCAT, other engines with ||. coalesce keeps a
                // missing customer from the left join from blanking the whole Name.
                sqlTop = sqlTop + " CONCAT(  OrdersWeb.Number , '/n' , substr(OrdersWeb.Date, 1, 10) ";
                sqlTop = sqlTop + " , '/n' , coalesce(Customers." + Global.getFieldName() + ", '') ";
                sqlTop = sqlTop + " ) ";
            } else if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                sqlTop = sqlTop + " CONCAT(  OrdersWeb.Number , '/n' , substr(OrdersWeb.Date, 1, 10) ";
                sqlTop = sqlTop + " , '/n' , coalesce(Customers." + Global.getFieldName() + ", '') ";
                sqlTop = sqlTop + " ) ";
            } else {
                sqlTop = sqlTop + "(  OrdersWeb.Number || '/n' || substr(OrdersWeb.Date, 1, 10) ";
                sqlTop = sqlTop + " || '/n' || coalesce(Customers." + Global.getFieldName() + ", '') ";
                sqlTop = sqlTop + " )";
            }
            sqlTop = sqlTop + "  as Name ";
            sqlTop = sqlTop + " from OrdersWeb ";
            sqlTop = sqlTop + " left join Customers on Customers.GUID = OrdersWeb.CustomerGUID";
            if (!myWhere.equals("")) {
                sqlTop = sqlTop + " where " + myWhere;
            }
            // Newest dates first, and within a date the highest number first.
            sqlTop = sqlTop + " order by OrdersWeb.Date DESC, OrdersWeb.Number DESC ";
            if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sqlTop = sqlTop + " LIMIT " + Integer.toString(Setting.showMaxSearch);
            }
        } catch (Exception ex) {
            Global.addError("259", ex);
        }
        return sqlTop;
    }

    @Override
    public void clickDeleteCheck() {
        try {
            Global.addMes("clickDeleteRow");
            // The delete check forwards directly to the inherited clickDeleteRow.
            super.clickDeleteRow();
        } catch (Exception ex) {
            Global.addError("273", ex);
        }
    }

    /**
     * The three listener classes only forward the button's View to the matching click method.
     */
    private class save_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSave(v);
        }
    }

    private class print_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrint(v);
        }
    }

    private class print_orders_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrintOrders(v);
        }
    }

    /**
     * Posted to the UI thread because importWeb calls it before starting its worker thread; the
     * dialog is stored for dismissDialog.
     */
    private void showDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    dialog = ProgressDialog.show(OrderWeb.this, "", Global.getLang(R.string.sync_please_wait), true);
                } catch (Exception ex) {
                    Global.addError("139", ex);
                }
            }
        });
    }

    private void dismissDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Both runnables are posted to the same UI thread in call order, so the
                    // dismiss runs after the show has assigned dialog.
                    dialog.dismiss();
                } catch (Exception ex) {
                    Global.addError("139", ex);
                }
            }
        });
    }

    public void importWeb() {
        showDialog();
        // The import runs off the UI thread. finally always dismisses the dialog and reopens the
        // first record, whether the import succeeded or threw.
        Thread thread = new Thread() {
            public void run() {
                try {
                    new ImportOrdersWeb(OrderWeb.this, false, null);
                    Global.showMes(R.string.meg_added_successfully);
                } catch (Exception ex) {
                    Global.addError("139", ex);
                } finally {
                    dismissDialog();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                first(true);
                            } catch (Exception ex) {
                                Global.addError("139", ex);
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }
}
