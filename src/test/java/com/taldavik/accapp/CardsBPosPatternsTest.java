/*
 * Runs the shared card routine on POS patterns, opened through the patterns screen's POS button;
 * each pattern is given a default customer and the "Sales" bills pattern.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBPosPatternsTest extends CardBTestBase {

    @Test
    public void addsEditsFindsAndDeletesPosPatterns() throws Exception {
        login();
        cardJob(openPatterns(R.id.buttonPos), "PosPatterns", R.string.meg_check_customer, (card, name) -> {
            type(card, R.id.editName, name);
            // An empty name also leaves the customer empty, the case refused with the
            // customer-check message.
            pick(card, R.id.editDefCustGUID, name.isEmpty() ? "" : "Cash Customer");
            pick(card, R.id.editBillsPatterns, "Sales");
        });
    }
}
