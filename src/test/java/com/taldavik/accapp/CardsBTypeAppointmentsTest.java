/*
 * Runs the shared add, edit, find and delete routine on the appointment types card, opened by
 * class, filling only the name.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBTypeAppointmentsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesTypes() throws Exception {
        login();
        cardJob(openHidden(CardTypeAppointments.class, null), "TypeApp", R.string.meg_check_name, (card, name) -> type(card, R.id.editName, name));
    }
}
