/*
 * Runs the hidden appointments card through the shared card job, with each record named by its
 * code field.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBAppointmentsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesAppointments() throws Exception {
        login();
        nameId = R.id.editCode;
        cardJob(openHidden(CardAppointments.class, null), "Appointments", R.string.meg_check_time, (card, name) -> {
            pickTime(card, R.id.editStartTime, 10, 0);
            if (name.isEmpty()) {
                // An end of 9:30, before the start of 10:00, makes the refused record fail the
                // time check.
                pickTime(card, R.id.editEndTime, 9, 30);
            } else {
                type(card, R.id.editCode, name);
            }
        });
    }
}
