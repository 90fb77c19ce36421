package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBAppointmentsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesAppointments() throws Exception {
        main = startAndLogin();
        cardJob(openHidden(CardAppointments.class, null), "Appointments", R.string.meg_check_name, (card, name) -> type(card, R.id.editName, name));
    }
}
