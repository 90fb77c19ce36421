/*
 * Exercises journal entries. An unbalanced entry is refused. A balanced one is saved as number 1,
 * then reopened, extended and deleted together with its lines. The opening entry is saved as
 * number 0 and read back.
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
public class BondsEntryTest extends BondsTestBase {

    private static int lines(Activity entry) {
        return ((ListView) entry.findViewById(R.id.listDetails)).getAdapter().getCount();
    }

    @Test
    public void entryMustBalanceAndIsSavedReopenedEditedAndDeleted() throws Exception {
        login();
        Activity entry = open("Entry bonds");
        // The totals asserted below show the third text is the debit and the fourth the credit; 40
        // debit against 100 credit does not balance, so saving is refused.
        line(entry, R.id.butAddItems, "41", "", "100");
        line(entry, R.id.butAddItems, "55", "40", "");
        click(entry, R.id.imageAdd);
        assertTrue(shown("Please check the amount"));
        assertEquals(0, count("EntryBonds", "1 = 1"));

        // Adding 60 debit brings the debits to 100, matching the credit, and the entry saves with
        // three lines.
        line(entry, R.id.butAddItems, "11", "60", "");
        click(entry, R.id.imageAdd);
        assertEquals(1, count("EntryBonds", "Number = 1"));
        assertEquals(3, count("EntryBondsItems", "1 = 1"));

        click(entry, R.id.imageLast);
        assertEquals(3, lines(entry));
        // Ten more on each side brings both totals to 110.
        line(entry, R.id.butAddItems, "12", "10", "");
        line(entry, R.id.butAddItems, "31", "", "10");
        click(entry, R.id.imageModified);
        assertEquals(110, sum("select sum(Debit) as Total from EntryBondsItems"), 0.001);
        assertEquals(110, sum("select sum(Credit) as Total from EntryBondsItems"), 0.001);

        click(entry, R.id.imageDelete);
        confirm();
        assertEquals(0, count("EntryBonds", "1 = 1"));
        assertEquals(0, count("EntryBondsItems", "1 = 1"));
    }

    @Test
    public void openingEntryIsSavedAsNumberZeroAndReopened() throws Exception {
        login();
        Activity opening = open("Open entry bond");
        line(opening, R.id.butAddItems, "11", "500", "");
        line(opening, R.id.butAddItems, "31", "", "500");
        click(opening, R.id.butSave);
        // The opening entry takes number 0, and its lines carry its name in Notes; reopening the
        // screen loads both lines again.
        assertEquals(1, count("EntryBonds", "Number = 0"));
        assertEquals(2, count("EntryBondsItems", "Notes = 'Open entry bond'"));

        opening.finish();
        assertEquals(2, lines(open("Open entry bond")));
    }
}
