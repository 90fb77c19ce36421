/*
 * Helpers for the voucher tests that drive the app's screens in Robolectric. login starts the main
 * activity and answers its first dialogs, and open clicks a main-screen button and builds the
 * activity from the intent it started. type and line fill fields as a user would before a button
 * is clicked. login must run first, because open uses the main activity it stores. count and sum
 * read the database through Global.con() to check what the screens saved.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** What the voucher and HR tests share: opening a screen from its menu button and filling it. */
public abstract class BondsTestBase extends AppTestBase {

    /**
     * Set by login and read by open, so it is null until login has run.
     */
    protected Activity main;

    /**
     * Starts the app this test runs as, picks English, logs in as the admin and, on the new
     * database, takes the chart of accounts alone ("Simplified"), so no demo vouchers are counted.
     */
    protected void login() throws Exception {
        // The class is looked up by name in the running package, so the same login serves
        // whichever app the runner starts.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                RuntimeEnvironment.getApplication().getPackageName() + ".Main");
        // Sends the app's log output to the test's console.
        ShadowLog.stream = System.out;
        main = Robolectric.buildActivity(cls).setup().get();
        settle();
        click(find(topDialogView(), "English"));
        click(find(topDialogView(), "OK"));
        // The choice is clicked only when the top dialog offers it; the quotes make the match take
        // the whole label and not a longer one.
        if (topDialogView() != null && describe(topDialogView()).contains("\"Simplified\"")) {
            click(find(topDialogView(), "Simplified"));
        }
    }

    /** Clicks the main screen's button with this text and starts the screen it asks for. */
    protected Activity open(String button) throws Exception {
        click(find(main.getWindow().getDecorView(), button));
        // The click only records the intent; the activity is built here from the intent that was
        // started next.
        return start(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /** Starts an activity from the intent the program built, as the system would. */
    protected static Activity start(Intent intent) throws Exception {
        // asSubclass fails with ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Types the text into the field and leaves it, so the field resolves what was typed. */
    protected static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.setText(text);
        // Calling the focus-change listener with false stands in for the user leaving the field; a
        // field without a listener just keeps the text.
        View.OnFocusChangeListener leave = edit.getOnFocusChangeListener();
        if (leave != null) {
            leave.onFocusChange(edit, false);
        }
        settle();
    }

    /**
     * Types a voucher line (account code, then the debit or the credit, as a person types only
     * one of them) and adds it with the screen's button.
     */
    protected static void line(Activity activity, int addButton, String account, String debit, String credit) {
        // The debit field gets the amount whenever debit is non-empty, so line(a, id, "41", "",
        // "100") writes 100 to editCredit, and a line given both amounts keeps only the debit.
        type(activity, R.id.editAccountsItems, account);
        ((TextView) activity.findViewById(debit.isEmpty() ? R.id.editCredit : R.id.editDebit))
                .setText(debit.isEmpty() ? credit : debit);
        click(activity, addButton);
    }

    /** A network receipt printer, its record pointed at the listening socket as the printer card would. */
    protected static class Printer extends NetworkPrinter {
        Printer() throws Exception {
            // Points the default bills printer's row at host and marks it for image printing, then
            // turns off print preview.
            Global.con().execute("update Printers set Company = 1, Contact = 1, Server = '" + host + "', IsPrintImage = 1"
                    + " where GUID = '" + Setting.printerBillsDef + "'");
            Setting.isPrintPreview = false;
        }
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Confirms the question the screen asks last. */
    protected static void confirm() {
        click(find(topDialogView(), "OK"));
    }

    /** Whether the screen showed this message since the test started. */
    protected static boolean shown(String message) {
        // True for any toast with this text shown since the test started, not only the latest one.
        return ShadowToast.showedToast(message);
    }

    protected static int count(String table, String where) throws Exception {
        return Global.con().getCount(table, where);
    }

    protected static double sum(String sql) throws Exception {
        // Reads the column named Total, so the query must alias its result as Total; 0 is passed
        // as the default.
        return Global.con().getDoubleSQL(sql, "Total", 0d);
    }
}
