/*
 * Holds the main activity that the logged-in tests share, plus helpers that drive it. They open
 * its menu and build the screen it starts from the recorded intent, and they save the settings
 * screen. restart replaces main over the same stored data. assertShown checks that a message was
 * shown. login must run first, since every other instance helper reads main.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the login, settings and main screen tests share: the main screen, its menu and the screens it starts. */
public abstract class LoginTestBase extends AppTestBase {

    /**
     * Set by login and replaced by restart; the menu helpers click on it.
     */
    protected Activity main;

    /** Starts the app, logs in as the admin and waits until the trial data import stops reporting. */
    protected void login() throws Exception {
        main = startAndLogin();
        // Starting at -1, the first pass always runs, whatever the toast count is.
        int shown = -1;
        // Waits while new messages keep appearing, up to 30 seconds. With counts 0, 2, 3, 3 across
        // the passes, the loop stops on the fourth check, after one quiet second.
        for (int i = 0; i < 30 && shown != ShadowToast.shownToastCount(); i++) {
            shown = ShadowToast.shownToastCount();
            Thread.sleep(1000);
            settle();
        }
    }

    /**
     * Closes the app and starts it again (a new main activity over the same stored data); the
     * admin, the only user, logs in by himself.
     */
    protected void restart() throws Exception {
        // The old activity is finished and settled before the new one is built, so only one main
        // screen is live.
        main.finish();
        settle();
        // setup() runs the new activity through its start-up, where the sole admin is logged in
        // with no dialog.
        main = Robolectric.buildActivity(main.getClass()).setup().get();
        settle();
    }

    /** Opens the settings screen from the main menu. */
    protected Activity openSettings() throws Exception {
        menu("Settings");
        return startNext(main);
    }

    /** Leaves the settings screen and answers OK to saving the changes. */
    protected static void saveSettings(Activity setting) {
        // Finishing the screen is what brings up the save question that OK answers.
        setting.finish();
        settle();
        click(find(topDialogView(), "OK"));
    }

    /** Clicks the main menu's entry with the given text (the menu button's dialog). */
    protected void menu(String entry) {
        click(main.findViewById(R.id.imageMenu));
        click(find(topDialogView(), entry));
    }

    protected static Activity startNext(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Fails with a message when the last action started no activity.
        assertNotNull("no screen was started", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The activity is built with the very intent that was started, so its extras reach it.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Checks that the code's message (a string id) was among the messages shown. */
    protected static void assertShown(int mes) {
        String text = Global.getLang(mes);
        // Every shown message is gathered only for the failure text, so a miss lists what did
        // appear.
        StringBuilder shown = new StringBuilder();
        for (Toast toast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The toast's text is read from a field of its shadow by reflection.
            shown.append(" | ").append(ReflectionHelpers.getField(Shadow.extract(toast), "text").toString());
        }
        assertTrue("no message \"" + text + "\" in" + shown, ShadowToast.showedToast(text));
    }
}
