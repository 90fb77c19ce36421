/*
 * Seeds a closed touch sale and merges the day's sales with the cancellation-materials option on.
 * The sale must be linked to a real bill, and the print dialog must send the cancel ticket to the
 * printer stand.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("pos")
public class PosCancelPrintTest extends PosTestBase {

    /**
     * Key of the touch sales pattern, stored on the seeded sale.
     */
    static final String TOUCH = "41EFE4C8-64C7-59C8-8CC9-04EACD3FF8C6";

    /** Merging the day's sales with "cancellation materials" prints the cancelled lines on the printer. */
    @Test
    public void mergedSaleWithCancelledLinePrintsCancelTicket() throws Exception {
        Activity main = startAndLogin();
        addMaterials();
        // a closed touch sale: two teas ordered, one of them cancelled after it went to the kitchen
        String sale = Global.newGuid();
        sql("insert into Pos (GUID, Number, NumberDay, PosPatternsGUID, UserGUID, PayType, TotalNet, Total, StateBill, IsExport, Date, DateTime)"
                + " values (?, 90, 90, ?, ?, 0, 2.5, 2.5, 2, 0, ?, ?)", sale, TOUCH, Global.userGUID, Global.getDateNow(), Global.getDateTimeNow());
        sql("insert into PosItems (GUID, ParentGUID, MaterialGUID, Qty, Price, Printer) values (?, ?, ?, 2, 2.5, 1)", Global.newGuid(), sale, TEA);
        // A line of -1 cancels one of the two teas, so the net is 1 x 2.5 = 2.5, matching the
        // sale's Total.
        sql("insert into PosItems (GUID, ParentGUID, MaterialGUID, Qty, Price, Printer) values (?, ?, ?, -1, 2.5, 1)", Global.newGuid(), sale, TEA);

        try (Printer printer = new Printer()) {
            Activity merge = open(main, "Merger and send billing");
            ((CheckBox) merge.findViewById(R.id.checkCancellationMaterials)).setChecked(true);
            // Merges all of the day's sales; the sleep and settle() give the merge time to finish
            // before the database is read.
            click(merge.findViewById(R.id.buttonAll));
            Thread.sleep(500);
            settle();
            // The merge links the sale to its bill through ExportGUID.
            String bill = Global.con().getValueGuid("Pos", "ExportGUID", "GUID = '" + sale + "'");
            assertNotEquals("00000000-0000-0000-0000-000000000000", bill);
            // Exactly one bill must exist with that key.
            assertEquals(1, Global.con().getCount("Bills", "GUID = '" + bill + "'"));
            // The print dialog left by the merge sends the ticket.
            click(dialog().findViewById(R.id.imagePrint));
            assertTrue(printer.bytes() > 100);
        }
    }
}
