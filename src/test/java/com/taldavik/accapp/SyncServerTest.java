/*
 * Starts the account app as the server and points its settings at two free ports. Refresh on the
 * server screen brings the new ports into use. The test then opens two raw TCP connections to the
 * SQL port and checks that the server screen shows the port pair and lists both clients by address
 * and local port.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.Socket;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class SyncServerTest extends SyncTestBase {

    /**
     * A refused connection is retried every 100 ms. After the 102nd failure, about ten seconds,
     * the exception is rethrown, because the listener started by Refresh may not accept at once.
     */
    private static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** The server's information shows its ports and the two devices connected to it. */
    @Test
    public void infoShowsTheConnectedClients() throws Exception {
        Activity main = startAndLogin();
        // The ports in the device's settings: free ones, as other runs may hold the defaults.
        Setting.portSQL = freePort();
        Setting.portHosts = freePort();
        click(main.findViewById(R.id.imageServer));
        // The sockets below connect to the new SQL port only after this Refresh.
        click(find(topDialogView(), "Refresh"));
        try (Socket a = connect(Setting.portSQL); Socket b = connect(Setting.portSQL)) {
            // Gives the server time to take in both accepted clients before its screen is
            // reopened.
            Thread.sleep(300);
            click(main.findViewById(R.id.imageServer));
            View info = topDialogView();
            assertEquals(Setting.portSQL + "/" + Setting.portHosts, ((TextView) info.findViewById(R.id.textPort)).getText().toString());
            ListView list = info.findViewById(R.id.listClient);
            // Exactly two rows are expected, one per socket opened in this block, so any other
            // client would change the count.
            assertEquals(2, list.getAdapter().getCount());
            String rows = describe(info);
            assertTrue(rows, rows.contains("127.0.0.1"));
            // Each socket's local port differs, which is what tells the two client rows apart.
            assertTrue(rows, rows.contains(Integer.toString(a.getLocalPort())) && rows.contains(Integer.toString(b.getLocalPort())));
        }
    }
}
