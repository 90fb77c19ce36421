/*
 * Sets the stored start counter to 9 so that the restart is counted as the tenth start. It then
 * checks every dialog Robolectric recorded for one that is still showing and whose described view
 * contains the quoted rating prompt.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class MainScreenRatingTest extends LoginTestBase {

    /** The tenth start of the app asks the user to rate it. */
    @Test
    public void theTenthStartAsksForARating() throws Exception {
        login();
        Setting.setInt("indexStart", 9, "00000000-0000-0000-0000-000000000000");
        restart();
        String rating = "\"" + Global.getLang(R.string.arb_rating) + "\"";
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The |= means one matching dialog is enough, whatever order the dialogs come in.
            shown |= dialog.isShowing() && describe(dialog.getWindow().getDecorView()).contains(rating);
        }
        assertTrue("no rating prompt on the tenth start", shown);
    }
}
