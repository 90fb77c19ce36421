/*
 * Runs start-up, login and the top menu of the database app. openConnection opens the database on
 * a worker thread, then shows either the program (first the language dialog when startLangDB is
 * set, then the login) or the database management screen. When setUserSqlApp or setUserSqlSync
 * finds a matching row, it calls setUser and login. login wires the menu icons to main_click
 * through integer view tags and, on a demo start, shows the start-database dialog. Most shared
 * state lives in static fields of ArbDbGlobal and ArbDbSetting, and isDoubleClose decides whether
 * finish asks before closing.
 */
package com.dalvevex.arbdatabase;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInternet;

public class ArbDbMainActivity extends ArbDbBillingAccounting
{
    /**
     * Tells showActivity which value field of TParameterActivity to read when it adds an intent
     * extra.
     */
    public enum TTypeParameter {
        Integer, String, Guid, Boolean
    }
    /**
     * Describes one named intent extra. showActivity uses only the field that matches type, and
     * the other fields keep their defaults. It is an inner class, so each instance needs an
     * enclosing activity, which the getParameter methods supply.
     */
    public class TParameterActivity {
        public String name = "";
        public String valueStr = "";
        public String valueGuid = "00000000-0000-0000-0000-000000000000";
        public int valueInt = 0;
        public boolean valueBool = false;
        public TTypeParameter type = TTypeParameter.String;
    }
    /**
     * Tag values for the menu views. main_click compares a clicked view's tag against these, so
     * each must stay distinct. The one exception is balanceID, which is set on both balance text
     * views.
     */
    private final int menuID = 0;
    private final int grayID = 1;
    private final int blueID = 2;
    private final int greenID = 3;
    private final int calcID = 4;
    public final int registerID = 5;
    private final int socketID = 6;
    public final int settingID = 7;
    public final int helpID = 8;
    private final int facebookID = 9;
    private final int balanceID = 10;
    private final int printerID = 11;

    /**
     * Set only by setDemo. When a subscription purchase completes in updateBill, a true value
     * makes the app close.
     */
    private boolean isCloseAppDemoBuy = false;

    /**
     * Created on the first showDatabaseManagement call and reused after that. onActivityResult
     * passes scan results for request code 8 to it.
     */
    public ArbDbDatabaseManagement databaseManagement;
    /**
     * Replaced on every showLogin call. onActivityResult passes request code 9 scan results to the
     * current instance.
     */
    ArbDbLogin loginDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this activity through a static field so ArbDbGlobal helpers can reach it.
        ArbDbGlobal.activity = this;
    }
    @Override
    public void startSetting() {
        super.startSetting();
        try {
            // Looks the settings icon up by name, so a layout without it is skipped when the
            // lookup returns 0.
            int id = ArbFile.getLayoutID(this, "imageSetting");
            if (id != 0) {
                ImageView imageGray = (ImageView) findViewById(id);
                imageGray.setTag(settingID);
                imageGray.setOnClickListener(new main_click());
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0063", e);
        }
    }
    /**
     * Requests fine as well as coarse location, and the checkPermission results are discarded.
     */
    public void permissionACCESS_COARSE_LOCATION() {
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public void permissionBLUETOOTH() {
        checkPermission(Manifest.permission.BLUETOOTH);
        checkPermission(Manifest.permission.BLUETOOTH_ADMIN);
    }

    public boolean permission_CAMERA() {
        return checkPermission(Manifest.permission.CAMERA);
    }

    @Override
    public boolean openConnection() {
        // Shows an indeterminate progress dialog and does the connection work on a new thread so
        // the UI thread is not blocked. The method returns false at once, before that thread
        // finishes, so its result says nothing about whether the connection opened.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", ArbDbGlobal.getLang(R.string.meg_connect_please_wait), true);
        new Thread() {
            @Override
            public void run() {
                try {
                    // On success the language strings are reloaded from the database before
                    // showProgram, so the next screens use them. On failure the user is sent to
                    // database management instead.
                    if (openConnection2()) {
                        showMes(ArbDbGlobal.getLang(R.string.arb_loading) + " 75%");
                        reloadLanguageDB();
                        showProgram();
                    } else {
                        showDatabaseManagement();
                    }
                } catch (Exception e) {
                    ArbDbGlobal.addError("0204", e);
                } finally {
                    // Runs in finally so the progress dialog is removed on success, on failure and
                    // on an exception.
                    progressDialog.cancel();
                }
            }
        }.start();
        return false;
    }

    public void showDatabaseManagement() {
        // Posted to the UI thread because openConnection calls this from its worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first call constructs the management object. Later calls reuse it and
                    // call execute(false) on it.
                    if (databaseManagement == null) {
                        databaseManagement = new ArbDbDatabaseManagement();                        
                    } else {
                        databaseManagement.execute(false);                        
                    }
                } catch (Exception e) {
                    ArbDbGlobal.addError("0204", e);
                }
            }
        });
    }

    public boolean openConnection2() {
        ArbDbGlobal.addMes("++++++++openConnection");

        try {
            // Any exception is logged and returned as false, so the caller treats it the same as a
            // failed open.
            return ArbDbGlobal.openConnection(this);
        } catch (Exception e) {
            ArbDbGlobal.addError("0070", e);
            return false;
        }
    } 

    @Override
    public void reloadLanguageReg() {
        super.reloadLanguageReg();

        // Billing starts only after the superclass has reloaded the registered language.
        startBilling();
    }

    public void reloadLang() {
        try {
            // Uses the database language index while userGUID equals the all-zero GUID, and the
            // user language index once setUser has stored a different one.
            if (ArbDbGlobal.userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbGlobal.reloadLang(this, ArbDbSetting.indexLangDB);
            } else {
                ArbDbGlobal.reloadLang(this, ArbDbSetting.indexLangUser);
            }

            // runOnUiThread runs the layout update at once when already on the UI thread, and
            // otherwise posts it there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadLanguageLayout();
                }
            });
        } catch (Exception e) {
            ArbDbGlobal.addError("0071", e);
        }
    }

    public void reloadSecurity() {
        try {
            ArbDbSecurity.chackKey(this);
        } catch (Exception e) {
            ArbDbGlobal.addError("0008", e);
        }
    }

    public void reloadLanguageLayout() {
        try {
            // The title is rebuilt after the layout strings so the demo or activation suffix
            // follows the text in the new language.
            ArbDbGlobal.setLayoutLang(this, R.id.layout_title);
            reloadTitle();
        } catch (Exception e) {
            ArbDbGlobal.addError("0072", e);
        }
    }

    @Override
    public void showProgram() {
        super.showProgram();

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With startLangDB set, the language dialog comes first and its dismiss
                    // listener opens the login. Otherwise the login opens directly.
                    if (ArbDbSetting.startLangDB) {
                        startLanguage();
                    } else {
                        showLogin();
                    }
                }
            });
        } catch (Exception e) {
            ArbDbGlobal.addError("0073", e);
        }
    }

    public void startMenu() {
        try {
            // Each view gets an Integer tag and its own main_click listener, and main_click routes
            // by tag, so any tag set here must match a branch there. If a view is missing,
            // findViewById returns null and the catch logs the error, which leaves the later views
            // unwired.
            ImageView imgMenu = (ImageView) findViewById(R.id.imageMenu);
            imgMenu.setTag(menuID);
            imgMenu.setOnClickListener(new main_click());

            ImageView imageGray = (ImageView) findViewById(R.id.imageGray);
            imageGray.setTag(grayID);
            imageGray.setOnClickListener(new main_click());

            ImageView imageBlue = (ImageView) findViewById(R.id.imageBlue);
            imageBlue.setTag(blueID);
            imageBlue.setOnClickListener(new main_click());

            ImageView imageGreen = (ImageView) findViewById(R.id.imageGreen);
            imageGreen.setTag(greenID);
            imageGreen.setOnClickListener(new main_click());

            ImageView imageCalc = (ImageView) findViewById(R.id.imageCalc);
            imageCalc.setTag(calcID);
            imageCalc.setOnClickListener(new main_click());

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setTag(registerID);
            textTitle.setOnClickListener(new main_click());
            textTitle.setOnLongClickListener(new processor_click());    // لمشاهدة رسائل المعالج *-*

            ImageView imageServer = (ImageView) findViewById(R.id.imageServer);
            imageServer.setTag(socketID);
            imageServer.setOnClickListener(new main_click());

            ImageView imagePrinter = (ImageView) findViewById(R.id.imagePrinter);
            imagePrinter.setTag(printerID);
            imagePrinter.setOnClickListener(new main_click());

            ImageView imageHelp = (ImageView) findViewById(R.id.imageHelp);
            imageHelp.setTag(helpID);
            imageHelp.setOnClickListener(new main_click());

            ImageView imageFacebook = (ImageView) findViewById(R.id.imageFacebook);
            imageFacebook.setTag(facebookID);
            imageFacebook.setOnClickListener(new main_click());

            TextView textBalanceAcc = (TextView) findViewById(R.id.textBalanceAcc);
            textBalanceAcc.setTag(balanceID);
            textBalanceAcc.setOnClickListener(new main_click());
            TextView textBalancePos = (TextView) findViewById(R.id.textBalancePOS);
            textBalancePos.setTag(balanceID);
            textBalancePos.setOnClickListener(new main_click());
            
            // Sync builds hide the help, social page and printer sections.
            if (ArbDbGlobal.isAppSync()){
                findViewById(R.id.layoutHelp).setVisibility(View.GONE);
                findViewById(R.id.layoutFacebook).setVisibility(View.GONE);
                findViewById(R.id.layoutPrinter).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0026", e);
        }
    }

    public void reloadStyle() {
        try {
            setSizeLayout(this, R.id.layout_main, ArbDbSetting.typeSize);
            ArbDbGlobal.setColorLayout(this, R.id.layout_main, false);

            ImageView imageGray = (ImageView) findViewById(R.id.imageGray);
            ImageView imageBlue = (ImageView) findViewById(R.id.imageBlue);
            ImageView imageGreen = (ImageView) findViewById(R.id.imageGreen);

            // The image ending in _true marks the selected style. A value of 1 selects blue, 2
            // selects green, and any other value, 0 included, selects gray.
            if (ArbDbSetting.styleIndex == 1) {
                imageGray.setImageResource(R.drawable.arb_db_box_grey);
                imageBlue.setImageResource(R.drawable.arb_db_box_blue_true);
                imageGreen.setImageResource(R.drawable.arb_db_box_green);
            } else if (ArbDbSetting.styleIndex == 2) {
                imageGray.setImageResource(R.drawable.arb_db_box_grey);
                imageBlue.setImageResource(R.drawable.arb_db_box_blue);
                imageGreen.setImageResource(R.drawable.arb_db_box_green_true);

            } else {         // == 0
                imageGray.setImageResource(R.drawable.arb_db_box_grey_true);
                imageBlue.setImageResource(R.drawable.arb_db_box_blue);
                imageGreen.setImageResource(R.drawable.arb_db_box_green);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0086", e);
        }
    }
    @Override
    public void showProcessorMes() {
        try {
            Intent intent = new Intent(this, ArbDbProcessorActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            ArbDbGlobal.addError("0076", e);
        }
    }
    public void openHelp() {
        try {
            // Opens a fixed video channel link through ArbInternet.
            ArbInternet.openURL(this, "http://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");
        } catch (Exception e) {
            ArbDbGlobal.addError("0077", e);
        }
    }
    public void openFacebook() {
        try {
            ArbInternet.openURL(this,"fb://page/000000000000000");
        } catch (Exception e) {
            ArbDbGlobal.addError("0078", e);
        }
    }
    public void showLogin() {
        try {
            // A new login dialog object replaces any earlier one, so onActivityResult sends scan
            // data only to the latest.
            loginDialog = new ArbDbLogin();
            ArbDbGlobal.addMes("showLogin");
        } catch (Exception e) {
            ArbDbGlobal.addError("0078", e);
        }
    }
    public void shareApp() {
        ArbInternet.shareApp(this);
    }
    public void reloadTitle() {
        try {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            String appTitle = ArbDbGlobal.getLang(R.string.app_title);

            String activeMes = "";
            // Demo builds show the demo bill limit, and otherwise only application 1 shows the
            // activation title. For example, if maxBillsDemo returns 50, the title becomes the app
            // title followed by a cyan " - 50 " and the localized word for bill.
            if (ArbDbSecurity.isDemo()){
                activeMes = Integer.toString(ArbDbConst.maxBillsDemo()) + " " + ArbDbGlobal.getLang(R.string.bill);
            } else if (ArbDbGlobal.isApplication1()) {
                activeMes = ArbDbSecurity.getTitleActive();
            }

            // The span is added only when there is a suffix, so full builds outside application 1
            // show the plain title. Html.fromHtml turns the font tag into colored text.
            if (!activeMes.equals(""))
                appTitle += "<font color='#00FFFF'> - " + activeMes + " </font>";
            textTitle.setText(Html.fromHtml(appTitle, null, null));
        } catch (Exception e) {
            ArbDbGlobal.addError("0079", e);
        }
    }

    public void startAccountDef(boolean withMaterials) {
        try {
            // Runs the account script from raw resources first. The materials script runs only
            // when requested, and an exception in the first script stops the second.
            ArbDbGlobal.con().executeFile(R.raw.account_def);
            if (withMaterials)
                ArbDbGlobal.con().executeFile(R.raw.materials_def);
        } catch (Exception e) {
            ArbDbGlobal.addError("0079", e);
        }
    }

    public void setDemo() {
        // Turns on the exit prompt and makes a completed subscription purchase close the app.
        isDoubleClose = true;
        isCloseAppDemoBuy = true;
    }

    public void logout() {
        try {
            // Clearing the saved credentials and writing the register keeps them from being reused
            // on the next start.
            ArbDbSetting.loginUserName = "";
            ArbDbSetting.loginPassName = "";
            ArbDbSetting.writeRegister();
            ArbDbGlobal.addMes("logout");
            // Turns off the exit prompt while the login is shown again.
            isDoubleClose = false;

            findViewById(R.id.linearLayoutSplash).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);
            showLogin();
        } catch (Exception e) {
            ArbDbGlobal.addError("0081", e);
        }
    }

    public boolean setUserSql(String userName, String password) {
        ArbDbGlobal.addMes("setUserSql: " + userName);
        // Sync builds look users up in the Hosts table unless the mode is Admin1. Every other case
        // uses the Users table.
        if (ArbDbGlobal.isAppSync() && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1) 
            return setUserSqlSync(userName, password);
        else
            return setUserSqlApp(userName, password);
    }

    public boolean setUserSqlApp(String userName, String password) {
        String whereSQL;

        // When a fixed built-in name and password pair is given, the query is limited to the row
        // with Number 1 and the later name check is skipped.
        boolean isMasterLogin = false;
        try {
            if (userName.equals("Karim") && password.equals("PLACEHOLDER_PASSWORD")) {
                isMasterLogin = true;
                whereSQL = " Number = 1 and Password = '" + ArbDbGlobal.encrypt(password).trim() + "' ";
                ArbDbGlobal.addMes("**********************Login: Karim");
            } else {
                // Both branches compare the trimmed encrypted password in SQL. Rows are first
                // narrowed by password, and the name is checked afterwards in Java.
                whereSQL = " Password = '" + ArbDbGlobal.encrypt(password).trim() + "' ";
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0082", e);
            return false;
        }
        ArbDbCursor cursor = null;

        try {
            String sql = "select GUID, Name, LatinName, IsDistribution, IsAdmin from Users where " + whereSQL;

            cursor = ArbDbGlobal.con().rawQuery(sql);

            // Rows are tried in order, and the first whose Name or LatinName matches the typed
            // name, exactly or after upper-casing, wins. For example, typing ahmad matches a row
            // named Ahmad because both become AHMAD.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String name = cursor.getStr("Name");
                String latinName = cursor.getStr("LatinName");

                if (!isMasterLogin) {
                    if (!userName.equals(name) &&
                            !userName.equals(latinName) &&
                            !userName.toUpperCase().equals(name.toUpperCase()) &&
                            !userName.toUpperCase().equals(latinName.toUpperCase()))
                        continue;       // جرب المستخدم الثاني
                }

                // In Account mode, a matched user flagged IsDistribution is refused with a
                // message. The method then returns false without trying later rows.
                if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account){
                    if (cursor.getBool("IsDistribution")) {
                        ArbDbGlobal.showMes(R.string.mes_you_permission_access);
                        return false;
                    }
                }

                // Passes on the row's IsAdmin flag, and setUser then starts the menu through
                // login.
                setUser(cursor.getGuid("GUID"), userName, cursor.getBool("IsAdmin"));
                return true;
            }
            // Reached when no row passed the name check, including when the query returns no rows.
            return false;
        } catch (Exception e) {
            ArbDbGlobal.addError("0082", e);
            return false;
        } finally {
            // The cursor is closed in finally, which also covers the early returns inside the
            // loop.
            if (cursor != null)
                cursor.close();
        }
    }

    public boolean setUserSqlSync(String userName, String password) {
        try {
            // Only the password is filtered in SQL. The name check against Name or LatinName
            // happens per row below, as in setUserSqlApp.
            String whereSQL = " Password = '" + ArbDbGlobal.encrypt(password).trim() + "' ";

            ArbDbCursor cursor = null;
            try {
                String sql = "select GUID, Name, LatinName, UserBillGUID, PosPatternsGUID from Hosts where " +  whereSQL;
                cursor = ArbDbGlobal.con().rawQuery(sql);
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String name = cursor.getStr("Name");
                    String latinName = cursor.getStr("LatinName");

                    if (!userName.equals(name) &&
                            !userName.equals(latinName) &&
                            !userName.toUpperCase().equals(name.toUpperCase()) &&
                            !userName.toUpperCase().equals(latinName.toUpperCase()))
                        continue;       

                    String guidUser = cursor.getGuid("GUID");
                    // Stores these host GUIDs in ArbDbGlobal before setUser runs.
                    ArbDbGlobal.userBillGUID = cursor.getGuid("UserBillGUID");
                    ArbDbGlobal.posPatternsGUID = cursor.getGuid("PosPatternsGUID");

                    // The saved login name is the row's Name rather than the typed text, so a
                    // match on LatinName or in different case still saves the stored spelling. The
                    // password is saved encrypted.
                    ArbDbSetting.loginUserName = name;
                    ArbDbSetting.loginPassName = ArbDbGlobal.encrypt(password).trim();
                    ArbDbGlobal.addMes("posPatternsGUID: " + ArbDbGlobal.posPatternsGUID);
                    ArbDbSetting.writeRegister();
                    // This query reads no admin column, so true is passed for every matched host.
                    setUser(guidUser, userName, true);
                    return true;
                }
                return false;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0082", e);
            return false;
        }
    }

    @Override
    public void showMes(final String mes) {
        try {
            // Errors while showing the message are logged rather than thrown to the caller, which
            // may be a worker thread.
            ArbDbGlobal.showMes(mes);
        } catch (Exception e) {
            ArbDbGlobal.addError("0085", e);
        }
    }

    @Override
    public void showMes(final int id) {
    	try {
            ArbDbGlobal.showMes(id);
    	} catch (Exception e) {
    		ArbDbGlobal.addError("0085", e);
        }
    }    

    public void setStartLang() {
    }
    /**
     * Does nothing when the chosen index is already the database language. Otherwise it saves the
     * new index, reloads the strings and calls the no-argument hook, which is empty in this class.
     */
    private void setStartLang(final int langIndex) {
        if (langIndex != ArbDbSetting.indexLangDB) {
            ArbDbSetting.indexLangDB = langIndex;
            ArbDbSetting.saveLanguage();
            reloadLang();
            setStartLang();
        }
    }

    public void setStatusMain(final String userName) {
        // Posted to the UI thread so it can be called from worker threads. It shows the app
        // version, the connection's text and the given user name.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView textVersion = (TextView) findViewById(R.id.textVersion);
                    textVersion.setText(ArbGlobal.getVersionName(ArbDbMainActivity.this));

                    TextView textDatabase = (TextView) findViewById(R.id.textDatabase);
                    textDatabase.setText(ArbDbGlobal.con().connection.text);

                    TextView textUsername = (TextView) findViewById(R.id.textUsername);
                    textUsername.setText(userName);
                } catch (Exception e) {
                    ArbDbGlobal.addError("0181", e);
                }
            }
        });
    }

    public void setUser(String guidUser, String userName, boolean isEnterAppDelegate) {
        try {
            // userGUID is set before login so reloadLang and later screens see the logged-in user.
            ArbDbGlobal.userGUID = guidUser;
            // The user name is saved to settings only when the login dialog's isSaveLogin flag is
            // set.
            if (ArbDbLogin.isSaveLogin)
                ArbDbSetting.setUser(userName);

            login();
        } catch (Exception e) {
            ArbDbGlobal.addError("0182", e);
        }
    }

    public void login() {
        try {
            // From this point on, finish asks before closing the app.
            isDoubleClose = true;

            // The login runs on the login dialog's worker thread; the menu's views are set up on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startMenu();
                }
            });

            // On a demo start, setStartDemo updates the flag and the start-database dialog is
            // shown. Otherwise showStartHelp runs on the calling thread, and it is empty in this
            // class.
            if (ArbDbSetting.isStartDemo()) {
                ArbDbSetting.setStartDemo();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startDB();
                    }
                });
            } else {
                showStartHelp();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0087", e);
        }
    }
    /**
     * Returns false in this class without opening anything, and openDB below does the same.
     */
    public boolean openClientDatebase() {
        return false;
    }

    public boolean openDB(ArbSQLClass.TConnection connection) {
        return false;
    }

    @Override
    public void finish() {
        // While isDoubleClose is false the call returns without closing, so the activity stays
        // open. It becomes true after login or setDemo and false after logout.
        if (!isDoubleClose) return;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(ArbDbGlobal.getLang(R.string.meg_out_program));
            builder.setCancelable(false);

            builder.setPositiveButton(ArbDbGlobal.getLang("OK"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // OK closes through quit and closeAll, while Cancel only dismisses the prompt.
                    quit();
                }
            });

            builder.setNegativeButton(ArbDbGlobal.getLang("Cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("0088", e);
        }
    }

    @Override
    public boolean quit() {
        closeAll();
        return true;
    }

    /**
     * Both dialogs are kept in fields because their click listeners dismiss them.
     */
    private Dialog dialogStartDB;
    private Dialog dialogLanguage;
    /**
     * While this is true, dismissing the start dialog shows it again, so the user must pick one of
     * the three buttons. start_db_clicker clears it before dismissing.
     */
    private boolean isDialogStartDB = true;
    public void startDB() {
        try {
            isDialogStartDB = true;
            dialogStartDB = new Dialog(this);
            dialogStartDB.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogStartDB.setContentView(R.layout.arb_db_start);
            ArbDbGlobal.setLayoutLang(dialogStartDB, R.id.layout_main);
            ArbDbGlobal.setColorLayout(null, dialogStartDB, R.id.layout_main, true);

            TextView textView = (TextView) dialogStartDB.findViewById(R.id.textTitle);
            textView.setText(ArbDbGlobal.getLang(R.string.database));

            Button buttonTrial = (Button) dialogStartDB.findViewById(R.id.buttonTrial);
            // The tags select the start choice in start_db_clicker: 2 demo data, 1 the account and
            // materials scripts, 0 nothing.
            buttonTrial.setTag(2);
            buttonTrial.setOnClickListener(new start_db_clicker());

            Button buttonSimplified = (Button) dialogStartDB.findViewById(R.id.buttonSimplified);
            buttonSimplified.setTag(1);
            buttonSimplified.setOnClickListener(new start_db_clicker());

            Button buttonEmpty = (Button) dialogStartDB.findViewById(R.id.buttonEmpty);
            buttonEmpty.setTag(0);
            buttonEmpty.setOnClickListener(new start_db_clicker());

            // Shows the dialog again after any dismiss that did not come from a start button, such
            // as a back-key cancel.
            dialogStartDB.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (isDialogStartDB)
                        dialogStartDB.show();
                }
            });

            dialogStartDB.setCanceledOnTouchOutside(false);
            dialogStartDB.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("0100", e);
        }
    }

    private class language_db_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view)
        {
            try {
                // The tag is the language index that is saved as indexLangDB, not the button's
                // on-screen position.
                int langIndex = (int) view.getTag();
                setStartLang(langIndex);
                // Dismissing fires the listener set in startLanguage, which saves the language and
                // opens the login.
                dialogLanguage.dismiss();
            }
            catch (Exception e) {
                ArbDbGlobal.addError("0092", e);
            }
        }
    }
    private class start_db_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view)
        {
            try {
                // The restaurant check box is read and saved before the choice runs, so the chosen
                // start path sees the new setting.
                ArbDbSetting.isPartRestaurant = ((CheckBox)dialogStartDB.findViewById(R.id.checkRestaurant)).isChecked();
                ArbDbSetting.setBool("isPartRestaurant", ArbDbSetting.isPartRestaurant, "00000000-0000-0000-0000-000000000000");

                // Cleared before dismiss so the dismiss listener does not show the dialog again.
                isDialogStartDB = false;
                int id = (int) view.getTag();
                // Tag 0 matches neither branch and leaves the database empty.
                if (id == 2) {
                    startDemoDB(ArbDbMainActivity.this);
                } else if (id == 1) {
                    startAccountDef(true);
                }
                dialogStartDB.dismiss();

                showStartHelp();
            }
            catch (Exception e) {
                ArbDbGlobal.addError("0090", e);
            }
        }
    }
    public void startLanguage() {
        try {
            // Client SQL and offline connections skip the language dialog and go straight to the
            // login.
            if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.ClientSQL || ArbDbGlobal.isConOffline) {
                showLogin();
                return;
            }
            dialogLanguage = new Dialog(this);
            dialogLanguage.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogLanguage.setContentView(R.layout.arb_db_lang);
            ArbDbGlobal.setColorLayout(null, dialogLanguage, R.id.layout_main, true);

            TextView textView = (TextView) dialogLanguage.findViewById(R.id.textTitle);
            textView.setText(ArbDbGlobal.getLang(R.string.acc_language));

            Button buttonEnglish = (Button) dialogLanguage.findViewById(R.id.buttonEnglish);
            buttonEnglish.setTag(0);
            buttonEnglish.setOnClickListener(new language_db_clicker());

            Button buttonArabic = (Button) dialogLanguage.findViewById(R.id.buttonArabic);
            buttonArabic.setTag(1);
            buttonArabic.setOnClickListener(new language_db_clicker());

            Button buttonTurkish = (Button) dialogLanguage.findViewById(R.id.buttonTurkish);
            // Button tags are language indexes and do not follow screen order: French is 2,
            // Turkish 3, Russian 4, German 5 and Portuguese 9.
            buttonTurkish.setTag(3);
            buttonTurkish.setOnClickListener(new language_db_clicker());

            Button buttonFrench = (Button) dialogLanguage.findViewById(R.id.buttonFrench);
            buttonFrench.setTag(2);
            buttonFrench.setOnClickListener(new language_db_clicker());

            Button buttonGerman = (Button) dialogLanguage.findViewById(R.id.buttonGerman);
            buttonGerman.setTag(5);
            buttonGerman.setOnClickListener(new language_db_clicker());

            Button buttonRussian = (Button) dialogLanguage.findViewById(R.id.buttonRussian);
            buttonRussian.setTag(4);
            buttonRussian.setOnClickListener(new language_db_clicker());

            Button buttonSpanish = (Button) dialogLanguage.findViewById(R.id.buttonSpanish);
            buttonSpanish.setTag(6);
            buttonSpanish.setOnClickListener(new language_db_clicker());

            Button buttonItalian = (Button) dialogLanguage.findViewById(R.id.buttonItalian);
            buttonItalian.setTag(7);
            buttonItalian.setOnClickListener(new language_db_clicker());

            Button buttonChinese = (Button) dialogLanguage.findViewById(R.id.buttonChinese);
            buttonChinese.setTag(8);
            buttonChinese.setOnClickListener(new language_db_clicker());

            Button buttonIndonesian = (Button) dialogLanguage.findViewById(R.id.buttonIndonesian);
            buttonIndonesian.setTag(10);
            buttonIndonesian.setOnClickListener(new language_db_clicker());

            Button buttonJapanese = (Button) dialogLanguage.findViewById(R.id.buttonJapanese);
            buttonJapanese.setTag(11);
            buttonJapanese.setOnClickListener(new language_db_clicker());

            Button buttonDutch = (Button) dialogLanguage.findViewById(R.id.buttonDutch);
            buttonDutch.setTag(12);
            buttonDutch.setOnClickListener(new language_db_clicker());

            Button buttonPortuguese = (Button) dialogLanguage.findViewById(R.id.buttonPortuguese);
            buttonPortuguese.setTag(9);
            buttonPortuguese.setOnClickListener(new language_db_clicker());

            Button buttonHindi = (Button) dialogLanguage.findViewById(R.id.buttonHindi);
            buttonHindi.setTag(13);
            buttonHindi.setOnClickListener(new language_db_clicker());

            Button buttonKurdish = (Button) dialogLanguage.findViewById(R.id.buttonKurdish);
            buttonKurdish.setTag(14);
            buttonKurdish.setOnClickListener(new language_db_clicker());

            dialogLanguage.setCanceledOnTouchOutside(false);
            dialogLanguage.show();

            // The listener is attached after show and still fires on the later dismiss. It saves
            // the language and opens the login whether a button was pressed or the dialog was
            // cancelled with the back key.
            dialogLanguage.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    ArbDbSetting.saveLanguage();
                    showLogin();
                }
            });
        } catch (Exception e) {
            ArbDbGlobal.addError("0091", e);
        }
    }
    /**
     * These are no-op hooks in this class. login and start_db_clicker call showStartHelp, and
     * main_click calls showSetting, clickSocket and clickPrinter.
     */
    public void showStartHelp() {
    }
    public void showSetting() {
    }
    public void clickSocket() {
    }

    public void clickPrinter() {
    }
    @Override
    public void updateBill() {
        super.updateBill();
        try {
            // Only a subscription purchase marks buyApp as a subscription and refreshes the title.
            // The app then closes if setDemo ran earlier.
            if (isBuyingSubscription) {
                ArbDbSecurity.buyApp.isSubscription = true;
                reloadTitle();
                if (isCloseAppDemoBuy)
                    closeAll();
            }
        } catch (Exception e) {
            // Errors here are written as a plain message rather than through addError.
            ArbDbGlobal.addMes("updateBill: " + e.getMessage());
        }
    }

    public TParameterActivity[] getParameterGUID(String name, String guid) {
        // Each getParameter method returns a one-element array with the type and one value set.
        // For example, getParameterInt("index", 3) makes showActivity add an int extra named index
        // with value 3. To pass several extras, callers build a longer array themselves.
        TParameterActivity[] res = new TParameterActivity[]{new TParameterActivity()};

        res[0].type = TTypeParameter.Guid;
        res[0].name = name;
        res[0].valueGuid = guid;

        return res;
    }

    public TParameterActivity[] getParameterInt(String name, int value) {
        TParameterActivity[] res = new TParameterActivity[]{new TParameterActivity()};

        res[0].type = TTypeParameter.Integer;
        res[0].name = name;
        res[0].valueInt = value;

        return res;
    }

    public TParameterActivity[] getParameterBool(String name, boolean value) {
        TParameterActivity[] res = new TParameterActivity[]{new TParameterActivity()};
        res[0].type = TTypeParameter.Boolean;
        res[0].name = name;
        res[0].valueBool = value;
        return res;
    }
    public void showActivityReconnect(Class<?> name) {
        showActivityReconnect(name, null);

    }
    /**
     * SQLite2 connections open the activity at once. Other connection types are checked on a
     * worker thread first.
     */
    public void showActivityReconnect(final Class<?> cls, final TParameterActivity[] parameter) {
        try {
            if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.SQLite2 ) {
                showActivity(cls, parameter);
            } else {
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", ArbDbGlobal.getLang(R.string.meg_open_please_wait), true);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // On success the activity is started back on the UI thread. On failure
                            // an error message is shown and nothing opens.
                            if (ArbDbGlobal.isCheckConnect(ArbDbMainActivity.this)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            showActivity(cls, parameter);
                                        }catch (Exception e) {
                                            ArbDbGlobal.addError("0008", e);
                                        }
                                    }
                                });
                            } else {
                                showMes(R.string.meg_error_connecting_database);
                            }
                        }catch (Exception e) {
                            ArbDbGlobal.addError("0008", e);
                        }  finally {
                            // The progress dialog is cancelled in every outcome.
                            progressDialog.cancel();
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0008", e);
        }
    }

    public void showActivity(Class<?> cls, TParameterActivity[] parameter) {
        try {
            Intent intent = new Intent(this, cls);
            // A null parameter array starts the activity with no extras. Otherwise each entry adds
            // one extra under its name, typed by its type field, and a Guid is sent as its string.
            if (parameter != null) {
                for (int i = 0; i < parameter.length; i++) {
                    if (parameter[i].type == TTypeParameter.Integer) {
                        intent.putExtra(parameter[i].name, parameter[i].valueInt);
                    } else if (parameter[i].type == TTypeParameter.String) {
                        intent.putExtra(parameter[i].name, parameter[i].valueStr);
                    } else if (parameter[i].type == TTypeParameter.Guid) {
                        intent.putExtra(parameter[i].name, parameter[i].valueGuid);
                    } else if (parameter[i].type == TTypeParameter.Boolean) {
                        intent.putExtra(parameter[i].name, parameter[i].valueBool);
                    }
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            ArbDbGlobal.addError("0008", e);
        }
    }
    public void restartApp() {
        try {
            // Starts the app's own launch intent and then closes everything through closeAll.
            Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(i);
            closeAll();
        }catch (Exception e) {
            ArbDbGlobal.addError("0008", e);
        }
    }
    public void reloadBalance(String id) {
    }
    /**
     * startDemoDB is empty here, so the demo choice in the start dialog loads nothing in this
     * class.
     */
    public void startDemoDB(ArbDbPartActivity activity) {
    }

    public void showProgramAfterLogin() {
    }

    public void changeLanguageTable(String tableName) {
        try {
            // Swaps Name and LatinName on every row of the given table, so running it twice
            // restores the original values. For example, a row with Name Caja and LatinName Cash
            // ends with Name Cash and LatinName Caja.
            String sql = " select GUID, Name, LatinName from " + tableName;

            ArbDbCursor cursor = null;

            try {
                cursor = ArbDbGlobal.con().rawQuery(sql);

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String guid = cursor.getGuid("GUID");
                    String name = cursor.getStr("Name");
                    String latinName = cursor.getStr("LatinName");

                    // quotes inside the names are doubled so the literal stays intact
                    sql = " update " + tableName + " set " +
                            " Name = '" + latinName.replace("'", "''") + "',  LatinName = '" + name.replace("'", "''") + "' " +
                            " where GUID = '" + guid + "' ";
                    // Each row is updated by its GUID while the select cursor is still open, and
                    // finally closes the cursor.
                    ArbDbGlobal.con().execute(sql);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0151", e);
        }
    }

    public void showMenu() {
    }
    public void setStyle(int styleIndex) {
    }

    public String setGetOperationClient(String line, String parameter) {
        return "err@r";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {
            // Request code 8 sends scan results to database management and 9 sends them to the
            // login dialog. A cancelled scan shows a message, and the result intent is read only
            // on RESULT_OK.
            if (requestCode == 8) {
                if (resultCode == RESULT_OK) {
                    String result = intent.getStringExtra("SCAN_RESULT");
                    // The null check skips the result when the target object has not been created
                    // yet.
                    if (databaseManagement != null)
                        databaseManagement.setInfoDatabase(result);
                } else if (resultCode == RESULT_CANCELED) {
                    showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
                }
            } else if (requestCode == 9) {
                if (resultCode == RESULT_OK) {
                    String result = intent.getStringExtra("SCAN_RESULT");
                    if (loginDialog != null)
                        loginDialog.setInfo(result);
                } else if (resultCode == RESULT_CANCELED) {
                    showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0201", e);
        }
    }

    public class processor_click implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view)
        {
            // Returns true so the long press is consumed and no click follows.
            showProcessorMes();
            return true;
        }
    }
    public class main_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The Integer tag is unboxed here. A view without an Integer tag throws, and the
                // error is logged.
                int id = (int) view.getTag();
                if (id == menuID) {
                    showMenu();
                } else if (id == grayID) {
                    setStyle(0);
                } else if (id == blueID) {
                    setStyle(1);
                } else if (id == greenID) {
                    setStyle(2);
                } else if (id == calcID) {
                    try {
                        // If that package is not installed, the launch intent is null and
                        // startActivity throws. The catch then falls back to ArbInternet.openApp
                        // with the same package name.
                        Intent intent = getPackageManager().getLaunchIntentForPackage("com.taldavik.scientific");
                        startActivity(intent);
                    } catch (Exception e) {
                        ArbInternet.openApp(ArbDbMainActivity.this, "com.taldavik.scientific");
                    }
                } else if (id == registerID) {
                    // A new ArbDbActive object is created on each title tap, with this activity
                    // passed in.
                    new ArbDbActive(ArbDbMainActivity.this);
                } else if (id == socketID) {
                    clickSocket();
                } else if (id == printerID) {
                    clickPrinter();
                } else if (id == settingID) {
                    showSetting();
                } else if (id == helpID) {
                    openHelp();
                } else if (id == facebookID) {
                    openFacebook();
                } else if (id == balanceID) {
                    // Both balance views pass the same text, so reloadBalance cannot tell which
                    // one was tapped.
                    reloadBalance("balanceID");
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("0076", e);
            }
        }
    }

}
