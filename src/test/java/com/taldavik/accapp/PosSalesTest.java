/*
 * Drives the barcode sales screen in landscape. The first test adds two materials, pays on the
 * number pad, saves with printing and reopens the bill from Bills. The second test saves a bill
 * with a 50% discount, reopens it and checks that the discount still applies to a line added
 * afterwards.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppRunner.class)
@AppRunner.App("pos")
@Config(qualifiers = "land")
public class PosSalesTest extends PosTestBase {

    /** POS sales: a material by its code on the number pad, one by scanner, paid on the pad, saved with printing, reopened. */
    @Test
    public void saleAddedPaidPrintedAndReopened() throws Exception {
        Activity main = startAndLogin();
        addMaterials();
        try (Printer printer = new Printer()) {
            Activity pos = open(main, "Barcode Sales");
            View root = pos.getWindow().getDecorView();
            // Three presses of 3 key in one material by its code.
            for (int i = 0; i < 3; i++) {
                click(pos.findViewById(R.id.butNumber3));
            }
            click(pos.findViewById(R.id.textBarcodeMain));
            scan(pos, "111222");
            // With the scanned Cake at 4, a total of 6.5 means the keyed material costs 2.5.
            assertEquals("Total: 6.5", ((TextView) pos.findViewById(R.id.textTotal1)).getText().toString());
            click(pos.findViewById(R.id.butNumber1));
            click(pos.findViewById(R.id.butNumber0));
            // Paying 10 leaves 6.5 - 10 = -3.5, shown as the remaining amount.
            click(pos.findViewById(R.id.layoutPayment));
            assertEquals("Remaining amount: -3.5", ((TextView) pos.findViewById(R.id.textRemainingAmount)).getText().toString());
            click(find(root, "Cash print"));
            Thread.sleep(500);
            settle();
            // Saving with printing leaves a print dialog, and its button sends the receipt to the
            // stand.
            click(dialog().findViewById(R.id.imagePrint));
            assertTrue(printer.bytes() > 100);
            // The saved sale is the one bill with a total above 6.
            String guid = Global.con().getValueGuid("Pos", "GUID", "Total > 6");
            assertEquals(2, Global.con().getCount("PosItems", "ParentGUID = '" + guid + "'"));
            assertEquals(2, Global.con().getValueInt("Pos", "StateBill", "GUID = '" + guid + "'", -1));

            click(find(root, "New"));
            click(find(root, "Bills"));
            // The Bills list labels each bill with its number, so "1- " picks bill 1.
            clickBoxStarting(dialog(), "1- ");
            assertEquals("Total: 6.5", ((TextView) pos.findViewById(R.id.textTotal1)).getText().toString());
        }
    }

    /** POS sales: a bill saved with a percentage discount reopens from Bills with that percentage, which still applies when a line is added. */
    @Test
    public void percentDiscountKeptWhenReopened() throws Exception {
        Activity main = startAndLogin();
        addMaterials();
        Activity pos = open(main, "Barcode Sales");
        View root = pos.getWindow().getDecorView();
        scan(pos, "111222");
        click(pos.findViewById(R.id.butNumber5));
        click(pos.findViewById(R.id.butNumber0));
        // Pressing 5 and 0 then the discount box sets a 50% discount.
        click(pos.findViewById(R.id.layoutDiscountCelsius));
        click(find(root, "Cash"));
        Thread.sleep(500);
        settle();

        click(find(root, "Bills"));
        clickBoxStarting(dialog(), "1- ");
        assertEquals("Discount %: 50%", ((TextView) pos.findViewById(R.id.textDiscountCelsius)).getText().toString());
        scan(pos, "111222");
        // Two Cakes at 4 make 8; the kept 50% brings the net down to 4.
        assertEquals("Net payment: 4", ((TextView) pos.findViewById(R.id.textNetPayment)).getText().toString());
    }
}
