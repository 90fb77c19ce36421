/*
 * Shared steps for the card tests that reach a card from the main menu, from a hidden card class
 * or from a tree, and run its whole job. The first call to open or openHidden logs in, waits for
 * the trial import and keeps the main activity for later calls. job adds, finds, renames and
 * deletes records through the card's buttons, checking the toasts through clickShows and the rows
 * through Global.con(). It returns the reopened card so a test can go on with it. search and
 * openFromTree read the library's adapters directly to find the right row.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbdatabase.ArbDbCardActivity;
import com.dalvevex.arbdatabase.ArbDbSearchAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.Consumer;

/**
 * What the card tests share: opening a card from its menu button and doing a card's whole job
 * through its own buttons (add, search, modify, delete) and fields.
 */
public abstract class CardTestBase extends AppTestBase {

    /**
     * Null until the first open or openHidden, which fills it once through login.
     */
    protected Activity main;

    /** Logs in, then waits for the trial data's import (its progress dialog) to end. */
    private void login() throws Exception {
        main = startAndLogin();
        // Gives the import at most 20 seconds of wall time.
        long end = System.currentTimeMillis() + 20000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            settle();
            // Busy only while some shown ProgressDialog is still showing; settling between the
            // checks lets the import move on.
            busy = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                busy |= dialog instanceof ProgressDialog && dialog.isShowing();
            }
        }
    }

    /** Clicks the main menu's button with the given text and starts the screen it asks for. */
    protected Activity open(String button) throws Exception {
        if (main == null) {
            login();
        }
        click(find(main.getWindow().getDecorView(), button));
        return start(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /** Starts a card that the demo hides from the menu, with the intent its button builds. */
    protected Activity openHidden(Class<? extends Activity> card) throws Exception {
        if (main == null) {
            login();
        }
        // An explicit intent to the card class, because the demo's menu has no button for it.
        return start(new Intent(main, card));
    }

    protected static Activity start(Intent intent) throws Exception {
        // Guards against a click that started nothing.
        assertNotNull("nothing was started", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Types into a pick field and leaves it, which resolves the text to a record. */
    protected static void pick(Activity screen, int id, String text) {
        ArbDbSearchEdit edit = screen.findViewById(id);
        edit.setText(text);
        // Calls the focus-change listener as if the field had lost focus, which resolves the text;
        // the field must have a listener.
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and checks that the given message was among the toasts it showed. */
    protected static void clickShows(View view, String message) throws Exception {
        // Resetting first means only the toasts shown by this click are checked and listed.
        ShadowToast.reset();
        click(view);
        StringBuilder shown = new StringBuilder();
        // The toast text sits in the shadow's private text field and is read here only to list
        // what was shown if the check fails.
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        for (Toast t : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            shown.append(" | ").append(text.get(Shadow.extract(t)));
        }
        assertTrue("no toast \"" + message + "\"; shown:" + shown, ShadowToast.showedToast(message));
    }

    /** Clicks the card's add button with an empty name and expects the given refusal. */
    protected static void refused(ArbDbCardActivity card, String message, String table) throws Exception {
        // Counts the whole table before and after, so a refused add must change nothing at all.
        int before = Global.con().getCount(table);
        type(card, R.id.editName, "");
        clickShows(card.findViewById(R.id.imageAdd), message);
        assertEquals(before, Global.con().getCount(table));
    }

    /** Finds the record by name through the card's search list and loads it. */
    protected static void search(ArbDbCardActivity card, String name) {
        click(card.findViewById(R.id.imageGrid));
        View dialog = topDialogView();
        assertNotNull("no search list: " + toast(), dialog);
        ((TextView) dialog.findViewById(R.id.editArbSearch)).setText(name);
        settle();
        ListView list = dialog.findViewById(R.id.listArbSearch);
        ArbDbSearchAdapter adapter = (ArbDbSearchAdapter) list.getAdapter();
        // Walks the adapter's own rows up to rowCount, skipping empty slots, and matches the name
        // exactly.
        for (int i = 0; i < adapter.rowCount; i++) {
            if (adapter.row[i] != null && name.equals(adapter.row[i].name)) {
                list.performItemClick(null, i, i);
                settle();
                // Loading the row must put its name on the card.
                assertEquals(name, ((TextView) card.findViewById(R.id.editName)).getText().toString());
                return;
            }
        }
        throw new AssertionError("the search list does not show " + name);
    }

    /**
     * The card's job: two records added (fill sets the card's other fields before each add), the
     * first found and renamed, the second found and deleted, and the renamed one found again
     * after the card is reopened (reopen). Names are checked in the table.
     */
    protected ArbDbCardActivity job(ArbDbCardActivity card, String table, Consumer<ArbDbCardActivity> fill,
                                    Reopen reopen) throws Exception {
        // The table check matches the exact name, which is formatted in for each record.
        String where = "Name = '%s'";
        for (String name : new String[]{"Zeta one", "Zeta two"}) {
            // New clears the card so each name is added as its own record.
            click(card.findViewById(R.id.imageNew));
            type(card, R.id.editName, name);
            // fill runs after the name is typed and may set any other field the card needs.
            fill.accept(card);
            clickShows(card.findViewById(R.id.imageAdd), "Added successfully");
            assertEquals(1, Global.con().getCount(table, String.format(where, name)));
        }
        search(card, "Zeta one");
        type(card, R.id.editName, "Zeta first");
        clickShows(card.findViewById(R.id.imageModified), "Update successfully");
        assertEquals(1, Global.con().getCount(table, String.format(where, "Zeta first")));

        search(card, "Zeta two");
        click(card.findViewById(R.id.imageDelete));
        // Delete asks first; the latest alert dialog is that question, and its positive button
        // confirms it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, Global.con().getCount(table, String.format(where, "Zeta two")));

        card.finish();
        settle();
        // Reopening through the test's own route shows that the changes reached the database; the
        // rename must leave no row under the old name.
        ArbDbCardActivity again = reopen.open();
        search(again, "Zeta first");
        assertTrue(Global.con().getCount(table, String.format(where, "Zeta one")) == 0);
        return again;
    }

    /** Types the name into a tree's search box and taps the row it selects; returns the card started. */
    protected static ArbDbCardActivity openFromTree(Activity tree, String name) throws Exception {
        type(tree, R.id.editArbSearch, name);
        settle();
        ListView list = tree.findViewById(R.id.listTree);
        ArbDbTreeAdapter adapter = (ArbDbTreeAdapter) list.getAdapter();
        // Typing in the tree's search box selects a row, and a selectRow below 0 means nothing
        // matched.
        assertTrue("the tree does not show " + name, adapter.selectRow >= 0);
        assertEquals(name, adapter.row[adapter.selectRow].name);
        // Tapping the selected row starts its card, which is built here from the intent the tree
        // started.
        list.performItemClick(null, adapter.selectRow, adapter.selectRow);
        settle();
        ArbDbCardActivity card = (ArbDbCardActivity) start(Shadows.shadowOf(tree).getNextStartedActivity());
        assertEquals(name, ((TextView) card.findViewById(R.id.editName)).getText().toString());
        return card;
    }

    protected interface Reopen {
        ArbDbCardActivity open() throws Exception;
    }
}
