package com.taldavik.accapp;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class MainScreenRatingTest extends LoginTestBase {

    /** The tenth start of the app asks the user to rate it. */
    @Test
    public void theTenthStartAsksForARating() throws Exception {
        login();
        Setting.setInt("indexStart", 9, "00000000-0000-0000-0000-000000000000");
        restart();
        TextView message = topDialogView().findViewById(android.R.id.message);
        assertTrue(describe(topDialogView()), message != null
                && message.getText().toString().equals(Global.getLang(R.string.arb_rating)));
    }
}
