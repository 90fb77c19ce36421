/*
 * Runs this device's SQL and hosts servers, runs an hourly backup timer, and carries print
 * requests between client and server devices. refreshServer first closes any running servers
 * through closeServer, then starts a new ArbSQLServer on each configured port whose switch is on.
 * It starts nothing when there is no connection or when this device is itself an SQL client.
 * serverSQL and hostsSQL hold the running instances and are set back to null after every close. On
 * a client, setPrintPosSocket and setPrintOrderSocket send a semicolon-joined operation through
 * Global.con().getOperation, and on the server setGetOperationClient splits that text and prints
 * with Global.printerGlobal; startTimer must be called before any backup runs, and onDestroy stops
 * both the timer and the servers.
 */
package com.taldavik.accapp;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLServer;

/**
 * Base of the main screen: runs this device's servers, so that other devices (waiters, display,
 * orders, admin and other full apps) work as its clients. The SQL server listens on
 * Setting.portSQL and the hosts server on Setting.portHosts, each when its switch is on. Print
 * jobs of a client go to the device it is connected to, which prints them on its printers.
 */
public class MainServer extends ArbDbMainActivity {

    /**
     * Null whenever the SQL server is off, on a client device, or after closeServer; refreshServer
     * and closeServer are the only code here that changes it.
     */
    public ArbSQLServer serverSQL;
    public ArbSQLServer hostsSQL;

    /**
     * These names are the first field of the operation text, so the client builder and the server
     * parser must use the same constants.
     */
    private static final String opPrintPos = "print_pos";
    private static final String opPrintOrder = "print_order";
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour between backup runs.
     */
    private static final long timeBackup = 60 * 60 * 1000;

    /**
     * Bound to the main looper, so runTimer and each backup it starts run on the UI thread.
     */
    private final Handler handlerTimer = new Handler(Looper.getMainLooper());
    private final Runnable runTimer = new Runnable() {
        public void run() {
            try {
                // Hourly backups are named by time, so each one is kept beside the daily one.
                if (Global.conApp != null && !Global.conApp.connection.isClientSQL()) {
                    AppBackupAuto.backupAuto(Setting.isAutoBackup, Setting.isDriveBackup, true);
                }
            } catch (Exception e) {
                Global.addError("0801", e);
            }
            // The next run is queued after the catch, so a failed backup does not break the hourly
            // chain; only removeCallbacks ends it.
            handlerTimer.postDelayed(this, timeBackup);
        }
    };

    public void startTimer() {
        // Removing first keeps a second call from starting a second parallel chain of backups.
        handlerTimer.removeCallbacks(runTimer);
        handlerTimer.postDelayed(runTimer, timeBackup);
    }

    /**
     * Stops the running servers and starts again those whose switch is on. A device that is
     * itself a client of another device serves nothing.
     */
    public void refreshServer() {
        try {
            // Closing comes first so that the old servers let go of their ports before new servers
            // are started on the same ports.
            closeServer();
            // Both fields are already null at this point, so a client device ends up serving
            // nothing.
            if (Global.conApp == null || Global.conApp.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
                return;

            if (Setting.isServerSQL) {
                // Both servers use the same Global.conApp connection, so they answer from the same
                // database.
                serverSQL = new ArbSQLServer(Setting.portSQL, Global.conApp);
                serverSQL.start();
                Global.addMes("serverSQL: " + Integer.toString(Setting.portSQL));
            }
            if (Setting.isServerHosts) {
                hostsSQL = new ArbSQLServer(Setting.portHosts, Global.conApp);
                hostsSQL.start();
                Global.addMes("hostsSQL: " + Integer.toString(Setting.portHosts));
            }
        } catch (Exception e) {
            Global.addError("0802", e);
        }
    }

    private void closeServer() {
        try {
            if (serverSQL != null) serverSQL.close();
            if (hostsSQL != null) hostsSQL.close();
        } catch (Exception e) {
            Global.addError("0803", e);
        } finally {
            // The nulling runs in finally, so a server whose close threw is still dropped and a
            // later call does not try to close it again.
            serverSQL = null;
            hostsSQL = null;
        }
    }

    @Override
    public void clickSocket() {
        // InfoServer is given the current instances, and either one is null while its server is
        // off.
        new InfoServer(serverSQL, hostsSQL);
    }

    /**
     * Client side: asks the device this one is connected to to print the bill (and its orders).
     */
    public void setPrintPosSocket(String guidPOS, String userGUID, boolean isPrintOrders, boolean isWaiter) {
        // For example, a cashier printing with orders sends "print_pos;U;1;0", where U is the user
        // GUID; any answer other than "ok" shows the database error.
        String res = Global.con().getOperation(guidPOS, opPrintPos + ";" + userGUID + ";" + (isPrintOrders ? "1" : "0") + ";" + (isWaiter ? "1" : "0"));
        if (!"ok".equals(res)) Global.showMes(R.string.meg_error_in_the_database);
    }

    public void setPrintOrderSocket(String guidOrder) {
        String res = Global.con().getOperation(guidOrder, opPrintOrder);
        if (!"ok".equals(res)) Global.showMes(R.string.meg_error_in_the_database);
    }

    /**
     * Server side: runs an operation that a client sent over its connection. "print_pos;user;
     * orders;waiter" prints a bill with the user's printer, "print_order" prints its orders.
     */
    @Override
    public String setGetOperationClient(String guid, String operation) {
        try {
            String[] op = operation.split(";");
            // Without a printer, both print operations return an answer other than "ok", which
            // makes the client show its error message.
            if (Global.printerGlobal == null && (op[0].equals(opPrintPos) || op[0].equals(opPrintOrder))) return "err@r";
            // op.length >= 4 is required because op[1] to op[3] are read; a shorter print_pos does
            // not match either branch and goes to the base class. Tracing "print_pos;U;1;0" gives
            // user U, orders printed, and isWaiter false.
            if (op[0].equals(opPrintPos) && op.length >= 4) {
                // A waiter's bill is not sent on to the remote system; the cashier's bill is.
                boolean isWaiter = op[3].equals("1");
                Global.printerGlobal.printPOS(this, guid, op[2].equals("1"), false, op[1],
                        !isWaiter && Setting.isPrintRemoteSystem);
                return "ok";
            } else if (op[0].equals(opPrintOrder)) {
                // The guid in this operation is the order that the client asked to be printed.
                Global.printerGlobal.printOrder(this, guid, null, false);
                return "ok";
            }
        } catch (Exception e) {
            Global.addError("0804", e);
        }
        // Operations this class does not know, and print requests that threw, go to the base
        // class.
        return super.setGetOperationClient(guid, operation);
    }

    /**
     * Shows the bill lines on the customer's screen (secondary display), "row;lines".
     */
    public void sendCustomer1(final int selectRow, final String str) {
        // The update is posted to the UI thread so that callers on other threads can use it. For
        // example, selectRow 3 with "A" sends "3;A".
        runOnUiThread(new Runnable() {
            public void run() {
                // posCustomer is null while no second display is showing, and in that case the
                // call does nothing.
                if (Global.posCustomer != null)
                    Global.posCustomer.showMaterials(Integer.toString(selectRow) + ";" + str);
            }
        });
    }

    public void showMesDialog(int id) {
        showMesDialog(Global.getLang(id));
    }

    public void showMesDialog(String mes) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(mes);
            // A null listener means the OK button only closes the dialog.
            builder.setPositiveButton(Global.getLang(R.string.acc_ok), null);
            builder.create().show();
        } catch (Exception e) {
            Global.addError("0805", e);
        }
    }

    public void permissionWRITE_EXTERNAL_STORAGE() {
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void permissionREAD_PHONE_STATE() {
        checkPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public void permissionFullWifi() {
        checkPermission(Manifest.permission.ACCESS_WIFI_STATE);
        checkPermission(Manifest.permission.CHANGE_WIFI_STATE);
        checkPermission(Manifest.permission.INTERNET);
    }

    @Override
    public void onDestroy() {
        // The timer is stopped before the servers are closed, so no backup is queued once teardown
        // begins.
        handlerTimer.removeCallbacks(runTimer);
        closeServer();
        super.onDestroy();
    }
}
