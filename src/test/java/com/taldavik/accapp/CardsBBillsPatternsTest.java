/*
 * Runs the bill patterns card, opened from the patterns management dialog, through the shared card
 * job, filling only the name.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBBillsPatternsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesBillPatterns() throws Exception {
        login();
        cardJob(openPatterns(R.id.buttonBills), "BillsPatterns", R.string.meg_check_name, (card, name) -> type(card, R.id.editName, name));
    }
}
