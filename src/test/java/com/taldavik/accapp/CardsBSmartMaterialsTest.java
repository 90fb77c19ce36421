/*
 * Checks the smart input screen, whose multi-line fields are read line by line in step: two names,
 * two prices and a repeated group name should give two materials, both in the group named Snacks.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBSmartMaterialsTest extends CardBTestBase {

    /** Line n of each field makes the n-th material; a new group name makes the group. */
    @Test
    public void addsOneMaterialPerLine() throws Exception {
        login();
        Activity card = openFromMenu("Smart input");
        type(card, R.id.editName2, "Tea\nCoffee");
        type(card, R.id.editPrice2, "3\n4");
        type(card, R.id.editGroup2, "Snacks\nSnacks");
        click(find(card.getWindow().getDecorView(), "OK"));
        // Lets the saving work finish before the database is read.
        settle();

        String snacks = Global.con().getValueGuid("Groups", "GUID", "Name = 'Snacks'");
        assertEquals(toasts(), 1, Global.con().getCount("Materials", "Name = 'Tea' and Consumer = 3 and GroupGUID = '" + snacks + "'"));
        assertEquals(1, Global.con().getCount("Materials", "Name = 'Coffee' and Consumer = 4 and GroupGUID = '" + snacks + "'"));
    }
}
