/*
 * Checks that the app can switch to a company database added on its management screen and store
 * records there. The MySQL test adds a database by server address. The web test first starts a
 * stub HTTP server on a free port that forwards to the local MariaDB, and adds the database
 * through it. In both tests the app's connection must report the chosen type. Two notes are
 * written through it and read back over a direct JDBC connection. The database is dropped in
 * finally, even when a check fails.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.webstub.WebSQLStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.sql.Connection;
import java.sql.ResultSet;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class ConnectionTest extends SyncTestBase {

    /** Adds a company database on the management screen as the user types it, then opens it. */
    protected static void addAndOpen(Activity main, int type, String server, String database) {
        menu(main, "Databases management");
        View manage = topDialogView();
        click(find(manage, "Add"));
        View form = topDialogView();
        // The spinner index picks the connection type: in these tests 1 gives MySQL and 3 gives
        // Web.
        first(form, Spinner.class).setSelection(type);
        edit(form, "Server").setText(server);
        edit(form, "Database name").setText(database);
        edit(form, "User name").setText("acc");
        edit(form, "Password").setText("acc");
        click(find(form, "OK"));
        // The newly added database is the last in the list, so that entry is opened.
        openLastDatabase(manage);
    }

    @Test
    public void mySqlDatabaseSavesAndReadsRecords() throws Exception {
        // The timestamp suffix, taken modulo 100000, keeps the name from repeating between runs.
        String db = "acc_conn" + System.currentTimeMillis() % 100000;
        try {
            Activity main = startAndLogin();
            addAndOpen(main, 1, "127.0.0.1", db);
            assertEquals(ArbSQLClass.TypeSQL.MySQL, Global.con().typeSQL);
            saveTwoNotesReadFrom(db);
        } finally {
            dropDatabase(db);
        }
    }

    @Test
    public void webDatabaseSavesAndReadsRecords() throws Exception {
        String db = "acc_web" + System.currentTimeMillis() % 100000;
        // The stub needs a port nobody holds; it relays SQL to the database server at the given
        // JDBC URL.
        int port = freePort();
        HttpServer web = WebSQLStub.start(port, "jdbc:mariadb://127.0.0.1:3306/");
        try {
            // Here the database is created directly over JDBC before the app opens it through the
            // stub.
            try (Connection c = maria("")) {
                c.createStatement().execute("create database " + db);
            }
            Activity main = startAndLogin();
            addAndOpen(main, 3, "127.0.0.1:" + port, db);
            assertEquals(ArbSQLClass.TypeSQL.Web, Global.con().typeSQL);
            saveTwoNotesReadFrom(db);
        } finally {
            // Stops the stub with no delay before the database is dropped.
            web.stop(0);
            dropDatabase(db);
        }
    }

    /**
     * The notes are written through the app's connection and read over a separate JDBC connection,
     * which proves they reached the real database.
     */
    private static void saveTwoNotesReadFrom(String db) throws Exception {
        Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '1', 'No onions')");
        Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '2', 'Extra sauce')");
        assertEquals(2, Global.con().getCount("Notes"));
        try (Connection c = maria(db)) {
            // Ordering by Code makes code '1' come before '2', as the two reads below expect.
            ResultSet rs = c.createStatement().executeQuery("select Name from Notes order by Code");
            rs.next();
            assertEquals("No onions", rs.getString(1));
            rs.next();
            assertEquals("Extra sauce", rs.getString(1));
        }
    }
}
