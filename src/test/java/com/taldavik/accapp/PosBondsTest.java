/*
 * Drives the POS receipt screen. A save without an account must be refused. Two receipts are then
 * saved, the first is reopened and printed through the print dialog.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
@AppRunner.App("pos")
public class PosBondsTest extends PosTestBase {

    /**
     * Key of the receipt pattern; every count and lookup below is filtered on it.
     */
    static final String RECEIPT = "73D6B6F4-9CB2-5E2C-AEAA-3863F5B6CF55";

    /** POS receipts: refused without the contra account, two saved, the first reopened and printed on the receipt printer. */
    @Test
    public void receiptsSavedReopenedAndPrinted() throws Exception {
        Activity main = startAndLogin();
        try (Printer printer = new Printer()) {
            Activity bonds = open(main, "POS Receipt");
            EditText amount = bonds.findViewById(R.id.editAmount);
            amount.setText("20");
            click(bonds.findViewById(R.id.butSave));
            assertEquals(0, Global.con().getCount("PosBonds", "BondsPatternsGUID = '" + RECEIPT + "'"));
            // The refusal writes no receipt and shows the meg_check_account toast.
            assertTrue(ShadowToast.showedToast(bonds.getString(R.string.meg_check_account)));

            type(bonds.findViewById(R.id.editAccountsBund), "41", amount);
            click(bonds.findViewById(R.id.butSave));
            // The account is typed again for the second receipt, whose amount is then set to 35.
            type(bonds.findViewById(R.id.editAccountsBund), "41", amount);
            amount.setText("35");
            click(bonds.findViewById(R.id.butSave));
            // a receipt pattern (no debit field) puts the amount in Debit
            String where = "BondsPatternsGUID = '" + RECEIPT + "' and ContraAccGUID <> '00000000-0000-0000-0000-000000000000' and Number = ";
            assertEquals(20, Global.con().getValueDouble("PosBonds", "Debit", where + 1, 0), 0.001);
            assertEquals(35, Global.con().getValueDouble("PosBonds", "Debit", where + 2, 0), 0.001);

            // Goes to the first record; the sleep and settle() let it load before the amount is
            // read.
            click(bonds.findViewById(R.id.imageFirst));
            Thread.sleep(300);
            settle();
            assertEquals(20, Double.parseDouble(amount.getText().toString()), 0.001);
            click(bonds.findViewById(R.id.butPrint));
            Thread.sleep(500);
            settle();
            click(dialog().findViewById(R.id.imagePrint));
            // More than 100 bytes at the stand counts as the receipt having been printed.
            assertTrue(printer.bytes() > 100);
        }
    }
}
