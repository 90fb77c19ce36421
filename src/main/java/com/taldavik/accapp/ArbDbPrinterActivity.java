/*
 * Print entry points for card activities, sending each print job either to a socket print server
 * through Global.act or to Global.printerGlobal on the UI thread. POS and order printing check
 * Global.isPrintOrdersServer first; bills, migrations, bonds and POS bonds always print locally.
 * The overloads without a GUID use the base class's currentGuid, read when the method is called,
 * and every local POS, bill and bond job repeats Setting.countPrint times, with at least one copy.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class ArbDbPrinterActivity extends ArbDbCardActivity {

    //---------------------------------------------
    @Override
    public void startSetting() {
        super.startSetting();
    }

    //---------------------------------------------
    public void printPOS(
            final String		guidPOS,
            boolean				printOrders,
            final boolean		printLatin,
            final String		userGUID) {

        // Set only in Waiter mode, where it lets a user with a Bluetooth or USB printer print
        // locally even when a print server is used.
        boolean	bluetoothOrUSB = false;

        // Distribution mode never prints orders with a POS.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
            printOrders = false;

        // With a print server, the job goes to the socket and the method returns; orders print
        // there only if Setting.isPrintingOrdersAutomatically also allows it.
        if (Global.isPrintOrdersServer()) {
            try {
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
                    bluetoothOrUSB = Global.printerGlobal.isBluetoothOrUsbPrinter(userGUID);

                if (bluetoothOrUSB) {
                    Global.addMes("setPrintPos: Bluetooth");
                } else {
                    Global.act.setPrintPosSocket(
                            guidPOS, userGUID,
                            printOrders && Setting.isPrintingOrdersAutomatically,
                            TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter);
                    return;
                }
            } catch (Exception e) {
                // After an exception the method does not return, so the job falls through to local
                // printing.
                Global.addError("244", e);
            }
        }

        // Final copy so the Runnable can capture the possibly changed flag.
        final boolean	printOrder = printOrders;
        runOnUiThread(new Runnable() {
            public void run() {
                // A count of zero or less still prints one copy, and a count of 3 prints three
                // copies.
                int	maxCount = Setting.countPrint;
                if (maxCount < 1)
                    maxCount = 1;
                for (int i = 0; i < maxCount; i++) {
                    Global.printerGlobal.printPOS(
                            ArbDbPrinterActivity.this, guidPOS,
                            printOrder, printLatin, userGUID,
                            Setting.isPrintRemoteSystem);
                }
            }
        });
    }

    //---------------------------------------------
    public boolean  printOrder(POS posRest, boolean latin) {
        // The result tells the caller whether local printing was queued: false when the order went
        // to the server, true otherwise.
        if (Global.isPrintOrdersServer()) {
            try {
                Global.act.setPrintOrderSocket(currentGuid);
            } catch (Exception e) {
                Global.addError("244", e);
            }
            return false;
        } else {
            final	POS		pos = posRest;
            final	boolean	l = latin;
            // currentGuid is captured now, so the Runnable prints the record that was current at
            // call time.
            final String	guid = currentGuid;
            runOnUiThread(new Runnable() {
                public void run() {
                    Global.printerGlobal.printOrder(ArbDbPrinterActivity.this, guid, pos, l);
                }
            });

            return true;
        }
    }

    //---------------------------------------------
    public boolean  printOrderGUID(String guid, boolean latin) {
        if (Global.isPrintOrdersServer()) {
            try {
                Global.act.setPrintOrderSocket(guid);
            } catch (Exception e) {
                Global.addError("244", e);
            }
            return false;
        } else {
            // No POS object is passed here, only the given GUID, unlike printOrder, which passes
            // its POS.
            final	POS		pos = null;
            final	boolean	l = latin;
            final  String	guidVar = guid;
            runOnUiThread(new Runnable() {
                public void run() {
                    Global.printerGlobal.printOrder(ArbDbPrinterActivity.this, guidVar, pos, l);
                }
            });
            return true;
        }
    }

    //---------------------------------------------
    public void printBill(
            final boolean		latin,
            final String		userGUID
    ) {
        // Uses the current record's GUID for the overload below.
        final String	guidBr = currentGuid;
        printBill(guidBr, latin, userGUID);
    }

    //---------------------------------------------
    public void printBill(
            final String		guidBr,
            final boolean		latin,
            final String		userGUID
    ) {
        runOnUiThread(new Runnable() {
            public void run() {
                int	maxCount = Setting.countPrint;
                if (maxCount < 1)
                    maxCount = 1;
                for (int i = 0; i < maxCount; i++) {
                    // The final false separates a normal bill from printMigrate, which makes the
                    // same call with true.
                    Global.printerGlobal.printBill(ArbDbPrinterActivity.this, guidBr, latin,
                            userGUID, false);
                }
            }
        });
    }

    //---------------------------------------------
    public void printMigrate(
            final boolean		latin,
            final String		userGUID) {
        final String	guidBr = currentGuid;
        runOnUiThread(new Runnable() {
            public void run() {
                int	maxCount = Setting.countPrint;
                if (maxCount < 1)
                    maxCount = 1;

                for (int i = 0; i < maxCount; i++) {
                    // Same bill printing as printBill, but with the last flag set to true.
                    Global.printerGlobal.printBill(ArbDbPrinterActivity.this, guidBr, latin,
                            userGUID, true);
                }
            }
        });
    }

    //---------------------------------------------
    public void printBond(
            final boolean		latin,
            final String		userGUID
    ) {
        // Bond printing for the current record, repeated countPrint times with at least one copy.
        final String	guidBr = currentGuid;
        runOnUiThread(new Runnable() {
            public void run() {
                int	maxCount = Setting.countPrint;
                if (maxCount < 1)
                    maxCount = 1;
                for (int i = 0; i < maxCount; i++) {
                    Global.printerGlobal.printBond(ArbDbPrinterActivity.this, guidBr,
                            latin, userGUID);
                }
            }
        });
    }

    //---------------------------------------------
    public void printBondPos(
            final  boolean latin,
            final  String userGUID) {
        // POS bond printing for the current record, with the same copy count rule.
        final String	guidBr = currentGuid;
        runOnUiThread(new Runnable() {
            public void run() {
                int	maxCount = Setting.countPrint;
                if (maxCount < 1)
                    maxCount = 1;
                for (int i = 0; i < maxCount; i++) {
                    Global.printerGlobal.printBondPos(ArbDbPrinterActivity.this, guidBr,
                            latin, userGUID);
                }
            }
        });
    }
}
