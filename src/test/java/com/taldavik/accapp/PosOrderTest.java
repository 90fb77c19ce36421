/*
 * Seeds an open order for table T1 with one tea line (Printer 0) and opens the orders client's
 * screen. The order must show its table and item. Ending it must set the line's Printer field to
 * 1.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("orders")
public class PosOrderTest extends PosClientTestBase {

    /** The orders screen: an order taken on table T1 shows with its items; ending it marks them made. */
    @Test
    public void orderShownAndEnded() throws Exception {
        Activity main = startShop("Reception", "Orders");
        String guid = Global.newGuid();
        PosTestBase.sql("insert into Pos (GUID, Number, NumberDay, TableGUID, TotalNet, Total, StateBill, IsExport, Date, DateTime)"
                + " values (?, 1, 7, ?, 2.5, 2.5, 0, 0, '2026-01-01', '2026-01-01 10:00:00')", guid, PosTestBase.TABLE);
        PosTestBase.sql("insert into PosItems (GUID, ParentGUID, MaterialGUID, Qty, Price, Printer) values (?, ?, ?, 1, 2.5, 0)",
                Global.newGuid(), guid, PosTestBase.TEA);
        Activity orders = open(main, "Orders");
        find(screen(orders), "Table: T1");
        find(screen(orders), "Tea");
        click(orders.findViewById(R.id.butEndOrder));
        // The one tea line is read back by its bill, so Printer 1 means the ending reached the
        // database.
        assertEquals(1, Global.con().getValueInt("PosItems", "Printer", "ParentGUID = '" + guid + "'", -1));
    }
}
