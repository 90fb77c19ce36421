/*
 * Runs the app's main screen. It opens the database connection, runs the start-up checks and
 * builds the home screen's button groups from the application mode, the settings and the user's
 * view rights. Each group is three parallel arrays of GUID, name and icon, where "" marks a hidden
 * slot and "-" a separator. The GUID keys are either new values from Global.newGuid() stored in
 * instance fields, or pattern GUIDs read into BillsPatterns arrays. clickPart later compares the
 * pressed button's GUID with those same fields and arrays to open a screen, so a group must be
 * rebuilt before its buttons can work. After login, setUser runs startPart, then
 * showProgramAfterLogin, which loads the balances and swaps the splash layout for the main one.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbActive;
import com.dalvevex.arbdatabase.ArbDbActiveWeb;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbDeleteDemoDB;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbRating;
import com.dalvevex.arbstandard.ArbSecurity;
import com.dalvevex.arbstandard.ArbSystem;

public class MainApp extends MainServer {
    /**
     * Bill pattern rows loaded by reloadButtonBills. clickPart opens Bills for every row whose
     * GUID equals the pressed button's GUID. A row the user may not view keeps its slot but has
     * GUID and Name cleared to "". The field is null until the first rebuild, which is why
     * clickPart checks it for null before looping.
     */
    private BillsPatterns[] billsPatternsID;
    /**
     * Bond pattern rows of every type except 3 and 5, loaded by reloadButtonBonds. clickPart uses
     * each row's Type to choose between BondsSmart, Bonds and MovementFund.
     */
    private BillsPatterns[] bondsPatternsID;
    /**
     * Bond pattern rows of types 3 and 5 only, loaded by reloadButtonHR for the human-resources
     * group and matched separately in clickPart.
     */
    private BillsPatterns[] bondsHrPatternsID;
    /**
     * POS pattern rows loaded by reloadButtonPos. clickPart matches them on both GUID and Name,
     * and it returns right after the first match, before any other key is checked.
     */
    private BillsPatterns[] posPatternsID;
    /**
     * POS bond pattern rows loaded by reloadButtonPos. Each match opens BondsPos with that row's
     * GUID as PatternsGUID.
     */
    private BillsPatterns[] posBondsPatternsID;

    /**
     * Button keys. Each key holds a new GUID when its entry is shown, or "" when it is hidden.
     * clickPart compares the pressed GUID with each key. A key keeps its value from the last
     * rebuild until the builder that owns it runs again.
     */
    private String waiterPosID = "";
    private String catalogueID = "";
    private String displayScreenID = "";
    private String customerScreenID = "";
    private String adminAppID = "";
    private String ordersPOSID = "";
    private String stateTableID = "";
    private String salesPosReportID = "";
    private String materialsReportID = "";
    private String partsReportID = "";
    private String bondReportID = "";
    /**
     * Distribution mode sets this key in reloadButtonPos with no view check. Admin mode sets it in
     * startPartAdmin only when the user may view "card_users". A click opens ChangeFingerprint.
     */
    private String changeFingerprint = "";

    /**
     * The three register keys are assigned by reloadButtonPos when Setting.isBillAccWeb is off and
     * by reloadButtonBills when it is on. In either builder they stay "" unless
     * Setting.isManagerWeb is set and the user has the matching view right.
     */
    private String mergerBillingID = "";
    private String registerCustomersID = "";
    private String registerPaymentID = "";
    private String registerOrderID = "";
    /**
     * Holds a key only while Setting.isDemoDB() was true at the last POS rebuild, and ""
     * otherwise. A click creates ArbDbDeleteDemoDB with this activity.
     */
    private String deleteDemoDbID = "";

    /**
     * In POS mode this key is set to a fixed pattern GUID rather than a new one. clickPart passes
     * that same value to Bills as PatternsGUID, so the key must equal the pattern's GUID.
     */
    private String billMarginsID = "";
    /**
     * Gets a key only in Waiter mode and only when ArbSecurity.isDeveloper(this) returns true. A
     * click opens TestActivity.
     */
    private String testID = "";

    /**
     * Chart and card keys, assigned mostly in reloadButtonCard. A key that the current mode's
     * branch does not reassign keeps whatever value it already had, which is "" at start.
     */
    private String chartAccountsID = "";
    private String chartMaterialsID = "";
    private String listMaterialsID = "";
    private String cardAccountsID = "";
    private String cardCustomersID = "";
    private String cardWaitersID = "";
    private String cardTablesID = "";
    private String cardShowroomsID = "";
    private String cardPartsID = "";
    private String cardGroupsID = "";
    private String cardCurrencyID = "";
    private String cardMaterialsID = "";
    private String cardStoresID = "";
    private String cardTaxesID = "";
    private String cardPricesID = "";
    private String cardNotesID = "";
    private String cardGalleryID = "";
    private String cardPrintersID = "";
    private String barcodePrinterID = "";
    private String smartMaterialsID = "";
    private String cardUsersID = "";

    /**
     * Entry-bond keys come from reloadButtonBonds. The four Pocket-mode keys from revenueID
     * through movementFundID are fixed pattern GUIDs, which clickPart also sends as the
     * PatternsGUID parameter.
     */
    private String entryBondsID = "";
    private String entryOpenBondID = "";
    private String revenueID = "";
    private String expensesID = "";
    private String journalVoucherID = "";
    private String movementFundID = "";
    private String balanceID = "";
    private String recordUsageStatusID = "";

    /**
     * Report keys assigned by setPartReport. reportGraphID is also reassigned by reloadButtonPos
     * in POS mode.
     */
    private String reportLedgerID = "";
    private String reportGraphID = "";
    private String trialBalanceID = "";
    private String finalAccountsID = "";

    private String moveStoreID = "";

    private String accountStatementID = "";
    private String dailyMovementReportID = "";
    private String articleMovementReportID = "";
    private String materialsInventoryReportID = "";
    private String materialsProfitsReportID = "";
    private String salesBillReportID = "";

    /**
     * appointmentsID is assigned by reloadButtonCard or by reloadButtonPos, depending on which of
     * them lists appointments for the mode. The medical-record keys belong to startPartFull.
     */
    private String appointmentsID = "";
    private String reviewsID = "";
    private String reviewsReportID = "";
    private String cardPatientsID = "";
    private String cardAppointmentsID = "";
    private String cardTypeAppointmentsID = "";

    /**
     * Manufacturing keys. startPartFull sets them only when Setting.isPartManufacture is on and
     * the database is not a demo.
     */
    private String manufactureFormID = "";
    private String manufactureOperationID = "";

    /**
     * Human-resources keys, all assigned in reloadButtonHR. cardSalarySystemID and
     * closingAccountSalariesID are both gated by the "card_salary_system" view right.
     */
    private String employeePermanenceID = "";
    private String cardEmployeesID = "";
    private String cardSalarySystemID = "";
    private String closingAccountSalariesID = "";
    private String cardPermanencesID = "";
    private String permanenceReportID = "";

    /**
     * True until the first openConnection2 call. Only that first call tries to open the single
     * visible database by itself.
     */
    private boolean isStartOpenConnection = true;

    /**
     * One row of a patterns table: its GUID, its localized Name and its Type. Type stays -1 until
     * a row is loaded into it.
     */
    public class BillsPatterns {
        String GUID = "";
        String Name = "";
        int Type = -1;
    }

    /**
     * Sets isMainActivity and loads the app mode and register settings before super.onCreate, so
     * both are already set when the base class's creation runs. Then it loads the layout, stores
     * this activity in Global.act, starts the timer and wires the close image. Any failure after
     * super.onCreate is logged and does not stop the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isMainActivity = true;

        TypeApp.startTypeApp(this);
        ArbDbSetting.reloadRegister(this);

        super.onCreate(savedInstanceState);
        ArbSystem.enableWeb4();
        setContentView(R.layout.main);

        try {
            Global.addMes("*****CreateMain");

            Global.act = this;
            startTimer();

            // The close image has two actions: a tap closes everything through close_all_click,
            // and a long press shows the processor messages through mes_all_click.
            ImageView imageCloseAll = (ImageView) findViewById(R.id.imageCloseAll);
            imageCloseAll.setOnClickListener(new close_all_click());
            imageCloseAll.setOnLongClickListener(new mes_all_click());
        } catch (Exception e) {
            Global.addError("241", e);
        }
    }

    /**
     * Returning true marks the long press as handled, so Android does not also send a click that
     * would close the app.
     */
    private class mes_all_click implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            showProcessorMes();
            return true;
        }
    }

    public class close_all_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // isShowProgram is set before closeAll runs, so closeAll already sees the flag as
                // true.
                isShowProgram = true;
                closeAll();
            } catch (Exception e) {
                Global.addError("528", e);
            }
        }
    }

    /**
     * Creating ArbDbActive with this activity is the whole action. The instance is not kept
     * afterwards.
     */
    public class active_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ArbDbActive arbDbActive = new ArbDbActive(MainApp.this);
        }
    }

    /**
     * After the base reload, the settings are reloaded on the calling thread. The language and
     * security refresh touch views, so they are queued on the UI thread. A failure while reloading
     * settings is logged, and the UI refresh is then skipped.
     */
    @Override
    public void reloadLanguageDB() {
        super.reloadLanguageDB();

        try {
            Setting.reloadSetting();

            runOnUiThread(new Runnable() {
                public void run() {
                    reloadLang();
                    reloadSecurity();
                }
            });

        } catch (Exception e) {
            Global.addError("241", e);
        }
    }

    /**
     * Reads the first visible row of the db table and stores it as Global.conHold. If no row has
     * IsView = 1, conHold is left as it was. Any failure, including one in a cursor getter, is
     * logged under its own code and not rethrown.
     */
    public void openDefaultDatebase() {
        try {
            Global.addMes("openDefaultDatebase");

            ArbSQLClass.TConnection xConnection;

            ArbDbCursor cusur = null;

            String sql = " select Number, GUID, Text, Server, [Database], Username, Password, Date, Type, IsView from db where IsView = 1 ";

            try {
                cusur = ArbDbGlobal.conDB.rawQuery(sql);

                cusur.moveToFirst();
                if (!cusur.isAfterLast()) {
                    // The connection index is the stored Number minus one, so a row with Number 1
                    // becomes index 0.
                    xConnection = new ArbSQLClass.TConnection(cusur.getInt("Number") - 1);
                    xConnection.server = cusur.getStr("Server");
                    xConnection.username = cusur.getStr("Username");
                    xConnection.password = cusur.getStr("Password");
                    xConnection.text = cusur.getStr("Text");
                    Const.defPath = Const.defPathDef + xConnection.database + "//";

                    // Types 3, 2 and 1 select Web, MSSQL and MySQL, and each reads the stored
                    // database name. Any other type is decided by the server field: an empty
                    // server gives a local SQLite2 connection, and a non-empty one gives ClientSQL
                    // on the port from Setting.getPortApp(). For example, Type 0 with Server ""
                    // gives SQLite2.
                    if (cusur.getInt("Type") == 3) {
                        xConnection.type = ArbSQLClass.TypeSQL.Web;
                        xConnection.database = cusur.getStr("Database");
                    } else if (cusur.getInt("Type") == 2) {
                        xConnection.type = ArbSQLClass.TypeSQL.MSSQL;
                        xConnection.database = cusur.getStr("Database");
                    } else if (cusur.getInt("Type") == 1) {
                        xConnection.type = ArbSQLClass.TypeSQL.MySQL;
                        xConnection.database = cusur.getStr("Database");
                    } else if (xConnection.server.equals("")) {
                        xConnection.type = ArbSQLClass.TypeSQL.SQLite2;
                    } else {
                        xConnection.type = ArbSQLClass.TypeSQL.ClientSQL;
                        xConnection.port = Setting.getPortApp();
                    }

                    Global.conHold = xConnection;
                }
            } finally {
                // The cursor is closed in finally, so it is released even when a getter throws.
                // The outer catch then logs the error.
                if (cusur != null) cusur.close();
            }

        } catch (Exception e) {
            Global.addError("625", e);
        }
    }

    /**
     * Builds a ClientSQL connection to Setting.serverDB on ArbDbSetting.portHosts, with empty
     * username, password and text, stores it as Global.conHold and returns true. An empty serverDB
     * returns false and leaves conHold untouched. Any exception is logged and also returns false.
     */
    @Override
    public boolean openClientDatebase() {
        try {
            if (!Setting.serverDB.equals("")) {
                Global.addMes("openClientDatebase");

                ArbSQLClass.TConnection xConnection;

                xConnection = new ArbSQLClass.TConnection(0);
                xConnection.server = Setting.serverDB;
                xConnection.username = "";
                xConnection.password = "";
                xConnection.text = "";
                // Const.defPath becomes the default path, plus the new connection's database name,
                // plus "//".
                Const.defPath = Const.defPathDef + xConnection.database + "//";

                xConnection.type = ArbSQLClass.TypeSQL.ClientSQL;
                xConnection.port = ArbDbSetting.portHosts;

                Global.conHold = xConnection;

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Global.addError("405", e);
            return false;
        }
    }

    /**
     * Global.openConnectionDB1 runs on every call. On the first call only, exactly one visible db
     * row is loaded as the default and the method continues to the base openConnection2. Zero or
     * several visible rows, or an error, return false. Every later call goes straight to the base
     * method.
     */
    @Override
    public boolean openConnection2() {
        Global.addMes("******openConnection");

        Global.openConnectionDB1(this);

        if (isStartOpenConnection) {
            try {
                // The flag is cleared before the count, so the single-database shortcut is tried
                // only once even if the count throws. For example, two visible rows give a count
                // of 2, so false is returned and later calls skip this branch.
                isStartOpenConnection = false;

                if (Global.conDB.getCount("db", "IsView = 1") == 1) {
                    openDefaultDatebase();

                    return super.openConnection2();
                }
            } catch (Exception e) {
                Global.addError("513", e);
            }

            // Reached when the count is not exactly 1 or the check threw. No default connection is
            // stored in that case.
            return false;
        } else {
            return super.openConnection2();
        }
    }

    /**
     * Resets isDoubleClose, shows the splash layout and hides the main one. A failure while
     * changing the views is logged.
     */
    public void closeDB() {
        isDoubleClose = false;

        try {
            findViewById(R.id.linearLayoutSplash).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);

        } catch (Exception e) {
            Global.addError("514", e);
        }
    }

    /**
     * Stores the given connection and sets Const.defPath from its database name before
     * openConnection runs, so that call works on the new connection. Returns false only when this
     * setup throws.
     */
    @Override
    public boolean openDB(ArbSQLClass.TConnection xConnection) {
        try {
            Global.conHold = xConnection;
            Const.defPath = Const.defPathDef + xConnection.database + "//";

            Global.addMes("showProgram: openDB");

            openConnection();

            return true;
        } catch (Exception e) {
            Global.addError("242", e);
            return false;
        }
    }

    /**
     * Account and POS modes use the base startDB. Pocket, Business1 and Simplified run the account
     * and materials definition scripts, then translate tables for language index 1 or 3. Every
     * other mode does nothing here. Errors are logged.
     */
    @Override
    public void startDB() {
        try {
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {

                super.startDB();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket
                    || TypeApp.modeApp
                            == ArbDbTypeApp.ModeApp.Business1
                    || TypeApp.modeApp
                            == ArbDbTypeApp.ModeApp.Simplified) {
                // Both definition scripts run before any translation, so the rows the translation
                // changes are already in place.
                Global.con().executeFile(R.raw.account_def);
                Global.con().executeFile(R.raw.materials_def);

                // Language index 1 translates six tables. Index 3 translates Accounts and then
                // applies the Turkish accounts resource to that same table. Any other index leaves
                // the script data as it is.
                if (Setting.indexLangDB == 1) {
                    changeLanguageTable("Accounts");
                    changeLanguageTable("Customers");
                    changeLanguageTable("Stores");
                    changeLanguageTable("Currency");
                    changeLanguageTable("Groups");
                    changeLanguageTable("Materials");
                } else if (Setting.indexLangDB == 3) {
                    // Turkish
                    changeLanguageTable("Accounts");
                    changeLanguageTable("Accounts", R.raw.accounts_tr);
                }
            }
        } catch (Exception e) {
            Global.addError("243", e);
        }
    }

    @Override
    public void showProgram() {
        super.showProgram();

        try {
            permissionWRITE_EXTERNAL_STORAGE();
            // ClientSQL connections skip the start count, the backup, the rating prompt, the
            // calculator row and correctDatabase. Only local or direct connections run this block.
            if (!Global.con().connection.isClientSQL()) {
                // xcountStart comes from Setting.setStartApp() and drives three checks. Above 1,
                // an automatic backup runs with the auto and drive settings. At exactly 10, the
                // rating prompt opens. Below 10, it decides whether the calculator row may show.
                final int xcountStart = Setting.setStartApp();

                if (xcountStart > 1) {
                    AppBackupAuto.backupAuto(
                            Setting.isAutoBackup, Setting.isDriveBackup, false);
                }

                if (xcountStart == 10) {
                    ArbRating arbRating = new ArbRating(this);
                }

                // Below 10, the linearCalc row becomes visible only when the named package is
                // installed. From 10 on it always becomes visible. For example, xcountStart 4
                // without that package leaves the row as the layout defines it.
                if (xcountStart < 10) {
                    if (ArbSystem.isPackageExisted(
                            this, "com.taldavik.scientific")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                findViewById(R.id.linearCalc)
                                        .setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            findViewById(R.id.linearCalc)
                                    .setVisibility(View.VISIBLE);
                        }
                    });
                }

                correctDatabase();
            }

            Global.addMes(
                    "showProgram: " + Integer.toString(Setting.indexStart));
            // The block check runs when indexStart is a multiple of 10, such as 0, 10 or 20. For
            // example, indexStart 25 skips it.
            if (Setting.indexStart % 10 == 0) {
                ArbDbActiveWeb arbDbActiveWeb = new ArbDbActiveWeb();
                arbDbActiveWeb.isChackBlock(this);
            }

            // When Setting.isUseRightAutoLang is on, the server layout is aligned left and
            // centered vertically. This is a view change, so it is queued on the UI thread and has
            // its own error log.
            if (Setting.isUseRightAutoLang) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            LinearLayout linear =
                                    (LinearLayout)
                                            findViewById(R.id.layoutServer);
                            linear.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                        } catch (Exception e) {
                            Global.addError("244", e);
                        }
                    }
                });
            }

            createPathDef();
            // showProgram runs on the connection thread; views change on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    setHidePortrait(R.id.layoutStyleMain);
                }
            });
        } catch (Exception e) {
            Global.addError("244", e);
        }
    }

    /**
     * Runs once a user is logged in. It creates the shared printer object, tests the printers in
     * Account mode when that setting is on, then either starts a sync or reloads the balances. It
     * then refreshes the server and swaps the splash layout for the main one. The free-space and
     * version checks run last, after the layout swap has been queued.
     */
    @Override
    public void showProgramAfterLogin() {
        super.showProgramAfterLogin();
        try {
            // A new ArbDbPrinterGlobal replaces Global.printerGlobal at every login. onDestroy
            // closes it if it is set.
            Global.printerGlobal = new ArbDbPrinterGlobal();

            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                // Check printers
                if (Setting.isTestPrintersStartup) new TestPrintersStartup();
            }

            // From indexStart 2 on, a sync is tried first, and the balances reload here only when
            // showSyncOffline returns false because no sync was queued. Below 2 the balances
            // reload directly. For example, indexStart 1 reloads the balances and never tries a
            // sync.
            if (Setting.indexStart >= 2) {
                if (showSyncOffline(true) == false) {
                    reloadBalance("AfterLogin");
                }
            } else {
                reloadBalance("AfterLogin");
            }

            refreshServer();

            // The splash is hidden and the main layout shown in a single UI-thread step.
            // CustomerScreen settings start only after the main layout is visible.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        findViewById(R.id.linearLayoutSplash)
                                .setVisibility(View.GONE);
                        findViewById(R.id.linearLayoutMain)
                                .setVisibility(View.VISIBLE);

                        CustomerScreen.startSetting();

                    } catch (Exception e) {
                        Global.addError("244", e);
                    }
                }
            });

            // Both checks may open a dialog. They run after the main layout swap has been queued,
            // so they appear over the main screen.
            checkPathSize();
            checkLastVersion();
        } catch (Exception e) {
            Global.addError("244", e);
        }
    }

    /**
     * Returns early unless Global.isApplication1() is true, sync at start-up is off and the API
     * level is at least 18. Free space on the external storage root is then measured in whole
     * megabytes, and below 500 a warning dialog is queued on the UI thread. Errors log only their
     * message.
     */
    public void checkPathSize() {
        try {
            if (!Global.isApplication1()) return;
            if (Setting.isSyncStartup()) return;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                return;

            long freeSize = 0;

            String path = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Both factors are long, so a large disk does not overflow. Integer division by
            // 1,048,576 rounds down. For example, 100,000 free blocks of 4,096 bytes is
            // 409,600,000 bytes, which gives 390, so the warning shows.
            freeSize = (availableBlocks * blockSize) / (1024 * 1024);
            if (freeSize < 500) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            showMesDialog(Global.getLang(R.string
                                    .mes_warning_internal_memory_size_low));
                        } catch (Exception e) {
                            Global.addError("244", e);
                        }
                    }
                });
            }

            // The measured size is logged whether or not a warning was shown.
            Global.addMes("PathSize: " + Long.toString(freeSize) + "M");
        } catch (Exception e) {
            ArbDbGlobal.addMes(e.getMessage());
            return;
        }
    }

    /**
     * Requests the coarse-location permission, then creates the images, logo and print folders
     * under ArbDbConst.defPath, but only when external storage can be written. Exceptions log
     * their message and are not rethrown.
     */
    public void createPathDef() {
        try {
            permissionACCESS_COARSE_LOCATION();

            if (Environment.getExternalStorageDirectory().canWrite()) {
                // Images
                ArbDirctory.createDir(ArbDbConst.defPath + "images//");
                // Logo
                ArbDirctory.createDir(ArbDbConst.defPath + "logo//");
                // Print
                ArbDirctory.createDir(ArbDbConst.defPath + "print//");
            }
        } catch (Exception e) {
            ArbDbGlobal.addMes(e.getMessage());
            return;
        }
    }

    /**
     * Calls restartButtonMain, then runs one builder chosen by TypeApp.modeApp. A mode not in the
     * list runs no builder. The style reload is queued outside the try, so it still runs when a
     * builder throws.
     */
    @Override
    public void startPart() {
        try {
            Global.addMes("startPart");

            restartButtonMain();
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                startPartAccount();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution
            ) {
                startPartDistribution();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
                startPartBusiness();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
                startPartSimplified();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                startPartPOS();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                startPartPocket();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
                startPartWaiter();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue
            ) {
                startPartCatalogue();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) {
                startPartPart();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Display) {
                startPartDisplay();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer) {
                startPartCustomer();
            } else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {
                startPartAdmin();
            }
        } catch (Exception e) {
            Global.addError("117", e);
        }

        runOnUiThread(
                new Runnable() {
                    public void run() {
                        reloadStyle();
                    }
                }
        );
    }

    /**
     * Clears layout_parts, adds the POS group when that part is on, then builds the cards, bills,
     * bonds and reports groups. If setPartSmart merges them into one smart menu, the four separate
     * groups are skipped. Otherwise each non-null group that passes checkPartMain is added in that
     * order. The optional manufacturing, HR and medical-record groups always follow.
     */
    private void startPartAccount() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            // The removal is queued before any addView below, and runOnUiThread keeps that order.
            // The old groups are therefore removed before new ones are added.
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            // reloadButtonPos adds its own group directly to the layout, so the POS group comes
            // first.
            reloadButtonPos(linear);

            // These builders also set the key fields that clickPart compares. They run on every
            // rebuild even when their groups end up merged into the smart menu.
            ArbDbPartActivity.ButtonPart part1 = reloadButtonCard();
            ArbDbPartActivity.ButtonPart part2 = reloadButtonBills();
            ArbDbPartActivity.ButtonPart part3 = reloadButtonBonds();
            ArbDbPartActivity.ButtonPart part4 = setPartReport();

            // Each part is null-checked because a builder returns null on error. A null part also
            // makes setPartSmart return false.
            if (!setPartSmart(linear, part1, part2, part3, part4)) {
                if (part1 != null && checkPartMain(part1.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.cards),
                                                    part1.guid,
                                                    part1.name,
                                                    part1.icon
                                            )
                                    );
                                }
                            }
                    );
                }

                if (part2 != null && checkPartMain(part2.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.bills),
                                                    part2.guid,
                                                    part2.name,
                                                    part2.icon
                                            )
                                    );
                                }
                            }
                    );
                }

                if (part3 != null && checkPartMain(part3.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.bonds),
                                                    part3.guid,
                                                    part3.name,
                                                    part3.icon
                                            )
                                    );
                                }
                            }
                    );
                }

                if (part4 != null && checkPartMain(part4.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.reports),
                                                    part4.guid,
                                                    part4.name,
                                                    part4.icon
                                            )
                                    );
                                }
                            }
                    );
                }
            }

            // startPartFull runs whether or not the smart merge happened.
            startPartFull(linear);
        } catch (Exception e) {
            Global.addError("161", e);
        }
    }

    /**
     * Adds up to three optional groups, each needing its own setting and a database that is not a
     * demo. The manufacturing and medical-record groups are added without a checkPartMain test.
     * The HR group is added only if it passes checkPartMain and reloadButtonHR did not fail.
     */
    private void startPartFull(final LinearLayout linear) {
        if (Setting.isPartManufacture && !ArbDbSecurity.isDemo()) {
            // Each key gets a new GUID when the user may view the entry, or "" to hide it.
            if (User.isView("manufacture_form")) {
                manufactureFormID = Global.newGuid();
            } else {
                manufactureFormID = "";
            }

            if (User.isView("manufacture_operation")) {
                manufactureOperationID = Global.newGuid();
            } else {
                manufactureOperationID = "";
            }

            // The three arrays are parallel: slot i of each one describes the same button, so
            // their order and length must match.
            final String[] xGUID = {
                    manufactureFormID,
                    manufactureOperationID
            };

            final String[] xName = {
                    Global.getLang(R.string.manufacturing_form),
                    Global.getLang(R.string.manufacture_operation)
            };

            final int[] xIcon = {
                    R.drawable.but_manufacture_form,
                    R.drawable.but_manufacture_operation
            };

            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.addView(
                                    getPartMain(Global.getLang(R.string.manufacture),
                                            xGUID,
                                            xName,
                                            xIcon
                                    )
                            );
                        }
                    }
            );
        }

        // reloadButtonHR returns null on error, so part5 is null-checked before use.
        if (Setting.isPartHR && !ArbDbSecurity.isDemo()) {
            final ArbDbPartActivity.ButtonPart part5 = reloadButtonHR();

            if (part5 != null && checkPartMain(part5.guid)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                linear.addView(
                                        getPartMain(
                                                Global.getLang(
                                                        R.string.
                                                                human_resources),
                                                part5.guid,
                                                part5.name,
                                                part5.icon
                                        )
                                );
                            }
                        }
                );
            }
        }

        // The medical-record group has three entries, each gated by its own view right.
        if (Setting.isPartEMR && !ArbDbSecurity.isDemo()) {
            if (User.isView("reviews")) {
                reviewsID = Global.newGuid();
            } else {
                reviewsID = "";
            }

            if (User.isView("revisions_report")) {
                reviewsReportID = Global.newGuid();
            } else {
                reviewsReportID = "";
            }

            if (User.isView("card_patients")) {
                cardPatientsID = Global.newGuid();
            } else {
                cardPatientsID = "";
            }

            final String[] xGUID = {
                    reviewsID,
                    reviewsReportID,
                    cardPatientsID
            };

            final String[] xName = {
                    Global.getLang(R.string.reviews),
                    Global.getLang(R.string.reviews_report),
                    Global.getLang(R.string.card_patients)
            };

            // All three medical-record buttons share one icon.
            final int[] xIcon = {
                    R.drawable.but_patients,
                    R.drawable.but_patients,
                    R.drawable.but_patients
            };

            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.addView(
                                    getPartMain(
                                            Global.getLang(
                                                    R.string.emr),
                                                    xGUID,
                                                    xName,
                                                    xIcon
                                    )
                            );
                        }
                    }
            );
        }
    }

    /**
     * Distribution mode gets only the POS group built by reloadButtonPos. The cards, bills, bonds,
     * reports and optional groups are never built in this mode.
     */
    private void startPartDistribution() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            reloadButtonPos(linear);
        } catch (Exception e) {
            Global.addError("161", e);
        }
    }

    /**
     * Builds the human-resources group: five fixed entries, a separator, the permanence report, then
     * the type 3 and 5 bond patterns. Returns null on any error, so callers must null-check the
     * result.
     */
    private ArbDbPartActivity.ButtonPart reloadButtonHR() {
        ArbDbCursor cursor = null;
        ArbDbPartActivity.ButtonPart xList = new ArbDbPartActivity.ButtonPart();

        try {
            // Global.getFieldName() supplies the column that is selected under the alias Name, and
            // every cursor read below uses that alias.
            String sql =
                    " select GUID, "
                            + Global.getFieldName()
                            + " as Name,"
                            + " Type from BondsPatterns "
                            + " where IsView = 1 ";

            // Only pattern types 3 and 5 are read here, the same two types that reloadButtonBonds
            // leaves out.
            sql =
                    sql
                            + " and (Type = "
                            + Integer.toString(3)
                            + " or Type = "
                            + Integer.toString(5)
                            + ") ";
            // Sorting by Type descending lists type 5 before type 3, and each type is ordered by
            // Ord.
            sql += " order by Type DESC, Ord ";

            try {
                cursor = Global.con().rawQuery(sql);

                // The array is sized from the row count before the loop, and i moves through it
                // from index 0.
                bondsHrPatternsID = new BillsPatterns[cursor.getCountRow()];

                int i = -1;

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    i++;
                    bondsHrPatternsID[i] = new BillsPatterns();
                    bondsHrPatternsID[i].GUID = cursor.getGuid("GUID");
                    bondsHrPatternsID[i].Name = cursor.getStr("Name");
                    bondsHrPatternsID[i].Type = cursor.getInt("Type");

                    // A pattern the user may not view keeps its slot with an empty GUID and Name.
                    // It is then left out of count and hidden like any other "" slot.
                    if (!User.isView(bondsHrPatternsID[i].GUID)) {
                        bondsHrPatternsID[i].GUID = "";
                        bondsHrPatternsID[i].Name = "";
                    }

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            // The extra 10 slots cover the six fixed entries, one separator per change of Type
            // (at most two here) and the closing separator. Unused slots are cleared to "".
            xList.guid = new String[bondsHrPatternsID.length + 10];
            xList.name = new String[xList.guid.length];
            xList.icon = new int[xList.guid.length];

            // r is the next free slot for the fixed entries. type starts at 0, which no row read
            // here has.
            int r = 0;
            int type = 0;

            // The entries from here to the permanence report are fixed and always take their
            // slots, even when their key is "".
            if (User.isView("employee_permanence")) {
                employeePermanenceID = Global.newGuid();
            } else {
                employeePermanenceID = "";
            }
            xList.guid[r] = employeePermanenceID;
            xList.name[r] = Global.getLang(R.string.employee_permanence);
            xList.icon[r] = R.drawable.but_appointments;
            r++;

            if (User.isView("card_employees")) {
                cardEmployeesID = Global.newGuid();
            } else {
                cardEmployeesID = "";
            }
            xList.guid[r] = cardEmployeesID;
            xList.name[r] = Global.getLang(R.string.card_employees);
            xList.icon[r] = R.drawable.but_employees;
            r++;


            if (User.isView("card_salary_system")) {
                cardSalarySystemID = Global.newGuid();
            } else {
                cardSalarySystemID = "";
            }
            xList.guid[r] = cardSalarySystemID;
            xList.name[r] = Global.getLang(R.string.calculating_salary_system);
            xList.icon[r] = R.drawable.but_entry_bonds;
            r++;

            // The closing-salaries entry is gated by the same "card_salary_system" right as the
            // salary-system entry.
            if (User.isView("card_salary_system")) {
                closingAccountSalariesID = Global.newGuid();
            } else {
                closingAccountSalariesID = "";
            }
            xList.guid[r] = closingAccountSalariesID;
            xList.name[r] = Global.getLang(R.string.closing_account_salaries);
            xList.icon[r] = R.drawable.but_entry_bonds;
            r++;

            if (User.isView("card_permanences")) {
                cardPermanencesID = Global.newGuid();
            } else {
                cardPermanencesID = "";
            }
            xList.guid[r] = cardPermanencesID;
            xList.name[r] = Global.getLang(R.string.card_permanences);
            xList.icon[r] = R.drawable.but_card_appointments;
            r++;

            // A separator always sits between the four fixed cards and the permanence report.
            xList.guid[r] = "-";
            xList.name[r] = "-";
            xList.icon[r] = 0;
            r++;

            if (User.isView("permanence_report")) {
                permanenceReportID = Global.newGuid();
            } else {
                permanenceReportID = "";
            }
            xList.guid[r] = permanenceReportID;
            xList.name[r] = Global.getLang(R.string.permanence_report);
            // r is not advanced after the report entry. Every later step increments r before it
            // writes.
            xList.icon[r] = R.drawable.but_report_00;

            // Because type starts at 0, the first pattern row always gets a separator before it.
            // For example, rows of types 5, 5, 3 give: separator, 5, 5, separator, 3.
            for (int i = 0; i < bondsHrPatternsID.length; i++) {
                if (type != bondsHrPatternsID[i].Type) {
                    r++;
                    xList.guid[r] = "-";
                    xList.name[r] = "-";
                    xList.icon[r] = 0;

                    type = bondsHrPatternsID[i].Type;
                }

                r++;
                xList.guid[r] = bondsHrPatternsID[i].GUID;
                xList.name[r] = bondsHrPatternsID[i].Name;

                // Icons follow the row position, not the type. The first three rows get icons 00,
                // 01 and 02, and every later row gets 03.
                if (i == 0) {
                    xList.icon[r] = R.drawable.but_bill_00;
                } else if (i == 1) {
                    xList.icon[r] = R.drawable.but_bill_01;
                } else if (i == 2) {
                    xList.icon[r] = R.drawable.but_bill_02;
                } else {
                    xList.icon[r] = R.drawable.but_bill_03;
                }
            }

            // A closing separator follows the patterns, even when no pattern was read.
            r++;
            xList.guid[r] = "-";
            xList.name[r] = "-";
            xList.icon[r] = 0;

            // Slots after the closing separator are set to "" with icon 0, so no slot is left
            // null.
            for (r = r + 1; r < xList.guid.length; r++) {
                xList.guid[r] = "";
                xList.name[r] = "";
                xList.icon[r] = 0;
            }

            // count covers only real entries, meaning slots that are neither "" nor "-". For
            // example, four visible fixed entries and two visible patterns give a count of 6.
            xList.count = 0;
            for (int i = 0; i < xList.guid.length; i++) {
                if (!xList.guid[i].equals("") && !xList.guid[i].equals("-"))
                    xList.count++;
            }

            return xList;
        } catch (Exception e) {
            Global.addError("590", e);
            return null;
        }
    }

    /**
     * Same steps as startPartAccount without the POS group. The mode checks inside each builder
     * decide which entries appear.
     */
    private void startPartBusiness() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            ArbDbPartActivity.ButtonPart part1 = reloadButtonCard();
            ArbDbPartActivity.ButtonPart part2 = reloadButtonBills();
            ArbDbPartActivity.ButtonPart part3 = reloadButtonBonds();
            ArbDbPartActivity.ButtonPart part4 = setPartReport();

            // setPartSmart returns false on a null part or a large total. Only then are the four
            // groups added one by one.
            if (!setPartSmart(linear, part1, part2, part3, part4)) {
                if (part1 != null && checkPartMain(part1.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.cards),
                                                    part1.guid,
                                                    part1.name,
                                                    part1.icon
                                            )
                                    );
                                }
                            }
                    );
                }

                if (part2 != null && checkPartMain(part2.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.bills),
                                                    part2.guid,
                                                    part2.name,
                                                    part2.icon
                                            )
                                    );
                                }
                            }
                    );
                }

                if (part3 != null && checkPartMain(part3.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.bonds),
                                                    part3.guid,
                                                    part3.name,
                                                    part3.icon
                                            )
                                    );
                                }
                            }
                    );
                }

                if (part4 != null && checkPartMain(part4.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(getPartMain(Global.getLang(
                                            R.string.reports), part4.guid,
                                            part4.name, part4.icon));
                                }
                            }
                    );
                }
            }

            startPartFull(linear);
        } catch (Exception e) {
            Global.addError("240", e);
        }
    }


    /**
     * Same steps as startPartBusiness. In Simplified mode the builders narrow the entries, for
     * example the bills filter and the stores card that is not reassigned.
     */
    private void startPartSimplified() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            ArbDbPartActivity.ButtonPart part1 = reloadButtonCard();
            ArbDbPartActivity.ButtonPart part2 = reloadButtonBills();
            ArbDbPartActivity.ButtonPart part3 = reloadButtonBonds();
            ArbDbPartActivity.ButtonPart part4 = setPartReport();

            if (!setPartSmart(linear, part1, part2, part3, part4)) {
                if (part1 != null && checkPartMain(part1.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.cards),
                                                    part1.guid,
                                                    part1.name,
                                                    part1.icon
                                            )
                                    );
                                }
                            }
                    );
                }

                if (part2 != null && checkPartMain(part2.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.bills),
                                                    part2.guid,
                                                    part2.name,
                                                    part2.icon
                                            )
                                    );
                                }
                            }
                    );
                }

                if (part3 != null && checkPartMain(part3.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.bonds),
                                                    part3.guid,
                                                    part3.name,
                                                    part3.icon
                                            )
                                    );
                                }
                            }
                    );
                }

                if (part4 != null && checkPartMain(part4.guid)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.reports),
                                                    part4.guid, part4.name,
                                                    part4.icon
                                            )
                                    );
                                }
                            }
                    );
                }
            }

            startPartFull(linear);
        } catch (Exception e) {
            Global.addError("240", e);
        }
    }

    /**
     * The POS group comes first, followed only by the cards group. There are no bills, bonds or
     * reports groups and no smart merge. A failure while adding the cards view is logged from
     * inside the UI-thread task.
     */
    private void startPartPOS() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            reloadButtonPos(linear);

            // In POS mode reloadButtonCard leaves out the chart of accounts and the accounts card.
            final ArbDbPartActivity.ButtonPart part3 = reloadButtonCard();

            if (part3 != null && checkPartMain(part3.guid)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                try {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.cards),
                                                    part3.guid,
                                                    part3.name,
                                                    part3.icon
                                            )
                                    );
                                } catch (Exception e) {
                                    Global.addError("210", e);
                                }
                            }
                        }
                );
            }

            // The optional manufacturing, HR and medical-record groups follow the cards group.
            startPartFull(linear);
        } catch (Exception e) {
            Global.addError("210", e);
        }
    }

    /**
     * Merges the four groups into one smart menu when their visible entries together stay below
     * limitSmall. Returns true when merged, even if checkPartMain rejects the merged array and no
     * view is added, so callers then skip the separate groups. Returns false when the total is too
     * large or an error occurs, such as a null part.
     */
    private boolean setPartSmart(
            final LinearLayout linear,
            final ArbDbPartActivity.ButtonPart part1,
            final ArbDbPartActivity.ButtonPart part2,
            final ArbDbPartActivity.ButtonPart part3,
            final ArbDbPartActivity.ButtonPart part4) {

        int limitSmall = 20;
        try {
            // The limit is 20, raised to 50 in Distribution mode.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                limitSmall = 50;
            }

            // The test is strictly below the limit. For example, counts summing to 20 in a mode
            // with limit 20 do not merge.
            if ((part1.count + part2.count + part3.count + part4.count)
                    < limitSmall) {
                // The capacity is the entry total plus 4: three separators between the groups and
                // one slot that stays "". For example, counts 5, 4, 3 and 2 sum to 14, so each
                // array holds 18 slots: 14 entries, 3 separators and 1 empty slot.
                final String[] xGUID =
                        new String[part1.count
                                + part2.count + part3.count + part4.count + 4];
                final String[] xName =
                        new String[part1.count
                                + part2.count + part3.count + part4.count + 4];
                final int[] xIcon =
                        new int[part1.count
                                + part2.count + part3.count + part4.count + 4];

                // r starts at -1 and is incremented before each write. Hidden and separator slots
                // of the source groups are skipped, so only real entries are copied.
                int r = -1;
                for (int i = 0; i < part1.guid.length; i++) {
                    if (!part1.guid[i].equals("") && !part1.guid[i].equals("-")) {
                        r++;
                        xGUID[r] = part1.guid[i];
                        xName[r] = part1.name[i];
                        xIcon[r] = part1.icon[i];
                    }
                }
                // The separator after a group is written even when that group has no entries. An
                // empty group therefore leaves two separators side by side.
                r++;
                xGUID[r] = "-";
                xName[r] = "-";
                xIcon[r] = 0;

                for (int i = 0; i < part2.guid.length; i++) {
                    if (!part2.guid[i].equals("") && !part2.guid[i].equals("-")) {
                        r++;
                        xGUID[r] = part2.guid[i];
                        xName[r] = part2.name[i];
                        xIcon[r] = part2.icon[i];
                    }
                }
                r++;
                xGUID[r] = "-";
                xName[r] = "-";
                xIcon[r] = 0;

                for (int i = 0; i < part3.guid.length; i++) {
                    if (!part3.guid[i].equals("") && !part3.guid[i].equals("-")) {
                        r++;
                        xGUID[r] = part3.guid[i];
                        xName[r] = part3.name[i];
                        xIcon[r] = part3.icon[i];
                    }
                }
                r++;
                xGUID[r] = "-";
                xName[r] = "-";
                xIcon[r] = 0;

                for (int i = 0; i < part4.guid.length; i++) {
                    if (!part4.guid[i].equals("") && !part4.guid[i].equals("-")) {
                        r++;
                        xGUID[r] = part4.guid[i];
                        xName[r] = part4.name[i];
                        xIcon[r] = part4.icon[i];
                    }
                }

                // Whatever is left after the last group, normally one slot, is set to "".
                for (r = r + 1; r < xGUID.length; r++) {
                    xGUID[r] = "";
                    xName[r] = "";
                    xIcon[r] = 0;
                }

                if (checkPartMain(xGUID)) {
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    linear.addView(
                                            getPartMain(
                                                    Global.getLang(
                                                            R.string.smart_menu),
                                                    xGUID,
                                                    xName,
                                                    xIcon
                                            )
                                    );
                                }
                            }
                    );
                }

                // Merging counts as done here whether or not the view was added.
                return true;
            }
        } catch (Exception e) {
            Global.addError("557", e);
        }
        // Reached when the total is at or above the limit, or after an error has been logged.
        return false;
    }

    /**
     * Assigns each report key from the user's view rights and returns a fixed layout of 14 slots,
     * with separators at positions 1, 7 and 12. Returns null on error, so callers null-check the
     * result.
     */
    private ArbDbPartActivity.ButtonPart setPartReport() {
        ArbDbPartActivity.ButtonPart xList = new ArbDbPartActivity.ButtonPart();
        try {
            if (User.isView("account_statement")) {
                accountStatementID = Global.newGuid();
            } else {
                accountStatementID = "";
            }

            if (User.isView("daily_movement_report")) {
                dailyMovementReportID = Global.newGuid();
            } else {
                dailyMovementReportID = "";
            }

            if (User.isView("article_movement_report")) {
                articleMovementReportID = Global.newGuid();
            } else {
                articleMovementReportID = "";
            }

            if (User.isView("materials_profits_report")) {
                materialsProfitsReportID = Global.newGuid();
            } else {
                materialsProfitsReportID = "";
            }

            if (User.isView("sales_bill_report")) {
                salesBillReportID = Global.newGuid();
            } else {
                salesBillReportID = "";
            }

            if (User.isView("materials_inventory_report")) {
                materialsInventoryReportID = Global.newGuid();
            } else {
                materialsInventoryReportID = "";
            }

            if (User.isView("report_ledger")) {
                reportLedgerID = Global.newGuid();
            } else {
                reportLedgerID = "";
            }

            if (User.isView("report_graph")) {
                reportGraphID = Global.newGuid();
            } else {
                reportGraphID = "";
            }

            // Trial balance, final accounts and usage status also require Account, Business1,
            // Simplified or Admin1 mode. Any other mode clears their keys to "".
            if (User.isView("trial_balance")) {
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1
                ) {
                    trialBalanceID = Global.newGuid();
                } else {
                    trialBalanceID = "";
                }
            } else {
                trialBalanceID = "";
            }

            if (User.isView("final_accounts")) {
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1
                ) {
                    finalAccountsID = Global.newGuid();
                } else {
                    finalAccountsID = "";
                }
            } else {
                finalAccountsID = "";
            }

            // The usage-status entry also needs Setting.isPartRecordStatus. Without it the key is
            // "" in every mode.
            if (User.isView("record_usage_status")
                    && Setting.isPartRecordStatus
            ) {
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1
                ) {
                    recordUsageStatusID = Global.newGuid();
                } else {
                    recordUsageStatusID = "";
                }
            } else {
                recordUsageStatusID = "";
            }

            // Hidden entries keep their slot as "". The three separators are always present
            // whatever the rights.
            String[] xGUID = {
                    accountStatementID,
                    "-",
                    dailyMovementReportID,
                    articleMovementReportID,
                    materialsInventoryReportID,
                    materialsProfitsReportID,
                    salesBillReportID,
                    "-",
                    reportLedgerID,
                    trialBalanceID,
                    finalAccountsID,
                    reportGraphID,
                    "-",
                    recordUsageStatusID
            };

            String[] xName = {
                    Global.getLang(R.string.account_statement),
                    "-",
                    Global.getLang(R.string.daily_movement_report),
                    Global.getLang(R.string.article_movement_report),
                    Global.getLang(R.string.materials_inventory_report),
                    Global.getLang(R.string.materials_profits_report),
                    Global.getLang(R.string.bills_report),
                    "-",
                    Global.getLang(R.string.report_ledger),
                    Global.getLang(R.string.trial_balance),
                    Global.getLang(R.string.final_accounts),
                    Global.getLang(R.string.graph_report),
                    "-",
                    Global.getLang(R.string.record_usage_status)
            };

            int[] xIcon = {
                    R.drawable.but_report_00,
                    0,
                    R.drawable.but_report_02,
                    R.drawable.but_report_03,
                    R.drawable.but_report_04,
                    R.drawable.but_report_05,
                    R.drawable.but_report_01,
                    0,
                    R.drawable.but_report_00,
                    R.drawable.but_balance,
                    R.drawable.but_balance,
                    R.drawable.but_report_05,
                    0,
                    R.drawable.but_appointments
            };

            // The local arrays are copied slot by slot into the ButtonPart. count then counts the
            // slots that are neither "" nor "-".
            xList.guid = new String[xGUID.length];
            xList.name = new String[xName.length];
            xList.icon = new int[xIcon.length];
            for (int i = 0; i < xList.guid.length; i++) {
                xList.guid[i] = xGUID[i];
                xList.name[i] = xName[i];
                xList.icon[i] = xIcon[i];
            }

            for (int i = 0; i < xList.guid.length; i++) {
                if (!xList.guid[i].equals("") && !xList.guid[i].equals("-"))
                    xList.count++;
            }

            return xList;
        } catch (Exception e) {
            Global.addError("557", e);
            return null;
        }
    }

    /**
     * Builds the cards group as a fixed layout of 26 slots, with separators at positions 4 and 9.
     * Which keys get a new GUID depends on the mode, the part settings and the view rights.
     * Returns null on error.
     */
    private ArbDbPartActivity.ButtonPart reloadButtonCard() {
        ArbDbPartActivity.ButtonPart xList = new ArbDbPartActivity.ButtonPart();

        try {
            // In POS mode the chart of accounts here and the accounts card below are not
            // reassigned. They keep whatever value they already hold, which is "" at start.
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS) {
                if (User.isView("chart_accounts")) {
                    chartAccountsID = Global.newGuid();
                } else {
                    chartAccountsID = "";
                }
            }

            // Chart of materials and customers are assigned in every mode. The inventory list also
            // needs Setting.isPartInventory.
            if (User.isView("chart_materials")) {
                chartMaterialsID = Global.newGuid();
            } else {
                chartMaterialsID = "";
            }

            if (User.isView("list_materials") && Setting.isPartInventory) {
                listMaterialsID = Global.newGuid();
            } else {
                listMaterialsID = "";
            }

            // guidAppointments is a local that stays "" unless the condition below lists
            // appointments in this group. This keeps the appointments entry out of the cards group
            // whenever the POS group shows it.
            String guidAppointments = "";
            if (Setting.isPartAppointment) {
                // Appointments are listed in this group unless the mode is Account or POS with the
                // POS part enabled. In that case reloadButtonPos lists them instead.
                if ((TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account
                        && TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS) ||
                        !Setting.isPartPos) {
                    if (User.isView("appointments")) {
                        appointmentsID = Global.newGuid();
                    } else {
                        appointmentsID = "";
                    }
                    guidAppointments = appointmentsID;
                }
            }

            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS) {
                if (User.isView("card_accounts")) {
                    cardAccountsID = Global.newGuid();
                } else {
                    cardAccountsID = "";
                }
            }

            if (User.isView("card_customers")) {
                cardCustomersID = Global.newGuid();
            } else {
                cardCustomersID = "";
            }

            // The card block applies to Account, Business1, Simplified and POS modes. Any other
            // mode reassigns only the printers card.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
            ) {
                if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1
                        && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified
                ) {
                    // Waiters, tables, showrooms and notes need Setting.isPartRestaurant. The
                    // gallery needs Setting.isManagerWeb. All five are assigned only in Account
                    // and POS, because Business1 and Simplified are excluded.
                    if (User.isView("card_waiters")
                            && Setting.isPartRestaurant) {
                        cardWaitersID = Global.newGuid();
                    } else {
                        cardWaitersID = "";
                    }

                    if (User.isView("card_tables")
                            && Setting.isPartRestaurant) {
                        cardTablesID = Global.newGuid();
                    } else {
                        cardTablesID = "";
                    }

                    if (User.isView("card_showrooms")
                            && Setting.isPartRestaurant) {
                        cardShowroomsID = Global.newGuid();
                    } else {
                        cardShowroomsID = "";
                    }

                    if (User.isView("card_notes")
                            && Setting.isPartRestaurant) {
                        cardNotesID = Global.newGuid();
                    } else {
                        cardNotesID = "";
                    }

                    if (User.isView("card_gallery") && Setting.isManagerWeb) {
                        cardGalleryID = Global.newGuid();
                    } else {
                        cardGalleryID = "";
                    }
                }

                if (User.isView("card_groups")) {
                    cardGroupsID = Global.newGuid();
                } else {
                    cardGroupsID = "";
                }

                // The currency card also needs Setting.isPartCurrency.
                if (User.isView("card_currencies") && Setting.isPartCurrency) {
                    cardCurrencyID = Global.newGuid();
                } else {
                    cardCurrencyID = "";
                }

                if (User.isView("card_materials")) {
                    cardMaterialsID = Global.newGuid();
                } else {
                    cardMaterialsID = "";
                }

                if (User.isView("card_printers")) {
                    cardPrintersID = Global.newGuid();
                } else {
                    cardPrintersID = "";
                }

                if (User.isView("card_taxes")) {
                    cardTaxesID = Global.newGuid();
                } else {
                    cardTaxesID = "";
                }

                // The parts card, which also needs the restaurant part, and the prices card are
                // set only in Account and POS.
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
                ) {
                    if (User.isView("card_parts") && Setting.isPartRestaurant) {
                        cardPartsID = Global.newGuid();
                    } else {
                        cardPartsID = "";
                    }

                    if (User.isView("card_prices")) {
                        cardPricesID = Global.newGuid();
                    } else {
                        cardPricesID = "";
                    }
                }

                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                ) {
                    // The stores card is set in Account and Business1. In Simplified it keeps its
                    // earlier value.
                    if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified) {
                        if (User.isView("card_stores")) {
                            cardStoresID = Global.newGuid();
                        } else {
                            cardStoresID = "";
                        }
                    }

                    // Appointment cards need Setting.isPartAppointment and are set only in
                    // Account, Business1 and Simplified.
                    if (Setting.isPartAppointment &&
                            User.isView("card_appointments")) {
                        cardAppointmentsID = Global.newGuid();
                    } else {
                        cardAppointmentsID = "";
                    }

                    if (Setting.isPartAppointment &&
                            User.isView("card_type_appointments")) {
                        cardTypeAppointmentsID = Global.newGuid();
                    } else {
                        cardTypeAppointmentsID = "";
                    }
                }

                // The barcode printer also needs Setting.isPartBarcode.
                if (User.isView("barcode_printer") && Setting.isPartBarcode) {
                    barcodePrinterID = Global.newGuid();
                } else {
                    barcodePrinterID = "";
                }

                if (User.isView("smart_materials")) {
                    smartMaterialsID = Global.newGuid();
                } else {
                    smartMaterialsID = "";
                }

                if (User.isView("card_users")) {
                    cardUsersID = Global.newGuid();
                } else {
                    cardUsersID = "";
                }
            } else {
                // For modes outside the four listed, the printers card is the only mode-dependent
                // card reassigned here.
                if (User.isView("card_printers")) {
                    cardPrintersID = Global.newGuid();
                } else {
                    cardPrintersID = "";
                }
            }

            // The GUID, name and icon arrays are parallel and must keep the same order and length
            // of 26.
            String[] xGUID = {
                    chartAccountsID, chartMaterialsID, listMaterialsID,
                    guidAppointments, "-",
                    cardAccountsID, cardCustomersID, cardMaterialsID,
                    cardGroupsID, "-", cardWaitersID,
                    cardTablesID, cardShowroomsID, cardPartsID, cardStoresID,
                    cardNotesID, cardGalleryID, cardPrintersID, barcodePrinterID,
                    cardTaxesID, cardPricesID, cardAppointmentsID,
                    cardTypeAppointmentsID,
                    smartMaterialsID, cardCurrencyID, cardUsersID};

            String[] xName = {
                    Global.getLang(R.string.chart_accounts),
                    Global.getLang(R.string.chart_materials),
                    Global.getLang(R.string.inventory_settlement),
                    Global.getLang(R.string.appointments), "-",
                    Global.getLang(R.string.card_accounts),
                    Global.getLang(R.string.card_customers), Global.getLang(R.string.card_materials),
                    Global.getLang(R.string.card_groups), "-",
                    Global.getLang(R.string.card_waiters),
                    Global.getLang(R.string.card_tables), Global.getLang(R.string.card_showrooms),
                    Global.getLang(R.string.card_parts), Global.getLang(R.string.card_stores),
                    Global.getLang(R.string.card_notes), Global.getLang(R.string.card_gallery),
                    Global.getLang(R.string.card_printers), Global.getLang(R.string.barcode_printer),
                    Global.getLang(R.string.card_taxes), Global.getLang(R.string.card_prices),
                    Global.getLang(R.string.card_appointments),
                    Global.getLang(R.string.types_appointments),
                    Global.getLang(R.string.smart_input), Global.getLang(R.string.card_currencies),
                    Global.getLang(R.string.card_users)};

            int[] xIcon = {
                    R.drawable.but_chart, R.drawable.but_chart, R.drawable.but_chart,
                    R.drawable.but_appointments, 0,
                    R.drawable.but_accounts,
                    R.drawable.but_customers, R.drawable.but_material,
                    R.drawable.but_groups, 0,
                    R.drawable.but_waiter, R.drawable.but_tables,
                    R.drawable.but_showrooms, R.drawable.but_parts, R.drawable.but_stores,
                    R.drawable.but_notes, R.drawable.but_gallery,
                    R.drawable.but_printers, R.drawable.but_barcode,
                    R.drawable.but_taxes, R.drawable.but_prices, R.drawable.but_appointments,
                    R.drawable.but_types_appointments,
                    R.drawable.but_material, R.drawable.but_currency,
                    R.drawable.but_users};

            xList.guid = new String[xGUID.length];
            xList.name = new String[xName.length];
            xList.icon = new int[xIcon.length];
            for (int i = 0; i < xList.guid.length; i++) {
                xList.guid[i] = xGUID[i];
                xList.name[i] = xName[i];
                xList.icon[i] = xIcon[i];
            }

            for (int i = 0; i < xList.guid.length; i++) {
                if (!xList.guid[i].equals("") && !xList.guid[i].equals("-"))
                    xList.count++;
            }

            return xList;
        } catch (Exception e) {
            Global.addError("557", e);
            return null;
        }
    }

    /**
     * Does nothing unless Setting.isPartPos is on. It reads the POS patterns and POS bond
     * patterns, then appends fixed entries chosen by mode and settings. The group is added only if
     * checkPartMain accepts the GUID array. Errors are logged and no group is added.
     */
    private void reloadButtonPos(final LinearLayout linear) {
        if (!Setting.isPartPos) return;

        try {
            // One cursor variable serves both queries. Each query's cursor is closed in its own
            // finally before the next query runs.
            ArbDbCursor cursor = null;

            String sql =
                    " select GUID, "
                            + Global.getFieldName()
                            + " as Name,"
                            + " Type from PosPatterns "
                            + " where IsView = 1 ";

            sql += " order by Ord ";

            try {
                cursor = Global.con().rawQuery(sql);

                // The array is sized from the row count, and rows the user may not view keep their
                // slot with empty GUID and Name.
                posPatternsID = new BillsPatterns[cursor.getCountRow()];

                int i = -1;

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    i++;
                    posPatternsID[i] = new BillsPatterns();
                    posPatternsID[i].GUID = cursor.getGuid("GUID");
                    posPatternsID[i].Name = cursor.getStr("Name");
                    posPatternsID[i].Type = cursor.getInt("Type");

                    if (!User.isView(posPatternsID[i].GUID)) {
                        posPatternsID[i].GUID = "";
                        posPatternsID[i].Name = "";
                    }

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            // The field is emptied before the second query, so a failed query leaves it empty
            // rather than holding the previous rebuild's rows.
            posBondsPatternsID = new BillsPatterns[0];

            sql =
                    " select GUID, "
                            + Global.getFieldName()
                            + " as Name,"
                            + " Type from PosBondsPatterns "
                            + " where IsView = 1 ";

            // POS bond patterns are sorted by Type, then by Ord.
            sql += " order by Type, Ord ";

            try {
                cursor = Global.con().rawQuery(sql);

                posBondsPatternsID = new BillsPatterns[cursor.getCountRow()];

                int i = -1;

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    i++;
                    posBondsPatternsID[i] = new BillsPatterns();
                    posBondsPatternsID[i].GUID = cursor.getGuid("GUID");
                    posBondsPatternsID[i].Name = cursor.getStr("Name");
                    posBondsPatternsID[i].Type = cursor.getInt("Type");

                    if (!User.isView(posBondsPatternsID[i].GUID)) {
                        posBondsPatternsID[i].GUID = "";
                        posBondsPatternsID[i].Name = "";
                    }

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            // The 19 extra slots match the fullest case, POS mode with every option on. That case
            // uses 1 separator, 2 restaurant slots, 1 separator, 4 reports, the graph, 1
            // separator, 3 web entries, the merger entry, appointments, 2 margin slots and 2 demo
            // slots.
            final String[] xGUID =
                    new String
                            [posPatternsID.length + posBondsPatternsID.length + 19];
            final String[] xName = new String[xGUID.length];
            final int[] xIcon = new int[xGUID.length];

            // r starts at -1 and is incremented before every write.
            int r = -1;

            // Pos
            for (int i = 0; i < posPatternsID.length; i++) {
                r++;
                xGUID[r] = posPatternsID[i].GUID;
                xName[r] = posPatternsID[i].Name;
                // The icon follows the POS pattern type: 0 quick, 1 sales, 2 touch. Any other type
                // leaves icon 0.
                if (posPatternsID[i].Type == 0) {
                    xIcon[r] = R.drawable.but_quick;
                } else if (posPatternsID[i].Type == 1) {
                    xIcon[r] = R.drawable.but_sales;
                } else if (posPatternsID[i].Type == 2) {
                    xIcon[r] = R.drawable.but_touch;
                }
            }

            // A separator always follows the POS patterns, even when none were read.
            r++;
            xGUID[r] = "-";
            xName[r] = "-";
            xIcon[r] = 0;

            // Every POS bond pattern uses the same icon.
            for (int i = 0; i < posBondsPatternsID.length; i++) {
                r++;
                xGUID[r] = posBondsPatternsID[i].GUID;
                xName[r] = posBondsPatternsID[i].Name;
                xIcon[r] = R.drawable.but_bill_04;
            }

            // The restaurant separator and the table-state entry are added only outside
            // Distribution mode and only with Setting.isPartRestaurant.
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution) {
                if (Setting.isPartRestaurant) {
                    r++;
                    xGUID[r] = "-";
                    xName[r] = "-";
                    xIcon[r] = 0;

                    r++;
                    if (User.isView("state_table") && Setting.isPartRestaurant) {
                        stateTableID = Global.newGuid();
                    } else {
                        stateTableID = "";
                    }
                    xGUID[r] = stateTableID;
                    xName[r] = Global.getLang(R.string.state_tables);
                    xIcon[r] = R.drawable.but_tables;
                }
            }

            // The four POS reports always take their slots, with "" for any the user may not view.
            r++;
            xGUID[r] = "-";
            xName[r] = "-";
            xIcon[r] = 0;

            r++;
            if (User.isView("sales_report")) {
                salesPosReportID = Global.newGuid();
            } else {
                salesPosReportID = "";
            }
            xGUID[r] = salesPosReportID;
            xName[r] = Global.getLang(R.string.sales_report);
            xIcon[r] = R.drawable.but_report_00;

            r++;
            if (User.isView("materials_report")) {
                materialsReportID = Global.newGuid();
            } else {
                materialsReportID = "";
            }
            xGUID[r] = materialsReportID;
            xName[r] = Global.getLang(R.string.materials_report);
            xIcon[r] = R.drawable.but_report_01;

            r++;
            if (User.isView("bills_report")) {
                partsReportID = Global.newGuid();
            } else {
                partsReportID = "";
            }
            xGUID[r] = partsReportID;
            xName[r] = Global.getLang(R.string.parts_report);
            xIcon[r] = R.drawable.but_report_02;

            r++;
            // The bonds report is also hidden when ArbDbSecurity.isDemo() is true.
            if (User.isView("bond_report") && !ArbDbSecurity.isDemo()) {
                bondReportID = Global.newGuid();
            } else {
                bondReportID = "";
            }
            xGUID[r] = bondReportID;
            xName[r] = Global.getLang(R.string.bonds_report);
            xIcon[r] = R.drawable.but_report_01;

            // In POS mode the graph report is listed here, and reportGraphID is replaced by this
            // rebuild's value.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                r++;
                if (User.isView("report_graph")) {
                    reportGraphID = Global.newGuid();
                } else {
                    reportGraphID = "";
                }
                xGUID[r] = reportGraphID;
                xName[r] = Global.getLang(R.string.graph_report);
                xIcon[r] = R.drawable.but_report_04;
            }

            r++;
            xGUID[r] = "-";
            xName[r] = "-";
            xIcon[r] = 0;

            // The three web entries appear here only when Setting.isBillAccWeb is off. When it is
            // on, reloadButtonBills lists them, so at most one builder assigns these keys in a
            // rebuild.
            if (!Setting.isBillAccWeb &&
                    Global.isApplication1()
                    && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution) {
                r++;
                if (User.isView("register_customers") && Setting.isManagerWeb) {
                    registerCustomersID = Global.newGuid();
                } else {
                    registerCustomersID = "";
                }
                xGUID[r] = registerCustomersID;
                xName[r] = Global.getLang(R.string.web_customers_record);
                xIcon[r] = 0;

                r++;
                if (User.isView("register_order") && Setting.isManagerWeb) {
                    registerOrderID = Global.newGuid();
                } else {
                    registerOrderID = "";
                }
                xGUID[r] = registerOrderID;
                xName[r] = Global.getLang(R.string.record_web_bills);
                xIcon[r] = 0;

                r++;
                if (User.isView("register_payment") && Setting.isManagerWeb) {
                    registerPaymentID = Global.newGuid();
                } else {
                    registerPaymentID = "";
                }
                xGUID[r] = registerPaymentID;
                xName[r] = Global.getLang(R.string.payment_via_web);
                xIcon[r] = 0;
            }

            // The merge-and-send entry appears only in Account and POS modes.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                    || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
            ) {
                r++;
                if (User.isView("merger_and_send_billing")) {
                    mergerBillingID = Global.newGuid();
                } else {
                    mergerBillingID = "";
                }
                xGUID[r] = mergerBillingID;
                xName[r] = Global.getLang(R.string.merger_and_send_billing);
                xIcon[r] = R.drawable.but_merger;
            }

            // In Account and POS modes this is the only place appointments are listed, because
            // reloadButtonCard leaves them out when the POS part is on.
            if (Setting.isPartAppointment) {
                r++;
                if (User.isView("appointments")) {
                    appointmentsID = Global.newGuid();
                } else {
                    appointmentsID = "";
                }
                xGUID[r] = appointmentsID;
                xName[r] = Global.getLang(R.string.appointments);
                xIcon[r] = R.drawable.but_appointments;
            }

            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                r++;
                xGUID[r] = "-";
                xName[r] = "-";
                xIcon[r] = 0;

                r++;
                // The margins entry uses one fixed pattern GUID as both its view-right key and its
                // button key.
                if (User.isView("8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2")) {
                    billMarginsID = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
                } else {
                    billMarginsID = "";
                }
                xGUID[r] = billMarginsID;
                xName[r] = Global.getLang(R.string.merger_bills);
                xIcon[r] = R.drawable.but_bill_00;
            }

            // Distribution mode adds the inventory, account-statement and fingerprint entries. The
            // inventory entry needs the inventory part and its view right.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                if (Setting.isPartInventory && User.isView("list_materials")) {
                    listMaterialsID = Global.newGuid();
                } else {
                    listMaterialsID = "";
                }
                r++;
                xGUID[r] = listMaterialsID;
                xName[r] = Global.getLang(R.string.inventory_settlement);
                xIcon[r] = R.drawable.but_material;

                if (User.isView("account_statement")) {
                    accountStatementID = Global.newGuid();
                } else {
                    accountStatementID = "";
                }
                r++;
                xGUID[r] = accountStatementID;
                xName[r] = Global.getLang(R.string.account_statement);
                xIcon[r] = R.drawable.but_bill_00;

                r++;
                // The fingerprint key is set with no view check, so this entry is always offered
                // in Distribution mode.
                changeFingerprint = Global.newGuid();
                xGUID[r] = changeFingerprint;
                xName[r] = Global.getLang(R.string.add_user_fingerprint);
                xIcon[r] = R.drawable.but_fingerprint;
            }

            // The demo entries are added only while Setting.isDemoDB() is true. Otherwise
            // deleteDemoDbID is cleared, so an old demo key cannot match a click.
            if (Setting.isDemoDB()) {
                r++;
                xGUID[r] = "-";
                xName[r] = "-";
                xIcon[r] = 0;

                r++;
                deleteDemoDbID = Global.newGuid();
                xGUID[r] = deleteDemoDbID;
                xName[r] = Global.getLang(R.string.delete_demo_example);
                xIcon[r] = R.drawable.but_demo;
            } else {
                deleteDemoDbID = "";
            }

            // Unused slots are set to "" with icon 0, so every slot holds a non-null string.
            for (r = r + 1; r < xGUID.length; r++) {
                xGUID[r] = "";
                xName[r] = "";
                xIcon[r] = 0;
            }

            if (checkPartMain(xGUID)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                linear.addView(getPartMain(
                                        Global.getLang(R.string.pos),
                                        xGUID,
                                        xName,
                                        xIcon
                                ));
                            }
                        }
                );
            }
        } catch (Exception e) {
            Global.addError("485", e);
        }
    }

    /**
     * Reads the visible bill patterns sorted by Type and then Ord. Entries are laid out with a
     * separator at each change of Type, then a separator and the stock-transfer entry, then the
     * three web entries when Setting.isBillAccWeb is on. Returns null on error.
     */
    private ArbDbPartActivity.ButtonPart reloadButtonBills() {
        ArbDbCursor cursor = null;
        ArbDbPartActivity.ButtonPart xList = new ArbDbPartActivity.ButtonPart();

        try {
            String sql =
                    " select GUID, "
                            + Global.getFieldName()
                            + " as Name,"
                            + " Type from BillsPatterns "
                            + " where (IsView = 1) ";
            // Distribution mode reads only type 1 patterns.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                sql += " and (Type = 1) ";
            }
            // Simplified mode reads type 1, plus type 2 only where Number is 3 or 4.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
                sql += " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";
            }
            sql += " order by Type, Ord ";

            try {
                cursor = Global.con().rawQuery(sql);

                billsPatternsID = new BillsPatterns[cursor.getCountRow()];

                int i = -1;

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    i++;
                    billsPatternsID[i] = new BillsPatterns();
                    billsPatternsID[i].GUID = cursor.getGuid("GUID");
                    billsPatternsID[i].Name = cursor.getStr("Name");
                    billsPatternsID[i].Type = cursor.getInt("Type");

                    if (!User.isView(billsPatternsID[i].GUID)) {
                        billsPatternsID[i].GUID = "";
                        billsPatternsID[i].Name = "";
                    }

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            // The 9 extra slots hold the separators between types and the fixed entries that
            // follow the patterns.
            xList.guid = new String[billsPatternsID.length + 9];
            xList.name = new String[xList.guid.length];
            xList.icon = new int[xList.guid.length];

            // type starts at 1, so a separator comes before the first pattern unless that pattern
            // is type 1. For example, types 0, 1, 1, 2 give: separator, 0, separator, 1, 1,
            // separator, 2.
            int type = 1;
            int r = -1;
            for (int i = 0; i < billsPatternsID.length; i++) {
                if (type != billsPatternsID[i].Type) {
                    r++;
                    xList.guid[r] = "-";
                    xList.name[r] = "-";
                    xList.icon[r] = 0;

                    type = billsPatternsID[i].Type;
                }

                r++;
                xList.guid[r] = billsPatternsID[i].GUID;
                xList.name[r] = billsPatternsID[i].Name;
                // The icon follows the Type: 0 gives bill_03, 1 bill_00, 2 bill_01, 3 bill_02, and
                // any other type bill_04.
                if (billsPatternsID[i].Type == 0) {
                    xList.icon[r] = R.drawable.but_bill_03;
                } else if (billsPatternsID[i].Type == 1) {
                    xList.icon[r] = R.drawable.but_bill_00;
                } else if (billsPatternsID[i].Type == 2) {
                    xList.icon[r] = R.drawable.but_bill_01;
                } else if (billsPatternsID[i].Type == 3) {
                    xList.icon[r] = R.drawable.but_bill_02;
                } else {
                    xList.icon[r] = R.drawable.but_bill_04;
                }
            }

            // This separator's icon is not set and keeps the array default of 0.
            r++;
            xList.guid[r] = "-";
            xList.name[r] = "-";

            r++;
            // Stock transfer needs the "move_stores" right and Account or Business1 mode.
            // Otherwise its slot is "".
            if (User.isView("move_stores")
                    && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                    )
            ) {
                moveStoreID = Global.newGuid();
            } else {
                moveStoreID = "";
            }
            xList.guid[r] = moveStoreID;
            xList.name[r] = Global.getLang(R.string.stock_transfer);
            xList.icon[r] = R.drawable.but_bill_04;

            // With bills-for-web on, the three web entries join this group after a separator. Each
            // one still needs Setting.isManagerWeb and its own view right.
            if (Setting.isBillAccWeb) {
                r++;
                xList.guid[r] = "-";
                xList.name[r] = "-";

                r++;
                if (User.isView("register_customers")
                        && Setting.isManagerWeb
                ) {
                    registerCustomersID = Global.newGuid();
                } else {
                    registerCustomersID = "";
                }
                xList.guid[r] = registerCustomersID;
                xList.name[r] = Global.getLang(R.string.web_customers_record);
                xList.icon[r] = 0;

                r++;
                if (User.isView("register_order")
                        && Setting.isManagerWeb
                ) {
                    registerOrderID = Global.newGuid();
                } else {
                    registerOrderID = "";
                }
                xList.guid[r] = registerOrderID;
                xList.name[r] = Global.getLang(R.string.record_web_bills);
                xList.icon[r] = 0;

                r++;
                if (User.isView("register_payment")
                        && Setting.isManagerWeb
                ) {
                    registerPaymentID = Global.newGuid();
                } else {
                    registerPaymentID = "";
                }
                xList.guid[r] = registerPaymentID;
                xList.name[r] = Global.getLang(R.string.payment_via_web);
                xList.icon[r] = 0;
            }

            for (r = r + 1; r < xList.guid.length; r++) {
                xList.guid[r] = "";
                xList.name[r] = "";
                xList.icon[r] = 0;
            }

            // count covers the slots that are neither "" nor "-".
            xList.count = 0;
            for (int i = 0; i < xList.guid.length; i++) {
                if (!xList.guid[i].equals("") && !xList.guid[i].equals("-"))
                    xList.count++;
            }

            return xList;
        } catch (Exception e) {
            Global.addError("502", e);
            return null;
        }
    }

    /**
     * Reads visible bond patterns except types 3 and 5, sorted by Type and then Ord. Two
     * entry-bond items come first, then a separator, then the patterns with a separator at each
     * change of Type. Returns null on error.
     */
    private ArbDbPartActivity.ButtonPart reloadButtonBonds() {
        ArbDbCursor cursor = null;
        ArbDbPartActivity.ButtonPart xList = new ArbDbPartActivity.ButtonPart();

        try {
            String sql =
                    " select GUID, "
                            + Global.getFieldName()
                            + " as Name,"
                            + " Type from BondsPatterns "
                            + " where IsView = 1 ";

            // Types 3 and 5 are left out here because reloadButtonHR lists them.
            sql = sql + " and Type <> " + Integer.toString(3);
            sql = sql + " and Type <> " + Integer.toString(5);

            sql += " order by Type, Ord ";

            try {
                cursor = Global.con().rawQuery(sql);

                bondsPatternsID = new BillsPatterns[cursor.getCountRow()];

                int i = -1;

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    i++;
                    bondsPatternsID[i] = new BillsPatterns();
                    bondsPatternsID[i].GUID = cursor.getGuid("GUID");
                    bondsPatternsID[i].Name = cursor.getStr("Name");
                    bondsPatternsID[i].Type = cursor.getInt("Type");

                    if (!User.isView(bondsPatternsID[i].GUID)) {
                        bondsPatternsID[i].GUID = "";
                        bondsPatternsID[i].Name = "";
                    }

                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) cursor.close();
            }

            // The 7 extra slots hold the two entry-bond items, the separator after them, the
            // separators between types and the empty slots at the end.
            xList.guid = new String[bondsPatternsID.length + 7];
            xList.name = new String[xList.guid.length];
            xList.icon = new int[xList.guid.length];

            // The starting type is 1 in Distribution mode and 0 otherwise. A first pattern of a
            // different type gets a separator before it.
            int type = 0;
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                type = 1;
            }

            int r = 0;

            if (User.isView("entry_bonds")) {
                entryBondsID = Global.newGuid();
            } else {
                entryBondsID = "";
            }
            xList.guid[r] = entryBondsID;
            xList.name[r] = Global.getLang(R.string.entry_bonds);
            xList.icon[r] = R.drawable.but_bill_04;
            r++;

            if (User.isView("entry_open_bond")
                    && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                        || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                    )
            ) {
                entryOpenBondID = Global.newGuid();
            } else {
                entryOpenBondID = "";
            }
            xList.guid[r] = entryOpenBondID;
            xList.name[r] = Global.getLang(R.string.open_entry_bond);
            xList.icon[r] = R.drawable.but_bill_04;
            r++;

            // This separator stays hidden ("") unless the user may view at least one of the two
            // entry-bond items. When both are hidden, the group therefore does not open with a
            // separator.
            xList.guid[r] = "";
            xList.name[r] = "-";
            xList.icon[r] = 0;
            if (User.isView("entry_bonds") || User.isView("entry_open_bond"))
                xList.guid[r] = "-";

            for (int i = 0; i < bondsPatternsID.length; i++) {
                if (type != bondsPatternsID[i].Type) {
                    r++;
                    xList.guid[r] = "-";
                    xList.name[r] = "-";
                    xList.icon[r] = 0;

                    type = bondsPatternsID[i].Type;
                }

                r++;
                xList.guid[r] = bondsPatternsID[i].GUID;
                xList.name[r] = bondsPatternsID[i].Name;
                // The icon follows the Type: 0 gives bill_03, 1 bill_02, 2 bill_01, 3 bill_00, and
                // any other type bill_04.
                if (bondsPatternsID[i].Type == 0) {
                    xList.icon[r] = R.drawable.but_bill_03;
                } else if (bondsPatternsID[i].Type == 1) {
                    xList.icon[r] = R.drawable.but_bill_02;
                } else if (bondsPatternsID[i].Type == 2) {
                    xList.icon[r] = R.drawable.but_bill_01;
                } else if (bondsPatternsID[i].Type == 3) {
                    xList.icon[r] = R.drawable.but_bill_00;
                } else {
                    xList.icon[r] = R.drawable.but_bill_04;
                }
            }

            for (r = r + 1; r < xList.guid.length; r++) {
                xList.guid[r] = "";
                xList.name[r] = "";
                xList.icon[r] = 0;
            }

            // count covers the slots that are neither "" nor "-".
            xList.count = 0;
            for (int i = 0; i < xList.guid.length; i++) {
                if (!xList.guid[i].equals("") && !xList.guid[i].equals("-"))
                    xList.count++;
            }

            return xList;
        } catch (Exception e) {
            Global.addError("521", e);
            return null;
        }
    }

    /**
     * Waiter mode shows quick sales and table state, plus a test entry for developers. None of
     * these keys is checked against view rights.
     */
    private void startPartWaiter() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            waiterPosID = Global.newGuid();
            testID = "";
            // testID is reset to "" on every rebuild and set only when
            // ArbSecurity.isDeveloper(this) is true.
            if (ArbSecurity.isDeveloper(this)) testID = Global.newGuid();
            stateTableID = Global.newGuid();

            String[] xGUID = {waiterPosID, stateTableID, testID};
            String[] xName =
                    {Global.getLang(R.string.quick_sales), Global.getLang(R.string.state_tables),
                            Global.getLang(R.string.test_printers)};
            int[] xIcon = {R.drawable.but_quick, R.drawable.but_tables, R.drawable.but_taxes};

            if (checkPartMain(xGUID)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                linear.addView(
                                        getPartMain(
                                                Global.getLang(R.string.waiter),
                                                xGUID,
                                                xName,
                                                xIcon
                                        )
                                );
                            }
                        }
                );
            }
        } catch (Exception e) {
            Global.addError("158", e);
        }
    }

    /**
     * Catalogue mode shows one entry that opens PosMenu. This group is built with names only, with
     * no icon array.
     */
    private void startPartCatalogue() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            // The chart, groups and materials keys also get new GUIDs here, although only the
            // catalogue entry is placed in the group.
            chartMaterialsID = Global.newGuid();
            catalogueID = Global.newGuid();
            cardGroupsID = Global.newGuid();
            cardMaterialsID = Global.newGuid();

            String[] xGUID = {catalogueID};
            String[] xName =
                    {Global.getLang(R.string.app_title)};

            // The catalogue group is built with the three-argument getPartMain, which takes no
            // icon array.
            if (checkPartMain(xGUID)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                linear.addView(
                                        getPartMain(
                                                Global.getLang(R.string.acc_menu),
                                                xGUID,
                                                xName
                                        )
                                );
                            }
                        }
                );
            }
        } catch (Exception e) {
            Global.addError("261", e);
        }
    }

    /**
     * Display mode shows one entry that opens PosDisplay, built with names only.
     */
    private void startPartDisplay() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            displayScreenID = Global.newGuid();
            chartMaterialsID = Global.newGuid();
            cardGroupsID = Global.newGuid();
            cardMaterialsID = Global.newGuid();

            String[] xGUID = {displayScreenID};
            String[] xName =
                    {Global.getLang(R.string.display_screen)};

            if (checkPartMain(xGUID)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                linear.addView(
                                        getPartMain(
                                                Global.getLang(R.string.acc_menu),
                                                xGUID,
                                                xName
                                        )
                                );
                            }
                        }
                );
            }
        } catch (Exception e) {
            Global.addError("114", e);
        }
    }

    /**
     * The admin group lists an entry that opens PosAdmin, then table state, four reports and the
     * fingerprint entry. The standard reports group from setPartReport follows. Errors are logged
     * under this method's own code.
     */
    private void startPartAdmin() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            // adminAppID is always set, so the first entry does not depend on any view right.
            adminAppID = Global.newGuid();
            if (User.isView("state_table") && Setting.isPartRestaurant) {
                stateTableID = Global.newGuid();
            } else {
                stateTableID = "";
            }

            if (User.isView("materials_report")) {
                materialsReportID = Global.newGuid();
            } else {
                materialsReportID = "";
            }

            if (User.isView("sales_report")) {
                salesPosReportID = Global.newGuid();
            } else {
                salesPosReportID = "";
            }

            if (User.isView("bills_report")) {
                partsReportID = Global.newGuid();
            } else {
                partsReportID = "";
            }

            if (User.isView("bond_report")) {
                bondReportID = Global.newGuid();
            } else {
                bondReportID = "";
            }

            if (User.isView("card_users")) {
                changeFingerprint = Global.newGuid();
            } else {
                changeFingerprint = "";
            }

            // Ten slots with separators at positions 1, 3 and 8. The name and icon arrays below
            // follow the same order.
            String[] xGUID = {adminAppID, "-", stateTableID, "-", salesPosReportID,
                    materialsReportID, partsReportID, bondReportID, "-",
                    changeFingerprint};

            String[] xName = {Global.getLang(R.string.balance), "-", Global.getLang(R.string.state_tables), "-",
                    Global.getLang(R.string.sales_report), Global.getLang(R.string.materials_report),
                    Global.getLang(R.string.parts_report), Global.getLang(R.string.bonds_report), "-",
                    Global.getLang(R.string.add_user_fingerprint)};

            int[] xIcon = {R.drawable.but_report_00, 0, R.drawable.but_tables, 0,
                    R.drawable.but_report_01, R.drawable.but_report_02, R.drawable.but_report_03,
                    R.drawable.but_report_02, 0, R.drawable.but_fingerprint};

            if (checkPartMain(xGUID)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                linear.addView(
                                        getPartMain(
                                                Global.getLang(R.string.acc_menu),
                                                xGUID,
                                                xName,
                                                xIcon
                                        )
                                );
                            }
                        }
                );
            }

            // setPartReport returns null on error, so part4 is null-checked before use.
            final ArbDbPartActivity.ButtonPart part4 = setPartReport();

            if (part4 != null && checkPartMain(part4.guid)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                linear.addView(
                                        getPartMain(
                                                Global.getLang(R.string.reports),
                                                part4.guid,
                                                part4.name,
                                                part4.icon
                                        )
                                );
                            }
                        }
                );
            }
        } catch (Exception e) {
            Global.addError("113", e);
        }
    }

    /**
     * Customer mode shows one entry. A click shows the customer screen on the first presentation
     * display, if there is one.
     */
    private void startPartCustomer() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            customerScreenID = Global.newGuid();

            String[] xGUID = {customerScreenID};
            String[] xName =
                    {Global.getLang(R.string.customer_screen)};
            int[] xIcon = {R.drawable.but_quick};

            if (checkPartMain(xGUID)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                linear.addView(
                                        getPartMain(
                                                Global.getLang(R.string.acc_menu),
                                                xGUID,
                                                xName,
                                                xIcon
                                        )
                                );
                            }
                        }
                );
            }
        } catch (Exception e) {
            Global.addError("145", e);
        }
    }

    /**
     * Part mode shows one orders entry, built with names only, and a click opens PosOrder.
     */
    private void startPartPart() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            ordersPOSID = Global.newGuid();

            String[] xGUID = {ordersPOSID};
            String[] xName =
                    {Global.getLang(R.string.orders)};

            if (checkPartMain(xGUID)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                linear.addView(
                                        getPartMain(
                                                Global.getLang(R.string.acc_menu),
                                                xGUID,
                                                xName
                                        )
                                );
                            }
                        }
                );
            }
        } catch (Exception e) {
            Global.addError("156", e);
        }
    }

    /**
     * The four pattern keys are fixed GUIDs that clickPart also sends as PatternsGUID. The balance
     * and users keys get new GUIDs on each rebuild. Nothing in this group checks view rights.
     */
    private void startPartPocket() {
        try {
            final LinearLayout linear =
                    (LinearLayout) findViewById(R.id.layout_parts);
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            linear.removeAllViews();
                        }
                    }
            );

            revenueID = "8DD7CE8C-6275-6CD1-B2DD-89FD4D713CF2";
            expensesID = "8DD7CE8C-6276-6CD1-B2DD-89FD4D713CF2";
            journalVoucherID = "8DD7CE8C-6273-6CD1-B2DD-89FD4D713CF2";
            movementFundID = "8DD7CE8C-6274-6CD1-B2DD-89FD4D713CF2";

            balanceID = Global.newGuid();
            cardUsersID = Global.newGuid();

            String[] xGUID = {
                    revenueID, expensesID, journalVoucherID, "-", movementFundID, "-",
                    balanceID, "-", cardUsersID
            };

            String[] xName = {
                    Global.getLang(R.string.revenue), Global.getLang(R.string.expenses),
                    Global.getLang(R.string.journal_voucher), "-",
                    Global.getLang(R.string.movement_fund), "-",
                    Global.getLang(R.string.balance), "-",
                    Global.getLang(R.string.card_users)
            };

            int[] xIcon = {
                    R.drawable.but_report_00, R.drawable.but_report_01,
                    R.drawable.but_report_02, 0, R.drawable.but_movement_fund,
                    0, R.drawable.but_balance, 0, R.drawable.but_users
            };

            if (checkPartMain(xGUID)) {
                runOnUiThread(
                        new Runnable() {
                            public void run() {
                                linear.addView(
                                        getPartMain(
                                                Global.getLang(R.string.smart_input),
                                                xGUID,
                                                xName,
                                                xIcon
                                        )
                                );
                            }
                        }
                );
            }
        } catch (Exception e) {
            Global.addError("120", e);
        }
    }

    /**
     * Shows the not-supported message and returns true when the database is a demo. clickPart uses
     * it to block the graph report.
     */
    public boolean isDemoActivity() {
        if (ArbDbSecurity.isDemo()) {
            Global.showMes(R.string.meg_service_not_supported_demo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * POS patterns are checked first, matching both GUID and Name, and a match returns at once.
     * Every other check is a separate if rather than an else-if chain, so every key equal to the
     * pressed GUID opens its screen in turn. Errors are logged.
     */
    @Override
    public void clickPart(ArbDbPartActivity.TButton button, int key_parentID) {
        try {
            // posPatternsID is null before any POS rebuild, so it is checked before the loop.
            if (posPatternsID != null) {
                for (int i = 0; i < posPatternsID.length; i++) {
                    if (button.guid.equals(posPatternsID[i].GUID) &&
                            button.name.equals(posPatternsID[i].Name)) {
                        // Types 0 and 2 both open PosTouchBase, and type 1 opens PosSales. Any
                        // other type opens nothing but still returns.
                        if (posPatternsID[i].Type == 0) {
                            showActivityReconnect(PosTouchBase.class,
                                    getParameterGUID("PatternsGUID", posPatternsID[i].GUID));
                        } else if (posPatternsID[i].Type == 1) {
                            showActivityReconnect(PosSales.class,
                                    getParameterGUID("PatternsGUID", posPatternsID[i].GUID));
                        } else if (posPatternsID[i].Type == 2) {
                            showActivityReconnect(PosTouchBase.class,
                                    getParameterGUID("PatternsGUID", posPatternsID[i].GUID));
                        }
                        return;
                    }
                }
            }

            // The waiter and catalogue screens get Global.posPatternsGUID as their pattern, not a
            // key of their own.
            if (button.guid.equals(waiterPosID)) {
                showActivityReconnect(
                        PosWaiter.class,
                        getParameterGUID("PatternsGUID",
                                Global.posPatternsGUID));
            }

            // testID is "" for anyone who is not a developer.
            if (button.guid.equals(testID)) {
                showActivityReconnect(
                        TestActivity.class);
            }

            if (button.guid.equals(catalogueID)) {
                showActivityReconnect(PosMenu.class,
                        getParameterGUID("PatternsGUID",
                                Global.posPatternsGUID));
            }

            if (button.guid.equals(displayScreenID)) {
                showActivityReconnect(PosDisplay.class);
            }

            if (button.guid.equals(customerScreenID)) {
                // Only presentation displays are listed. When none is attached, the click does
                // nothing.
                Display[] displays = ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE))
                        .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                if (displays.length > 0) new PosCustomer(this, displays[0]).show();
            }

            if (button.guid.equals(adminAppID)) {
                showActivityReconnect(PosAdmin.class);
            }

            if (button.guid.equals(changeFingerprint)) {
                showActivityReconnect(ChangeFingerprint.class);
            }

            if (button.guid.equals(ordersPOSID)) {
                showActivityReconnect(PosOrder.class);
            }

            if (button.guid.equals(cardCustomersID)) {
                showActivityReconnect(CardCustomers.class);
            }

            if (button.guid.equals(cardWaitersID)) {
                showActivityReconnect(CardWaiters.class);
            }

            if (button.guid.equals(cardTablesID)) {
                showActivityReconnect(CardTables.class);
            }

            if (button.guid.equals(cardShowroomsID)) {
                showActivityReconnect(CardShowrooms.class);
            }

            if (button.guid.equals(cardPartsID)) {
                showActivityReconnect(CardParts.class);
            }

            if (button.guid.equals(cardGroupsID)) {
                showActivityReconnect(CardGroups.class);
            }

            if (button.guid.equals(cardCurrencyID)) {
                showActivityReconnect(CardCurrency.class);
            }

            if (button.guid.equals(cardMaterialsID)) {
                showActivityReconnect(CardMaterials.class);
            }

            if (button.guid.equals(cardStoresID)) {
                showActivityReconnect(CardStores.class);
            }

            if (button.guid.equals(cardTaxesID)) {
                showActivityReconnect(CardTaxes.class);
            }

            if (button.guid.equals(cardPricesID)) {
                showActivityReconnect(CardPrices.class);
            }

            if (button.guid.equals(cardNotesID)) {
                showActivityReconnect(CardNotes.class);
            }

            if (button.guid.equals(cardGalleryID)) {
                showActivityReconnect(CardGallery.class);
            }

            if (button.guid.equals(cardPrintersID)) {
                showActivityReconnect(CardPrinters.class);
            }

            if (button.guid.equals(barcodePrinterID)) {
                showActivityReconnect(BarcodePrinter.class);
            }

            if (button.guid.equals(smartMaterialsID)) {
                showActivityReconnect(SmartMaterials.class);
            }

            if (button.guid.equals(cardUsersID)) {
                showActivityReconnect(CardUsers.class);
            }

            if (button.guid.equals(cardPatientsID)) {
                showActivityReconnect(CardPatients.class);
            }

            if (button.guid.equals(cardTypeAppointmentsID)) {
                showActivityReconnect(CardTypeAppointments.class);
            }

            if (button.guid.equals(cardAppointmentsID)) {
                showActivityReconnect(CardAppointments.class);
            }

            if (button.guid.equals(cardEmployeesID)) {
                showActivityReconnect(CardEmployees.class);
            }

            if (button.guid.equals(appointmentsID)) {
                showActivityReconnect(Appointments.class);
            }

            if (button.guid.equals(reviewsID)) {
                showActivityReconnect(CardReviews.class);
            }

            if (button.guid.equals(reviewsReportID)) {
                showActivityReconnect(ReviewsReport.class);
            }

            if (button.guid.equals(cardSalarySystemID)) {
                showActivityReconnect(CardSalarySystem.class);
            }

            // Closing salaries is started by creating ClosingAccountSalaries with this activity,
            // not by launching an activity class.
            if (button.guid.equals(closingAccountSalariesID)) {
                new ClosingAccountSalaries(this);
            }

            if (button.guid.equals(cardPermanencesID)) {
                showActivityReconnect(CardPermanences.class);
            }

            if (button.guid.equals(manufactureFormID)) {
                showActivityReconnect(ManufactureForm.class);
            }

            if (button.guid.equals(manufactureOperationID)) {
                showActivityReconnect(ManufactureOperation.class);
            }

            if (button.guid.equals(employeePermanenceID)) {
                showActivityReconnect(EmployeePermanence.class);
            }

            if (button.guid.equals(permanenceReportID)) {
                showActivityReconnect(PermanenceReport.class);
            }

            if (button.guid.equals(stateTableID)) {
                showActivityReconnect(StateTable.class);
            }

            if (button.guid.equals(salesPosReportID)) {
                showActivityReconnect(SalesPosReport.class);
            }

            if (button.guid.equals(partsReportID)) {
                showActivityReconnect(PartsReport.class);
            }

            if (button.guid.equals(bondReportID)) {
                showActivityReconnect(BondReport.class);
            }

            if (button.guid.equals(materialsReportID)) {
                showActivityReconnect(MaterialsReport.class);
            }

            if (button.guid.equals(mergerBillingID)) {
                showActivityReconnect(MigrateBilling.class);
            }

            if (button.guid.equals(registerPaymentID)) {
                showActivityReconnect(ImportPaymentWeb.class);
            }

            if (button.guid.equals(registerCustomersID)) {
                showActivityReconnect(ImportCustomersWeb.class);
            }

            if (button.guid.equals(registerOrderID)) {
                // The web orders screen opens with IsAutoReload set to true.
                showActivityReconnect(OrderWeb.class,
                        getParameterBool("IsAutoReload", true));
            }

            if (button.guid.equals(deleteDemoDbID)) {
                ArbDbDeleteDemoDB arbDbDeleteDemoDB = new ArbDbDeleteDemoDB(this);
            }

            // The Pocket keys double as pattern GUIDs. Revenue and expenses open BondsSmart, the
            // journal voucher opens Bonds and the fund movement opens MovementFund.
            if (button.guid.equals(revenueID)) {
                showActivityReconnect(BondsSmart.class,
                        getParameterGUID("PatternsGUID", revenueID));
            }

            if (button.guid.equals(expensesID)) {
                showActivityReconnect(BondsSmart.class,
                        getParameterGUID("PatternsGUID", expensesID));
            }

            if (button.guid.equals(journalVoucherID)) {
                showActivityReconnect(Bonds.class,
                        getParameterGUID("PatternsGUID", journalVoucherID));
            }

            if (button.guid.equals(movementFundID)) {
                showActivityReconnect(MovementFund.class,
                        getParameterGUID("PatternsGUID", movementFundID));
            }

            if (button.guid.equals(chartAccountsID)) {
                showActivityReconnect(ChartAccounts.class);
            }

            if (button.guid.equals(chartMaterialsID)) {
                showActivityReconnect(ChartMaterials.class);
            }

            if (button.guid.equals(listMaterialsID)) {
                showActivityReconnect(ListMaterials.class);
            }

            if (button.guid.equals(cardAccountsID)) {
                showActivityReconnect(CardAccounts.class);
            }

            // Both entry-bond keys open EntryBonds. The normal entry passes type 0 and the opening
            // entry passes type 1.
            if (button.guid.equals(entryBondsID)) {
                showActivityReconnect(EntryBonds.class,
                        getParameterInt("type", 0));
            }

            if (button.guid.equals(entryOpenBondID)) {
                showActivityReconnect(EntryBonds.class,
                        getParameterInt("type", 1));
            }

            if (button.guid.equals(moveStoreID)) {
                showActivityReconnect(MoveStores.class);
            }

            // The ledger and the Pocket balance share LedgerReport. The balance entry sends type 1
            // and the ledger sends type 0.
            if (button.guid.equals(reportLedgerID) ||
                    button.guid.equals(balanceID)) {
                if (button.guid.equals(balanceID))
                    showActivityReconnect(LedgerReport.class,
                            getParameterInt("type", 1));
                else
                    showActivityReconnect(LedgerReport.class,
                            getParameterInt("type", 0));
            }

            // Because && stops at the first false test, isDemoActivity runs only when the GUID
            // matches. The demo message therefore shows only for this button.
            if (button.guid.equals(reportGraphID) && !isDemoActivity()) {
                showActivityReconnect(GraphReport.class);
            }

            // The bill pattern loop does not stop at a match, so every row with an equal GUID
            // opens Bills.
            if (billsPatternsID != null) {
                for (int i = 0; i < billsPatternsID.length; i++) {
                    if (button.guid.equals(billsPatternsID[i].GUID)) {
                        showActivityReconnect(Bills.class,
                                getParameterGUID("PatternsGUID", billsPatternsID[i].GUID));
                    }
                }
            }

            if (button.guid.equals(billMarginsID)) {
                showActivityReconnect(Bills.class,
                        getParameterGUID("PatternsGUID", billMarginsID));
            }

            if (bondsPatternsID != null) {
                for (int i = 0; i < bondsPatternsID.length; i++) {
                    if (button.guid.equals(bondsPatternsID[i].GUID)) {
                        // The bond type chooses the screen: 0 and 3 open BondsSmart, 1 opens
                        // Bonds, and 2 and 5 open MovementFund. Other types open nothing.
                        if (bondsPatternsID[i].Type == 0) {
                            showActivityReconnect(BondsSmart.class,
                                    getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
                        } else if (bondsPatternsID[i].Type == 1) {
                            showActivityReconnect(Bonds.class,
                                    getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
                        } else if (bondsPatternsID[i].Type == 2) {
                            showActivityReconnect(MovementFund.class,
                                    getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
                        } else if (bondsPatternsID[i].Type == 3) {
                            showActivityReconnect(BondsSmart.class,
                                    getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
                        } else if (bondsPatternsID[i].Type == 5) {
                            showActivityReconnect(MovementFund.class,
                                    getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
                        }
                    }
                }
            }

            // Human-resources bond patterns: type 3 opens BondsSmart and type 5 opens
            // MovementFund.
            if (bondsHrPatternsID != null) {
                for (int i = 0; i < bondsHrPatternsID.length; i++) {
                    if (button.guid.equals(bondsHrPatternsID[i].GUID)) {
                        if (bondsHrPatternsID[i].Type == 3) {
                            showActivityReconnect(BondsSmart.class,
                                    getParameterGUID("PatternsGUID", bondsHrPatternsID[i].GUID));
                        } else if (bondsHrPatternsID[i].Type == 5) {
                            showActivityReconnect(MovementFund.class,
                                    getParameterGUID("PatternsGUID", bondsHrPatternsID[i].GUID));
                        }
                    }
                }
            }

            // POS bond patterns all open BondsPos with their own GUID as the pattern.
            if (posBondsPatternsID != null) {
                for (int i = 0; i < posBondsPatternsID.length; i++) {
                    if (button.guid.equals(posBondsPatternsID[i].GUID)) {
                        showActivityReconnect(BondsPos.class,
                                getParameterGUID(
                                        "PatternsGUID",
                                        posBondsPatternsID[i].GUID)
                        );
                    }
                }
            }

            if (button.guid.equals(accountStatementID)) {
                showActivityReconnect(CustomerAccountStatementReport.class);
            }

            if (button.guid.equals(dailyMovementReportID)) {
                showActivityReconnect(DailyMovementReport.class);
            }

            if (button.guid.equals(articleMovementReportID)) {
                showActivityReconnect(ArticleMovementReport.class);
            }

            if (button.guid.equals(materialsInventoryReportID)) {
                showActivityReconnect(MaterialsInventoryReport.class);
            }

            if (button.guid.equals(materialsProfitsReportID)) {
                showActivityReconnect(MaterialsProfitsReport.class);
            }

            if (button.guid.equals(salesBillReportID)) {
                showActivityReconnect(SalesBillReport.class);
            }

            if (button.guid.equals(trialBalanceID)) {
                showActivityReconnect(TrialBalanceReport.class);
            }

            if (button.guid.equals(finalAccountsID)) {
                showActivityReconnect(FinalAccountsReport.class);
            }

            if (button.guid.equals(recordUsageStatusID)) {
                showActivityReconnect(RecordUsageStatusReport.class);
            }
        } catch (Exception e) {
            Global.addError("245", e);
        }
    }

    /**
     * The new style is saved through Setting.setStyle before reloadStyle applies it. Errors are
     * logged.
     */
    @Override
    public void setStyle(int style) {
        try {
            Setting.setStyle(style);
            reloadStyle();
        } catch (Exception e) {
            Global.addError("246", e);
        }
    }

    /**
     * Creating AppMenu with this activity is the whole action.
     */
    @Override
    public void showMenu() {
        AppMenu appMenu = new AppMenu(this);
    }

    /**
     * The base showSetting always runs first. In Waiter mode the current user's Hosts row must
     * allow settings, and when IsSetting reads false a permission message shows instead. Every
     * other mode opens Setting directly.
     */
    @Override
    public void showSetting() {
        super.showSetting();

        // The user GUID is placed directly into the filter text passed to getValueBool.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter
                && !Global.conSync().getValueBool(
                "Hosts", "IsSetting",
                "GUID = '" + Global.userGUID + "'",
                true)
        ) {
            Global.showMes(R.string.mes_you_permission_access);
        } else {
            showActivityReconnect(Setting.class);
        }
    }

    /**
     * Opens RecyclingDatabase through showActivityReconnect.
     */
    public void showRotateYear() {
        showActivityReconnect(RecyclingDatabase.class);
    }

    /**
     * Opens Sync only when Global.isApplication1() is true. Errors are logged.
     */
    public void showBackup() {
        try {
            if (Global.isApplication1()) {
                showActivityReconnect(Sync.class);
            }
        } catch (Exception e) {
            Global.addError("247", e);
        }
    }

    /**
     * Wraps showSyncOffline and drops its result. Errors are logged.
     */
    public void showSync(boolean isStartApp) {
        try {
            showSyncOffline(isStartApp);

        } catch (Exception e) {
            Global.addError("247", e);
        }
    }

    /**
     * Returns true only when a sync was queued on the UI thread. A call with isStartApp false
     * first clears Global.isConOffline, so only start-up calls are blocked by offline mode.
     * Start-up calls also need Setting.isSyncStartup2, and an SQLite2 connection never syncs.
     */
    public boolean showSyncOffline(final boolean isStartApp) {
        try {
            // For example, isStartApp false with isConOffline true clears the flag and goes on to
            // sync. isStartApp true with the flag set returns false.
            if (Global.isConOffline && !isStartApp)
                Global.isConOffline = false;

            if (Global.isConOffline) {
                return false;
            } else if (isStartApp && !Setting.isSyncStartup2) {
                return false;
            } else if (Global.con().connection.type == ArbSQLClass.TypeSQL.SQLite2) {
                return false;
            } else {
                // The sync starts on the UI thread with ArbDbSetting.isSyncFast and the start flag
                // passed through. Its own errors are logged from inside the task.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ArbDbSyncOffline arbDbSyncOffline =
                                    new ArbDbSyncOffline();
                            arbDbSyncOffline.executeSync(
                                    MainApp.this,
                                    ArbDbSetting.isSyncFast,
                                    isStartApp
                            );
                        } catch (Exception e) {
                            Global.addError("247", e);
                        }
                    }
                });

                // True means the sync was queued. It does not mean the sync has finished.
                return true;
            }
        } catch (Exception e) {
            Global.addError("247", e);
        }

        return false;
    }

    /**
     * Overload without field names that passes "" as the field list.
     */
    public void showSyncOffline2(final String TableList, 
                                 final String GUIDList) {
        showSyncOffline2(TableList, "", GUIDList);
    }

    /**
     * Calls ArbDbSyncOffline.execute on the calling thread. It runs only when
     * Global.isApplication1() and ArbDbGlobal.isSyncStartup are both true, and never for SQLite2.
     */
    public void showSyncOffline2(final String TableList,
                                 final String FieldNameList,
                                 final String GUIDList) {
        try {
            if (Global.isApplication1() &&
                    ArbDbGlobal.isSyncStartup) {
                if (Global.con().typeSQL == ArbSQLClass.TypeSQL.SQLite2) return;
                ArbDbSyncOffline arbDbSyncOffline =
                        new ArbDbSyncOffline();
                arbDbSyncOffline.execute(this, TableList, FieldNameList, GUIDList);
            }
        } catch (Exception e) {
            Global.addError("247", e);
        }
    }

    /**
     * Opens SyncWeb only in Account and Business1 modes. Other modes do nothing.
     */
    public void showSyncWeb() {
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
            || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
        ) {
            showActivityReconnect(SyncWeb.class);
        }
    }

    /**
     * After the base setDemo, the register image is shown with tag 5, and tapping it starts
     * activation through active_click. Errors are logged.
     */
    @Override
    public void setDemo() {
        super.setDemo();

        try {
            ImageView img = (ImageView) findViewById(R.id.imageRegisterNow);
            img.setTag(5);
            img.setVisibility(View.VISIBLE);
            img.setOnClickListener(new active_click());
        } catch (Exception e) {
            Global.addError("248", e);
        }
    }

    /**
     * The demo import runs on a new thread while an indeterminate, untitled progress dialog shows
     * over act. The dialog is cancelled in finally, so it closes even when the import fails.
     */
    @Override
    public void startDemoDB(final ArbDbPartActivity act) {
        final ProgressDialog dialog =
                ProgressDialog.show(
                        act,
                        "",
                        Global.getLang(R.string.meg_create_please_wait),
                        true
                );

        Thread thread = new Thread() {
            public void run() {
                try {
                    startDemoDB2();
                } catch (Exception e) {
                    Global.addError("528", e);
                } finally {
                    dialog.cancel();
                }
            }
        };
        thread.start();
    }

    /**
     * Imports the demo tables in a fixed order, then translates names for language 1 or 3. When
     * the restaurant part is off, it hides two fixed group rows, and finally it marks the database
     * as a demo. Errors are logged.
     */
    public void startDemoDB2() {
        try {
            Excel demoExcel = new Excel(Global.con(), Const.defPath, true);
            // Setting isClearSatabaseBeforeSyncing to true clears each table before its demo data
            // is imported.
            demoExcel.isClearSatabaseBeforeSyncing = true;

            demoExcel.importTable(true, "Accounts");
            demoExcel.importTable(true, "Customers");
            demoExcel.importTable(true, "Hosts");
            demoExcel.importTable(true, "Tables");
            demoExcel.importTable(true, "Showrooms");
            demoExcel.importTable(true, "Printers");
            demoExcel.importTable(true, "Parts");
            demoExcel.importTable(true, "Groups");
            demoExcel.importTable(true, "Taxes");
            demoExcel.importTable(true, "Materials");
            demoExcel.importTable(true, "Stores");
            demoExcel.importTable(true, "Notes");
            demoExcel.importTable(true, "Gallery");
            demoExcel.importTable(true, "EntryBonds");
            demoExcel.importTable(true, "EntryBondsItems");
            demoExcel.importTable(true, "Bills");
            demoExcel.importTable(true, "BillItems");
            demoExcel.importTable(true, "Pos");
            demoExcel.importTable(true, "PosItems");

            // Language index 1 translates thirteen of the imported tables plus Currency. Index 3
            // translates Accounts and then applies the Turkish accounts resource.
            if (Setting.indexLangDB == 1) {
                // Arabic
                changeLanguageTable("Accounts");
                changeLanguageTable("Customers");
                changeLanguageTable("Hosts");
                changeLanguageTable("Tables");
                changeLanguageTable("Showrooms");
                changeLanguageTable("Parts");
                changeLanguageTable("Groups");
                changeLanguageTable("Materials");
                changeLanguageTable("Stores");
                changeLanguageTable("Notes");
                changeLanguageTable("Printers");
                changeLanguageTable("Taxes");
                changeLanguageTable("Currency");
            } else if (Setting.indexLangDB == 3) {
                // Turkish
                changeLanguageTable("Accounts");
                changeLanguageTable("Accounts", R.raw.accounts_tr);
            }

            // Without the restaurant part, the two listed group rows get IsView = 0.
            if (!Setting.isPartRestaurant) {
                Global.con().execSQL(
                        "update Groups set IsView = 0 " +
                                "where GUID = '2456B9CA-B5CF-4787-BB41-4673B6652E78' or " +
                                "GUID = 'F26CA28A-7B3D-4D95-86B4-858FB903B692'"
                );
            }

            // This line is reached only when every step above finished without throwing, since any
            // exception jumps to the catch.
            Setting.setDemoDB(true);
        } catch (Exception e) {
            Global.addError("077", e);
        }
    }

    /**
     * After the base default accounts are set up, the same six tables as in startDB are translated
     * for language index 1. For index 3, Accounts is translated and the Turkish resource is
     * applied.
     */
    @Override
    public void startAccountDef(boolean isDemoAccount) {
        super.startAccountDef(isDemoAccount);

        if (Setting.indexLangDB == 1) {
            // Arabic
            changeLanguageTable("Accounts");
            changeLanguageTable("Customers");
            changeLanguageTable("Stores");
            changeLanguageTable("Currency");
            changeLanguageTable("Groups");
            changeLanguageTable("Materials");
        } else if (Setting.indexLangDB == 3) {
            // Turkish
            changeLanguageTable("Accounts");
            changeLanguageTable("Accounts", R.raw.accounts_tr);
        }
    }

    /**
     * Applies the given raw resource to the table through a new Excel helper built on the current
     * connection and Const.defPath. Errors are logged.
     */
    public void changeLanguageTable(String TableName, int Local) {
        try {
            Excel demoExcel = new Excel(Global.con(), Const.defPath, true);
            demoExcel.changeLanguageTable(TableName, Local);
        } catch (Exception e) {
            Global.addError("645", e);
        }
    }

    /**
     * Sums Debit minus Credit over the entry-bond items whose AccountGUID is in the list that
     * Global.getParentAcccount builds for Setting.accountBox. For example, items of 300 debit and
     * 120 credit give 180. Query errors are logged, and 0 is returned unless a total was already
     * read.
     */
    public double getBalanceBox() {
        if (Setting.accountBox.equals("00000000-0000-0000-0000-000000000000")) {
            return 0;
        } else {
            double total = 0;

            ArbDbCursor cursor = null;

            try {
                // The account list is built into the SQL text, and the inner join keeps only items
                // that have a parent entry bond.
                String sql =
                        " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "
                                + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                                + " where EntryBondsItems.AccountGUID in ("
                                + Global.getParentAcccount(Setting.accountBox)
                                + ") ";

                try {
                    cursor = Global.con().rawQuery(sql);

                    cursor.moveToFirst();
                    // Only the first row is read, and the sum comes back as that single row.
                    if (!cursor.isAfterLast()) {
                        total = cursor.getDouble("Total");
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } catch (Exception e) {
                Global.addError("677", e);
            }

            return total;
        }
    }

    /**
     * The same sum as getBalanceBox, taken over Setting.accountBank.
     */
    public double getBalanceBank() {
        if (Setting.accountBank.equals("00000000-0000-0000-0000-000000000000")) {
            return 0;
        } else {
            double total = 0;

            ArbDbCursor cursor = null;

            try {
                String sql =
                        " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "
                                + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                                + " where EntryBondsItems.AccountGUID in ("
                                + Global.getParentAcccount(Setting.accountBank)
                                + ") ";

                try {
                    cursor = Global.con().rawQuery(sql);

                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        total = cursor.getDouble("Total");
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } catch (Exception e) {
                Global.addError("676", e);
            }

            return total;
        }
    }

    /**
     * The same sum as getBalanceBox, taken over Setting.accountExpenses.
     */
    public double getBalanceExpenses() {
        if (Setting.accountExpenses.equals("00000000-0000-0000-0000-000000000000")) {
            return 0;
        } else {
            double total = 0;

            ArbDbCursor cursor = null;

            try {
                String sql =
                        " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "
                                + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
                                + " where EntryBondsItems.AccountGUID in ("
                                + Global.getParentAcccount(Setting.accountExpenses)
                                + ") ";

                try {
                    cursor = Global.con().rawQuery(sql);

                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        total = cursor.getDouble("Total");
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } catch (Exception e) {
                Global.addError("668", e);
            }

            return total;
        }
    }

    /**
     * Sums TotalNet of the current user's POS rows that have StateBill 2 and IsExport 0. Errors
     * are logged and the result stays 0.
     */
    private double getBalancePOS() {
        double total = 0;

        try {
            ArbDbCursor cursor = null;

            String sql =
                    " select sum(TotalNet) as Total from Pos "
                            + " where (StateBill = " + Integer.toString(2) + ") and (IsExport = 0) and "
                            + " (UserGUID = '" + Global.userGUID + "') ";

            try {
                cursor = Global.con().rawQuery(sql);

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    total = cursor.getDouble("Total");
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            Global.addError("665", e);
        }

        return total;
    }

    /**
     * Sums Debit minus Credit of the current user's POS bonds with IsExport 0. For example, 50
     * debit and 20 credit give 30. Errors are logged and the result stays 0.
     */
    public double getBalanceBondsPOS() {
        double total = 0;

        try {
            ArbDbCursor cursor = null;

            String sql =
                    " select sum(Debit-Credit) as Total from PosBonds "
                            + " where (IsExport = 0) and "
                            + " (UserGUID = '" + Global.userGUID + "') ";

            try {
                cursor = Global.con().rawQuery(sql);

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    total = cursor.getDouble("Total");
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            Global.addError("654", e);
        }

        return total;
    }

    /**
     * The style index is saved before any reload, so reloadStyleInforce can pass it as the old
     * style. The user, base user, user settings and language are reloaded before startPart
     * rebuilds the groups. showProgramAfterLogin runs last, after the permission requests.
     */
    @Override
    public void setUser(String gUser, String statusColl, boolean Save) {
        try {
            int xStyle = Setting.styleIndex;

            User.reload(Save, gUser);
            super.setUser(gUser, statusColl, Save);
            Setting.reloadSettingUser();
            reloadLang();

            // The status is set before startPart, and startPart rebuilds every group with the new
            // user's rights.
            setStatusMain(statusColl);
            startPart();
            // The forced style reload is queued after startPart's own view tasks.
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            reloadStyleInforce(xStyle);
                        }
                    }
            );

            // The phone-state, Bluetooth and Wi-Fi permission requests are made before the
            // balances and the main layout are shown.
            permissionREAD_PHONE_STATE();
            permissionBLUETOOTH();
            permissionFullWifi();

            showProgramAfterLogin();
        } catch (Exception e) {
            Global.addError("250", e);
        }
    }

    /**
     * Runs reloadStyle twice. The first run uses the saved style as old with index 0, and the
     * second uses old 0 with the selection current at entry. For example, xStyle 2 and a current
     * selection of 4 run reloadStyle with (old 2, index 0), then with (old 0, index 4).
     */
    private void reloadStyleInforce(int xStyle) {
        try {
            int xSelect = Setting.styleIndex;

            // styleIndexOld is set back to 0 before the second reload, so the saved style affects
            // only the first reload.
            Setting.styleIndexOld = xStyle;
            Setting.styleIndex = 0;
            reloadStyle();

            Setting.styleIndexOld = 0;
            Setting.styleIndex = xSelect;
            reloadStyle();
        } catch (Exception e) {
            Global.addError("250", e);
        }
    }

    /**
     * When quick balances are off, all five balance texts are hidden and nothing is queried.
     * Otherwise a new thread reads the balances and queues each text on the UI thread, and a text
     * whose balance is exactly 0 is hidden.
     */
    @Override
    public void reloadBalance(String from) {
        super.reloadBalance(from);

        Global.addMes("reloadBalance:" + from);

        try {
            if (!Setting.isShowBalancesQuick) {
                // After the login this runs on the login's worker thread; views change on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.textBalanceAcc).setVisibility(View.GONE);
                        findViewById(R.id.textBalanceBank).setVisibility(View.GONE);
                        findViewById(R.id.textBalanceExpenses).setVisibility(View.GONE);
                        findViewById(R.id.textBalancePOS).setVisibility(View.GONE);
                        findViewById(R.id.textBalanceBonds).setVisibility(View.GONE);
                    }
                });

                return;
            }

            // All queries run on this separate thread, and each result is handed to runOnUiThread.
            // Errors inside the thread are logged under their own code.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Account, Business1 and Simplified show the box, bank and expenses
                        // balances, each labelled with its account's name. Account, Distribution
                        // and POS show the POS sales and bonds balances. Account mode therefore
                        // shows all five.
                        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                                || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                                || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                        ) {
                            final double balance = getBalanceBox();
                            final String name = Global.conSync().getValueStr(
                                    "Accounts", Global.getFieldName(), 
                                    "GUID = '" + Setting.accountBox + "'", "");

                            runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            TextView textBalance =
                                                    (TextView)
                                                            findViewById(
                                                                    R.id.textBalanceAcc);
                                            textBalance.setText(
                                                    name + ": " + ArbDbFormat.price(balance));
                                            // Only an exact 0 hides the text. Any other value,
                                            // including a negative one, shows it.
                                            if (balance == 0)
                                                textBalance.setVisibility(View.GONE);
                                            else
                                                textBalance.setVisibility(View.VISIBLE);
                                        }
                                    }
                            );
                        }

                        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                                || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                                || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                        ) {
                            final double balance = getBalanceBank();
                            final String name = Global.conSync().getValueStr(
                                    "Accounts", Global.getFieldName(), 
                                    "GUID = '" + Setting.accountBank + "'", "");

                            runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            TextView textBalance =
                                                    (TextView) 
                                                            findViewById(
                                                                   R.id.textBalanceBank);
                                            textBalance.setText(
                                                    name + ": " + ArbDbFormat.price(balance));
                                            if (balance == 0)
                                                textBalance.setVisibility(View.GONE);
                                            else
                                                textBalance.setVisibility(View.VISIBLE);
                                        }
                                    }
                            );
                        }

                        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                                || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                                || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                        ) {
                            final double balance = getBalanceExpenses();
                            final String name = Global.conSync().getValueStr(
                                    "Accounts", Global.getFieldName(), 
                                    "GUID = '" + Setting.accountExpenses + "'", "");

                            runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            TextView textBalance =
                                                    (TextView) 
                                                            findViewById(
                                            R.id.textBalanceExpenses);
                                            textBalance.setText(
                                                    name + ": " + ArbDbFormat.price(balance));
                                            if (balance == 0)
                                                textBalance.setVisibility(View.GONE);
                                            else
                                                textBalance.setVisibility(View.VISIBLE);
                                        }
                                    }
                            );
                        }

                        // The sales text uses getBalancePOS, and the bonds text below uses
                        // getBalanceBondsPOS. Both are limited to the current user's rows with
                        // IsExport 0.
                        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                                || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution
                                || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
                        ) {
                            final double balance = getBalancePOS();

                            runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            TextView textBalance =
                                                    (TextView) 
                                                            findViewById(
                                                                    R.id.textBalancePOS);
                                            textBalance.setText(
                                                    Global.getLang(R.string.sales)
                                                            + ": "
                                                            + ArbDbFormat.price(balance));
                                            if (balance == 0)
                                                textBalance.setVisibility(View.GONE);
                                            else
                                                textBalance.setVisibility(View.VISIBLE);
                                        }
                                    }
                            );

                            final double balanceBonds = getBalanceBondsPOS();

                            runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            TextView textBalance =
                                                    (TextView) 
                                                            findViewById(R.id.textBalanceBonds);
                                            textBalance.setText(
                                                    Global.getLang(R.string.bonds)
                                                            + ": "
                                                            + ArbDbFormat.price(balanceBonds));
                                            if (balanceBonds == 0)
                                                textBalance.setVisibility(View.GONE);
                                            else
                                                textBalance.setVisibility(View.VISIBLE);
                                        }
                                    }
                            );
                        }
                    } catch (Exception e) {
                        Global.addError("522", e);
                    }
                }
            };
            // The thread starts here, and reloadBalance returns without waiting for it.
            thread.start();

        } catch (Exception e) {
            Global.addError("251", e);
        }
    }

    /**
     * Language index 1 turns on and saves isUseRightLang, then translates the printers, patterns
     * and users tables. Index 3 translates the two pattern tables, applies the Turkish bills and
     * bonds pattern resources, and shows a thank-you dialog. Any other index only logs.
     */
    @Override
    public void setStartLang() {
        try {
            if (Setting.indexLangDB == 1) {
                // Arabic
                Global.addMes("setStartLang: Arabic");
                // The flag is saved through Setting.setBool as well as set in memory.
                Setting.isUseRightLang = true;
                Setting.setBool("isUseRightLang", Setting.isUseRightLang);

                changeLanguageTable("Printers");
                changeLanguageTable("BillsPatterns");
                changeLanguageTable("BondsPatterns");
                changeLanguageTable("PosPatterns");
                changeLanguageTable("PosBondsPatterns");
                changeLanguageTable("Users");
            } else if (Setting.indexLangDB == 3) {
                // Turkish
                Global.addMes("setStartLang: Turkish");
                changeLanguageTable("BillsPatterns");
                changeLanguageTable("BondsPatterns");
                changeLanguageTable("BillsPatterns", R.raw.bills_patterns_tr);
                changeLanguageTable("BondsPatterns", R.raw.bonds_patterns_tr);

                // The thank-you dialog shows only for language index 3.
                showMesDialog(R.string.thank_translation_tr);
            } else {
                Global.addMes("setStartLang: English");
            }
        } catch (Exception e) {
            Global.addError("252", e);
        }
    }

    /**
     * Reloads the language layout first and the style second. Errors are logged.
     */
    public void changeSetting() {
        try {
            reloadLanguageLayout();
            reloadStyle();
        } catch (Exception e) {
            Global.addError("253", e);
        }
    }

    /**
     * Runs only in Account mode with Setting.isStartHelp set. Setting.setStartHelp() is called
     * before HelpActivity starts.
     */
    @Override
    public void showStartHelp() {
        try {
            if (Setting.isStartHelp && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                Setting.setStartHelp();

                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            Global.addError("515", e);
        }
    }

    /**
     * Closes the shared printer. In Account mode with an SQLite2 app connection, it also closes
     * serverSQL and hostsSQL, then stops the customer screen. Exceptions are ignored, so
     * super.onDestroy() always runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (Global.printerGlobal != null) {
                Global.printerGlobal.close();
            }

            // serverSQL and hostsSQL are each null-checked before closing.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                if (Global.conApp.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                    if (serverSQL != null) {
                        serverSQL.close();
                    }

                    if (hostsSQL != null) {
                        hostsSQL.close();
                    }
                }
            }

            CustomerScreen.onDestroy();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Shows an untitled dialog that lists ArbPrinterBase.printerBase through PrinterAdapter. OK
     * dismisses it. Test creates TestPrintersStartup and then dismisses it. A tap outside also
     * closes it. Errors are logged.
     */
    @Override
    public void clickPrinter() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.printer_info);
            Global.setLayoutLang(dialog, R.id.layout_main);
            Global.setColorLayout(null, dialog, R.id.layout_main, true);

            ((TextView) dialog.findViewById(R.id.textTitle))
                    .setText(Global.getLang(R.string.information));

            final ListView listView =
                    (ListView) dialog.findViewById(R.id.listPrinter);

            // The adapter gets this activity, the list view and the shared printer list.
            PrinterAdapter adapter =
                    new PrinterAdapter(
                            this, listView, ArbPrinterBase.printerBase);
            listView.setAdapter(adapter);

            Button buttonOK = (Button) dialog.findViewById(R.id.buttonOK);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button buttonTest = (Button) dialog.findViewById(R.id.buttonTest);
            buttonTest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TestPrintersStartup testPrintersStartup =
                            new TestPrintersStartup();
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch (Exception e) {
            Global.addError("213", e);
        }
    }

    /**
     * Hides the keyboard after the base onResume. Failures are ignored.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            hideKeyboard();
        } catch (Exception e) {
        }
    }

    /**
     * The base handler runs first. Only request code 15 is handled here, and it only logs the
     * outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google Drive result
        if (requestCode == 15) {
            try {
                Global.addMes("AppGoogleDrive:Result");

                if (resultCode == RESULT_OK) {
                    Global.addMes("AppGoogleDrive:OK");
                }
            } catch (Exception e) {
                Global.addError("213", e);
            }
        }
    }

    /**
     * Returns at once when the installed version code is at least Setting.versionLow. Otherwise a
     * dialog that cannot be cancelled is queued, and both of its buttons end with closeAll. For
     * example, versionLow 120 and versionCode 118 show the dialog, while 120 and 120 do not.
     */
    public void checkLastVersion() {
        try {
            int versionLow = Setting.versionLow;
            int versionCode = Global.getVersionCode(this);

            Global.addMes("versionLow: " + Integer.toString(versionLow));
            Global.addMes("versionCode: " + Integer.toString(versionCode));

            if (versionCode >= versionLow) return;

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(MainApp.this);
                        builder.setMessage(
                                Global.getLang(R.string.newer_version_is_available));
                        // With setCancelable(false), the back key does not dismiss the dialog, so
                        // the only way out is one of the two buttons.
                        builder.setCancelable(false);

                        builder.setPositiveButton(
                                Global.getLang(R.string.acc_ok),
                                new DialogInterface.OnClickListener() {
                                    // The OK button calls ArbInternet.reatingApp before closing
                                    // everything.
                                    public void onClick(DialogInterface dialog, int which) {
                                        ArbInternet.reatingApp(MainApp.this);
                                        closeAll();
                                    }
                                });

                        builder.setNegativeButton(
                                Global.getLang(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        closeAll();
                                    }
                                });

                        builder.create().show();
                    } catch (Exception e) {
                        Global.addError("244", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("213", e);
        }
    }

    public void correctDatabase() {
    }

}
