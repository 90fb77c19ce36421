/*
 * Builds the app's main menu from the user's view permissions, the application mode and the
 * database connection type, then routes each selection to an action. startMenu adds rows keyed by
 * the ID fields, and clickMenu matches the same IDs, so each ID must stay unique across both
 * methods.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbActive;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenu extends ArbMenu {
    /**
     * The IDs are only compared in clickMenu; a row's position comes from the order of its addRow
     * call in startMenu, not from its ID.
     */
    private final int syncID = 0;
    private final int aboutID = 1;
    private final int exitID = 2;
    private final int settingID = 3;
    private final int logoutID = 4;
    private final int activeID = 5;
    private final int syncWebID = 6;
    private final int backupID = 7;
    private final int patternsID = 8;
    private final int addDbID = 9;
    private final int rotateYearID = 11;
    private final int syncImageID = 12;

    public AppMenu(ArbDbStyleActivity act) {
        super(act);
    }

    @Override
    public void startMenu() {
        // Sets the menu title before any rows are added.
        menu = Global.lang.getLang("menu");

        // Logout, active and exit are added for every user and mode; every other row depends on a
        // permission, mode or connection check.
        addRow(logoutID, Global.lang.getLang(R.string.logout));
        if (User.isView("setting"))
            addRow(settingID, Global.lang.getLang(R.string.acc_setting));

        // For example, application 1 in Account mode gets databases management, and recycling too
        // if rotate_year is permitted; in Pocket mode it gets neither.
        if (Global.isApplication1() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket)
            addRow(addDbID, Global.lang.getLang(R.string.databases_management));

        if (Global.isApplication1() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution && TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket) {
            if (User.isView("rotate_year")) {
                addRow(rotateYearID, Global.lang.getLang(R.string.recycling_database));
            }
        }

        if (User.isView("bills_patterns") && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)) {
            addRow(patternsID, Global.lang.getLang(R.string.accounting_patterns_management));
        }

        // Sync and backup needs the sync permission and application 1, and is hidden in
        // Distribution mode.
        if (User.isView("sync") && Global.isApplication1() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution) {
            addRow(backupID, Global.lang.getLang(R.string.sync_and_backup));
        }

        // Plain sync appears when startup sync is on or the connection is anything other than
        // SQLite2; image sync needs both startup sync and a ClientSQL connection.
        if (Global.isSyncStartup || Global.conApp.typeSQL != ArbSQLClass.TypeSQL.SQLite2)
            addRow(syncID, Global.lang.getLang(R.string.sync));

        if (Global.isSyncStartup && Global.conApp.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
            addRow(syncImageID, Global.lang.getLang(R.string.sync_image));

        // Web sync needs the permission, the web setting and either Account or Business1 mode.
        if (User.isView("sync_web") && Setting.isEnableWeb() && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1))
            addRow(syncWebID, Global.lang.getLang(R.string.sync_web));

        addRow(activeID, Global.lang.getLang(R.string.active));

        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket)
            addRow(aboutID, Global.lang.getLang(R.string.about));

        addRow(exitID, Global.lang.getLang(R.string.acc_exit));
    }

    @Override
    public void clickMenu(int menuID) {
        if (menuID == settingID) {
            Global.act.showSetting();
        } else if (menuID == exitID) {
            Global.act.quit();
        } else if (menuID == aboutID) {
            Global.showAbout();
        } else if (menuID == logoutID) {
            Global.act.logout();
        } else if (menuID == backupID) {
            Global.act.showBackup();
        } else if (menuID == syncID) {
            Global.act.showSync(false);
        } else if (menuID == syncImageID) {
            // These branches build objects for their side effects; the instances are not stored.
            new ArbDbSyncOffline().executeImage(Global.act);
        } else if (menuID == syncWebID) {
            Global.act.showSyncWeb();
        } else if (menuID == activeID) {
            new ArbDbActive(Global.act);
        } else if (menuID == patternsID) {
            new AppPatterns();
        } else if (menuID == rotateYearID) {
            Global.act.showRotateYear();
        } else if (menuID == addDbID) {
            // The current database is closed before the management object is created and stored on
            // the activity.
            Global.act.closeDB();
            Global.act.databaseManagement = new ArbDbDatabaseManagement();
        }
    }

    @Override
    public void setSizeTextView(TextView v) {
        // Delegates menu text sizing to the app-wide helper so menu rows match other text.
        Global.setSizeTextView(v);
    }
}
