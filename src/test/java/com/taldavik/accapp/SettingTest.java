/*
 * Checks that a choice saved on the settings screen still holds after the app restarts. Each test
 * logs in, changes one control on the settings screen, saves, restarts through the base class, and
 * then checks the new main screen, the Setting statics or the settings screen opened again.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbStyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class SettingTest extends LoginTestBase {

    /** The large font chosen on the settings screen and saved is in force after a restart. */
    @Test
    public void aChoiceSavedOnTheSettingsScreenHoldsAfterARestart() throws Exception {
        login();
        // The "Card users" label's text size, measured now, is compared with its size after the
        // restart to show that the font choice took effect.
        float before = ((TextView) find(main.getWindow().getDecorView(), "Card users")).getTextSize();
        Activity setting = openSettings();
        click(setting.findViewById(R.id.radioLargeFont));
        saveSettings(setting);
        // The save message confirms that the settings were saved before the restart.
        assertShown(R.string.meg_save_setting);

        restart();
        float after = ((TextView) find(main.getWindow().getDecorView(), "Card users")).getTextSize();
        assertTrue("text size " + before + " -> " + after, after > before);
        assertEquals(ArbStyleActivity.TypeSize.Large, Setting.typeSize);
        // Opening the settings screen again shows that the saved choice is loaded back into the
        // radio button.
        assertTrue(((RadioButton) openSettings().findViewById(R.id.radioLargeFont)).isChecked());
    }

    /** Balances quick turned off and saved: after a restart the main screen shows no bank or expenses balance. */
    @Test
    public void balancesTurnedOffStayHiddenAfterARestart() throws Exception {
        login();
        Activity setting = openSettings();
        // A click toggles the check box, so this turns the balances off only if the box starts
        // checked.
        click(setting.findViewById(R.id.checkShowBalancesQuick));
        saveSettings(setting);
        restart();
        // GONE rather than INVISIBLE: the balances take no space on the screen.
        assertEquals(View.GONE, main.findViewById(R.id.textBalanceBank).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.textBalanceExpenses).getVisibility());
    }
}
