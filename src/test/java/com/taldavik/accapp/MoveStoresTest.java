/*
 * Drives the stock transfer screen. The screen must refuse a transfer into its own source store. A
 * transfer to a second store then writes a MoveStores row that links an out bill from MAIN_STORE
 * to an in bill for BRANCH.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Stock transfer between two stores, from its menu button. */
@RunWith(AppRunner.class)
@AppRunner.App("business")
public class MoveStoresTest extends BillsTestBase {

    /**
     * Key of a second store, inserted with code 2 so that typing "2" selects it.
     */
    private static final String BRANCH = "5D1B0A44-6A3E-4C39-9F1E-2B7C5A0E9D11";

    @Test
    public void aTransferWritesAnOutBillAndAnInBill() throws Exception {
        login();
        sql("insert into Stores (Number, GUID, Code, Name, LatinName, IsView) values (2, ?, '2', 'Branch', 'Branch', 1)", BRANCH);
        Activity move = open("Stock transfer");
        // The lines are 4 of material 1 at price 2 and 1 of material 2 at price 3, so both bills
        // total 4 x 2 + 1 x 3 = 11.
        line(move, "1", "4", "2");
        line(move, "2", "1", "3");
        // Code 1 is MAIN_STORE, the source store itself, so the save is refused and no transfer is
        // written.
        type(move, R.id.editStoresTo, "1");
        click(move, R.id.butSave);
        assertTrue(shown(R.string.meg_check_store));
        assertEquals(0, count("MoveStores", "1 = 1"));

        type(move, R.id.editStoresTo, "2");
        click(move, R.id.butSave);
        assertTrue(shown(R.string.meg_added_successfully));
        String from = Global.con().getValueGuid("MoveStores", "BillFromGUID", "StoreFromGUID = '" + MAIN_STORE
                + "' and StoreToGUID = '" + BRANCH + "'");
        String to = Global.con().getValueGuid("MoveStores", "BillToGUID", "1 = 1");
        assertEquals(1, count("Bills", "GUID = '" + from + "' and StoreGUID = '" + MAIN_STORE
                + "' and BillsPatternsGUID = '" + Setting.patternsStoreOut + "' and Total = 11"));
        assertEquals(1, count("Bills", "GUID = '" + to + "' and StoreGUID = '" + BRANCH
                + "' and BillsPatternsGUID = '" + Setting.patternsStoreIn + "' and Total = 11"));
        assertEquals(2, count("BillItems", "ParentGUID = '" + from + "'"));
        // The in bill carries the same quantities as the out bill, 4 and 1.
        assertEquals(2, count("BillItems", "ParentGUID = '" + to + "' and Qty in (4, 1)"));
        // The 4 taken out of MAIN_STORE and the 4 put into BRANCH cancel in ITEM1's total.
        assertEquals(0, qty(ITEM1), 0.001);
    }
}
