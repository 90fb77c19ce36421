/*
 * Drives the cash movement screen. The test adds lines against accounts, saves them as entry bonds
 * and reopens the screen. It then removes one line, saves again and prints. Each line(...) call
 * gives an account code, a debit and a credit.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class MovementFundTest extends BondsTestBase {

    @Test
    public void fundMovementIsSavedReopenedDeletedAndPrinted() throws Exception {
        login();
        Activity fund = open("Cash Movement");
        // A line on the box itself is refused.
        line(fund, R.id.buttonAddItems, "11", "50", "");
        assertTrue(shown("Could not add the same account"));

        // Account 41 takes a credit of 100 and account 55 a debit of 30. Each line is saved as its
        // own bond, two in all, and debits and credits both sum to 100 + 30 = 130.
        line(fund, R.id.buttonAddItems, "41", "", "100");
        line(fund, R.id.buttonAddItems, "55", "30", "");
        click(fund, R.id.butSave);
        assertEquals(2, count("EntryBonds", "1 = 1"));
        assertEquals(130, sum("select sum(Debit) as Total from EntryBondsItems"), 0.001);
        assertEquals(130, sum("select sum(Credit) as Total from EntryBondsItems"), 0.001);

        fund.finish();
        fund = open("Cash Movement");
        // The previous balance heads the day's two lines.
        ListView list = fund.findViewById(R.id.listDetails);
        assertEquals(3, list.getAdapter().getCount());

        // Row 0 is the previous balance, so row 1 is the first of the day's lines. Removing it and
        // saving leaves one bond.
        View row = list.getAdapter().getView(1, null, list);
        click(row.findViewById(R.id.imageRemove));
        click(fund, R.id.butSave);
        assertEquals(1, count("EntryBonds", "1 = 1"));

        // The printer stand is closed when the block ends, even if the assertion fails.
        try (Printer printer = new Printer()) {
            click(fund, R.id.butPrint);
            assertTrue(printer.bytes() > 0);
        }
    }
}
