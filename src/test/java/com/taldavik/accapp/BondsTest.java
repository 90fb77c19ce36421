/*
 * Drives the Journal Voucher screen end to end and checks each step against the database. A
 * voucher with no main account is refused, one is saved, then reopened, given a third line and
 * saved again, and finally deleted. entrySum totals a column of that voucher's entry lines, so the
 * balance checks run on what was written and not on what the screen shows.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class BondsTest extends BondsTestBase {

    private static final String JOURNAL = "8DD7CE8C-6273-6CD1-B2DD-89FD4D713CF2";

    /**
     * Joins each entry line to its voucher through ParentGUID = EntryGUID and keeps only vouchers
     * of the JOURNAL pattern; the sum is aliased Total because sum reads that column.
     */
    private static double entrySum(String column) throws Exception {
        return sum("select sum(it." + column + ") as Total from Bonds inner join EntryBondsItems as it"
                + " on it.ParentGUID = Bonds.EntryGUID where Bonds.BondsPatternsGUID = '" + JOURNAL + "'");
    }

    @Test
    public void journalVoucherIsSavedReopenedEditedAndDeleted() throws Exception {
        login();
        Activity bonds = open("Journal Voucher");

        // Lines without the voucher's main account are refused.
        line(bonds, R.id.butAddItems, "41", "", "100");
        line(bonds, R.id.butAddItems, "55", "40", "");
        click(bonds, R.id.imageAdd);
        assertTrue(shown("Please check the account"));
        assertEquals(0, count("Bonds", "BondsPatternsGUID = '" + JOURNAL + "'"));

        type(bonds, R.id.editAccounts, "11");
        click(bonds, R.id.imageAdd);
        assertEquals(1, count("Bonds", "BondsPatternsGUID = '" + JOURNAL + "'"));
        // Each line is set against the main account, so the entry balances.
        assertEquals(140, entrySum("Debit"), 0.001);
        assertEquals(140, entrySum("Credit"), 0.001);

        click(bonds, R.id.imageLast);
        // The reopened voucher lists only the two lines that were typed.
        assertEquals(2, ((ListView) bonds.findViewById(R.id.listDetails)).getAdapter().getCount());
        line(bonds, R.id.butAddItems, "12", "", "10");
        click(bonds, R.id.imageModified);
        // The extra credit of 10 raises both sides by 10, from 140 to 150.
        assertEquals(150, entrySum("Debit"), 0.001);
        assertEquals(150, entrySum("Credit"), 0.001);

        click(bonds, R.id.imageDelete);
        confirm();
        assertEquals(0, count("Bonds", "BondsPatternsGUID = '" + JOURNAL + "'"));
        assertEquals(0, count("EntryBondsItems", "ContraAccGUID = 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C'"));
    }
}
