/*
 * Edits one row of the "Printers" table: printer company, model, server address, footer,
 * connection type, print-image, buzzer and drawer flags, and paper size. It also offers a test
 * print and device discovery. The company spinner index picks the printer class in three places:
 * loading the model list, the test print and discovery (1 Golden, 2 Epson, anything else the PC or
 * general path). Paper size is stored as an int from 0 to 5, which getSize and setSize map onto
 * six radio buttons. Network IP search and Epson discovery run on background threads and post
 * their results back to the UI thread, and finish sets the stop flag on a running IP search.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CompanyPrinterSpinner;
import com.taldavik.acclib.ContactPrinterSpinner;
import com.dalvevex.arbdatabase.ArbAutoIP;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbprintgeneral.ArbDeviceBluetooth;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterEpson;
import com.dalvevex.arbprintgeneral.ArbPrinterGlobal;
import com.dalvevex.arbprintgeneral.ArbPrinterGolden;
import com.dalvevex.arbprintgeneral.ArbPrinterPC;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPrinters extends ArbDbCardGeneral {

    /**
     * The index of this spinner chooses the printer class: 1 for Golden, 2 for Epson, any other
     * for PC.
     */
    private CompanyPrinterSpinner spinnerCompany;
    private Spinner spinnerModel;
    private ContactPrinterSpinner spinnerContact;
    /**
     * editServer holds whatever address the connection type needs: an IP from network search, a
     * Bluetooth device string, or a USB device path. editFooter holds a number that is saved as an
     * int.
     */
    private ArbDBEditText editServer, editFooter;
    private CheckBox checkOpenDrawer, checkPrintImage, checkBuzzer;
    private ProgressBar progressBar;
    /**
     * Kept as a field so that finish can set its stop flag while a search thread is running.
     */
    private ArbAutoIP autoIP;
    /**
     * These six buttons stand for the size values 0 to 5, in declaration order.
     */
    private RadioButton radioSize58A, radioSize58B, radioSize80A, radioSize80B, radioSize80C, radioSize80D;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_printers);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(Global.lang.getLang(R.string.card_printers));

            tableName = "Printers";
            isAdd = User.isAdd("card_printers");
            isModified = User.isModified("card_printers");
            isDelete = User.isDelete("card_printers");

            isOrderCard = true;
            // The one-slot array is created before addDeleteTable fills slot 0 with "Parts". Its
            // length must cover every slot index passed in.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Parts");

            spinnerModel = (Spinner) findViewById(R.id.spinnerModel);
            editServer = (ArbDBEditText) findViewById(R.id.editServer);
            editFooter = (ArbDBEditText) findViewById(R.id.editFooter);

            spinnerCompany = (CompanyPrinterSpinner) findViewById(R.id.spinnerCompany);
            // Both spinners fill their own items through execute, given this card.
            spinnerCompany.execute(this);

            spinnerContact = (ContactPrinterSpinner) findViewById(R.id.spinnerContact);
            spinnerContact.execute(this);

            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            checkOpenDrawer = (CheckBox) findViewById(R.id.checkOpenDrawer);
            checkPrintImage = (CheckBox) findViewById(R.id.checkPrintImage);
            checkBuzzer = (CheckBox) findViewById(R.id.checkBuzzer);

            radioSize58A = (RadioButton) findViewById(R.id.radioSize58A);
            radioSize58B = (RadioButton) findViewById(R.id.radioSize58B);
            radioSize80A = (RadioButton) findViewById(R.id.radioSize80A);
            radioSize80B = (RadioButton) findViewById(R.id.radioSize80B);
            radioSize80C = (RadioButton) findViewById(R.id.radioSize80C);
            radioSize80D = (RadioButton) findViewById(R.id.radioSize80D);

            ImageView imageTest = (ImageView) findViewById(R.id.imageTest);
            imageTest.setOnClickListener(new tested_click());
            ImageView imageDiscovery = (ImageView) findViewById(R.id.imageDiscovery);
            imageDiscovery.setOnClickListener(new discovery_click());

            // Every company selection goes through changeCompany, which reloads the model list
            // only when the index actually changed.
            spinnerCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    changeCompany();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The shared Global.printerGlobal is closed each time this card starts.
            Global.printerGlobal.close();

        } catch (Exception e) {
            Global.addError("616", e);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        // The bind order in addAndModifiedRowFiled follows this list exactly. Footer is stored as
        // an int even though it is edited as text.
        addField("Company", TTypeField.Int);
        addField("Model", TTypeField.Int);
        addField("Server", TTypeField.String);
        addField("Footer", TTypeField.Int);
        addField("Contact", TTypeField.Int);
        addField("IsPrintImage", TTypeField.Boolean);
        addField("IsBuzzer", TTypeField.Boolean);
        addField("Size", TTypeField.Int);
        addField("IsOpenDrawer", TTypeField.Boolean);
    }

    @Override
    public void clearRow(boolean firstValues) {
        super.clearRow(firstValues);
        try {
            // These are the defaults for a new row: company 0, empty server, footer "3", contact
            // index 1, print image on, buzzer and drawer off, and size 2, which is the
            // radioSize80A button.
            spinnerCompany.setSelection(0);
            editServer.setText("");
            editFooter.setText("3");
            spinnerContact.setSelection(1);
            checkPrintImage.setChecked(true);
            checkBuzzer.setChecked(false);
            checkOpenDrawer.setChecked(false);
            setSize(2);
        } catch (Exception e) {
            Global.addError("172", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor) {
        try {
            spinnerCompany.setSelection(cursor.getInt("Company"));
            // changeCompany is called directly, not left to the selection listener, so the model
            // list for this company is loaded before the saved Model position is selected last.
            changeCompany();
            editServer.setText(cursor.getStr("Server"));
            editFooter.setText(Integer.toString(cursor.getInt("Footer")));
            spinnerContact.setSelection(cursor.getInt("Contact"));
            checkPrintImage.setChecked(cursor.getBool("IsPrintImage"));
            checkBuzzer.setChecked(cursor.getBool("IsBuzzer"));
            setSize(cursor.getInt("Size"));
            checkOpenDrawer.setChecked(cursor.getBool("IsOpenDrawer"));
            spinnerModel.setSelection(cursor.getInt("Model"));
        } catch (Exception e) {
            Global.addError("171", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement statement, int index) {
        try {
            statement.bindInt(++index, spinnerCompany.getIndex());
            statement.bindInt(++index, getModel());
            statement.bindStr(++index, editServer.getStr().trim());
            statement.bindInt(++index, editFooter.getInt());
            statement.bindInt(++index, spinnerContact.getIndex());
            statement.bindBool(++index, checkPrintImage.isChecked());
            // When both drawer and buzzer are checked, the buzzer is saved as false, so the drawer
            // takes priority. The test click clears the checkbox under the same rule.
            if (checkOpenDrawer.isChecked() && checkBuzzer.isChecked()) {
                statement.bindBool(++index, false);
            } else {
                statement.bindBool(++index, checkBuzzer.isChecked());
            }
            statement.bindInt(++index, getSize());
            statement.bindBool(++index, checkOpenDrawer.isChecked());
        } catch (Exception e) {
            Global.addError("174", e);
        }
        // Nine values are bound, so the returned position is the incoming index plus 9 unless a
        // bind throws first.
        return index;
    }

    public ArbPrinterClass.TypeConnection getConnection() {
        // The contact spinner position is turned into a connection type by ArbPrinterClass.
        return ArbPrinterClass.getTypeConnection(spinnerContact.getIndex());
    }

    public int getModel() {
        // The model is saved only as a spinner position, so it is meaningful only against the list
        // changeCompany loaded for the same company.
        return spinnerModel.getSelectedItemPosition();
    }

    /**
     * Starting at -1, which no spinner index matches, makes the first changeCompany call always
     * load a model list.
     */
    private int indexLoadCompany = -1;

    private void changeCompany() {
        int index = spinnerCompany.getIndex();
        // Skipping an unchanged index keeps the current model list and its selection when the
        // listener fires again for the same company.
        if (indexLoadCompany == index) {
            return;
        }
        indexLoadCompany = index;
        if (index == 1) {
            new ArbPrinterGolden(this).loadModel(spinnerModel);
        } else if (index == 2) {
            new ArbPrinterEpson(this).loadModel(spinnerModel);
        } else {
            new ArbPrinterPC(this).loadModel(spinnerModel);
        }
    }

    private Bitmap getTestBmp() {
        try {
            // Test data comes from the GUID of a Pos row whose Number is below 10. The bitmap is
            // built with the current size and footer values.
            String POSGUID = Global.con().getValueGuid("Pos", "GUID", "Number < 10");
            return Global.printerGlobal.getBitmapPos(POSGUID, false, getSize(), editFooter.getInt());
        } catch (Exception e) {
            Global.addError("249", e);
        }
        return null;
    }

    private ArbPrinterClass.PrintText[] getTestText() {
        try {
            String POSGUID = Global.con().getValueGuid("Pos", "GUID", "Number < 10");
            return Global.printerGlobal.getBillTextPos(POSGUID);
        } catch (Exception e) {
            Global.addError("268", e);
        }
        return null;
    }

    private int getCountCharacters() {
        try {
            // The two radioSize58 buttons give 32 characters per line and every other size gives
            // 40. For example, size 4 from radioSize80C gives 40.
            return radioSize58A.isChecked() || radioSize58B.isChecked() ? 32 : 40;
        } catch (Exception e) {
            Global.addError("315", e);
        }
        return 40;
    }

    public void printTestedGolden() {
        try {
            String Server = editServer.getStr().trim();
            ArbPrinterClass.TypeConnection typeConnection = getConnection();
            // The Golden printer is built from the current server, model and connection, with the
            // General company setting.
            ArbPrinterGolden printClass = new ArbPrinterGolden(this, Server, getModel(), typeConnection, ArbPrinterClass.PrinterCompany.General);
            printClass.isAutoOpenDrawer = checkOpenDrawer.isChecked();
            printClass.isBuzzer = checkBuzzer.isChecked();
            printClass.countCharacters = getCountCharacters();
            // A checked print-image box sends the bitmap with null text; otherwise it sends the
            // text lines with a null bitmap.
            if (checkPrintImage.isChecked()) {
                printClass.printTested(getTestBmp(), null);
            } else {
                printClass.printTested(null, getTestText());
            }
        } catch (Exception e) {
            Global.addError("315", e);
        }
    }

    private void searchIP() {
        // The progress bar is shown before the thread starts and hidden only by the UI runnables
        // below.
        progressBar.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                try {
                    // The search is made on port 9100.
                    autoIP = new ArbAutoIP(9100);

                    autoIP.setOnSetServer(new ArbAutoIP.OnSetServer() {
                        @Override
                        public void onSetServer(final String ip) {
                            // The callback may come from the search thread, so the field is
                            // written on the UI thread.
                            Global.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    editServer.setText(ip);
                                }
                            });
                        }
                    });

                    final String ip = autoIP.getAutoIP();
                    // An empty result means no server was found. A message is shown, and the field
                    // is cleared, enabled and the progress bar hidden.
                    if (ip.equals("")) {
                        Global.showMes(R.string.meg_not_found_server);
                        Global.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editServer.setText("");
                                editServer.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        Global.addMes("ip: " + ip);
                        Global.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editServer.setText(ip);
                                editServer.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    Global.addError("315", e);
                }
            }
        }.start();
    }

    private class tested_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The buzzer is cleared when the drawer is also checked, matching the rule used when
            // saving.
            if (checkOpenDrawer.isChecked() && checkBuzzer.isChecked()) {
                checkBuzzer.setChecked(false);
            }
            int index = spinnerCompany.getIndex();
            if (index == 1) {
                printTestedGolden();
            } else if (index == 2) {
                printTestedEpson();
            } else {
                // Companies other than Golden and Epson get a bitmap test print named "Bill"
                // through ArbPrinterGlobal.
                ArbPrinterGlobal printGeneral = new ArbPrinterGlobal(CardPrinters.this);
                printGeneral.printBitmap("Bill", getTestBmp());
            }
        }
    }

    private class discovery_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int index = spinnerCompany.getIndex();
            ArbPrinterClass.TypeConnection connection = getConnection();
            Global.addMes("discovery_click: index");
            // Epson discovery finds the connection type itself, so it returns before the
            // connection branches.
            if (index == 2) {
                printDiscoveryEpson();
                return;
            }
            if (connection == ArbPrinterClass.TypeConnection.Bluetooth) {
                ArbDeviceBluetooth bluetooth = new ArbDeviceBluetooth(CardPrinters.this);
                // For Bluetooth, the device chosen in ArbDeviceBluetooth is written into the
                // server field through this callback.
                bluetooth.setOnSetDevice(new ArbDeviceBluetooth.OnSetDevice() {
                    @Override
                    public void onSetDevice(final String mac) {
                        editServer.setText(mac);
                    }
                });
            } else if (connection == ArbPrinterClass.TypeConnection.USB) {
                // For USB, a fixed device path is written. Any connection type other than these
                // three does nothing.
                editServer.setText("/dev/bus/usb/001/002");
            } else if (connection == ArbPrinterClass.TypeConnection.Network) {
                searchIP();
            }
        }
    }

    /**
     * The index of the first checked button is returned, or 2 when none is checked. For example,
     * radioSize80B gives 3.
     */
    public int getSize() {
        if (radioSize58A.isChecked()) {
            return 0;
        } else if (radioSize58B.isChecked()) {
            return 1;
        } else if (radioSize80A.isChecked()) {
            return 2;
        } else if (radioSize80B.isChecked()) {
            return 3;
        } else if (radioSize80C.isChecked()) {
            return 4;
        } else if (radioSize80D.isChecked()) {
            return 5;
        }
        return 2;
    }

    public void setSize(int size) {
        // Exactly the matching button is checked. A value outside 0 to 5 unchecks all of them, and
        // getSize then returns 2.
        radioSize58A.setChecked(size == 0);
        radioSize58B.setChecked(size == 1);
        radioSize80A.setChecked(size == 2);
        radioSize80B.setChecked(size == 3);
        radioSize80C.setChecked(size == 4);
        radioSize80D.setChecked(size == 5);
    }

    @Override
    public void refreshData() {
        if (Setting.isSyncStartup()) {
            Global.act.showSyncOffline2(tableName, historyGUID);
        }
    }

    @Override
    public void finish() {
        try {
            if (autoIP != null) {
                // The stop flag is set before finishing so that a running IP search can end.
                autoIP.isStop = true;
            }
        } catch (Exception e) {
            Global.addError("315", e);
        }
        super.finish();
    }

    public void printTestedEpson() {
        String Server = editServer.getStr().trim();
        ArbPrinterClass.TypeConnection typeConnection = getConnection();
        ArbPrinterEpson printEpson = new ArbPrinterEpson(this, Server, getModel(), typeConnection, ArbPrinterClass.PrinterCompany.Epson);
        printEpson.isAutoOpenDrawer = checkOpenDrawer.isChecked();
        printEpson.isBuzzer = checkBuzzer.isChecked();
        printEpson.countCharacters = getCountCharacters();
        // The Epson test print always sends the bitmap, whatever the print-image box says.
        printEpson.printTested(getTestBmp(), null);
    }

    public void printDiscoveryEpson() {
        Global.addMes("printDiscoveryEpson");
        ArbPrinterClass.TypeConnection connection = getConnection();
        // The address starts empty because discovery reports the found printer in targetPrinter.
        final ArbPrinterEpson printer = new ArbPrinterEpson(this, "", getModel(), connection, ArbPrinterClass.PrinterCompany.Epson);
        printer.startDiscovery();
        try {
            // A modal, indeterminate dialog stays up until the polling thread cancels it.
            final ProgressDialog dialog = ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            new Thread() {
                public void run() {
                    try {
                        int count = 0;
                        // The flag is polled about every millisecond. Once count passes 50000,
                        // that is after at least fifty seconds, endDiscovery is called on each
                        // pass until isRunDiscovery drops.
                        while (printer.isRunDiscovery) {
                            count++;
                            Thread.sleep(1);
                            if (count > 50000) {
                                printer.endDiscovery();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The found printer is shown, and the contact spinner
                                            // is set to match its connection: Bluetooth 0, Network
                                            // 1, USB 2, anything else 1.
                                            editServer.setText(printer.targetPrinter);
                                            if (printer.typeConnection == ArbPrinterClass.TypeConnection.Bluetooth) {
                                                spinnerContact.setSelection(0);
                                                Global.addMes("TypeConnection: Bluetooth");
                                            } else if (printer.typeConnection == ArbPrinterClass.TypeConnection.Network) {
                                                spinnerContact.setSelection(1);
                                                Global.addMes("TypeConnection: Network");
                                                // For network printers the "TCP:" prefix is removed,
                                                // so only the address is left in the field.
                                                editServer.setText(printer.targetPrinter.replace("TCP:", ""));
                                            } else if (printer.typeConnection == ArbPrinterClass.TypeConnection.USB) {
                                                spinnerContact.setSelection(2);
                                                Global.addMes("TypeConnection: USB");
                                            } else {
                                                spinnerContact.setSelection(1);
                                                Global.addMes("TypeConnection: None");
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Global.addError("452", e);
                                }
                            }
                        });
                        // The dialog is cancelled after the UI update has been posted, whether or
                        // not the posted update has run yet.
                        dialog.cancel();
                    } catch (Exception e) {
                        Global.addError("451", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("450", e);
        }
    }
}
