/*
 * Runs the shared add, edit, find and delete routine on the users card from the menu, filling only
 * the name.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBUsersTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesUsers() throws Exception {
        login();
        cardJob(openFromMenu("Card users"), "Users", R.string.meg_check_name, (card, name) -> type(card, R.id.editName, name));
    }
}
