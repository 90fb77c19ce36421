/*
 * Runs one waiter order end to end. It picks table T1 on the state of tables and checks the POS
 * screen is asked for with TableGUID. It then orders tea and prints it to the kitchen socket.
 * Last, it checks that T1 now opens that saved order by its GUID.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

@RunWith(AppRunner.class)
@AppRunner.App("waiter")
public class PosWaiterTest extends PosClientTestBase {

    /**
     * The waiter app, a client of the POS device: a table picked on the state of tables, an order
     * taken on it and printed in the kitchen; the device's tables then open that order.
     */
    @Test
    public void orderOnTableSentToThePosDeviceAndPrintedInTheKitchen() throws Exception {
        Activity main = startShop("Reception", "State tables");
        // Opened first so the DEF_PRINTER record already points at the socket when the order
        // prints; the try block closes it.
        try (PosTestBase.Printer printer = new PosTestBase.Printer()) {
            Activity tables = open(main, "State tables");
            PosTestBase.clickBox(screen(tables), "T1");
            // The click only records the started Intent, so the test checks its TableGUID extra
            // and starts the POS screen itself.
            Intent intent = Shadows.shadowOf(tables).getNextStartedActivity();
            assertEquals(PosTestBase.TABLE, intent.getStringExtra("TableGUID"));
            Activity pos = PosTestBase.start(intent);
            PosTestBase.clickBox(screen(pos), "Drinks");
            PosTestBase.clickBox(screen(pos), "Tea");
            // the waiter's setting: orders go straight to the kitchen printer, not through the POS device
            Setting.isPrintOrdersServer = false;
            click(pos.findViewById(R.id.butPrintOrders));
            assertTrue(printer.bytes() > 100);
            String guid = Global.con().getValueGuid("Pos", "GUID", "TableGUID = '" + PosTestBase.TABLE + "'");
            // Exactly one item, the tea, is marked Printer = 1 once it has printed.
            assertEquals(1, Global.con().getCount("PosItems", "ParentGUID = '" + guid + "' and Printer = 1"));

            Activity again = open(main, "State tables");
            PosTestBase.clickBox(screen(again), "T1");
            // With an order now on T1, the second click carries the saved order's GUID, so that
            // order is the one opened.
            assertEquals(guid, Shadows.shadowOf(again).getNextStartedActivity().getStringExtra("GUID"));
        }
    }
}
