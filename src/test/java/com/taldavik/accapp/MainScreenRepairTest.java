/*
 * Checks the repair step on the recycling screen. Bills are written straight into the database,
 * every material's stock is overwritten with 999, and Repair must recount each material from its
 * bill lines.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class MainScreenRepairTest extends LoginTestBase {

    /**
     * Writes one bill under the first pattern whose IsInput matches, and one line per quantity at
     * price 1 for the given material.
     */
    private static void bill(String mat, boolean input, double... qtys) throws Exception {
        String pattern = Global.con().getValueStr("BillsPatterns", "GUID", "IsInput = " + (input ? 1 : 0), "");
        String bill = Global.newGuid();
        Global.con().execSQL("insert into Bills (GUID, BillsPatternsGUID) values ('" + bill + "', '" + pattern + "')");
        for (double qty : qtys) {
            Global.con().execSQL("insert into BillItems (GUID, ParentGUID, MaterialGUID, Qty, Price) values ('"
                    + Global.newGuid() + "', '" + bill + "', '" + mat + "', " + qty + ", 1)");
        }
    }

    /** Repair database (year-rotation screen) recounts every material's stock from the bill lines. */
    @Test
    public void repairRecountsTheStock() throws Exception {
        login();
        String mat = Global.con().getValueStr("Materials", "GUID", "1 = 1", "");
        // One input bill with lines of 10 and 4 and one output bill of 3 give this material 10 + 4
        // - 3 = 11.
        bill(mat, true, 10, 4);
        bill(mat, false, 3);
        // The value 999 marks stock the repair has not yet rewritten.
        Global.con().execSQL("update Materials set Qty = 999");
        menu("Recycling database");
        Activity rec = startNext(main);
        click(rec.findViewById(R.id.buttonRepair));
        // Polls at most 30 times, half a second apart, and stops early once no material still
        // holds 999.
        for (int i = 0; i < 30 && Global.con().getCount("Materials", "Qty = 999") > 0; i++) {
            Thread.sleep(500);
            settle();
        }
        assertEquals(11, Global.con().getValueDouble("Materials", "Qty", "GUID = '" + mat + "'", -1), 0.001);
        // Materials without bill lines must be recounted to zero, not left at 999.
        assertEquals(0, Global.con().getCount("Materials", "Qty <> 0 and GUID <> '" + mat + "'"));
    }
}
