/*
 * Gives the bill, stock-transfer and manufacture tests their helpers. login keeps the main screen,
 * and open clicks one of its menu buttons and starts the requested screen as the system would.
 * type and line fill fields the way a user leaves them. count, value, qty and sql reach the
 * company database through Global.con(). Printer makes NetworkPrinter the default bills printer by
 * writing its address into that printer's record.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvevex.arbsqlserver.ArbDbStatement;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** What the bill, stock-transfer and manufacture tests share. */
public abstract class BillsTestBase extends AppTestBase {

    /** The sample materials and the main store of a new database. */
    protected static final String ITEM1 = "DBA3E5CD-0B7E-5734-B9D5-42FD573A57C4";
    protected static final String ITEM2 = "F70CA5C5-FCFA-5D84-87C7-C2E81CA96384";
    protected static final String MAIN_STORE = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";

    protected Activity main;

    protected void login() throws Exception {
        main = startAndLogin();
        settle();
    }

    /** Clicks the main screen's menu button with this text and starts the screen it asks for. */
    protected Activity open(String button) {
        click(find(main.getWindow().getDecorView(), button));
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // Fails with the button's name when the click started no screen, rather than with a null
        // intent further down.
        assertNotNull("\"" + button + "\" started nothing", intent);
        return start(intent);
    }

    /** Starts an activity from the intent the program built, as the system would. */
    protected static Activity start(Intent intent) {
        try {
            // setup() runs create, start and resume with the program's own intent, so its extras
            // reach the screen.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the field and leaves it, so a search field resolves what was typed. */
    protected static void type(Activity screen, int id, String text) {
        EditText edit = screen.findViewById(id);
        edit.setText(text);
        // Calling the focus listener with false plays leaving the field; a field with no listener
        // only gets its text.
        View.OnFocusChangeListener leave = edit.getOnFocusChangeListener();
        if (leave != null) {
            leave.onFocusChange(edit, false);
        }
        settle();
    }

    /** Picks the material by its code, types quantity and price and adds the line. */
    protected static void line(Activity screen, String code, String qty, String price) {
        type(screen, R.id.editMaterials, code);
        type(screen, R.id.editQty, qty);
        if (price != null) {
            type(screen, R.id.editPrice, price);
        }
        click(screen.findViewById(R.id.buttonAddItems));
    }

    protected static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    protected static boolean shown(int message) {
        return ShadowToast.showedToast(Global.getLang(message));
    }

    protected static int count(String table, String where) throws Exception {
        return Global.con().getCount(table, where);
    }

    protected static double value(String sql) throws Exception {
        // -999999 comes back when the query yields no value, so a missing row fails the numeric
        // assertions instead of passing as zero.
        return Global.con().getDoubleSQL(sql, "V", -999999d);
    }

    protected static double qty(String material) throws Exception {
        return Global.con().getValueDouble("Materials", "Qty", "GUID = '" + material + "'", -999999);
    }

    protected static void sql(String sql, String... values) throws Exception {
        ArbDbStatement statement = Global.con().compileStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // Statement parameters are numbered from 1, so values[0] fills the first ?.
            statement.bindStr(i + 1, values[i]);
        }
        statement.executeInsert();
    }

    /** The bills' printer on the network, played by a listening socket. */
    protected static class Printer extends NetworkPrinter {
        /**
         * By the time this body runs, NetworkPrinter's fields are set, so host is already chosen
         * and its socket is listening.
         */
        Printer() throws Exception {
            // the default bills printer, as its card saves a network printer at this address
            sql("update Printers set Company = 1, Contact = 1, Server = ? where GUID = ?",
                    host, Setting.printerBillsDef);
        }
    }
}
