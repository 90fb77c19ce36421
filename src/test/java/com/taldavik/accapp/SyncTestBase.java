package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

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
        if (button != null) {
            click(find(from.getWindow().getDecorView(), button));
        }
        return started(from);
    }

    /** Starts the activity that the given one asked for last, as the program joins them. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T started(Activity from) throws Exception {
        settle();
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing started; dialog:\n" + describe(topDialogView()));
        }
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T act = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return act;
    }

    protected static View root(Activity act) {
        return act.getWindow().getDecorView();
    }

    protected static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A MariaDB connection as user acc (database "" for none). */
    protected static Connection maria(String database) throws Exception {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + database, "acc", "acc");
    }

    protected static void dropDatabase(String name) {
        try (Connection c = maria("")) {
            c.createStatement().execute("drop database if exists " + name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
