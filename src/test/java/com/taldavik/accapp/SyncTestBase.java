/*
 * Drives the app's screens through Robolectric: it clicks menu rows and buttons, builds the
 * activity an intent asked for, waits out progress dialogs and searches view trees. It also opens
 * the newest company database from the management screen and answers the first-run dialogs.
 * MariaDB helpers on the local default port let tests create and drop their own databases. Most
 * helpers call settle after acting, so queued UI work is done before the next step.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;

/** What the sync, backup, web and connection tests share: the menu, started screens, MariaDB. */
public abstract class SyncTestBase extends AppTestBase {

    /** Opens the main screen's menu and clicks its row with the given text. */
    protected static void menu(Activity main, String row) {
        click(main.findViewById(R.id.imageMenu));
        click(find(topDialogView(), row));
    }

    /** Clicks the button with the given text on the activity and starts the screen it asks for. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Activity from, String button) throws Exception {
        // A null button skips the click, for callers whose code has already asked for the start.
        if (button != null) {
            click(find(from.getWindow().getDecorView(), button));
        }
        return started(from);
    }

    /** Starts the activity that the given one asked for last, as the program joins them. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T started(Activity from) throws Exception {
        settle();
        // Robolectric removes the intent it returns, so a second call for the same start finds
        // nothing and fails.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started; dialog:\n" + describe(topDialogView()));
        }
        // The cast is unchecked, so a wrong T only surfaces as a ClassCastException where the
        // caller assigns the result.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the given intent.
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return act;
    }

    /** Settles until no showing dialog has the given text (a worker's progress), at most 3 min. */
    protected static void waitGone(String text) {
        long end = System.currentTimeMillis() + 180000;
        // The do-while settles at least once, even when the text is already gone. After three
        // minutes it returns without failing, which leaves unfinished work to the caller's
        // assertions.
        do {
            settle();
        } while (describe(topDialogView()).contains(text) && System.currentTimeMillis() < end);
    }

    /**
     * Depth-first search for the first EditText whose hint equals the given text exactly. It
     * returns null when none matches, so callers that call setText on the result get a
     * NullPointerException.
     */
    protected static EditText edit(View root, String hint) {
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) root).getChildAt(i), hint);
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Pre-order search: the root itself wins first, then children in index order. It returns null
     * when nothing is an instance of cls.
     */
    protected static <T extends View> T first(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = first(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Opens the last database on the management screen and logs in to it. */
    protected static void openLastDatabase(View manage) {
        ListView list = first(manage, ListView.class);
        // The last adapter position is taken as the newest database. getChildAt counts laid-out
        // children, so this expects every row of the list to be on screen.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getChildAt(last), last, 0);
        settle();
        // The device has room: the start-up check of free storage warns below 500 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Open is clicked only after the storage stats are registered, so the start-up check sees
        // them.
        click(find(manage, "Open"));
        waitGone("please wait");
        // A new company database asks its language, then what data it starts with: none here.
        for (String ask : new String[] {"English", "OK", "Empty"}) {
            // Each answer is looked for as a quoted label, so text that merely contains the word
            // does not count. The order follows the dialogs, since each appears after the previous
            // answer, and a database that asks nothing gets no clicks.
            if (describe(topDialogView()).contains("\"" + ask + "\"")) click(find(topDialogView(), ask));
        }
        // The answers start more work, so the progress dialog is waited out a second time.
        waitGone("please wait");
    }

    protected static View root(Activity act) {
        return act.getWindow().getDecorView();
    }

    /**
     * Port 0 lets the system pick a free port. The socket is closed on return, so the port is only
     * free when this method checks it, not reserved.
     */
    protected static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A MariaDB connection as user acc (database "" for none). */
    protected static Connection maria(String database) throws Exception {
        // An empty name gives a URL ending in a slash, which connects without selecting a
        // database, as create and drop database need.
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + database, "acc", "acc");
    }

    /**
     * Failures are printed and swallowed, so a teardown still finishes. "if exists" makes a
     * missing database no error.
     */
    protected static void dropDatabase(String name) {
        try (Connection c = maria("")) {
            c.createStatement().execute("drop database if exists " + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
