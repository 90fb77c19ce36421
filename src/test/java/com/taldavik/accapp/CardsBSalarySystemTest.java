/*
 * Runs the shared add, edit, find and delete routine on the salary system card, opened by class,
 * filling only the name.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBSalarySystemTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesSalarySystems() throws Exception {
        login();
        cardJob(openHidden(CardSalarySystem.class, null), "SalarySystem", R.string.meg_check_name, (card, name) -> type(card, R.id.editName, name));
    }
}
