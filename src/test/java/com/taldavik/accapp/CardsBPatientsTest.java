/*
 * Runs the shared add, edit, find and delete routine on the patients card, which is opened by
 * class rather than from the menu, filling only the name.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBPatientsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesPatients() throws Exception {
        login();
        cardJob(openHidden(CardPatients.class, null), "Patients", R.string.meg_check_name, (card, name) -> type(card, R.id.editName, name));
    }
}
