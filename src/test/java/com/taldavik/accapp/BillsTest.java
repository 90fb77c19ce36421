/*
 * Runs bills of the business app from end to end. Every bill pattern opens its screen. Purchases
 * and sales post balanced entries and move material quantities. A saved sale is reopened, edited
 * and deleted. Invalid bills are refused with their messages. A material picked again refills its
 * line, and printing marks the bill printed and sends data to the network printer.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Bills of the bill patterns, from their menu buttons (the business app keeps stock quantities). */
@RunWith(AppRunner.class)
@AppRunner.App("business")
public class BillsTest extends BillsTestBase {

    private static final String CASH_CUSTOMER_ACC = "73E23575-C743-5D14-92D0-A0B51E37A756";

    @Test
    public void billsPostTheirEntryMoveStockReopenEditAndDelete() throws Exception {
        login();
        Activity bill = open("Purchases");
        line(bill, "1", "10", "2");
        line(bill, "2", "5", "4");
        type(bill, R.id.editDiscount, "2");
        type(bill, R.id.editTax, "10");
        click(bill, R.id.butSave);
        assertTrue(shown(R.string.meg_added_successfully));
        assertEquals(41.8, value("select TotalNet as V from Bills where Disc = 2 and Tax = 3.8 and Total = 40"), 0.001);
        // After the purchase, the stock equals the bought quantities, 10 and 5.
        assertEquals(10, qty(ITEM1), 0.001);
        assertEquals(5, qty(ITEM2), 0.001);
        assertBalancedEntry("Total = 40", 45.8);
        bill.finish();

        bill = open("Sales");
        Spinner payment = bill.findViewById(R.id.spinnerPayment);
        assertTrue(payment.isShown());
        // Payment position 1 is the kind that needs a customer and leaves a balance. Lines of 3 ×
        // 5 + 1 × 7 = 22, less the 6 paid, give a TotalNet of 16, which is also the customer
        // account's debit balance.
        payment.setSelection(1);
        type(bill, R.id.editCustomers, "1");
        line(bill, "1", "3", "5");
        line(bill, "2", "1", "7");
        type(bill, R.id.editPayment1, "6");
        click(bill, R.id.butSave);
        assertEquals(16, value("select TotalNet as V from Bills where PayType = 1 and Total = 22 and Payment = 6"), 0.001);
        // Selling 3 and 1 takes the stock from 10 and 5 down to 7 and 4.
        assertEquals(7, qty(ITEM1), 0.001);
        assertEquals(4, qty(ITEM2), 0.001);
        // Each side of the entry totals the bill total plus the payment: 22 + 6 = 28 here, and 15
        // + 6 = 21 after the edit.
        assertBalancedEntry("Total = 22", 28);
        assertEquals(22 - 6, value("select sum(Debit - Credit) as V from EntryBondsItems where AccountGUID = '"
                + CASH_CUSTOMER_ACC + "'"), 0.001);
        bill.finish();

        // reopened, one line taken out and saved again
        bill = open("Sales");
        click(bill, R.id.imageLast);
        ListView list = bill.findViewById(R.id.listDetails);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second line, material 2 at 1 × 7. Removing it leaves 15, so TotalNet
        // becomes 15 − 6 = 9 and material 2's stock goes back to 5.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.imageRemove));
        click(bill, R.id.butSave);
        assertTrue(shown(R.string.meg_update_successfully));
        assertEquals(9, value("select TotalNet as V from Bills where PayType = 1"), 0.001);
        assertEquals(5, qty(ITEM2), 0.001);
        assertBalancedEntry("PayType = 1", 21);

        click(bill, R.id.imageLast);
        click(bill, R.id.imageDelete);
        click(find(topDialogView(), "OK"));
        // Deleting the sale leaves only the purchase, with its one entry and two lines, and
        // material 1 goes back to the 10 bought.
        assertEquals(0, count("Bills", "PayType = 1"));
        assertEquals(1, count("EntryBonds", "1 = 1"));
        assertEquals(2, count("BillItems", "1 = 1"));
        assertEquals(10, qty(ITEM1), 0.001);
    }

    /** The entry of the bill: its lines balance at the given total. */
    private static void assertBalancedEntry(String bill, double total) throws Exception {
        // bill is a where clause on Bills, such as "Total = 40", picking the bill whose entry is
        // summed.
        String entry = Global.con().getValueGuid("Bills", "EntryGUID", bill);
        String where = " from EntryBondsItems where ParentGUID = '" + entry + "'";
        assertEquals(total, value("select sum(Debit) as V" + where), 0.001);
        assertEquals(total, value("select sum(Credit) as V" + where), 0.001);
    }

    @Test
    public void everyBillPatternOpensItsBill() throws Exception {
        login();
        ArbDbCursor patterns = Global.con().rawQuery("select Name from BillsPatterns order by Type, Ord");
        int opened = 0;
        try {
            for (patterns.moveToFirst(); !patterns.isAfterLast(); patterns.moveToNext()) {
                String name = patterns.getStr("Name");
                Activity bill = open(name);
                assertEquals(name, ((TextView) bill.findViewById(R.id.textTitle)).getText().toString());
                bill.finish();
                opened++;
            }
        } finally {
            patterns.close();
        }
        // A new business database holds nine bill patterns; each one opens from the button bearing
        // its name and shows that name as its title.
        assertEquals(9, opened);
    }

    @Test
    public void billsAndLinesTheCodeChecksAreRefused() throws Exception {
        login();
        Activity bill = open("Sales");
        click(bill, R.id.buttonAddItems);
        assertTrue(shown(R.string.meg_check_material));
        // A quantity of zero is refused; the null price leaves the price field untouched.
        line(bill, "1", "0", null);
        assertTrue(shown(R.string.meg_check_qty));
        click(bill, R.id.butSave);
        assertTrue(shown(R.string.meg_no_details));

        ((Spinner) bill.findViewById(R.id.spinnerPayment)).setSelection(1);
        line(bill, "1", "1", "5");
        click(bill, R.id.butSave);
        assertTrue(shown(R.string.meg_check_customer));
        assertEquals(0, count("Bills", "1 = 1"));
    }

    /** A material picked again after its field was cleared fills its quantity, price and units again. */
    @Test
    public void aMaterialPickedAgainAfterClearingFillsItsLineAgain() throws Exception {
        login();
        Activity bill = open("Sales");
        TextView qty = bill.findViewById(R.id.editQty), price = bill.findViewById(R.id.editPrice);
        type(bill, R.id.editMaterials, "1");
        String filledQty = qty.getText().toString(), filledPrice = price.getText().toString();
        assertFalse(filledQty.isEmpty());
        // Clearing the material also clears the quantity it had filled, so the checks that follow
        // prove the refill comes from the second pick.
        type(bill, R.id.editMaterials, "");
        assertEquals("", qty.getText().toString());
        type(bill, R.id.editMaterials, "1");
        assertEquals(filledQty, qty.getText().toString());
        assertEquals(filledPrice, price.getText().toString());
        assertTrue(((Spinner) bill.findViewById(R.id.spinnerUnity)).getCount() > 0);
    }

    @Test
    public void printingABillSendsItToTheNetworkPrinter() throws Exception {
        login();
        Activity bill = open("Sales");
        line(bill, "1", "2", "5");
        try (Printer printer = new Printer()) {
            click(bill, R.id.butPrint);
            // Pressing print saves the bill first, marked printed at its total of 2 × 5 = 10; the
            // print button of the dialog then sends the data.
            assertEquals(1, count("Bills", "IsPrinted = 1 and Total = 10"));
            click(topDialogView().findViewById(R.id.imagePrint));
            // bytes() waits up to 10 s for data; the threshold asks for more than a stray byte or
            // two.
            assertTrue(printer.bytes() > 100);
        }
    }
}
