/*
 * Runs a point-of-sale bill screen. It picks a quick or a touch layout from the Type of the chosen
 * PosPatterns row, then wires the group and material lists, the bill header fields, the totals and
 * the action buttons onto the POS base class. Taps on a group load its materials through
 * reloadMats. Edits to the discount, extra, tax and payment fields run reloadTotal, which
 * recomputes the net and the title. Saving and printing run on worker threads inside a database
 * transaction through addOrModified, then print and clear the bill on the UI thread. The flags
 * isChangeCustomers, isChangeTable and isChangeTotal stop listener callbacks from re-entering, and
 * isRunPrintOrder and isSavePrintOrder coordinate the order-print and bill-print threads.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosNotesAdapter;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbLocation;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Overrides the POS hooks startSetting, reloadMats, clearRow, getRecord, addRow, modifiedRow and
 * reloadTotal so the shared bill logic reads and writes this screen's widgets; most methods catch
 * Exception and report it through Global.addError rather than letting it reach the caller.
 */
public class PosTouchBase extends POS {

    private CalendarEdit editDate, editDeliveryDate;
    private WaitersEdit editHosts;
    /**
     * Show the bill number and the daily number; setInfoNumber fills them for a new bill from
     * freshly computed values and getRecord fills them from the stored Number and NumberDay
     * columns.
     */
    private TextView textNumber, textNumberDay;
    /**
     * editDiscount, editExtra, editTax and editPayment1 are inputs watched by editorChange;
     * editTotal and editNet are outputs that reloadTotal writes, and saveBill later reads editNet
     * back as the stored net.
     */
    private ArbDBEditTotal editPayment1, editTotal, editNet, editDiscount, editExtra, editTax;
    /**
     * The label of each button is "%" when its rate flag (isRateTax or isRateDisc) is set and "$"
     * otherwise; reloadTotal refreshes both labels every time it runs.
     */
    private Button butDiscount, butTax;
    private TextView textDate;
    private PaymentSpinner spinnerPayment;
    private TypeBillSpinner spinnerTypeBill;
    public TablesEdit editTables;

    private CustomersEdit editCustomers;
    /**
     * True while code itself sets the customer (setup, clearRow, getRecord), so the customer
     * OnSetGuid callback returns early and does not overwrite the payment type that was just
     * loaded or reset.
     */
    private boolean isChangeCustomers = false;

    private GroupsAdapter adapterGroups;

    /**
     * Set by checkTable when a waiter sends orders without a table; the table OnSetGuid callback
     * consumes it and re-runs clickOrders instead of loading the table's open bill.
     */
    public boolean isSendOrder = false;
    public ArbDbButton butPrintOrders;
    private StateBillSpinner spinnerState;
    /**
     * Action IDs stored as view tags in reloadNoteRest and dispatched by details_click; each must
     * be distinct because details_click matches them in a single if-else chain.
     */
    private final int posAddID = 0;
    private final int posMinusID = 1;
    private final int posNotesID = 2;
    private final int posDeleteID = 3;
    private final int posOpenDrawerID = 4;
    private final int posGiftID = 5;
    private final int posUpID = 6;
    private final int posDownID = 7;
    private final int posMergeID = 8;
    private final int posLocationID = 9;
    private final int posDeliveryID = 10;
    private final int posSearchID = 11;
    private final int posAddressID = 12;
    /**
     * Its enabled state always mirrors isDeleteOrder, because setStateDeleteOrder is the only
     * place that changes either.
     */
    private ImageView imagePosDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // Assumes the launching Intent carries extras with PatternsGUID; if it does not, the
            // null access is caught below and no content view is set.
            posPatternsGUID = getIntent().getExtras().getString("PatternsGUID");
            // Single quotes in the GUID are doubled so the value stays inside the SQL string
            // literal.
            String sql = " select Type from PosPatterns  where GUID = '" + posPatternsGUID.replace("'", "''") + "' ";
            // getIntSQL falls back to 0, so a missing pattern row takes the quick branch too; for
            // example a pattern with Type 1 or 2 takes the touch branch.
            if (Global.conSync().getIntSQL(sql, "Type", 0) == 0) {
                if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
                    setContentView(R.layout.pos_quick_landscape);
                    // The details row layout is chosen together with the content view: the
                    // landscape quick screen uses the restaurant details box and the portrait one
                    // uses the sales box.
                    detailsBoxID = R.layout.box_details_rest;
                } else {
                    setContentView(R.layout.pos_quick_portrait);
                    detailsBoxID = R.layout.box_details_sales;
                }

                // Assigned before reloadSettingPos so Global.posBase already refers to this
                // activity during that call.
                Global.posBase = this;
                reloadSettingPos();

            } else {
                // The touch row and details layouts are set before setContentView, so they are in
                // place when startSetting builds its adapters with rowBoxID.
                isTouchPos = true;
                rowBoxID = R.layout.arb_db_row_touch;
                detailsBoxID = R.layout.box_details_touch;

                // With auto-rotate turned off the touch screen always uses the landscape layout,
                // whatever the current orientation; portrait then splits into restaurant and sales
                // variants.
                if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE || !Setting.isAutoRotate) {
                    Global.addMes("PosTouchBase: landscape");
                    setContentView(R.layout.pos_touch_landscape);
                } else {
                    Global.addMes("PosTouchBase: portrait");
                    if (Setting.isPartRestaurant) {
                        setContentView(R.layout.pos_touch_rest_portrait);
                    } else {
                        setContentView(R.layout.pos_touch_sale_portrait);
                    }
                }

                Global.posBase = this;

                reloadSettingPos();
                // The touch screen hides the add and minus actions; reloadNoteRest still attaches
                // listeners to them but never makes them visible again.
                View viewAdd = findViewById(R.id.layoutPosAdd);
                viewAdd.setVisibility(View.GONE);

                View viewMinus = findViewById(R.id.layoutPosMinus);
                viewMinus.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Global.addError("269", e);
        }

    }

    @Override
    public void startSetting() {
        try {
            // Sets up the base-class record search: rows come from table Pos, are coded by Number
            // and named by Date in both the normal and the latin name field.
            isEditRow = true;
            isSearchButton = true;
            codeField = "Number";
            nameField = "Date";
            latinNameField = "Date";
            tableName = "Pos";

            // Add, modify and delete rights come from the user's permissions on this pattern;
            // Catalogue mode then overrides all three to false, making the screen read-only.
            isAdd = User.isAdd(posPatternsGUID);
            isModified = User.isModified(posPatternsGUID);
            isDelete = User.isDelete(posPatternsGUID);

            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                isAdd = false;
                isModified = false;
                isDelete = false;
            }

            editDate = (CalendarEdit) findViewById(R.id.editDate);
            // Each custom widget is looked up and then bound to this activity with execute before
            // its listeners or values are set further down.
            editDate.execute(this);
            textDate = (TextView) findViewById(R.id.textDate);
            // Shows only the current short time here; setTimeShow later replaces it with the hour
            // and minute cut from a full date-time string.
            textDate.setText(Global.getLang(R.string.acc_date) + ": " + Global.getTimeNowShort());

            editDeliveryDate = (CalendarEdit) findViewById(R.id.editDeliveryDate);
            editDeliveryDate.execute(this);

            spinnerPayment = (PaymentSpinner) findViewById(R.id.spinnerPayment);
            spinnerPayment.execute(this);

            spinnerTypeBill = (TypeBillSpinner) findViewById(R.id.spinnerTypeBill);
            spinnerTypeBill.execute(this, false);

            editTables = (TablesEdit) findViewById(R.id.editTables);
            // In the Application1 build the tables edit shows its selected name in textTables.
            if (Global.isApplication1()) {
                editTables.textViewID = R.id.textTables;
            }
            editTables.execute(this);

            editPayment1 = (ArbDBEditTotal) findViewById(R.id.editPayment1);

            // Tables, hosts, bill type and order printing are restaurant features: each is hidden
            // unless the restaurant part is enabled and the matching pattern option is on.
            if (!isShowTable || !Setting.isPartRestaurant) {
                View view1 = findViewById(R.id.layoutTables);
                view1.setVisibility(View.GONE);
            }
            if (!isShowHost || !Setting.isPartRestaurant) {
                View view1 = findViewById(R.id.layoutHosts);
                view1.setVisibility(View.GONE);
            }
            if (!isShowType || !Setting.isPartRestaurant) {
                View viewType = findViewById(R.id.layoutTypeBill);
                viewType.setVisibility(View.GONE);
            }
            if (!isShowDate) {
                View view1 = findViewById(R.id.layoutDate);
                view1.setVisibility(View.GONE);
            }
            if (!isShowDateDelivery) {
                View view1 = findViewById(R.id.layoutDeliveryDate);
                view1.setVisibility(View.GONE);
            }
            if (!isShowOrder || !Setting.isPartRestaurant) {
                View view1 = findViewById(R.id.layoutPrintOrders);
                view1.setVisibility(View.GONE);
            }
            if (!isShowState) {
                View view1 = findViewById(R.id.layoutDetailsNotes);
                view1.setVisibility(View.GONE);
            }
            // Admin1 mode hides the totals block, the right pane and the details notes regardless
            // of the options above.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {
                View view = findViewById(R.id.layoutTotalPos);
                view.setVisibility(View.GONE);
                view = findViewById(R.id.layoutRightPos);
                view.setVisibility(View.GONE);

                view = findViewById(R.id.layoutDetailsNotes);
                view.setVisibility(View.GONE);
            }

            // The guard stays raised across execute and addWherePos, so no customer callback fired
            // while binding reaches changeCustomers.
            isChangeCustomers = true;
            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            editCustomers.textViewID = R.id.textCustomers;
            if (User.isView("card_customers")) {
                editCustomers.isSourceCard = true;
            }

            editCustomers.execute(this);
            editCustomers.addWherePos();

            // The callback is installed only when the default payment type and the customer
            // payment type differ; when they are equal, switching customers would set the same
            // index either way.
            if (defPayType != defPayCust) {
                editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                    @Override
                    public void onSetGuid(String guid, String code) {
                        changeCustomers(guid);
                    }
                });
            }
            isChangeCustomers = false;

            editHosts = (WaitersEdit) findViewById(R.id.editHosts);
            editHosts.textViewID = R.id.textHosts;
            editHosts.execute(this);

            textNumber = (TextView) findViewById(R.id.textNumber);
            textNumberDay = (TextView) findViewById(R.id.textNumberDay);
            editTotal = (ArbDBEditTotal) findViewById(R.id.editTotal);
            editNet = (ArbDBEditTotal) findViewById(R.id.editNet);
            editDiscount = (ArbDBEditTotal) findViewById(R.id.editDiscount);
            editExtra = (ArbDBEditTotal) findViewById(R.id.editExtra);
            editTax = (ArbDBEditTotal) findViewById(R.id.editTax);
            butTax = (Button) findViewById(R.id.butTax);
            butDiscount = (Button) findViewById(R.id.butDiscount);

            spinnerState = (StateBillSpinner) findViewById(R.id.spinnerState);
            spinnerState.execute(this, false);

            TextView tView;
            tView = (TextView) findViewById(R.id.textGroups);
            // Tags 0 and 1 tell card_click whether to open the groups card or the materials card
            // when the matching empty-list text is tapped.
            tView.setTag(0);
            tView.setOnClickListener(new card_click());
            tView = (TextView) findViewById(R.id.textMats);
            tView.setTag(1);
            tView.setOnClickListener(new card_click());

            reloadNoteRest();

            imagePosDelete = (ImageView) findViewById(R.id.imagePosDelete);
            // Delete mode always starts off; details_click toggles it later.
            setStateDeleteOrder(false);

            ArbDbButton ibutt = (ArbDbButton) findViewById(R.id.butGroups);
            ibutt.setImage(this, R.drawable.but_groups);
            ibutt.setOnClickListener(new groups_clicker());

            ArbDbButton ibutPrint = (ArbDbButton) findViewById(R.id.butPrint);
            ibutPrint.setImage(this, R.drawable.but_print);
            ibutPrint.setOnClickListener(new print_clicker());
            // A short click prints the bill normally and a long click prints it with isLatin true;
            // both honour isCloseAfterPrint.
            ibutPrint.setOnLongClickListener(new print_latin_clicker());

            // The waiter print button reuses the same short- and long-click behaviour as the main
            // print button.
            ibutPrint = (ArbDbButton) findViewById(R.id.butPrintWaiter);
            ibutPrint.setImage(this, R.drawable.but_print);
            ibutPrint.setOnClickListener(new print_clicker());
            ibutPrint.setOnLongClickListener(new print_latin_clicker());

            butPrintOrders = (ArbDbButton) findViewById(R.id.butPrintOrders);
            // A short click sends orders with isLatin false and a long click with isLatin true;
            // both go through clickOrders.
            butPrintOrders.setOnClickListener(new print_orders_clicker());
            butPrintOrders.setOnLongClickListener(new order_latin_clicker());
            ibutt = (ArbDbButton) findViewById(R.id.butSave);
            ibutt.setImage(this, R.drawable.but_save);
            ibutt.setOnClickListener(new save_clicker());
            // A short click runs the base clickSave; a long click saves the bill and marks its
            // unprinted items as printed without printing them.
            ibutt.setOnLongClickListener(new save_order_clicker());

            if (!Setting.isShowTax) {
                View view = findViewById(R.id.layoutTax);
                view.setVisibility(View.GONE);
            }

            if (!Setting.isShowDisc) {
                View view = findViewById(R.id.layoutDiscount);
                view.setVisibility(View.GONE);
            }

            if (!Setting.isShowExtra) {
                View view = findViewById(R.id.layoutExtra);
                view.setVisibility(View.GONE);
            }

            // When tax, discount and extra are all hidden the net row has nothing to show, so it
            // is hidden and the total/tax block weight becomes 2 instead of the layout's own.
            if (!Setting.isShowTax && !Setting.isShowDisc && !Setting.isShowExtra) {
                View view = findViewById(R.id.layoutNet);
                view.setVisibility(View.GONE);
                setLayoutTotalTax(2);
            }

            ((TextView) findViewById(R.id.textExtra)).setText(Global.getNameExtra());

            if (isShowPrint) {
                LinearLayout linePrintTitle = (LinearLayout) findViewById(R.id.layoutPrintTitle);
                linePrintTitle.setVisibility(View.VISIBLE);
                linePrintTitle.setOnClickListener(new print_title_click());
            }

            // An argument of 0 applies the stored indexViewRest to the bill layouts without moving
            // it or persisting it.
            setViewRestBill(0);

            // The base setup runs after this screen's widgets are bound and before the groups list
            // is built.
            super.startSetting();
            try {
                ListView groupsList = (ListView) findViewById(R.id.listGroups);

                // Lists only groups visible in the POS; waiter and catalogue modes also need
                // IsViewWaiters, and every listed group must own at least one material, one in
                // stock when warehouse hiding is on.
                String strSQL = " select GUID, Number, Code, " + Global.getFieldName() + " as Name, "
                        + " Color as Color from Groups ";

                strSQL += " where (IsView = 1) and (IsViewPos = 1) ";

                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                    strSQL += " and (IsViewWaiters = 1) ";
                }

                if (Setting.isMatWarehouseHide) {
                    strSQL += " and GUID in (select GroupGUID from Materials where Qty > 0) ";
                } else {
                    strSQL += " and GUID in (select GroupGUID from Materials) ";
                }

                // With a default group set, only that group and groups whose ParentGUID equals it
                // are listed, so deeper levels do not appear here.
                if (!Setting.groupsPosDef.equals("00000000-0000-0000-0000-000000000000")) {
                    strSQL += " and (GUID = '" + Setting.groupsPosDef + "' or ParentGUID = '" + Setting.groupsPosDef + "')";
                }

                strSQL += " order by Ord, " + Global.getFieldName();

                adapterGroups = new GroupsAdapter(this, null,
                        Global.con(), strSQL, false, Const.defPath, "Name", rowBoxID);
                groupsList.setAdapter(adapterGroups);
                // setBox(0) is applied only when groups and materials are not shown one pane at a
                // time.
                if (!Setting.isShowGroupsOneScreen) {
                    adapterGroups.setBox(0);
                }
                // With no groups, both lists give way to their text placeholders, which card_click
                // turns into shortcuts to the card screens.
                if (adapterGroups.rowCount == 0) {
                    groupsList.setVisibility(View.GONE);
                    findViewById(R.id.textGroups).setVisibility(View.VISIBLE);
                    findViewById(R.id.listMats).setVisibility(View.GONE);
                    findViewById(R.id.textMats).setVisibility(View.VISIBLE);
                } else {
                    groupsList.setVisibility(View.VISIBLE);
                    findViewById(R.id.textGroups).setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Global.addError("054", e);
            }

            if (!isUnity) {
                findViewById(R.id.layoutUnity).setVisibility(View.GONE);
            }

            if (!isBarcode) {
                findViewById(R.id.layoutBarcode).setVisibility(View.GONE);
            }

            if (!isNotes) {
                findViewById(R.id.layoutNotes).setVisibility(View.GONE);
            }

            // All four editable amount fields share one watcher, so any keystroke in them
            // recomputes the totals.
            editDiscount.addTextChangedListener(editorChange);
            editExtra.addTextChangedListener(editorChange);
            editTax.addTextChangedListener(editorChange);
            editPayment1.addTextChangedListener(editorChange);

            // If checkTable raised isSendOrder, choosing a table consumes the flag and re-sends
            // the order, and clearing the table does nothing; otherwise a table change may load
            // the bill already open on that table.
            editTables.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String name) {
                    if (isSendOrder) {
                        isSendOrder = false;
                        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                            clickOrders(butPrintOrders, false);
                        }
                    } else {
                        changeTable(guid);
                    }
                }
            });

            // The order matters: details are loaded and the current row is fetched before change
            // tracking starts, and the layout weights and groups pane are applied before web
            // orders start.
            reloadDetails(true);

            getRowGuid();

            startChangeCard();

            setGroupsView();
            setDetailsPosView();

            showMatsState(false);

            startWebOrders();

            // Payment index 1 reveals the payment amount layout; any other index hides it.
            spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                           long arg3) {
                    changePayment();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // The bill type decides which price column getPriceField returns, so the material list
            // of the current group is reloaded to show the matching prices.
            spinnerTypeBill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    changeTypeBill();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            startSettingBarcode();

        } catch (Exception e) {
            Global.addError("269", e);
        }

        // An optional TableGUID extra preselects a table, which through the table callback can
        // open that table's bill; a missing extra or key throws and is silently ignored.
        try {
            String tab = getIntent().getExtras().getString("TableGUID");
            if (!tab.equals("")) {
                editTables.setGUID(tab);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Long-pressing the notes action opens the same notes picker as a short press, but with latin
     * names.
     */
    private class notes_show_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            showNotes(true);
            return true;
        }
    }

    private class print_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrint(v);
        }
    }

    private class print_latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            clickPrintPos(v, true, isCloseAfterPrint);
            return true;
        }
    }

    /**
     * Maps the bill type to a price column: delivery uses priceField3, hospitality priceField2,
     * external priceField1 and every other type priceField0; for example a hospitality bill lists
     * and prices materials from priceField2.
     */
    @Override
    public String getPriceField() {
        try {
            int typeBill = spinnerTypeBill.getIndex();
            if (typeBill == Const.typeBillDelivery) {
                return priceField3;
            }
            if (typeBill == Const.typeBillHospitality) {
                return priceField2;
            }
            if (typeBill == Const.typeBillExternal) {
                return priceField1;
            }
            return priceField0;
        } catch (Exception e) {
            Global.addError("269", e);
        }
        // Reached only after an exception, so a failing spinner falls back to the first price
        // column.
        return priceField0;
    }

    private void changeTypeBill() {
        try {
            // Reloads the materials of the group currently selected in adapterGroups so their
            // prices follow the new bill type.
            reloadMats(adapterGroups.getGUID());
        } catch (Exception e) {
            Global.addError("520", e);
        }
    }

    private void changePayment() {
        try {
            // Index 1 is also the payment type for which isCheckBeforeAddModified demands a real
            // customer.
            if (spinnerPayment.getIndex() == 1) {
                findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layoutPayment).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Global.addError("520", e);
        }

    }

    /**
     * Finds a customer by the device location: first an exact Latitude/Longitude match, then the
     * first customer inside a box around it, otherwise shows not_found.
     */
    private void clickLocation() {
        try {
            ArbDbLocation  loc = new ArbDbLocation();
            ArbDbLocation.DbLocation loc2 = loc.getLocation(this);
            if (loc2 != null) {
                String startSQL = "";
                // On MSSQL the exact lookup is capped with top 1; on other engines it has no limit
                // and getValueSQL reads the GUID column from the result.
                if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    startSQL = " Select  " + " top 1 ";
                } else {
                    startSQL = " Select  ";
                }
                String guid = startSQL + " GUID from Customers";
                // Coordinates are compared as quoted strings made by Double.toString, so an exact
                // match needs the stored text to equal that formatting.
                guid = guid + " where Latitude = '" + Double.toString(loc2.lat) + "' and Longitude = '" + Double.toString(loc2.lon) + "' ";
                guid = Global.con().getValueSQL(guid, "GUID", "00000000-0000-0000-0000-000000000000");
                if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                    editCustomers.setGUID(guid);
                } else {
                    // no exact match: look for the nearest customer inside a small box around the location
                    guid = " Select GUID from Customers";
                    // The box reaches 0.00001 degrees each side; for example a latitude of
                    // 24.71234 gives the range 24.71233 to 24.71235, with both bounds excluded.
                    double lat1 = loc2.lat - 0.00001;
                    double lon1 = loc2.lon - 0.00001;
                    double lat2 = loc2.lat + 0.00001;
                    double lon2 = loc2.lon + 0.00001;
                    guid += " where (Latitude > '" + Double.toString(lat1) + "' and Longitude > '" + Double.toString(lon1) + "') ";
                    guid += " and (Latitude < '" + Double.toString(lat2) + "' and Longitude < '" + Double.toString(lon2) + "') ";
                    // The first row in Latitude then Longitude order wins; non-MSSQL engines limit
                    // the query to that one row.
                    guid += " order by Latitude, Longitude ";
                    if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                        guid += " limit 1 ";
                    }
                    guid = Global.con().getValueSQL(guid, "GUID", "00000000-0000-0000-0000-000000000000");
                    if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                        editCustomers.setGUID(guid);
                    } else {
                        Global.showMes(R.string.not_found);
                    }
                }
            } else {
                Global.showMes(R.string.not_found);
            }
        } catch (Exception e) {
            Global.addError("368", e);
        }
    }

    /**
     * Raised while the watcher runs reloadTotal, so edits made by reloadTotal itself (such as
     * writing editTax) do not start a second recomputation.
     */
    private boolean isChangeTotal = false;

    /**
     * Recomputes totals after each edit in a watched field; the finally block lowers the guard
     * even when reloadTotal throws, so later edits are never locked out.
     */
    private final TextWatcher editorChange = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            if (isChangeTotal) {
                return;
            }
            isChangeTotal = true;
            try {
                reloadTotal();
            } finally {
                isChangeTotal = false;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Sets the payment type from the customer: the default customer gets defPayType and any other
     * customer defPayCust; for example picking a named customer switches to defPayCust.
     */
    private void changeCustomers(String guid) {
        try {
            // Returns at once while the guard is up, which both blocks re-entry and ignores
            // customers set by code elsewhere.
            if (isChangeCustomers) {
                return;
            }
            isChangeCustomers = true;
            if (guid.equals(defCustGUID)) {
                spinnerPayment.setIndex(defPayType);
            } else {
                spinnerPayment.setIndex(defPayCust);
            }
            isChangeCustomers = false;
        } catch (Exception e) {
            Global.addError("523", e);
        }
    }

    /**
     * Tags each bill action layout with its ID and attaches a shared details_click; visibility
     * follows the pattern options and the app mode.
     */
    private void reloadNoteRest() {
        try {
            LinearLayout layuotUp = (LinearLayout) findViewById(R.id.layoutPosUpView);
            layuotUp.setTag(posUpID);
            layuotUp.setOnClickListener(new details_click());
            LinearLayout layuotDown = (LinearLayout) findViewById(R.id.layoutPosDownView);
            layuotDown.setTag(posDownID);
            layuotDown.setOnClickListener(new details_click());

            LinearLayout layoutGift = (LinearLayout) findViewById(R.id.layoutPosGift);
            layoutGift.setTag(posGiftID);
            layoutGift.setOnClickListener(new details_click());
            // Gift, notes, delete and merge are hidden when their option is off; merge also needs
            // the restaurant part.
            if (!isShowGift) {
                layoutGift.setVisibility(View.GONE);
            }

            LinearLayout viewAdd = (LinearLayout) findViewById(R.id.layoutPosAdd);
            viewAdd.setTag(posAddID);
            viewAdd.setOnClickListener(new details_click());

            LinearLayout viewMinus = (LinearLayout) findViewById(R.id.layoutPosMinus);
            viewMinus.setTag(posMinusID);
            viewMinus.setOnClickListener(new details_click());

            LinearLayout viewNotes = (LinearLayout) findViewById(R.id.layoutPosNotes);
            viewNotes.setTag(posNotesID);
            viewNotes.setOnClickListener(new details_click());
            viewNotes.setOnLongClickListener(new notes_show_clicker());
            if (!isButPosNotes) {
                viewNotes.setVisibility(View.GONE);
            }

            LinearLayout viewDelete = (LinearLayout) findViewById(R.id.layoutPosDelete);
            viewDelete.setTag(posDeleteID);
            viewDelete.setOnClickListener(new details_click());
            if (!isAllowCancel) {
                viewDelete.setVisibility(View.GONE);
            }

            LinearLayout viewMerge = (LinearLayout) findViewById(R.id.layoutMerge);
            viewMerge.setTag(posMergeID);
            viewMerge.setOnClickListener(new details_click());
            if (!Setting.isPartRestaurant || !isShowMerge) {
                viewMerge.setVisibility(View.GONE);
            }

            // viewNotes is reused for the remaining action layouts; only its tag and listener
            // matter after each assignment.
            viewNotes = (LinearLayout) findViewById(R.id.layoutOpenDrawer);
            viewNotes.setTag(posOpenDrawerID);
            viewNotes.setOnClickListener(new details_click());
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                viewNotes.setVisibility(View.GONE);
            }

            viewNotes = (LinearLayout) findViewById(R.id.layoutDelivery);
            viewNotes.setTag(posDeliveryID);
            viewNotes.setOnClickListener(new details_click());
            if (!isButDelivery) {
                viewNotes.setVisibility(View.GONE);
            }

            viewNotes = (LinearLayout) findViewById(R.id.layoutPosSearch);
            viewNotes.setTag(posSearchID);
            viewNotes.setOnClickListener(new details_click());
            if (!isShowSearch) {
                viewNotes.setVisibility(View.GONE);
            }

            viewNotes = (LinearLayout) findViewById(R.id.layoutPosAddress);
            viewNotes.setTag(posAddressID);
            viewNotes.setOnClickListener(new details_click());
            // Address is only ever made visible here, never hidden, so without the option it keeps
            // the visibility given by the layout.
            if (isShowAddress) {
                viewNotes.setVisibility(View.VISIBLE);
            }

            // The location action gets its tag and listener only in Distribution mode or when
            // location is enabled; otherwise it keeps the layout's visibility and no listener.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || isShowLocation) {
                viewNotes = (LinearLayout) findViewById(R.id.layoutLocation);
                viewNotes.setTag(posLocationID);
                viewNotes.setOnClickListener(new details_click());
                viewNotes.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Global.addError("269", e);
        }
    }

    /**
     * Dispatches on the tag set in reloadNoteRest; every action layout must carry an Integer tag
     * or the cast throws.
     */
    private class details_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index == posAddID) {
                detailsAdapter.setAddQty();
            } else if (index == posMinusID) {
                detailsAdapter.setMinusQty(isShowGift, isAllowCancel);
            } else if (index == posDeleteID) {
                // Each tap flips delete mode; setStateDeleteOrder keeps the image state in step
                // with it.
                setStateDeleteOrder(!isDeleteOrder);
            } else if (index == posNotesID) {
                showNotes(false);
            } else if (index == posOpenDrawerID) {
                openCashDrawerNew();
            } else if (index == posGiftID) {
                detailsAdapter.setGiftQty();
            } else if (index == posUpID) {
                // Up moves the bill view index by -1 and down by +1; setViewRestBill clamps the
                // index and persists it.
                setViewRestBill(-1);
            } else if (index == posDownID) {
                setViewRestBill(1);
            } else if (index == posMergeID) {
                mergeTable();
            } else if (index == posDeliveryID) {
                clickDelivery(v);
            } else if (index == posLocationID) {
                clickLocation();
            } else if (index == posSearchID) {
                clickSearch();
            } else if (index == posAddressID) {
                showAddress();
            }
        }
    }

    /**
     * groupHeight is in tenths: the value 10 leaves the layout unchanged, while for example 6
     * gives a weight of 0.6 with zero height so the weight alone decides the share.
     */
    public void setGroupsView() {
        if (Setting.groupHeight == 10) {
            return;
        }
        try {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutGroupsView);
            LinearLayout.LayoutParams lpNew = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, 0);
            lpNew.weight = (float) Setting.groupHeight / 10;
            layout.setLayoutParams(lpNew);
        } catch (Exception e) {
            Global.addError("269", e);
        }
    }

    /**
     * Applies only in landscape: detailsWidth is in tenths, so for example 7 sets the details pane
     * to a weight of 0.7 with zero width; the value 10 keeps the layout's width.
     */
    private void setDetailsPosView() {
        if (Setting.detailsWidth == 10) {
            return;
        }

        if (getOrientation() != ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
            return;
        }

        try {
            LinearLayout layoutRightPos = (LinearLayout) findViewById(R.id.layoutDetailsPos);
            LinearLayout.LayoutParams lpNew = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.FILL_PARENT);
            lpNew.weight = (float) Setting.detailsWidth / 10;
            layoutRightPos.setLayoutParams(lpNew);
        } catch (Exception e) {
            Global.addError("269", e);
        }

    }

    /**
     * The weight is used as given; 5 leaves the layout untouched, and startSetting calls this only
     * with 2.
     */
    private void setLayoutTotalTax(int tax) {
        if (tax == 5) {
            return;
        }
        try {
            LinearLayout layoutRightPos = (LinearLayout) findViewById(R.id.layout_total_tax);
            LinearLayout.LayoutParams lpNew = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.FILL_PARENT);
            lpNew.weight = tax;
            layoutRightPos.setLayoutParams(lpNew);
        } catch (Exception e) {
            Global.addError("269", e);
        }

    }

    private void setTimeShow(String dateNow) {
        // Takes characters 11 to 15, which in a string of the form yyyy-MM-dd HH:mm:ss are HH:mm;
        // a string shorter than 16 characters throws StringIndexOutOfBoundsException.
        textDate.setText(Global.getLang(R.string.acc_date) + ": " + dateNow.substring(11, 16));
    }

    /**
     * Raised by getRecord while it fills the table field, so the table callback does not load
     * another bill; changeTable also uses it to stop re-entry.
     */
    private boolean isChangeTable = false;

    /**
     * Loads a table's open bill only when the screen is on a new bill, a table was chosen and no
     * detail row is selected; the bill that is found is opened through clickGetRecord.
     */
    private void changeTable(String tableGUID) {

        if (isChangeTable) {
            return;
        }
        isChangeTable = true;

        try {
            if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (!tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    if (indexDetails == -1) {
                        // open the bill that is still open on this table
                        String whereSQL = " TableGUID = '" + tableGUID + "' and StateBill < " + Integer.toString(2);
                        String guid = Global.con().getValueGuid("Pos", "GUID", whereSQL);
                        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                            clickGetRecord(-1, guid);
                        }
                    }
                }
            }

            // Rechecked after the lookup: if no bill was loaded the bill type goes back to index
            // 0.
            if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                spinnerTypeBill.setIndex(0);
            }
        } catch (Exception e) {
            Global.addError("322", e);
        } finally {
            isChangeTable = false;
        }
    }

    public void clickSearch() {
        try {
            // The search always prices materials with priceField0, whatever bill type is selected;
            // a chosen material is added through addMaterial.
            SearchMaterials sSearch = new SearchMaterials(this, priceField0);
            sSearch.setOnSetGuid(new SearchMaterials.OnSetGuid() {
                @Override
                public void onSetGuid(String guid) {
                    addMaterial(guid);
                }
            });
        } catch (Exception e) {
            Global.addError("331", e);
        }
    }

    private void mergeTable() {
        try {
            // Opens MergeTable for the currently selected table GUID; the instance is not kept.
            MergeTable sMerg = new MergeTable(this, editTables.getGUID());
        } catch (Exception e) {
            Global.addError("331", e);
        }
    }

    /**
     * indexViewRest counts how many leading bill rows are hidden. In Waiter mode it is clamped to
     * 0..1 and toggles only rows 00 and 04; otherwise it ranges 0..6, where index n hides rows 00
     * up to n-1.
     */
    private void setViewRestBill(int value) {
        try {
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
                // A value saved from the non-waiter range is brought down to 1 before any move is
                // applied.
                if (Setting.indexViewRest > 1) {
                    Setting.indexViewRest = 1;
                }

                if (value == 1 && Setting.indexViewRest >= 1) {
                    return;
                }
                if (value == -1 && Setting.indexViewRest == 0) {
                    return;
                }

                if (value == 1) {
                    Setting.indexViewRest++;
                }
                if (value == -1) {
                    Setting.indexViewRest--;
                }

                if (Setting.indexViewRest > 0) {
                    findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);
                }
                if (Setting.indexViewRest > 1) {
                    findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.imagePosUpView).setEnabled(Setting.indexViewRest != 0);
                findViewById(R.id.imagePosDownView).setEnabled(Setting.indexViewRest != 1);
                if (value != 0) {
                    Setting.setIndexViewRest();
                }
                return;
            }

            if (value == 1 && Setting.indexViewRest >= 6) {
                return;
            }
            if (value == -1 && Setting.indexViewRest == 0) {
                return;
            }

            if (value == 1) {
                Setting.indexViewRest++;
            }
            if (value == -1) {
                Setting.indexViewRest--;
            }

            // Example: index 3 hides rows 00, 01 and 02 and shows 03, 04 and 05; index 6 hides all
            // six.
            if (Setting.indexViewRest > 0) {
                findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);
            }
            if (Setting.indexViewRest > 1) {
                findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layoutViewBill01).setVisibility(View.VISIBLE);
            }
            if (Setting.indexViewRest > 2) {
                findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);
            }
            if (Setting.indexViewRest > 3) {
                findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layoutViewBill03).setVisibility(View.VISIBLE);
            }
            if (Setting.indexViewRest > 4) {
                findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);
            }
            if (Setting.indexViewRest > 5) {
                findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layoutViewBill05).setVisibility(View.VISIBLE);
            }

            // Up is disabled at 0 and down at the maximum, matching the early returns above; only
            // real moves are written back through setIndexViewRest.
            findViewById(R.id.imagePosUpView).setEnabled(Setting.indexViewRest != 0);
            findViewById(R.id.imagePosDownView).setEnabled(Setting.indexViewRest != 6);
            if (value != 0) {
                Setting.setIndexViewRest();
            }
        } catch (Exception e) {
            Global.addError("463", e);
        }
    }

    private void setStateDeleteOrder(boolean isEnabled) {
        isDeleteOrder = isEnabled;
        imagePosDelete.setEnabled(isDeleteOrder);
    }


    private class save_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSave(v);
        }
    }

    private class groups_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickGroups(v);
        }
    }

    /**
     * Lets the user pick a note for the selected detail; the Price column comes back as hold, so a
     * note can carry a price that is added to the detail.
     */
    private void showNotes(final boolean isLatin) {
        try {
            String strSQL = " select GUID, Number, '' as Code, "
                    + (isLatin ? Global.getFieldLatinName() : Global.getFieldName()) + " as Name, "
                    + " Color as Color, Price as Hold from Notes ";
            strSQL += " where IsView = 1 ";
            strSQL += " order by Ord ";

            final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
            // The adapter is bound to the search dialog; the second argument true and the -1 row
            // layout differ from the other adapters built here.
            final PosNotesAdapter adapter = new PosNotesAdapter(null, searchTable.dialog, Global.con(), strSQL, true, Const.defPath, "Name", -1);
            searchTable.execute(adapter);
            adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                @Override
                public void onSetRow(ArbDbClass.ArRow row) {
                    detailsAdapter.setNotes(row.name);
                    // hold is parsed with ArbConvert.StrToDouble and added to the price right
                    // after the note is set, and the dialog is closed only after both steps.
                    detailsAdapter.addPrice(ArbConvert.StrToDouble(row.hold));
                    searchTable.close();
                }
            });
        } catch (Exception e) {
            Global.addError("357", e);
        }
    }

    /**
     * Builds the query and the adapter on the calling thread, then attaches them on the UI thread
     * through runOnUiThread, which works from either thread.
     */
    @Override
    public void reloadMats(String parentGUID) {
        try {
            String strSQL = "select GUID, Number, Code, " + Global.getFieldName() + " as Name, ";
            // The price column, taken from getPriceField, is selected only when prices are shown,
            // so it follows the current bill type.
            if (Setting.isShowPrice) {
                strSQL += getPriceField() + " as Price, ";
            }
            String colorField = " Color as Color";
            strSQL += colorField + " from Materials ";
            // Lists the group's visible POS materials, only those in stock when warehouse hiding
            // is on, ordered by Ord then name.
            strSQL += " where GroupGUID = '" + parentGUID + "' and (IsView = 1) "
                    + " and (IsViewPos = 1) ";
            if (Setting.isMatWarehouseHide) {
                strSQL += " and (Qty > 0) ";
            }
            strSQL += " order by Ord, " + Global.getFieldName();

            final MaterialsAdapter adapter = new MaterialsAdapter(this, null,
                    Global.con(), strSQL, false, Const.defPath, "Name", rowBoxID);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ListView listMats = (ListView) findViewById(R.id.listMats);
                    listMats.setAdapter(adapter);
                    if (adapter.rowCount == 0) {
                        listMats.setVisibility(View.GONE);
                        findViewById(R.id.textMats).setVisibility(View.VISIBLE);
                    } else {
                        listMats.setVisibility(View.VISIBLE);
                        findViewById(R.id.textMats).setVisibility(View.GONE);
                    }
                    // After a reload the materials pane is switched in, which matters only in
                    // one-screen mode.
                    showMatsState(true);
                }
            });

        } catch (Exception e) {
            Global.addError("271", e);
        }
    }

    /**
     * Resets the screen to a new bill. Change tracking is off and totals are held during the
     * reset, so the many field writes neither mark the card changed nor update the title.
     */
    @Override
    public void clearRow() {
        isActiveChangeCard = false;
        isHoldTotal = true;
        try {
            super.clearRow();

            indexDetails = -1;
            setStateDeleteOrder(false);

            // Details are reloaded after indexDetails is reset, so no detail row stays selected on
            // the new bill.
            reloadDetails(true);

            // Rate modes return to the configured defaults because getRecord may have switched
            // them from the loaded bill.
            isRateDisc = Setting.isRateDisc;
            isRateTax = Setting.isRateTax;

            isChangeCustomers = true;
            editCustomers.setGUID(defCustGUID);
            isChangeCustomers = false;

            // Waiter and catalogue users are always the host of their own bills; other modes start
            // with no host.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                editHosts.setGUID(Global.userGUID);
            } else {
                editHosts.clear();
            }
            editTables.clear();
            editDate.dateNow();
            setTimeShow(Global.getDateTimeNow());
            editDeliveryDate.dateNow();

            editNotes.setText("");

            editDiscount.setText("");
            editExtra.setText("");
            editTax.setText("");
            editTotal.setText("");
            editNet.setText("");
            editPayment1.setText("");
            spinnerState.setSelection(defStateBill);
            spinnerTypeBill.setSelection(defTypeBill);
            spinnerPayment.setSelection(defPayType);

            // The new bill is given the all-zero web GUID through setStateBill.
            setStateBill("00000000-0000-0000-0000-000000000000");

            // A configured default tax or discount is written in and the key listener removed, so
            // the user cannot type over it.
            if (Setting.taxDef != 0) {
                editTax.setText(ArbDbFormat.price(Setting.taxDef));
                editTax.setKeyListener(null);
            }
            if (Setting.discDef != 0) {
                editDiscount.setText(ArbDbFormat.price(Setting.discDef));
                editDiscount.setKeyListener(null);
            }
            // The bill numbers are computed on a worker thread; the labels update later, when
            // setInfoNumber posts them.
            clearRowThread();

            reloadTotal();
        } catch (Exception e) {
            Global.addError("095", e);
        } finally {
            // The finally block always restores change tracking and restarts it, even when the
            // reset failed partway.
            isHoldTotal = false;
            isActiveChangeCard = true;
            startChangeCard();
        }
    }

    /**
     * Starts setInfoNumber on a new thread so the number queries do not block the caller; its
     * errors are logged there.
     */
    public void clearRowThread() {
        try {
            Thread thread = new Thread() {

                public void run() {
                    try {
                        setInfoNumber();
                    } catch (Exception e) {
                        Global.addError("200", e);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            Global.addError("275", e);
        }
    }

    /**
     * Reads the date and computes the next bill number and the daily number on the calling thread,
     * then posts only the label updates to the UI thread.
     */
    public void setInfoNumber() throws Exception {
        final String dateMaster = editDate.getDate();
        final int number = getNewNumber();
        final int numberDay = Global.getNumberDay(dateMaster, posPatternsGUID);
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    textNumber.setText(Global.lang.getLang(R.string.bill_number) + ": " + Integer.toString(number));
                    // With per-day restart the daily label text comes from converNumberDay;
                    // otherwise the fixed no_daily text is used.
                    if (Setting.isRestartNumberDay) {
                        textNumberDay.setText(Global.converNumberDay(numberDay) + ": " + Integer.toString(numberDay));
                    } else {
                        textNumberDay.setText(Global.lang.getLang(R.string.no_daily) + ": " + Integer.toString(numberDay));
                    }
                } catch (Exception e) {
                    Global.addError("050", e);
                }
            }
        });
    }

    /**
     * Collects header and totals for addRow or modifiedRow. In rate mode the percentage is kept
     * too: for example total 200, discount 10% and extra 5 give disc 20 and celsiusDisc 10, and a
     * tax of 15% gives tax (200 - 20 + 5) * 15 / 100 = 27.75.
     */
    public boolean saveBill(boolean isPrint, boolean isClose, boolean isAdd) throws Exception {

        double total = detailsAdapter.getTotal();

        double discount, disc = 0, celsiusDisc = 0;
        if (isRateDisc) {
            celsiusDisc = editDiscount.getDouble();
            disc = total * celsiusDisc / 100;
        } else {
            disc = editDiscount.getDouble();
            // celsiusDisc and celsiusTax stay 0 for amount mode; getRecord reads a nonzero stored
            // value as rate mode, so 0 marks a fixed amount.
            celsiusDisc = 0;
        }
        // discount holds the extra amount from editExtra and is passed in the slot after
        // celsiusDisc.
        discount = editExtra.getDouble();

        double tax, celsiusTax = 0;
        if (isRateTax) {
            celsiusTax = editTax.getDouble();
            tax = (total - disc + discount) * celsiusTax / 100;
        } else {
            tax = editTax.getDouble();
        }

        // net is read back from editNet as reloadTotal last wrote it, so it is already reduced by
        // payment1.
        double net = editNet.getDouble();

        String dateFlagStr = editDate.getDate();
        String datefield = editDate.getDateTime();

        String dateDel = editDeliveryDate.getDate();
        String custGUID = editCustomers.getGUID();
        String hostGUID = editHosts.getGUID();
        // Waiter and catalogue saves always record the current user as host, whatever the host
        // field shows.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
            hostGUID = Global.userGUID;
        }
        String tablesGUID = editTables.getGUID();
        String notesDetails = editNotes.getStr();
        int stateBill = spinnerState.getIndex();
        int indexType = spinnerTypeBill.getIndex();
        int paymentType = spinnerPayment.getIndex();
        double payment1 = editPayment1.getDouble();

        if (isAdd) {
            return addRow(isPrint, isClose, disc, celsiusDisc, discount, 0, tax, celsiusTax,
                    payment1, net, dateFlagStr, datefield, dateDel,
                    custGUID, hostGUID, tablesGUID, indexType, paymentType, notesDetails, stateBill);
        } else {
            return modifiedRow(isPrint, isClose, disc, celsiusDisc, discount, 0, tax, celsiusTax,
                    payment1, net, dateFlagStr, datefield, dateDel,
                    custGUID, hostGUID, tablesGUID, indexType, paymentType, notesDetails, stateBill);
        }
    }

    @Override
    public void checkDateAdd() {
        // Refreshes the bill date and the shown time on the UI thread, so it works when called
        // from a worker thread.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    editDate.dateNow();
                    setTimeShow(Global.getDateTimeNow());
                } catch (Exception e) {
                    Global.addError("050", e);
                }
            }
        });
    }

    @Override
    public boolean addRow(boolean isPrint, boolean isClose) throws Exception {
        if (!isCheckBeforeAddModified()) {
            return false;
        }
        super.addRow(isPrint, isClose);
        return saveBill(isPrint, isClose, true);
    }

    @Override
    public boolean modifiedRow(boolean isPrint, boolean isClose) throws Exception {
        if (!isCheckBeforeAddModified()) {
            return false;
        }
        super.modifiedRow(isPrint, isClose);
        return saveBill(isPrint, isClose, false);
    }

    @Override
    public void setStateButton(boolean isAdd) {
        super.setStateButton(isAdd);
        findViewById(R.id.butPrintOrders).setEnabled(isAdd);
        findViewById(R.id.butSave).setEnabled(isAdd);
    }

    @Override
    public void getRecord(String guid) {
        isChangeTable = true;
        try {
            CustomerScreen.startDisplay();
            super.getRecord(guid);

            setStateDeleteOrder(false);
            indexDetails = -1;

            try {
                String SQL = " where GUID = '" + guid + "'";
                SQL = " select Number, NumberDay, GUID, CustomerGUID, HostGUID, TableGUID, "
                        + "Date, DateTime, StateBill, TypeBill, PayType, WebGUID, "
                        + "Notes, Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment from "
                        + tableName + SQL;
                // The query runs on the calling thread; the cursor is closed inside the posted
                // runnable, so it stays open until the UI thread has read it.
                final ArbDbCursor cursor = Global.con().rawQuery(SQL);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The guard keeps the loaded customer from resetting the payment
                                // type, which is read from PayType a few lines later.
                                isChangeCustomers = true;
                                editCustomers.setGUID(cursor.getGuid("CustomerGUID"));
                                isChangeCustomers = false;

                                editTables.setGUID(cursor.getGuid("TableGUID"));
                                editHosts.setGUID(cursor.getGuid("HostGUID"));

                                editDate.setDateTime(cursor.getDate("DateTime"));
                                setStateBill(cursor.getGuid("WebGUID"));

                                setTimeShow(cursor.getDateTime("DateTime"));

                                editNotes.setText(cursor.getStr("Notes"));
                                textNumber.setText(Global.lang.getLang(R.string.bill_number) + ": " + cursor.getStr("Number"));
                                if (Setting.isRestartNumberDay) {
                                    textNumberDay.setText(Global.converNumberDay(cursor.getInt("NumberDay")) + ": " + cursor.getStr("NumberDay"));
                                } else {
                                    textNumberDay.setText(Global.lang.getLang(R.string.no_daily) + ": " + cursor.getStr("NumberDay"));
                                }

                                double disc = cursor.getDouble("Disc");
                                double celsiusDisc = cursor.getDouble("DiscCelsius");
                                // A nonzero DiscCelsius restores rate mode and shows the
                                // percentage; for example Disc 20 with DiscCelsius 10 shows 10 as
                                // a percentage, while DiscCelsius 0 shows the amount 20.
                                isRateDisc = celsiusDisc != 0;
                                if (isRateDisc) {
                                    editDiscount.setText(ArbDbFormat.price(celsiusDisc));
                                } else {
                                    editDiscount.setText(ArbDbFormat.price(disc));
                                }

                                editExtra.setText(ArbDbFormat.price(cursor.getDouble("Extra")));

                                double tax = cursor.getDouble("Tax");
                                double celsiusTax = cursor.getDouble("TaxCelsius");
                                // Tax follows the same rule: a nonzero TaxCelsius means the field
                                // shows a percentage.
                                isRateTax = celsiusTax != 0;
                                if (isRateTax) {
                                    editTax.setText(ArbDbFormat.price(celsiusTax));
                                } else {
                                    editTax.setText(ArbDbFormat.price(tax));
                                }

                                spinnerState.setSelection(cursor.getInt("StateBill"));
                                spinnerPayment.setSelection(cursor.getInt("PayType"));

                                spinnerTypeBill.setSelection(cursor.getInt("TypeBill"));
                                editPayment1.setText(ArbDbFormat.price(cursor.getDouble("Payment")));

                                holdRemaining = 0;

                                sendCustomerLCD(Global.lang.getLang(R.string.bill_number), cursor.getStr("Number"));

                                if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                Global.addError("050", e);
                            }
                        }
                    });

                    // Details, button state and change tracking are refreshed right after posting,
                    // not after the posted field updates have run.
                    reloadDetails(true);
                    stateButton();
                    startChangeCard();
                }
            } catch (Exception e) {
                Global.addError("050", e);
            }
        } finally {
            isChangeTable = false;
        }
    }

    public void clickDiscount(View v) {
        // Toggles between percentage and fixed amount; the entered number stays and is
        // reinterpreted, so 10 changes from 10% to an amount of 10.
        isRateDisc = !isRateDisc;
        reloadTotal();
    }

    public void clickTax(View v) {
        isRateTax = !isRateTax;
        reloadTotal();
    }

    /**
     * Recomputes the totals. Example: total 200, discount 10%, extra 5, tax 15% and payment 50
     * give 200 - 20 = 180, plus 5 is 185, plus tax 27.75 is 212.75, so the net shown is 162.75.
     */
    @Override
    public void reloadTotal() {
        try {
            // Tax carried by the details overrides the field: the mode switches to a fixed amount
            // and the field is overwritten with that amount.
            double tax = detailsAdapter.getTaxOut();
            if (tax != 0) {
                isRateTax = false;
                editTax.setText(ArbDbFormat.price(tax));
            }

            if (isRateTax) {
                butTax.setText("%");
            } else {
                butTax.setText("$");
            }
            if (isRateDisc) {
                butDiscount.setText("%");
            } else {
                butDiscount.setText("$");
            }

            double total = detailsAdapter.getTotal();
            double disc = editDiscount.getDouble();
            double extra = editExtra.getDouble();
            tax = editTax.getDouble();
            double payment1 = editPayment1.getDouble();

            // editTotal always shows the gross detail total before discount, extra and tax.
            editTotal.setText(ArbDbFormat.price(total));

            // A zero gross total leaves the net blank instead of showing a negative figure from
            // discount or payment.
            if (total != 0) {
                if (isRateDisc) {
                    total -= total * disc / 100;
                } else {
                    total -= disc;
                }

                total += extra;

                if (isRateTax) {
                    tax = total * tax / 100;
                    total += tax;
                } else {
                    total += tax;
                }

                editNet.setText(ArbDbFormat.price(total - payment1));
            } else {
                editNet.setText("");
            }

            // Unless the totals are held, the title shows the remaining amount, or the screen's
            // posName when the total is zero; the text turns red while offline.
            if (!isHoldTotal) {
                String title = this.posName;
                if (total != 0) {
                    title = ArbDbFormat.price(total - payment1);
                }
                textTitle.setText(title);
                if (Global.isConOffline) {
                    textTitle.setTextColor(Color.RED);
                }
            }
        } catch (Exception e) {
            Global.addError("274", e);
        }
    }

    public void clickPrint(View v) {
        clickPrintPos(v, false, isCloseAfterPrint);
    }

    /**
     * When the setting is on, the calculator is offered first with the gross total from editTotal;
     * otherwise printing starts at once.
     */
    public void clickPrintPos(View v, boolean isLatin, boolean isClose) {
        if (Setting.isShowCalculatorAfterPrinting) {
            double total = editTotal.getDouble();
            showCalculator(total, v, isLatin, isClose);
        } else {
            clickPrintPos2(v, isLatin, isClose);
        }
    }

    @Override
    public void clickPrintPos2(final View view, final boolean isLatin, final boolean isClose) {
        try {
            showDialogWait(view, R.string.print_please_wait);
            Thread thread = new Thread() {
                public void run() {
                    // wait until a running order print has finished
                    try {
                        while (isRunPrintOrder) {
                            sleep(1);
                        }
                    } catch (Exception e) {
                        Global.addError("200", e);
                    }
                    boolean isSaved = false;
                    boolean isNew = false;

                    // Captured before saving, so afterPrintPos still knows the bill was new after
                    // addOrModified has assigned currentGuid.
                    isNew = currentGuid.equals("00000000-0000-0000-0000-000000000000");

                    String guid = currentGuid;
                    boolean isOk = false;
                    try {
                        if (Global.isCheckConnect(PosTouchBase.this)) {
                            Global.con().transactionBegin();
                            // The bill is saved again only if it changed and was not just saved by
                            // an order print; otherwise the current GUID is printed and the
                            // order-print flag is used up.
                            if (isModifiedHold && !isSavePrintOrder) {
                                try {
                                    // isSaveDatePrinting is raised only around the save and always
                                    // lowered in the finally block.
                                    if (Setting.isSaveDatePrinting) {
                                        isSaveDatePrinting = true;
                                    }
                                    if (addOrModified(false, false)) {
                                        isOk = true;
                                        isSaved = true;
                                        guid = currentGuid;
                                    }
                                } finally {
                                    isSaveDatePrinting = false;
                                }
                            } else {
                                isOk = true;
                                isSavePrintOrder = false;
                                guid = currentGuid;
                            }

                            if (isOk) {
                                Global.setPrintPos(guid, isClose);
                            }

                            Global.con().transactionSuccess();
                        } else {
                            closeDialogWait(view);
                            Global.showMes(R.string.meg_error_saving);
                        }
                    } catch (Exception e) {
                        Global.addError("200", e);
                        // Any failure rolls back the transaction, leaves isOk false, and the
                        // finally block reports a save error.
                        Global.con().transactionRollback();
                    } finally {
                        if (isOk) {
                            afterPrintPos(isNew, isLatin, isSaved, isClose, guid);
                        } else {
                            Global.showMes(R.string.meg_error_saving);
                        }
                        closeDialogWait(view);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            Global.addError("275", e);
        }
    }

    /**
     * Confirms the number of a new bill, prints under the bill user when one is set and otherwise
     * under the logged-in user, then clears the row on the UI thread if the bill was modified and
     * either closing or new-after-save applies.
     */
    private void afterPrintPos(boolean isNew, boolean isLatin, boolean isSaved, boolean isClose, String guid) {
        try {
            if (isNew) {
                ckeckNumberAdd(currentNumber, lastSaveGuid);
            }
            if (!Global.userBillGUID.equals("00000000-0000-0000-0000-000000000000")) {
                printPOS(guid, isSaved, isLatin, Global.userBillGUID);
            } else {
                printPOS(guid, isSaved, isLatin, Global.userGUID);
            }

            if (isModifiedHold) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isClose || Setting.isNewAfterSave) {
                            clearRow();
                        }
                    }
                });
            }

        } catch (Exception e) {
            Global.addError("272", e);
        }
    }

    /**
     * isRunPrintOrder is true while clickOrders runs its thread, making clickPrintPos2 wait;
     * isSavePrintOrder is true after an order print saved the bill, so the next bill print can
     * skip saving again.
     */
    private boolean isRunPrintOrder = false;
    private boolean isSavePrintOrder = false;

    /**
     * Raises isRunPrintOrder before the thread starts, so a bill print started just afterwards
     * already waits for it; the inner finally always lowers it, including on early returns.
     */
    public void clickOrders(final View v, final boolean isLatin) {
        isRunPrintOrder = true;
        try {
            Thread thread = new Thread() {
                public void run() {
                    try {
                        showDialogWait(v, R.string.print_please_wait);
                        if (!Global.isCheckConnect(PosTouchBase.this)) {
                            closeDialogWait(v);
                            Global.showMes(R.string.meg_error_saving);
                            return;
                        }

                        boolean isNew = false;
                        // For waiters and catalogue: a bill already closed (StateBill 2) is
                        // refused, a waiter without a table is asked for one, and a waiter whose
                        // table has another open bill sends the items there instead of saving.
                        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                String whereSQL = " GUID = '" + currentGuid + "' and StateBill = " + Integer.toString(2);
                                if (Global.con().getCount(tableName, whereSQL) == 1) {
                                    closeDialogWait(v);
                                    Global.showMes(R.string.meg_invoice_closed_not_saved);
                                    return;
                                }
                            }

                            if (checkTable()) {
                                closeDialogWait(v);
                                return;
                            }

                            if (sendOrders()) {
                                closeDialogWait(v);
                                return;
                            }
                        }

                        isNew = currentGuid.equals("00000000-0000-0000-0000-000000000000");

                        boolean isOk = false;
                        try {
                            Global.con().transactionBegin();
                            // A successful save sets isSavePrintOrder so a bill print that follows
                            // reuses this save.
                            if (addOrModified(false, false)) {
                                isOk = true;
                                isSavePrintOrder = true;
                            }
                            Global.con().transactionSuccess();
                        } catch (Exception e) {
                            Global.addError("418", e);
                            Global.con().transactionRollback();
                            Global.showMes(R.string.meg_error_saving);
                            // After a failed save both GUIDs are reset to all-zero, so the screen
                            // no longer points at a bill that was not stored.
                            lastSaveGuid = "00000000-0000-0000-0000-000000000000";
                            currentGuid = "00000000-0000-0000-0000-000000000000";
                            closeDialogWait(v);
                        } finally {
                            if (isOk) {
                                try {
                                    afterPrintOrder(isNew, isLatin);
                                } catch (Exception e) {
                                    Global.addError("272", e);
                                }
                            }
                            closeDialogWait(v);
                        }
                    } finally {
                        isRunPrintOrder = false;
                    }
                }
            };
            thread.start();

        } catch (Exception e) {
            Global.addError("257", e);
        }
    }

    @Override
    public void setChangeCard(boolean isChange) {
        super.setChangeCard(isChange);
        if (isChange) {
            isSavePrintOrder = false;
        }
    }

    @Override
    public void getRecordHistory() {
        isSavePrintOrder = false;
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Catalogue) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        getRecordMaster(lastSaveGuid, true, false);
                    } catch (Exception e) {
                        Global.addError("272", e);
                    }
                }
            });

        }
    }

    /**
     * When isNewAfterOrder is set, orders are printed with a null first argument and the screen
     * always clears; otherwise a true result from printOrder(this, ...) leaves the bill on screen.
     */
    private void afterPrintOrder(boolean isNew, boolean isLatin) {
        try {
            if (isNew) {
                ckeckNumberAdd(currentNumber, lastSaveGuid);
            }
            if (isNewAfterOrder) {
                printOrder(null, isLatin);
            } else {
                if (printOrder(this, isLatin)) {
                    return;
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        clearRow();
                        startChangeCard();
                    } catch (Exception e) {
                        Global.addError("270", e);
                    }
                }
            });

        } catch (Exception e) {
            Global.addError("272", e);
        }
    }

    /**
     * Waiter mode only: returns true when no table is chosen, after raising isSendOrder and
     * opening the table search; picking a table there re-runs clickOrders. An exception also
     * returns true, blocking the send.
     */
    public boolean checkTable() {
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter) {
            return false;
        }
        try {
            boolean isOk = editTables.getGUID().equals("00000000-0000-0000-0000-000000000000");
            if (isOk) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            isSendOrder = true;
                            editTables.requestFocus();
                            editTables.showSearch("");
                        } catch (Exception e) {
                            Global.addError("418", e);
                        }
                    }
                });
            }
            return isOk;
        } catch (Exception e) {
            Global.addError("418", e);
        }
        return true;
    }

    /**
     * Waiter mode only: when another open bill (StateBill below 2) exists on the chosen table, the
     * current items are sent to it, its orders are printed and the screen is cleared; true means
     * the order was handled this way.
     */
    public boolean sendOrders() {
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter) {
            return false;
        }
        if (!isUseTable()) {
            return false;
        }
        final String tableGUID = editTables.getGUID();
        if (tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
            return false;
        }
        try {
            // append the items to the bill already open on this table
            String whereSQL = " TableGUID = '" + tableGUID + "' and StateBill < " + Integer.toString(2);
            String guid = Global.con().getValueGuid("Pos", "GUID", whereSQL);
            // No open bill, or an open bill that is the current one, means the normal save path
            // handles the order.
            if (guid.equals("00000000-0000-0000-0000-000000000000") || guid.equals(currentGuid)) {
                return false;
            }

            detailsAdapter.sendDetails(guid);
            printOrderGUID(guid, false);

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        clearRow();
                        startChangeCard();
                    } catch (Exception e) {
                        Global.addError("270", e);
                    }
                }
            });

            return true;
        } catch (Exception e) {
            Global.addError("418", e);
        }
        return false;
    }

    private class order_latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            clickOrders(v, true);
            return true;
        }
    }

    private class print_orders_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickPrintOrders(v);
        }
    }

    /**
     * Saves in a transaction, then raises Printer on this bill's items that still have Printer 0
     * so they count as printed without being printed, and reloads the record only if the save
     * succeeded.
     */
    private class save_order_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                showDialogWait(R.string.print_please_wait);
                Thread thread = new Thread() {
                    public void run() {
                        boolean isOk = false;
                        try {
                            Global.isCheckConnect(PosTouchBase.this);
                            Global.con().transactionBegin();
                            if (addOrModified(false, true)) {
                                // mark the new items as already sent to the printer
                                String sql = " update PosItems set  Printer = Printer + 1 "
                                        + " where (Printer=0) and ParentGUID = '" + currentGuid + "'";
                                Global.con().execute(sql);
                                isOk = true;
                            }
                            Global.con().transactionSuccess();
                        } catch (Exception e) {
                            Global.addError("605", e);
                            Global.con().transactionRollback();
                        } finally {
                            if (isOk) {
                                getRecord(currentGuid);
                            }
                            closeDialogWait();
                        }
                    }
                };
                thread.start();
            } catch (Exception e) {
                Global.addError("185", e);
            }
            return true;
        }
    }

    public void clickPrintOrders(View v) {
        clickOrders(v, false);
    }

    /**
     * Returns true when table checking is on, the bill is not closed (state 2), and another bill
     * on the same table still has StateBill below 2; the current bill is excluded once it has a
     * GUID. Errors return true.
     */
    public boolean isUseTable() {
        try {
            if (isTableUsed) {
                if (spinnerState.getIndex() == 2) {
                    return false;
                }
                String tableGUID = editTables.getGUID();
                if (!tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    String whereSQL = " TableGUID = '" + tableGUID + "' and StateBill < " + Integer.toString(2);
                    if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        whereSQL += " and GUID <> '" + currentGuid + "' ";
                    }
                    int stateBill = Global.con().getValueInt("Pos", "StateBill", whereSQL, -1);
                    if (stateBill != -1) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            Global.addError("185", e);
        }
        return true;
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        if (!super.isCheckBeforeAddModified()) {
            return false;
        }
        try {
            boolean isOk = detailsAdapter.getTotalRows() == 0;
            if (isOk) {
                Global.showMes(R.string.no_material);
                return false;
            }

            if (!Setting.isSaveBillNegative && editNet.getDouble() < 0) {
                Global.showMes(R.string.mes_you_can_save_negative);
                return false;
            }

            String customerGUID = editCustomers.getGUID();
            // For payment index 1, both the all-zero customer and the default customer count as no
            // customer.
            isOk = customerGUID.equals("00000000-0000-0000-0000-000000000000") || customerGUID.equals(defCustGUID);
            if (isOk && spinnerPayment.getIndex() == 1) {
                Global.showMes(R.string.meg_check_customer);
                return false;
            }

            if (isTable) {
                isOk = editTables.getGUID().equals("00000000-0000-0000-0000-000000000000");
                if (isOk) {
                    Global.showMes(R.string.meg_check_table);
                    return false;
                }
            }

            if (isUseTable()) {
                Global.showMes(R.string.meg_table_used_save);
                return false;
            }

        } catch (Exception e) {
            Global.addError("185", e);
        }
        // An exception inside the checks is logged and the save still goes ahead, because the
        // method then returns true.
        return true;
    }

    private boolean isShowMats = false;

    /**
     * Stores which pane is wanted even outside one-screen mode, where showStateBox changes
     * nothing; finish reads the flag later.
     */
    private void showMatsState(boolean isShow) {
        isShowMats = isShow;
        showStateBox();
    }

    private void showStateBox() {
        if (!Setting.isShowGroupsOneScreen) {
            return;
        }
        if (isShowMats) {
            findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
            findViewById(R.id.layoutMatsView).setVisibility(View.VISIBLE);
            // The groups button is shown together with the materials pane and is never hidden
            // here.
            findViewById(R.id.butGroups).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutMatsView).setVisibility(View.GONE);
        }
    }

    public void clickGroups(View v) {
        showMatsState(false);
    }

    public void clickDelivery(View v) {
        try {
            // Sets bill type index 3, then prints without closing the bill.
            spinnerTypeBill.setSelection(3);
            clickPrintPos(v, false, false);
        } catch (Exception e) {
            Global.addError("185", e);
        }
    }

    private Dialog dialogAddress;

    /**
     * Opens a dialog with the customer's two addresses; it shows not_found when the customer row
     * is missing or both addresses are empty, and hides the button of an empty address.
     */
    private void showAddress() {
        try {
            String strSQL = " select " + Global.getFieldName() + " as Name, "
                    + " Address, Address2 from Customers where GUID = '" + editCustomers.getGUID() + "' ";
            ArbDbCursor cursor = null;
            try {
                cursor = Global.conSync().rawQuery(strSQL);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    String name = cursor.getStr("Name");
                    String address = cursor.getStr("Address");
                    String address2 = cursor.getStr("Address2");

                    if (address.equals("") && address2.equals("")) {
                        Global.showMes(R.string.not_found);
                        return;
                    }

                    // Kept in a field so address_clicker can dismiss it.
                    dialogAddress = new Dialog(this);
                    dialogAddress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogAddress.setContentView(R.layout.option_address);
                    Global.setLayoutLang(dialogAddress, R.id.layout_main);
                    Global.setColorLayout(null, dialogAddress, R.id.layout_main, true);

                    TextView textTitle = (TextView) dialogAddress.findViewById(R.id.textTitle);
                    textTitle.setText(name);

                    Button butAddress = (Button) dialogAddress.findViewById(R.id.butAddress1);
                    butAddress.setTag(1);
                    butAddress.setOnClickListener(new address_clicker());
                    butAddress.setText(address);
                    if (address.equals("")) {
                        butAddress.setVisibility(View.GONE);
                    }

                    butAddress = (Button) dialogAddress.findViewById(R.id.butAddress2);
                    butAddress.setTag(2);
                    butAddress.setOnClickListener(new address_clicker());
                    butAddress.setText(address2);
                    if (address2.equals("")) {
                        butAddress.setVisibility(View.GONE);
                    }

                    Button cancel = (Button) dialogAddress.findViewById(R.id.butCancel);
                    cancel.setTag(0);
                    cancel.setOnClickListener(new address_clicker());

                    dialogAddress.setCanceledOnTouchOutside(true);
                    dialogAddress.show();

                } else {
                    Global.showMes(R.string.not_found);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Global.addError("273", e);
        }
    }

    /**
     * Every button closes the dialog; tag 2 first appends the literal text Address2 to the notes,
     * with " / " when notes already exist, and skips it if the notes already contain that text.
     */
    private class address_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int id = (Integer) v.getTag();
                if (id == 2) {
                    String notes = editNotes.getStr();
                    if (notes.indexOf("Address2") < 0) {
                        if (!notes.equals("")) {
                            notes += " / ";
                        }
                        notes += "Address2";
                        editNotes.setText(notes);
                    }
                    dialogAddress.dismiss();
                } else if (id == 1) {
                    dialogAddress.dismiss();
                } else {
                    dialogAddress.dismiss();
                }

            } catch (Exception e) {
                Global.addError("273", e);
            }
        }

    }

    @Override
    public void finish() {
        try {
            if (Setting.isShowGroupsOneScreen && isShowMats) {
                showMatsState(false);
                return;
            }
        } catch (Exception e) {
            Global.addError("273", e);
        }
        super.finish();
    }

    public class print_title_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tapping the print title prints without closing the bill, whatever isCloseAfterPrint
            // says.
            clickPrintPos(v, false, false);
        }
    }

    private class card_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tag 0 opens the groups card and any other tag opens the materials card.
            int index = (Integer) v.getTag();
            if (index == 0) {
                startActivity(new Intent(PosTouchBase.this, CardGroups.class));
            } else {
                startActivity(new Intent(PosTouchBase.this, CardMaterials.class));
            }
        }
    }

}
