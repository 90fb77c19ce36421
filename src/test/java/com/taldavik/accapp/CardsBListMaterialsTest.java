/*
 * Stocks 10 Notebooks with a store-in bill made in code, then settles them on the inventory list
 * to a counted balance of 4. It checks that the list then shows 4 and that a store-out bill line
 * of 6 was written. qty reads the quantity shown on a list row.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBListMaterialsTest extends CardBTestBase {

    private static final String NOTEBOOK = "B7B163A7-C2B3-4644-881C-A257E2FB8DC4";
    private static final String ZERO = "00000000-0000-0000-0000-000000000000";
    private static final String MAIN_STORE = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";

    /** 10 Notebooks in stock, 4 counted: the settlement takes 6 out by a store-out bill. */
    @Test
    public void settlesTheStockToTheCountedBalance() throws Exception {
        login();
        // A single bill line of 10 units of NOTEBOOK, put into MAIN_STORE under the store-in
        // pattern.
        ArbDbClass.BillItems item = new ArbDbClass.BillItems();
        item.matGUID = NOTEBOOK;
        item.qty = 10;
        new AppBills().createBill(Global.newGuid(), false, false, Setting.patternsStoreIn, "2020-01-01", "in", 0,
                ZERO, ZERO, MAIN_STORE, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID,
                Global.getCurrencyDef(), 1, new ArbDbClass.BillItems[] {item}, false);

        // the menu shows its button only with the inventory part turned on in the settings
        Activity screen = openHidden(ListMaterials.class, null);
        ListView list = screen.findViewById(R.id.listTree);
        assertEquals("10", qty(list, row(list, "Notebook")));
        int notebook = row(list, "Notebook");
        // Two taps on the row bring up the dialog that takes the counted balance.
        list.performItemClick(list.getAdapter().getView(notebook, null, list), notebook, notebook);
        list.performItemClick(list.getAdapter().getView(notebook, null, list), notebook, notebook);
        settle();
        View dialog = topDialogView();
        ((EditText) dialog.findViewById(R.id.editBalance)).setText("4");
        click(dialog.findViewById(R.id.buttonOK));

        // The 10 in stock minus the 6 taken out leaves 4 on the list.
        assertEquals("4", qty(list, row(list, "Notebook")));
        // Exactly one store-out bill line for NOTEBOOK with a quantity of 10 - 4 = 6 must exist.
        assertEquals(1, Global.con().getCount("BillItems", "MaterialGUID = '" + NOTEBOOK + "' and Qty = 6 and ParentGUID in"
                + " (select GUID from Bills where BillsPatternsGUID = '" + Setting.patternsStoreOut + "')"));
    }

    private static String qty(ListView list, int row) {
        // Builds a fresh view for the row and reads its textQty, so the result follows the
        // adapter's current data.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.textQty)).getText().toString();
    }
}
