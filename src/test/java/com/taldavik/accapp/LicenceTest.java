/*
 * Checks the licence paths from the main menu. Activating with the dialog's positive button shows
 * the contact-for-activation message, and the app stays a demo. The neutral button does not mark a
 * subscription as being bought. A screen opened from the menu reports its pro purchase as not
 * bought.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class LicenceTest extends LoginTestBase {

    /** A made-up key is refused by the licence server; the subscription purchase stays unpaid. */
    @Test
    public void activationAndPurchaseAreRefused() throws Exception {
        login();
        menu("Active");
        // Confirms that the dialog shows the demo state before trying to activate.
        find(topDialogView(), "Demo");
        // button1 is the platform's id for an alert dialog's positive button.
        click(topDialogView().findViewById(android.R.id.button1));
        assertShown(R.string.mes_please_contact_activate_billing);
        assertTrue(ArbDbSecurity.isDemo());

        menu("Active");
        // button3 is the platform's id for the neutral button.
        click(topDialogView().findViewById(android.R.id.button3));
        assertFalse(((ArbDbMainActivity) main).isBuyingSubscription);
        assertTrue(ArbDbSecurity.isDemo());

        // A screen that asks for ads checks the purchase (ArbBillingActivity): unpaid.
        click(find(main.getWindow().getDecorView(), "Card users"));
        // The card screen is built from its started intent so its billing flag can be read.
        assertFalse(((com.dalvevex.arbbilling.ArbBillingActivity) startNext(main)).isBuyingPro);
    }
}
