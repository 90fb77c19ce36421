package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.sql.Connection;
import java.sql.ResultSet;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class ConnectionTest extends SyncTestBase {

    private static EditText edit(View root, String hint) {
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) return (EditText) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) root).getChildAt(i), hint);
                if (e != null) return e;
            }
        }
        return null;
    }

    private static <T extends View> T first(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = first(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Adds a company database on the management screen as the user types it, then opens it. */
    protected static void addAndOpen(Activity main, int type, String server, String database) {
        menu(main, "Databases management");
        View manage = topDialogView();
        click(find(manage, "Add"));
        View form = topDialogView();
        first(form, Spinner.class).setSelection(type);
        edit(form, "Server").setText(server);
        edit(form, "Database name").setText(database);
        edit(form, "User name").setText("acc");
        edit(form, "Password").setText("acc");
        click(find(form, "OK"));
        ListView list = first(manage, ListView.class);
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getChildAt(last), last, 0);
        settle();
        click(find(manage, "Open"));
        System.out.println("DBG after open:\n" + describe(topDialogView()));
    }

    @Test
    public void mySqlDatabaseSavesAndReadsRecords() throws Exception {
        String db = "acc_conn" + System.currentTimeMillis() % 100000;
        try {
            Activity main = startAndLogin();
            addAndOpen(main, 1, "127.0.0.1", db);
            System.out.println("DBG type=" + Global.con().typeSQL + " db=" + Global.con().connection.database);
            Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '1', 'No onions')");
            Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '2', 'Extra sauce')");
            try (Connection c = maria(db)) {
                ResultSet rs = c.createStatement().executeQuery("select count(*) from Notes");
                rs.next();
                assertEquals(2, rs.getInt(1));
            }
        } finally {
            dropDatabase(db);
        }
    }
}
