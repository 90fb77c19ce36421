/*
 * Gives the POS tests their shared steps: screens are driven by their visible text, records are
 * seeded with raw SQL, a barcode scanner is played as key presses and a network printer as a
 * listening socket. A test usually seeds with addMaterials and opens a screen from the main menu.
 * Opening captures the Intent the click started and builds that activity under Robolectric. The
 * test then clicks boxes, scans and reads the total. The GUID constants tie the seeded rows to the
 * tests' assertions. DEF_PRINTER is the one printer record that both the Kitchen part and Printer
 * point at.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbStatement;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** What the POS job tests share: menu screens, the records a shop enters first, a network printer. */
public abstract class PosTestBase extends AppTestBase {

    /**
     * Fixed keys shared by the seed rows and the assertions, so a test can look a record up by the
     * same GUID it inserted.
     */
    static final String GROUP = "6A1B2C3D-0000-4000-8000-000000000001";
    static final String TEA = "6A1B2C3D-0000-4000-8000-000000000002";
    static final String CAKE = "6A1B2C3D-0000-4000-8000-000000000003";
    static final String KITCHEN = "6A1B2C3D-0000-4000-8000-000000000004";
    static final String TABLE = "6A1B2C3D-0000-4000-8000-000000000005";
    static final String DEF_PRINTER = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";

    /** Clicks the main screen's menu button with this text and starts the screen it asks for. */
    protected Activity open(Activity main, String button) {
        click(find(main.getWindow().getDecorView(), button));
        // Robolectric records activities that main starts instead of launching them. The next one
        // is the screen the button asked for, and null means the click started nothing.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("\"" + button + "\" started no screen", intent);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) {
        try {
            // The class comes from the Intent's component name, so the screen built is exactly the
            // one the app asked for. A name that does not load fails the test as an
            // AssertionError.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume with the captured
            // Intent, so extras such as TableGUID reach it.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the box (grid cell or row) that shows this text: the nearest clickable parent. */
    protected static void clickBox(View root, String text) {
        // find fails the test when no view shows the text. The hit is often a label inside a cell,
        // so the click goes to its clickable ancestor.
        clickParent(find(root, text));
    }

    /** Clicks the box whose text starts with this text. */
    protected static void clickBoxStarting(View root, String start) {
        View found = findStarting(root, start);
        assertNotNull("no view starts with \"" + start + "\" in\n" + describe(root), found);
        clickParent(found);
    }

    private static View findStarting(View view, String start) {
        // Invisible and gone views are skipped together with their whole subtrees, so hidden cells
        // never match.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search runs depth-first in child order, and the first TextView whose text starts
        // with start wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findStarting(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickParent(View view) {
        // Climbs until a view has a click listener or the parent is no longer a View, which
        // happens at the window root. It then clicks the last view reached, even if that view has
        // no listener.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** A barcode scanner types like a keyboard and ends the code with Enter. */
    protected static void scan(Activity activity, String code) {
        // Only digits map correctly, because KEYCODE_0 to KEYCODE_9 are consecutive. For example,
        // '7' gives KEYCODE_0 + 7, which is KEYCODE_7. Only ACTION_DOWN events are sent.
        for (char ch : code.toCharArray()) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (ch - '0')));
        }
        // Enter ends the code, and the settle afterwards lets the screen act on the whole code
        // before the test reads it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    protected static void sql(String sql, Object... args) {
        // Statement parameters are 1-based, hence i + 1. Double and Integer get typed binds, and
        // every other argument is cast to String, so a Long or any other type fails with
        // ClassCastException.
        ArbDbStatement st = Global.con().compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Double) {
                st.bindDouble(i + 1, (Double) args[i]);
            } else if (args[i] instanceof Integer) {
                st.bindInt(i + 1, (Integer) args[i]);
            } else {
                st.bindStr(i + 1, (String) args[i]);
            }
        }
        // Runs as an update with no result read, for inserts and updates alike.
        st.executeUpdate();
    }

    /** A group of two materials as the cards enter them: tea (2.5, barcode 333) and cake (4, barcode 111222), both made in the kitchen. */
    protected static void addMaterials() {
        // The Kitchen part carries DEF_PRINTER, so materials in it print through that printer
        // record, which Printer points at its socket.
        sql("insert into Parts (GUID, Code, Name, LatinName, PrinterGUID) values (?, '1', 'Kitchen', 'Kitchen', ?)",
                KITCHEN, DEF_PRINTER);
        // IsViewPos and IsViewWaiters are both 1, so the group is offered on the touch POS and on
        // the waiter screens.
        sql("insert into Groups (GUID, Code, Name, LatinName, IsViewPos, IsViewWaiters) values (?, '1', 'Drinks', 'Drinks', 1, 1)",
                GROUP);
        // Consumer holds the price: tea at 2.5 plus cake at 4.0 makes the 6.5 total that a sale of
        // one of each shows.
        sql("insert into Materials (GUID, Number, Code, Name, LatinName, Unity, Consumer, Barcode, GroupGUID, PartGUID, IsViewPos)"
                + " values (?, 1, '1', 'Tea', 'Tea', 'Cup', 2.5, '333', ?, ?, 1)", TEA, GROUP, KITCHEN);
        sql("insert into Materials (GUID, Number, Code, Name, LatinName, Unity, Consumer, Barcode, GroupGUID, PartGUID, IsViewPos)"
                + " values (?, 2, '2', 'Cake', 'Cake', 'Piece', 4.0, '111222', ?, ?, 1)", CAKE, GROUP, KITCHEN);
    }

    /** Types into a field and leaves it, as a person does (search fields resolve on leaving). */
    protected static void type(EditText edit, String text, View next) {
        // Focus must be on the field before the text changes and must then move to next. That way
        // the field's focus-loss handling runs and resolves the typed text.
        edit.requestFocus();
        edit.setText(text);
        next.requestFocus();
        settle();
    }

    /** The dialog shown last that is still showing (fails when none is). */
    protected static View dialog() {
        // Failing here with a message is clearer than a null pointer later in the test.
        View top = topDialogView();
        assertNotNull("no dialog is showing", top);
        return top;
    }

    /** A receipt printer on the network, played by a listening socket. */
    protected static class Printer extends NetworkPrinter {
        /**
         * The implicit super() runs before this body. The body then points the DEF_PRINTER
         * record's Server at the inherited host, sets Company and Contact to 1 and turns image
         * printing on.
         */
        Printer() throws Exception {
            // the address typed in the printer's record, as the printer card saves it
            sql("update Printers set Company = 1, Contact = 1, Server = ?, IsPrintImage = 1 where GUID = ?",
                    host, DEF_PRINTER);
        }
    }
}
