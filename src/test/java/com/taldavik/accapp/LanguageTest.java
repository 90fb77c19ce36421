/*
 * Starts a fresh app, picks Arabic in the first start's language dialog, logs in, and checks that
 * menu entries appear in Arabic.
 */
package com.taldavik.accapp;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A class of its own: the first start's language choice needs a fresh app (no user logged in before). */
@RunWith(AppRunner.class)
@AppRunner.App("account")
public class LanguageTest extends AppTestBase {

    /** Arabic chosen in the first start's language dialog: the admin logs in and the menu reads Arabic. */
    @Test
    public void arabicChosenAtFirstStartShowsTheMenuInArabic() throws Exception {
        View screen = startAndLogin("Arabic", "تجريبي", "موافق").getWindow().getDecorView();
        // Nothing else is asserted: finding these texts is the check.
        find(screen, "البطاقات"); // Cards
        find(screen, "بطاقة المستخدمين"); // Card users
    }
}
