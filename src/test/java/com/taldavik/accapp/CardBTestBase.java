/*
 * Shared steps for the card tests that log in, open a card from the menu, from a hidden class or
 * from the patterns dialog, and drive it through its views. cardJob is the core: it calls the
 * test's Fill for each record, clicks the card's add, modify and delete buttons, and checks each
 * result by counting rows in the table by Name. Each screen is built from the intent the previous
 * screen started, through startNext and start. nameId tells cardJob which field holds a record's
 * name, and a test may change it before cardJob runs.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.arbdatabase.ArbDbTimeEdit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The card job (add two, refuse one, search, edit, delete, reopen) through a card's own views. */
public abstract class CardBTestBase extends AppTestBase {

    /** Fills the card's fields for a record of the given name (name "" for the refused one). */
    protected interface Fill {
        /**
         * Called with "" for the record that must be refused and with a real name for each record
         * that must be saved.
         */
        void fill(Activity card, String name) throws Exception;
    }

    /**
     * Set by login; every open method starts from it.
     */
    protected Activity main;
    /** The field that names a record on the card (a card may save its name from its code). */
    protected int nameId = R.id.editName;

    /** Starts the app and logs in, then waits until the trial data import has stopped reporting. */
    protected void login() throws Exception {
        main = startAndLogin();
        // Starts at -1 so the first pass runs whatever the toast count is.
        int shown = -1;
        // Stops once a full second passes with no new toast, or after 30 rounds. With 0 toasts,
        // round one sets shown to 0, sleeps and settles, and round two finds the count still 0 and
        // stops.
        for (int i = 0; i < 30 && shown != ShadowToast.shownToastCount(); i++) {
            shown = ShadowToast.shownToastCount();
            Thread.sleep(1000);
            settle();
        }
    }

    /** Clicks a button of the main screen's menu and starts the screen it asks for. */
    protected Activity openFromMenu(String button) throws Exception {
        click(find(main.getWindow().getDecorView(), button));
        return startNext(main);
    }

    /** Starts a screen that the demo hides from the menu, as its button's code would start it. */
    protected Activity openHidden(Class<?> cls, ArbDbMainActivity.TParameterActivity[] parameter) throws Exception {
        ((ArbDbMainActivity) main).showActivityReconnect(cls, parameter);
        settle();
        return startNext(main);
    }

    /** Opens the main menu's patterns management and clicks the given button of its dialog. */
    protected Activity openPatterns(int button) throws Exception {
        click(main.findViewById(R.id.imageMenu));
        click(find(topDialogView(), "Accounting patterns management"));
        // The button is looked up by id in the dialog that the menu item opened.
        click(topDialogView().findViewById(button));
        return startNext(main);
    }

    /** Types the text into a search field (code or name of a record) and leaves the field. */
    protected static void pick(Activity card, int id, String text) {
        View edit = card.findViewById(id);
        // Focusing before the text is set and clearing focus afterwards lets the field's focus
        // handling resolve the text, as a user leaving it would.
        edit.requestFocus();
        ((EditText) edit).setText(text);
        edit.clearFocus();
        settle();
    }

    /** Sets a time field as its picker does: taps its button and picks the time. */
    protected static void pickTime(Activity card, int id, int hour, int minute) {
        ((ArbDbTimeEdit) card.findViewById(id)).clickButton();
        // The time field's button opens this picker, so the latest dialog is the picker.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected static Activity startNext(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Fails with a clear message, rather than inside start, when the click started nothing.
        assertNotNull("no screen was started", intent);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    protected static void type(Activity card, int id, String text) {
        ((EditText) card.findViewById(id)).setText(text);
    }

    protected static String text(Activity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Runs the given SQL with its values bound as text. */
    protected static void sql(String sql, String... args) throws Exception {
        com.dalvevex.arbsqlserver.ArbDbStatement st = Global.con().compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // Statement indexes start at 1, so args[0] binds the first ?.
            st.bindStr(i + 1, args[i]);
        }
        st.executeUpdate();
    }

    protected static int count(String table, String name) throws Exception {
        // Matches by Name only, so count(table, "") counts the records with an empty name.
        return Global.con().getCount(table, "Name = '" + name + "'");
    }

    protected static void assertToast(int mes) {
        // The id is turned into the text the app shows, so the check follows the current language.
        String text = Global.getLang(mes);
        assertTrue("no message \"" + text + "\" in" + toasts(), ShadowToast.showedToast(text));
    }

    /** The messages shown so far, for failure messages. */
    protected static String toasts() {
        StringBuilder shown = new StringBuilder();
        for (Toast toast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The toast text is read by reflection from the shadow's text field.
            shown.append(" | ").append(ReflectionHelpers.getField(Shadow.extract(toast), "text").toString());
        }
        return shown.toString();
    }

    /** The position of the list's row that shows the text (alone or after its code). */
    protected static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String shown = describe(list.getAdapter().getView(i, null, list));
            // Matches the text as a whole quoted label, or as the end of a "code - name" label.
            if (shown.contains("\"" + text + "\"") || shown.contains("- " + text + "\"")) {
                return i;
            }
        }
        // Fails the test rather than returning a position when no row matches.
        throw new AssertionError("no row shows \"" + text + "\"");
    }

    /** Opens the card's search, types the text and picks the row that shows it. */
    protected static void search(Activity card, String name) {
        click(card.findViewById(R.id.imageGrid));
        View dialog = topDialogView();
        assertNotNull("no search dialog", dialog);
        ((EditText) dialog.findViewById(R.id.editArbSearch)).setText(name);
        settle();
        ListView list = (ListView) dialog.findViewById(R.id.listArbSearch);
        // Only the first row is taken, so the search text must leave the wanted record at the top;
        // find is called on that row with the name before the click.
        View row = list.getAdapter().getView(0, null, list);
        find(row, name);
        list.performItemClick(row, 0, 0);
        settle();
    }

    /**
     * The card job: a record that fill leaves incomplete (empty name) is refused with the code's
     * message refusal; two records are added, the first is found and renamed, the second found and
     * deleted; the card reopened finds the renamed one.
     */
    protected void cardJob(Activity card, String table, int refusal, Fill fill) throws Exception {
        String one = "CardB One", two = "CardB Two", renamed = "CardB First";
        // Kept before finish so the card can be started again from the same intent.
        Intent intent = card.getIntent();

        fill.fill(card, "");
        click(card.findViewById(R.id.imageAdd));
        assertToast(refusal);
        // The refused add must leave no row with an empty name.
        assertEquals(0, count(table, ""));

        fill.fill(card, one);
        click(card.findViewById(R.id.imageAdd));
        // toasts() as the failure message shows what the card said if the save did not happen.
        assertEquals(toasts(), 1, count(table, one));
        // Clears the card so the second record is added as new and not as an edit of the first.
        click(card.findViewById(R.id.imageNew));
        fill.fill(card, two);
        click(card.findViewById(R.id.imageAdd));
        assertEquals(1, count(table, two));

        search(card, one);
        assertEquals(one, text(card, nameId));
        type(card, nameId, renamed);
        click(card.findViewById(R.id.imageModified));
        assertEquals(1, count(table, renamed));
        // The rename must replace the old name, not add a row beside it.
        assertEquals(0, count(table, one));

        search(card, two);
        assertEquals(two, text(card, nameId));
        click(card.findViewById(R.id.imageDelete));
        click(find(topDialogView(), "OK"));
        assertEquals(0, count(table, two));

        // Finishing the card and starting a new one from the saved intent checks that the rename
        // reached the database and not only the screen.
        card.finish();
        settle();
        Activity again = start(intent);
        search(again, renamed);
        assertEquals(renamed, text(again, nameId));
    }
}
