/*
 * Runs four main-screen checks, each after login: the messages log behind a long press on the
 * title, the help and About screens, the colour style box, and the user language. The style and
 * language checks call restart(), which rebuilds main, so the assertions read the state that was
 * saved rather than the screen that was clicked.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbProcessorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class MainScreenTest extends LoginTestBase {

    /** A long press on the title shows the app's messages; Clear empties them and closes. */
    @Test
    public void theMessagesScreenShowsAndClearsTheLog() throws Exception {
        login();
        main.findViewById(R.id.textTitle).performLongClick();
        // Runs the work posted by the long press so that startNext can pick up the screen it
        // started.
        settle();
        Activity messages = startNext(main);
        assertTrue(messages instanceof ArbDbProcessorActivity);
        String text = ((TextView) messages.findViewById(R.id.textMes)).getText().toString();
        // The log must already hold the showLogin entry written during login().
        assertTrue(text, text.contains("showLogin"));
        click(messages.findViewById(R.id.butClear));
        // Clear both empties the log and finishes the messages screen.
        assertTrue(messages.isFinishing());
        assertEquals("", ArbDbGlobal.messageMain);
    }

    /** The help button opens the help page; About shows the app's name, its version and worded buttons. */
    @Test
    public void helpAndAbout() throws Exception {
        login();
        // Drops screens started earlier so that the next intent read is the one the help click
        // started.
        Shadows.shadowOf(main).clearNextStartedActivities();
        click(main.findViewById(R.id.imageHelp));
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("no help page was opened", intent);
        // The help page must be opened through a view intent.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());

        menu("About");
        // The About dialog is the topmost dialog, and each find below looks for its text in that
        // dialog's views.
        View about = topDialogView();
        find(about, "Accounting");
        find(about, "1.0");
        find(about, "Share");
        assertEquals("", ((TextView) about.findViewById(R.id.textAgentsName)).getText().toString());
    }

    /** The green style box colours the main screen and stays chosen after a restart. */
    @Test
    public void theStyleChosenStaysAfterARestart() throws Exception {
        login();
        click(main.findViewById(R.id.imageGreen));
        restart();
        ImageView green = main.findViewById(R.id.imageGreen);
        // The box is checked by the resource its drawable was made from: the green box in its
        // chosen state.
        assertEquals(R.drawable.arb_db_box_green_true, Shadows.shadowOf(green.getDrawable()).getCreatedFromResId());
        // Index 2 is the stored style for the green box, and it still holds after the restart.
        assertEquals(2, Setting.styleIndex);
    }

    /** The language chosen on the settings screen turns names and direction after a restart. */
    @Test
    public void theLanguageChosenIsInForceAfterARestart() throws Exception {
        login();
        Activity setting = openSettings();
        ((android.widget.Spinner) setting.findViewById(R.id.spinnerLanguage)).setSelection(1);
        saveSettings(setting);
        restart();
        assertEquals(1, Setting.indexLangUser);
        assertTrue(Setting.isUseRightLang);
        // After the restart the name column used in queries switches to LatinName.
        assertEquals("LatinName", Global.getFieldName());
    }
}
