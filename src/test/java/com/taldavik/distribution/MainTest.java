/*
 * Runs the distribution app on a MariaDB server database instead of a local one. startOnServer
 * adds a connection in the first dialog by picking the server kind and entering the host, a fresh
 * database name and the user. It then opens that row and answers the language and OK dialogs. One
 * test checks the Touch Sales entry. The other opens the fingerprint screen, checks its demo
 * refusal text, and checks that Save still reports success while the user's Mac stays empty.
 */
package com.taldavik.distribution;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.ChangeFingerprint;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
@AppRunner.App("distribution")
public class MainTest extends StartTestBase {

    /** A sales rep's device works on the company's server (MySQL) database, not a local one. */
    @Test
    public void startsOnTheServerDatabaseWithTheDistributionMenu() throws Exception {
        Activity main = startOnServer();
        find(main.findViewById(R.id.layout_parts), "Touch Sales");
    }

    /**
     * The fingerprint screen starts behind the demo check: it says the demo cannot use it, and
     * Save leaves the user with no fingerprint.
     */
    @Test
    public void theFingerprintScreenIsRefusedInTheDemo() throws Exception {
        Activity main = startOnServer();
        click(find(screen(main), "Add user fingerprint"));
        // The click only records an intent. Building ChangeFingerprint from that intent is what
        // runs the screen.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ChangeFingerprint.class, intent).setup().get();
        settle();
        find(screen(screen), "This service is not supported in the demo version");
        click(screen.findViewById(R.id.buttontSave));
        assertEquals("Save successfully", ShadowToast.getTextOfLatestToast());
        // The default "x" makes a missing user row fail as well, so an empty string shows the row
        // exists with no Mac.
        assertEquals("", Global.con().getValueStr("Users", "Mac", "GUID = '" + Global.userGUID + "'", "x"));
    }

    private Activity startOnServer() throws Exception {
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        settle();
        click(find(topDialogView(), "Add"));
        View field = topDialogView();
        ((Spinner) ((ViewGroup) edit(field, "Server").getParent()).getChildAt(1)).setSelection(1);
        edit(field, "Server").setText("127.0.0.1");
        // The clock modulo 100000 gives a per-run database name: 1234567 ms gives acc_dist34567.
        edit(field, "Database name").setText("acc_dist" + System.currentTimeMillis() % 100000);
        edit(field, "User name").setText("acc");
        edit(field, "Password").setText("acc");
        click(find(field, "OK"));
        // The newly added connection is opened by its row index, 1.
        openRow(1);
        // The new database first asks for its language and then for a confirmation, clicked in
        // that order as each dialog appears.
        click(waitDialog("English"));
        click(waitDialog("OK"));
        waitFor(main, "Add user fingerprint");
        return main;
    }
}
