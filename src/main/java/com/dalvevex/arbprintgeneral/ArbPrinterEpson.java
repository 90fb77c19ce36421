/*
 * Drives printers through the Epson ePOS2 SDK to carry out the ArbPrinterBase operations. Each job
 * creates a Printer bound to modelPrinter and queues commands into its buffer: images, text,
 * barcodes, cuts, and drawer and buzzer bytes. printData then connects, checks status and sends
 * the buffer. The printer's reply arrives in onPtrReceive, which ends the transaction, drops the
 * Printer and clears the static isPrinterRun flag that waitConnect polls, so a job thread stays
 * blocked until that callback. Threaded entry points take turns through the inherited
 * isPrintBillText busy-wait, and discovery fills the connection fields from the device it reports.
 */
package com.dalvevex.arbprintgeneral;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.dalvevex.arbprintermhm.ArbPrinterMHMClass;
import com.dalvevex.arbstandard.ArbGlobal;

/**
 * Also serves as the ReceiveListener for every Printer it creates, so send results come back to
 * onPtrReceive on this same object.
 */
public class ArbPrinterEpson extends ArbPrinterBase  implements
        ReceiveListener {
    /**
     * Current SDK printer. It is set by createPrinter and nulled by clearBuffer, so every job must
     * create a fresh one before queuing commands.
     */
    private Printer  mPrinter   = null;
    /**
     * Static, so one flag is shared by every instance. Jobs set it true, setPrinterRun clears it,
     * and waitConnect spins while it is true.
     */
    public static boolean isPrinterRun;
    /**
     * True from startDiscovery until endDiscovery finishes stopping the search.
     */
    public boolean isRunDiscovery = false;
    /**
     * Copies a discovered device into the connection fields on the UI thread, then stops discovery
     * so the found device is the one kept.
     */
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            act.runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    serverPrinter = deviceInfo.getDeviceName();
                    serverPrinterConnect = serverPrinter;
                    // The model index comes from the device name, and getModelIndex falls back to
                    // 7 when no series text matches.
                    modelPrinter = getModelIndex(deviceInfo.getDeviceName());
                    targetPrinter = deviceInfo.getTarget();
                    // The connection type is read from the target string. A target containing
                    // "usb" in any case is USB; otherwise one containing "TCP:" is Network, and
                    // anything else is treated as Bluetooth.
                    if(targetPrinter.toUpperCase().indexOf("USB") >= 0) {
                        typeConnection = ArbPrinterClass.TypeConnection.USB;
                    } else {
                        if(targetPrinter.toUpperCase().indexOf("TCP:") >= 0) {
                            typeConnection = ArbPrinterClass.TypeConnection.Network;
                        } else
                            typeConnection = ArbPrinterClass.TypeConnection.Bluetooth;
                    }
                    endDiscovery();
                }
            });
        }
    };

    public ArbPrinterEpson(Activity act) {
        super(act);
    }

    /**
     * Besides passing the values to the base constructor, it stores them itself and derives
     * serverPrinterConnect, the string actually handed to connect.
     */
    public ArbPrinterEpson(Activity actG, String serverPrinterG, int modelG,
                           ArbPrinterClass.TypeConnection typeConnectionG, ArbPrinterClass.PrinterCompany printerCompanyG) {
        super(actG, serverPrinterG, modelG, typeConnectionG, printerCompanyG);
        addMes("ArbPrinterEpson: " + serverPrinterG);
        act = actG;
        typeConnection = typeConnectionG;
        serverPrinter = serverPrinterG.trim();
        serverPrinterConnect = serverPrinterG.trim();
        modelPrinter = modelG;
        printerCompany = printerCompanyG;
        // Network targets get a "TCP:" prefix when missing; for example " abc " is trimmed to
        // "abc" and connects as "TCP:abc". An empty name stays empty.
        if(typeConnection == ArbPrinterClass.TypeConnection.Network && !serverPrinterConnect.equals("") &&
                serverPrinterConnect.toUpperCase().indexOf("TCP:") < 0) {
            serverPrinterConnect = "TCP:" + serverPrinterConnect;
        }

        // Clearing the run flag here is static, so constructing any instance also releases threads
        // waiting on another instance.
        startSetting();
        setPrinterRun(0);
    }

    /**
     * Clears the shared run flag, which releases any thread spinning in waitConnect; the state
     * value passed in does not change the result.
     */
    private void setPrinterRun(int state) {
        isPrinterRun = false;
    }

    /**
     * Builds a new Printer for modelPrinter and registers this object as its listener. If
     * construction throws, the error is logged, false is returned, and mPrinter keeps its previous
     * value.
     */
    private boolean createPrinter() {
        // Create a printer object
        try {
            mPrinter = new Printer(modelPrinter, 0, act);
        } catch (Exception e) {
            addError("Printer001", e);
            return false;
        }

        mPrinter.setReceiveEventListener(this);
        return true;
    }

    /**
     * Queues a cut, then either the drawer command or the buzzer. The drawer takes precedence when
     * both options are set. Every bitmap, text and barcode add ends here, so each one gets its own
     * cut.
     */
    @Override
    public void cutPaper() {
        try {
            addMes("cutPaper");
            mPrinter.addCut(1);
            if(isAutoOpenDrawer)
                openCashDrawer();
            else if(isBuzzer)
                sendBuzzer();
        } catch (Exception e) {
            addError("Printer016", e);
        }

    }

    /**
     * Queues a one-byte raw command. As with every add call, nothing reaches the printer until a
     * later printData.
     */
    @Override
    public void sendBuzzer() {
        try {
            addMes("sendBuzzer");
            byte[] code =  new byte[]{ 7 };
            mPrinter.addCommand(code);
        } catch (Exception e) {
            addError("Printer016", e);
        }

    }

    /**
     * Chooses a five-byte raw sequence by model index. Models 6, 7 and 17 share one sequence;
     * every other index, including out-of-range ones, shares the other. It needs a non-null
     * mPrinter, otherwise the exception is only logged.
     */
    @Override
    public void openCashDrawer() {
        try {
            addMes("openCashDrawer");
            byte[] code =  new byte[5];
            if(modelPrinter == 0) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 1) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 2) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 3) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 4) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 5) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 6) {
                code[0] = 27; code[1] = 112; code[2] = 48; code[3] = 55; code[4] = 121;
            } else if(modelPrinter == 7) {
                code[0] = 27; code[1] = 112; code[2] = 48; code[3] = 55; code[4] = 121;
            } else if(modelPrinter == 8) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 9) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 10) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 11) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 12) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 13) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 14) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 15) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 16) {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            } else if(modelPrinter == 17) {
                code[0] = 27; code[1] = 112; code[2] = 48; code[3] = 55; code[4] = 121;
            } else {
                code[0] = 27; code[1] = 112; code[2] = 0; code[3] = 25; code[4] = -6;
            }
            mPrinter.addCommand(code);
        } catch (Exception e) {
            addError("Printer019", e);
        }

    }

    /**
     * Opens the drawer as a job of its own on a background thread, going through the same create,
     * queue, send and wait cycle as printing.
     */
    @Override
    public void openCashDrawerConnected() {
        new Thread() {
            public void run() {
                try {
                    // Spins until no other threaded job holds isPrintBillText, then claims it. The
                    // finally block releases it on every exit path.
                    while (isPrintBillText) {
                        ArbGlobal.sleepThread(1);
                    }
                    isPrintBillText = true;
                    // Waits for any earlier job's run flag to clear before setting it again for
                    // this job.
                    waitConnect();
                    isPrinterRun = true;
                    ArbGlobal.sleepThread(50);
                    if (createPrinter() == false) {
                        setPrinterRun(0);
                        return;
                    }
                    openCashDrawer();
                    // On send failure, clearBuffer also clears the run flag, so the thread returns
                    // without waiting for a callback that will not come.
                    if (printData() == false) {
                        clearBuffer();
                        return;
                    }
                    // Blocks until onPtrReceive has disconnected and cleared the run flag.
                    waitConnect();

                } catch (Exception e) {
                    addError("Printer007", e);
                } finally {
                    isPrintBillText = false;
                }
            }
        }.start();
    }

    /**
     * Null-safe teardown that drops queued commands and ends the job. It detaches the listener so
     * this Printer's later callbacks are ignored, and nulls mPrinter so the next job must call
     * createPrinter.
     */
    private void clearBuffer() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();
        mPrinter.setReceiveEventListener(null);
        mPrinter = null;
        setPrinterRun(1);
    }

    /**
     * Sends the queued buffer. It connects, logs warnings, refuses to send when the status is not
     * printable, and disconnects on any failure after connecting. A true result only means the
     * data was handed off; the outcome arrives later in onPtrReceive.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (connectPrinter() == false) {
            return false;
        }

        // Status is read after connecting, so it reflects the live link.
        PrinterStatusInfo status = mPrinter.getStatus();

        dispPrinterWarnings(status);

        if (isPrintable(status) == false) {
            disconnect();
            return false;
        }

        try {
            // Sending is asynchronous; completion is reported through onPtrReceive rather than by
            // this call.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            addError("Printer003", e);
            disconnect();
            return false;
        }

        return true;
    }

    /**
     * Ignores every exception, including one from a null mPrinter. isConnected is cleared only
     * when disconnect succeeds.
     */
    @Override
    public void disconnect() {
        try {
            mPrinter.disconnect();
            isConnected = false;
        } catch (Exception ignored) {

        }
    }

    /**
     * Connects to serverPrinterConnect and opens a transaction. The result reflects only the
     * connect step: a failed beginTransaction disconnects but still returns true.
     */
    private boolean connectPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            // Adds the prefix again in case the fields were changed after construction, for
            // example by discovery.
            if(typeConnection == ArbPrinterClass.TypeConnection.Network && serverPrinterConnect.toUpperCase().indexOf("TCP:") < 0)
                serverPrinterConnect = "TCP:" + serverPrinterConnect;

            // Runs before the connect attempt, so it is called even when connect then fails.
            addPrinterBase(serverPrinter, true, R.string.successfully_connect_printer);
            mPrinter.connect(serverPrinterConnect, Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            addError("Printer004", e);
            showMes(R.string.connect_the_printer_error);
            addMes("Connect printer error: " + serverPrinterConnect);
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            addError("Printer005", e);
        }

        if (isBeginTransaction == false) {
            disconnect();
        }

        return true;
    }

    /**
     * Ends the transaction, disconnects, then clears the buffer. The order matters because
     * clearBuffer nulls mPrinter, which the first two steps use. A failed endTransaction is logged
     * and the teardown continues.
     */
    public void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        } catch (final Exception e) {
            addError("Printer006", e);
        }

        disconnect();
        clearBuffer();
        setPrinterRun(2);
    }

    /**
     * Printable only when a status exists and reports both a live connection and online; every
     * other field is ignored here.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        } else {
            ;//print available
        }

        return true;
    }

    /**
     * Appends the text for each matching condition and also shows each message, so one status can
     * produce several messages and a combined string.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += act.getString(R.string.printer_is_offline);
            showMes(R.string.printer_is_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += act.getString(R.string.handlingmsg_err_no_response);
            showMes(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += act.getString(R.string.handlingmsg_err_cover_open);
            showMes(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == 2) {
            msg += act.getString(R.string.handlingmsg_err_receipt_end);
            showMes(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == 1) {
            msg += act.getString(R.string.handlingmsg_err_paper_feed);
            showMes(R.string.handlingmsg_err_paper_feed);
        }
        // Error status 1 and 2 give the same pair of messages, while 3 and 4 are handled
        // separately. Under 4, the autoRecoverError value picks the detail.
        if (status.getErrorStatus() == 1 || status.getErrorStatus() == 2) {
            msg += act.getString(R.string.handlingmsg_err_autocutter);
            msg += act.getString(R.string.handlingmsg_err_need_recover);
            showMes(R.string.handlingmsg_err_autocutter);
            showMes(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == 3) {
            msg += act.getString(R.string.handlingmsg_err_unrecover);
            showMes(R.string.handlingmsg_err_unrecover);
        }
        if (status.getErrorStatus() == 4) {
            if (status.getAutoRecoverError() == 0) {
                msg += act.getString(R.string.handlingmsg_err_overheat);
                msg += act.getString(R.string.handlingmsg_err_head);
                showMes(R.string.handlingmsg_err_overheat);
                showMes(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == 1) {
                msg += act.getString(R.string.handlingmsg_err_overheat);
                msg += act.getString(R.string.handlingmsg_err_motor);
                showMes(R.string.handlingmsg_err_overheat);
                showMes(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == 2) {
                msg += act.getString(R.string.handlingmsg_err_overheat);
                msg += act.getString(R.string.handlingmsg_err_battery);
                showMes(R.string.handlingmsg_err_overheat);
                showMes(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == 3) {
                msg += act.getString(R.string.handlingmsg_err_wrong_paper);
                showMes(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == 0) {
            msg += act.getString(R.string.handlingmsg_err_battery_real_end);
            showMes(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Only two warning conditions are checked: paper value 1 and battery level 1. Their texts are
     * concatenated and written to the log, not shown to the user.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        String   warningsMsg = "";

        if (status == null) {
            return;
        }

        if (status.getPaper() == 1) {
            warningsMsg += act.getString(R.string.handlingmsg_warn_receipt_near_end);
        }

        if (status.getBatteryLevel() == 1) {
            warningsMsg += act.getString(R.string.handlingmsg_warn_battery_near_end);
        }

        if (!warningsMsg.equals("")) {
            addMes("------dispPrinterWarnings: " + warningsMsg);
        }
    }

    /**
     * Called by the SDK when a send completes. Warnings are logged on the UI thread.
     * disconnectPrinter runs on a separate new thread, and its clearBuffer releases the job thread
     * waiting in waitConnect.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        act.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                dispPrinterWarnings(status);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }

    /**
     * Fills the spinner with the 18 series in index order 0 to 17. These are the same indices that
     * getModelIndex returns and openCashDrawer switches on.
     */
    public void loadModel(Spinner spnModels) {
        ArrayAdapter<SpnModelsItem> adapter =  new ArrayAdapter<>(act, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.clear();
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_m10),		0));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_m30),		1));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p20),		2));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p60),		3));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p60ii),		4));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_p80),		5));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t20),		6));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t70),		7));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t81),        8));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t82),        9));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t83),        10));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t88),		11));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t90),		12));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_t90kp),		13));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_u220),		14));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_u330),		15));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_l90),		16));
        adapter.add(new SpnModelsItem(act.getString(R.string.printerseries_h6000),		17));
        spnModels.setAdapter(adapter);

        // Position 7 matches the default that getModelIndex returns.
        spnModels.setSelection(7);
    }

    /**
     * Maps a device name to a series index by substring search, case-sensitively, returning 7 when
     * nothing matches. For example "TM-T88V" becomes "T88V", which gives 11.
     */
    public int getModelIndex(String modelPrinter) {
        int result = 7;
        // Only the local parameter is changed here; it shadows the modelPrinter field, which stays
        // untouched.
        modelPrinter = modelPrinter.replace("TM-", "");
        // The m10 and m30 checks use lower case and the rest use upper case, so "M30" falls
        // through to the default 7.
        if(modelPrinter.indexOf("m10") >= 0) {
            result = 0;
        } else if(modelPrinter.indexOf("m30") >= 0) {//m30, m30II
            result = 1;
        } else if(modelPrinter.indexOf("P20") >= 0) {//p20
            result = 2;
        } else if(modelPrinter.indexOf("P20") >= 0) {//p20
            result = 2;
        } else if(modelPrinter.indexOf("P60II") >= 0) {//p60ii
            result = 4;
        } else if(modelPrinter.indexOf("P60") >= 0) {//p60
            result = 3;
        } else if(modelPrinter.indexOf("P80") >= 0) {//p80
            result = 5;
        } else if(modelPrinter.indexOf("T20") >= 0) {//t20
            result = 6;
        } else if(modelPrinter.indexOf("T70") >= 0) {//t70
            result = 7;
        } else if(modelPrinter.indexOf("T81") >= 0) {//t81
            result = 8;
        } else if(modelPrinter.indexOf("T82") >= 0) {//t82
            result = 9;
        } else if(modelPrinter.indexOf("T83") >= 0) {//t83
            result = 10;
        } else if(modelPrinter.indexOf("T88") >= 0) {//t88, t88IV, t88V, t88VI
            result = 11;
        } else if(modelPrinter.indexOf("T90KP") >= 0) {//t90kp
            result = 13;
        } else if(modelPrinter.indexOf("T90") >= 0) {//t90
            result = 12;
        } else if(modelPrinter.indexOf("U220") >= 0) {//u220
            result = 14;
        } else if(modelPrinter.indexOf("U330") >= 0) {//u330
            result = 15;
        } else if(modelPrinter.indexOf("L90") >= 0) {//l90
            result = 16;
        } else if(modelPrinter.indexOf("H6000") >= 0) {//h6000
            result = 17;
        }
        return result;
    }


    /**
     * Clears the current connection fields so that only a discovered device refills them, then
     * starts the SDK search with mDiscoveryListener. A start failure is only logged, and
     * isRunDiscovery stays true.
     */
    public void startDiscovery() {
        isRunDiscovery = true;

        serverPrinter = "";
        serverPrinterConnect = "";
        targetPrinter = "";

        FilterOption discoveryFilterOption = new FilterOption();
        discoveryFilterOption.setDeviceType(1);
        discoveryFilterOption.setEpsonFilter(0);
        try {
            Discovery.start(act, discoveryFilterOption, mDiscoveryListener);
        } catch (Exception e) {
            addError("Printer010", e);
        }
    }

    /**
     * Keeps retrying stop while the SDK reports error status 6. Success, or any other error, ends
     * the loop and clears isRunDiscovery.
     */
    public void endDiscovery() {
        while (true) {
            try {
                Discovery.stop();
                break;
            }
            catch (Epos2Exception e) {
                addError("Printer012", e);
                // Discovery still busy: retry stopping
                if (e.getErrorStatus() == 6) {
                    continue;
                }
                break;
            }
        }
        isRunDiscovery = false;
    }

    /**
     * Busy-waits until the static run flag is cleared by setPrinterRun, normally through
     * onPtrReceive to disconnectPrinter to clearBuffer. It returns at once if no job is running.
     */
    public void waitConnect() {
        try {
            while (isPrinterRun) {
                ArbGlobal.sleepThread(1);
            }
        } catch (Exception e) {
            addError("Printer024", e);
        }
    }

    /**
     * Queues every bill marked isPrint into one Printer and sends them together. Only after the
     * send completes are the printed bills freed.
     */
    @Override
    public boolean printBills2() {
        super.printBills2();
        try {
            isPrinterRun = true;
            if (createPrinter() == false) {
                setPrinterRun(0);
                return false;
            }
            boolean result = true;
            // Records the bill indices queued successfully, with room for 1000 entries; varInt is
            // the last used slot, and -1 means none.
            int[] arrInt = new int[1000];
            int varInt = -1;
            for(int i = 0; i <= indexBills; i++) {
                if(bills[i].isPrint) {
                    // A failed add calls clearBuffer, which nulls mPrinter. Later bills in the
                    // loop and the following printData therefore also fail, and this call returns
                    // false.
                    if(printBitmap(bills[i].bill) == false) {
                        bills[i].isPrint = true;
                        clearBuffer();
                        result = false;
                    } else {
                        varInt++;
                        arrInt[varInt] = i;
                    }

                }
            }

            // On send failure, the queued bills stay marked isPrint, so a later call includes them
            // again.
            if (printData() == false) {
                addMes("---------------Error: printData---------------");
                for(int i = 0; i <= varInt; i++) {
                    bills[arrInt[i]].isPrint = true;
                }
                clearBuffer();
                return false;
            }

            // Waits for the completion callback before freeing the bills, so bills are released
            // only after the printer has replied.
            waitConnect();
            clearBuffer();
            for(int i = 0; i <= varInt; i++) {
                freePrintBill(arrInt[i]);
            }
            return result;
        } catch (Exception e) {
            addError("Printer015", e);
            return false;
        }
    }

    /**
     * Maps barCodeSystem to an SDK barcode type, for example 3 gives 10, and any value other than
     * 1 to 4 gives 8. It adds one barcode followed by a cut. The other addBarcode arguments are
     * fixed.
     */
    public boolean printBarcode2(String number, int barcodeWidth, int barcodeHeight,
                                 ArbPrinterMHMClass.AlignmentPrinter alignment, int barCodeSystem, int hripos, String strdata) {
        int barcodeType;

        if (mPrinter == null) {
            return false;
        }

        switch (barCodeSystem) {
            case 1:
                barcodeType = 6;
                break;
            case 2:
                barcodeType = 9;
                break;
            case 3:
                barcodeType = 10;
                break;
            case 4:
                barcodeType = 15;
                break;
            default:
                barcodeType = 8;
                break;
        }
        try {
            mPrinter.addBarcode(number, barcodeType, 2, 0, barcodeWidth, barcodeHeight);
            cutPaper();
            return true;
        } catch (Exception e) {
            addError("Printer002", e);
        }
        return false;
    }

    /**
     * Prints nsosao copies of a barcode in one job on a background thread. With nsosao 0, nothing
     * is queued but printData still runs.
     */
    @Override
    public void printBarcode(final String number, final int barcodeWidth, final int barcodeHeight,
                             final ArbPrinterMHMClass.AlignmentPrinter alignment, final int barCodeSystem, final int hripos, final String strdata,
                             final int nsosao) {
        new Thread() {
            public void run() {
                try {
                    addMes("printBillTextEpson");
                    while (isPrintBillText) {
                        ArbGlobal.sleepThread(1);
                    }
                    isPrintBillText = true;
                    // If createPrinter fails the thread just returns, and finally releases
                    // isPrintBillText.
                    if (createPrinter() == false) {
                        return;
                    }

                    if (mPrinter != null) {
                        isPrinterRun = true;
                        for (int i = 0; i < nsosao; i++)
                            printBarcode2(number, barcodeWidth, barcodeHeight,
                                    alignment, barCodeSystem, hripos, strdata);
                        // After a failed send, clearBuffer clears the run flag, so the waitConnect
                        // and clearBuffer below return immediately.
                        if (printData() == false) {
                            clearBuffer();
                        }
                        waitConnect();
                        clearBuffer();
                        return;
                    }

                } catch (Exception e) {
                    addError("Printer002", e);
                } finally {
                    isPrintBillText = false;
                }
            }
        }.start();
    }

    /**
     * A null or recycled bitmap returns true with nothing queued, so callers such as printBills2
     * count it as printed.
     */
    @Override
    public boolean printBitmap(Bitmap bmp) {
        if (mPrinter == null) {
            return false;
        }

        if(bmp == null)
            return true;

        if(bmp.isRecycled())
            return true;

        try {
            // Adds the whole bitmap at its full size, starting at position 0,0, then cutPaper adds
            // the cut after the image.
            mPrinter.addImage(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), 1, 0, 0, Printer.PARAM_DEFAULT, 2);
            cutPaper();
            return true;
        } catch (Exception e) {
            addError("Printer002", e);
        }

        return false;

    }

    /**
     * Calls the base implementation first, then queues one feed line, the text with a trailing
     * newline, two feed lines and a cut. It returns false when no printer has been created.
     */
    @Override
    public boolean printText(String strText) throws Exception {
        super.printText(strText);
        try {
            if (mPrinter == null) {
                return false;
            }

            mPrinter.addFeedLine(1);
            mPrinter.addText(strText + '\n');
            mPrinter.addFeedLine(2);
            cutPaper();
            return true;
        } catch (Exception e) {
            addError("Printer002", e);
        }
        return false;
    }



    /**
     * Builds the bill text with getBillText and prints it as one job on a background thread,
     * serialized with the other threaded jobs through isPrintBillText.
     */
    @Override
    public void printBillText(final ArbPrinterClass.PrintText[] result1) {


        new Thread() {
            public void run() {
                try {
                    addMes("printBillTextEpson");
                    while(isPrintBillText) {
                        ArbGlobal.sleepThread(1);
                    }

                    isPrintBillText = true;
                    if (createPrinter() == false) {
                        return;
                    }

                    if (mPrinter != null) {
                        isPrinterRun = true;
                        // printText only queues the text; printData below does the actual send.
                        String strText = getBillText(result1);
                        printText(strText);
                        if (printData() == false) {
                            clearBuffer();
                        }
                        waitConnect();
                        clearBuffer();
                        return;
                    }

                } catch (Exception e) {
                    addError("Printer002", e);
                } finally {
                    isPrintBillText = false;
                }
            }
        }.start();
    }

    /**
     * Shows a progress dialog, then prints only bmpBill on a background thread; the result
     * argument is not used in this method.
     */
    @Override
    public void printTested(final Bitmap bmpBill, final ArbPrinterClass.PrintText[] result) {
        try {
            final ProgressDialog progressDialog = ProgressDialog.show(act,"", act.getString(R.string.tested_please_wait), true);
            new Thread() {
                public void run() {
                    try {
                        isPrinterRun = true;
                        ArbGlobal.sleepThread(50);
                        if (createPrinter() == false) {
                            setPrinterRun(0);
                            return;
                        }

                        // The pauses before queuing and before sending use ArbGlobal.sleepThread;
                        // nothing else orders these steps.
                        ArbGlobal.sleepThread(500);
                        if (bmpBill != null) {
                            printBitmap(bmpBill);
                        }
                        ArbGlobal.sleepThread(500);
                        if (printData() == false) {
                            clearBuffer();
                            return;
                        }

                        waitConnect();

                    } catch (Exception e) {
                        addError("Printer007", e);
                    } finally {
                        // The dialog is closed on every exit path, including early returns and
                        // exceptions.
                        progressDialog.cancel();
                    }
                }
            }.start();
        } catch (Exception e) {
            addError("Printer008", e);
        }
    }

}
