/*
 * Seeds two tables with an open bill each and turns on the merge option of the Touch Sales
 * pattern. The test then merges T2 into T1 from the touch sales screen. The first bill must hold
 * both lines, and the second bill must be left empty and closed.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("pos")
public class PosMergeTest extends PosTestBase {

    /**
     * Key of the second table, T2.
     */
    static final String TABLE2 = "6A1B2C3D-0000-4000-8000-000000000006";

    /** Open bill on a table, as a waiter sends it: tea on T1, cake on T2. */
    private static String bill(String table, String material, double price) {
        String guid = Global.newGuid();
        sql("insert into Pos (GUID, Number, NumberDay, TableGUID, TotalNet, Total, StateBill, IsExport, Date, DateTime)"
                + " values (?, 1, 1, ?, ?, ?, 0, 0, '2026-01-01', '2026-01-01 10:00:00')", guid, table, price, price);
        sql("insert into PosItems (GUID, ParentGUID, MaterialGUID, Qty, Price, Printer) values (?, ?, ?, 1, ?, 1)",
                Global.newGuid(), guid, material, price);
        return guid;
    }

    /** The touch POS's merge option joins the open bills of two tables into the first. */
    @Test
    public void openBillsOfTwoTablesMerged() throws Exception {
        // Set before startAndLogin, which starts the app with it.
        restaurant = true;
        Activity main = startAndLogin();
        addMaterials();
        sql("insert into Tables (Number, GUID, Code, Name, LatinName, IsView) values (1, ?, '1', 'T1', 'T1', 1)", TABLE);
        sql("insert into Tables (Number, GUID, Code, Name, LatinName, IsView) values (2, ?, '2', 'T2', 'T2', 1)", TABLE2);
        // the pattern's "show merge" switch, as its card saves it
        sql("update PosPatterns set IsShowMerge = 1 where Name = 'Touch Sales'");
        String bill1 = bill(TABLE, TEA, 2.5);
        String bill2 = bill(TABLE2, CAKE, 4.0);

        Activity pos = open(main, "Touch Sales");
        // the merge button as a person sees it: its word, shown, with a height
        View button = find(pos.getWindow().getDecorView(), "Merge");
        // The Merge button must be drawn and visible, not merely present in the view tree.
        assertTrue(button.isShown() && button.getHeight() > 0);
        clickBox(pos.getWindow().getDecorView(), "Merge");
        View merge = dialog();
        // Each table name is typed, and focus then moves to the next field.
        type(merge.findViewById(R.id.editTables1), "T1", merge.findViewById(R.id.editTables2));
        type(merge.findViewById(R.id.editTables2), "T2", merge.findViewById(R.id.buttonOK));
        click(merge.findViewById(R.id.buttonOK));
        Thread.sleep(300);
        settle();
        assertEquals(2, Global.con().getCount("PosItems", "ParentGUID = '" + bill1 + "'"));
        assertEquals(0, Global.con().getCount("PosItems", "ParentGUID = '" + bill2 + "'"));
        // The emptied second bill is closed (StateBill 2) with a Total of 0.
        assertEquals(2, Global.con().getValueInt("Pos", "StateBill", "GUID = '" + bill2 + "'", -1));
        assertEquals(0, Global.con().getValueDouble("Pos", "Total", "GUID = '" + bill2 + "'", -1), 0.001);
        // the screen opens the first bill with both tables' items
        find(pos.getWindow().getDecorView(), "Tea");
        find(pos.getWindow().getDecorView(), "Cake");
        // The merged bill totals 2.5 + 4.0 = 6.5.
        assertEquals("6.5", ((TextView) pos.findViewById(R.id.editTotal)).getText().toString());
    }
}
