/*
 * Takes a revenue voucher through its life. It is refused without an amount, then saved, reopened
 * and changed, printed to the network printer, and deleted together with its entry lines.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class BondsSmartTest extends BondsTestBase {

    private static final String REVENUE = "8DD7CE8C-6275-6CD1-B2DD-89FD4D713CF2";

    /**
     * Sums the debit on one fixed account over the entry lines of every revenue voucher; it
     * follows the saved voucher's amount.
     */
    private static double boxDebit() throws Exception {
        return sum("select sum(it.Debit) as Total from Bonds inner join EntryBondsItems as it on it.ParentGUID = Bonds.EntryGUID"
                + " where Bonds.BondsPatternsGUID = '" + REVENUE + "' and it.AccountGUID = 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C'");
    }

    @Test
    public void revenueIsSavedReopenedEditedPrintedAndDeleted() throws Exception {
        login();
        Activity revenue = open("Revenue");
        type(revenue, R.id.editAccountsBund, "41");
        click(revenue, R.id.butSave);
        assertTrue(shown("Please check the amount"));
        assertEquals(0, count("Bonds", "BondsPatternsGUID = '" + REVENUE + "'"));

        ((TextView) revenue.findViewById(R.id.editAmount)).setText("250");
        click(revenue, R.id.butSave);
        assertEquals(1, count("Bonds", "BondsPatternsGUID = '" + REVENUE + "'"));
        assertEquals(250, boxDebit(), 0.001);

        click(revenue, R.id.imageLast);
        // The amount may come back with decimals. The pattern strips a trailing separator followed
        // by zeros, so 250.00 or 250,0 compares as 250.
        assertEquals("250", ((TextView) revenue.findViewById(R.id.editAmount)).getText().toString().replaceAll("[.,]0+$", ""));
        ((TextView) revenue.findViewById(R.id.editAmount)).setText("300");
        click(revenue, R.id.butSave);
        // A total of 300 rather than 550 shows the edit replaced the saved voucher's amount
        // instead of adding a second voucher.
        assertEquals(300, boxDebit(), 0.001);

        // Saving clears the screen for the next voucher: the saved one is reopened to print it.
        click(revenue, R.id.imageLast);
        try (Printer printer = new Printer()) {
            click(revenue, R.id.butPrint);
            assertTrue(printer.bytes() > 0);
        }

        click(revenue, R.id.imageDelete);
        confirm();
        assertEquals(0, count("Bonds", "BondsPatternsGUID = '" + REVENUE + "'"));
        // Deleting the voucher also removes its entry lines, leaving none in the table.
        assertEquals(0, count("EntryBondsItems", "1 = 1"));
    }
}
