/*
 * Runs the shared add, edit, find and delete routine on the printers card from the menu, filling
 * only the name, so an empty one meets the name check.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBPrintersTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesPrinters() throws Exception {
        login();
        cardJob(openFromMenu("Card printers"), "Printers", R.string.meg_check_name, (card, name) -> type(card, R.id.editName, name));
    }
}
