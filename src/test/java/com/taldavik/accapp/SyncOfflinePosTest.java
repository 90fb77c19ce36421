/*
 * Checks that the distribution app's bills made offline reach the company server at the next sync.
 * The test starts the app with enough free storage, serves a company database on loopback and
 * connects to it through the database dialog, then syncs once to get a baseline. Next it writes
 * two closed POS bills into the local conSync database, syncs again, and checks that the bills are
 * now in Global.con() with server numbering and that the local tables are empty.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(AppRunner.class)
@AppRunner.App("distribution")
public class SyncOfflinePosTest extends StartTestBase {

    /**
     * Closed after each test by stop; this field is separate from the one in StartTestBase.
     */
    private ArbSQLServer server;

    @After
    public void stop() {
        if (server != null) server.close();
    }

    private static int freePort() throws Exception {
        // Port 0 yields a free port; the socket is closed before the server binds that port.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    private static void sync(Activity main) {
        click(main.findViewById(R.id.imageMenu));
        click(find(topDialogView(), "Sync"));
        long end = System.currentTimeMillis() + 60000;
        while (describe(topDialogView()).contains("please wait") && System.currentTimeMillis() < end) settle();
    }

    /** A sales rep's bills made offline go to the server at the next sync, numbered there. */
    @Test
    public void syncSendsTheOfflineBillsToTheServer() throws Exception {
        // The device has room: the start-up check of free storage warns below 500 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // The data directory gets the same free-space figures as external storage.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        Activity main = Robolectric.buildActivity(com.taldavik.distribution.Main.class).setup().get();
        settle();
        // The company's server: a device on loopback serving its database.
        ArbDbSQL company = new ArbDbSQL((AppCompatActivity) main, "server_company");
        company.open();
        company.executeFile(R.raw.tables_sqlite);
        company.executeFile(R.raw.start_setting);
        Setting.portHosts = Setting.portSQL = freePort();
        server = new ArbSQLServer(Setting.getPortApp(), company);
        server.start();
        click(find(topDialogView(), "Add"));
        edit(topDialogView(), "Server").setText("127.0.0.1");
        click(find(topDialogView(), "OK"));
        openRow(1);
        // The main screen showing this text marks the end of the connection and start-up.
        waitFor(main, "Add user fingerprint");
        // The first sync runs before the count, so the baseline includes whatever the sync
        // brought.
        sync(main);
        // This local variable shadows the server field and holds the Pos count in Global.con().
        int server = Global.con().getCount("Pos");
        String pattern = Global.conSync.getValueGuid("PosPatterns", "GUID", "1 = 1");
        for (int i = 1; i <= 2; i++) {
            String guid = Global.newGuid();
            // Both bills are inserted with Number 1, with totals 5 and 10.
            Global.conSync.execSQL("insert into Pos (Number, GUID, Date, DateTime, Total, TotalNet, PosPatternsGUID, StateBill, UserGUID) values (1, '" + guid + "', '"
                    + Global.getDateNow() + "', '" + Global.getDateTimeNow() + "', " + (5 * i) + ", " + (5 * i) + ", '" + pattern + "', 2, '" + Global.userGUID + "')");
            // Each bill has one item at price 5 with quantity i.
            Global.conSync.execSQL("insert into PosItems (Number, GUID, Price, Qty, ParentGUID) values (1, '" + Global.newGuid() + "', 5, " + i + ", '" + guid + "')");
        }
        sync(main);
        assertEquals(server + 2, Global.con().getCount("Pos"));
        // 5 x 1 + 5 x 2 = 15. The sum covers every PosItems row, so it equals 15 only when the
        // server held no other items.
        assertEquals(15, Global.con().getDoubleSQL("select sum(Qty * Price) as T from PosItems", "T", 0d), 0.001);
        // Even though both bills were sent as number 1, the highest number equals the new count,
        // so the server numbered them after the existing bills.
        assertEquals(server + 2, Global.con().getValueMax("Pos", "Number", ""));
        // After a sync the local POS tables are empty.
        assertEquals(0, Global.conSync.getCount("Pos"));
        assertEquals(0, Global.conSync.getCount("PosItems"));
    }
}
