/*
 * Base for the app start tests. Before each test, newProcess closes the servers left by the
 * previous test's main screen and resets the static mode flags that the tests share. startClient
 * builds the package's Main activity, makes a company database on loopback served by an
 * ArbSQLServer, and then drives the database dialog to add that server, open it and log in. After
 * each test, stopServer closes the server. waitFor and waitDialog poll a description of the screen
 * or the top dialog until a text appears, while edit and findList walk the view tree depth first.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbDatabaseAdapter;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * App start tests. The test classes share one JVM, so the values a new process of the app starts
 * with are put back first; the app then picks its own mode from its package name.
 */
public abstract class StartTestBase extends AppTestBase {

    /**
     * Started by startClient and closed after each test by stopServer.
     */
    private ArbSQLServer server;
    /** The POS device's database that the client reads through the server. */
    protected ArbDbSQL served;

    @Before
    public void newProcess() {
        // The last test's app ends, and with it the servers its main screen ran.
        if (Global.activity instanceof MainServer) {
            MainServer last = (MainServer) Global.activity;
            // Either server may be null when the main screen never started it.
            if (last.serverSQL != null) last.serverSQL.close();
            if (last.hostsSQL != null) last.hostsSQL.close();
        }
        // These statics keep their values across test classes in the shared JVM, so they are reset
        // to the values a fresh process starts with.
        ArbDbTypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        ArbDbTypeApp.isHawsbh1 = false;
        Global.isDeveloperApp = false;
    }

    @After
    public void stopServer() {
        if (server != null) server.close();
    }

    /** The main screen's view tree. */
    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Starts a client app (waiter, display, orders, menu, admin): its start shows the database
     * screen; the user adds the address of the POS device, opens it and logs in (a waiter card or
     * user with no password). The POS device here is a server on loopback over a company database
     * made from the raw scripts.
     */
    protected Activity startClient(String user) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(
                RuntimeEnvironment.getApplication().getPackageName() + ".Main");
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(main).setup().get();
        settle();
        View databases = topDialogView();
        find(databases, "Open");

        ArbDbSQL company = new ArbDbSQL((AppCompatActivity) activity, "server_company");
        company.open();
        served = company;
        // The table script runs before the settings script.
        company.executeFile(R.raw.tables_sqlite);
        company.executeFile(R.raw.start_setting);
        // A waiter card (Hosts) on the POS device, with no password, as CardWaiters saves it.
        ArbDbStatement host = company.compileStatement(" insert into Hosts (Number, GUID, Name, LatinName, Password) values (1, ?, ?, ?, ?) ");
        host.bindStr(1, Global.newGuid());
        host.bindStr(2, "Reception");
        host.bindStr(3, "Reception");
        // The stored password is the encrypted, trimmed empty string, which stands for a card with
        // no password.
        host.bindStr(4, Global.encrypt("").trim());
        host.executeInsert();
        // The port both devices have in their settings: a free one, as other runs may hold 2528.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            // Port 0 asks for a free port. The socket is closed before the server binds that port,
            // and both port settings get the same value.
            Setting.portHosts = Setting.portSQL = free.getLocalPort();
        }
        server = new ArbSQLServer(Setting.getPortApp(), company);
        server.start();

        // The loopback address is added as the server and the dialog is confirmed; then row 1 of
        // the list is opened.
        click(find(databases, "Add"));
        edit(topDialogView(), "Server").setText("127.0.0.1");
        click(find(topDialogView(), "OK"));
        openRow(1);
        ((TextView) find(topDialogView(), "Login").getRootView().findViewById(R.id.editUsername)).setText(user);
        click(find(topDialogView(), "OK"));
        return activity;
    }

    /**
     * Waits (at most 20 s) until the activity's screen shows the text: a client's start reads
     * over the network on worker threads while the main looper is idle.
     */
    protected static View waitFor(Activity activity, String text) {
        long end = System.currentTimeMillis() + 20000;
        // The text is wrapped in quotes so that it matches a whole quoted value in the
        // description, not part of a longer one.
        while (!describe(screen(activity)).contains("\"" + text + "\"") && System.currentTimeMillis() < end) {
            settle();
        }
        // After a timeout, find is still called, so a text that never appeared reaches find
        // anyway.
        return find(screen(activity), text);
    }

    /** Waits (at most 60 s) until the top dialog shows the text, as waitFor does for the screen. */
    protected static View waitDialog(String text) {
        long end = System.currentTimeMillis() + 60000;
        while (!describe(topDialogView()).contains("\"" + text + "\"") && System.currentTimeMillis() < end) {
            settle();
        }
        return find(topDialogView(), text);
    }

    /** The edit field under root that shows the given hint. */
    protected static EditText edit(View root, String hint) {
        // The first EditText with this hint in depth-first child order is returned; null if there
        // is none.
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = edit(group.getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the database list's row: a click selects it, a click on the selected row opens it. */
    protected static void openRow(int row) {
        ListView list = findList(topDialogView());
        // The first click selects the row only when it is not selected yet; the second click, on
        // the now selected row, opens it.
        if (((ArbDbDatabaseAdapter) list.getAdapter()).selectRow != row) list.performItemClick(list, row, row);
        list.performItemClick(list, row, row);
        settle();
    }

    private static ListView findList(View root) {
        // Returns the first ListView in depth-first order, or null.
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
