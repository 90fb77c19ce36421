/*
 * Prints a barcode label from the barcode screen and checks that the network printer received both
 * the title and the barcode.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class CardsBBarcodePrinterTest extends CardBTestBase {

    /** The label goes to the default bills printer, a network printer played by a listening socket. */
    @Test
    public void printsTheBarcodeLabelOnTheNetworkPrinter() throws Exception {
        login();
        // try-with-resources closes the printer when the test ends, whether it passes or fails.
        try (NetworkPrinter printer = new NetworkPrinter()) {
            // as the printers card saves a network printer of the Golden company at this address
            sql("update Printers set Company = '1', Contact = '1', Server = ? where GUID = ?", printer.host, Setting.printerBillsDef);

            // the menu shows its button only with the barcode part turned on in the settings
            Activity screen = openHidden(BarcodePrinter.class, null);
            type(screen, R.id.editBarcode, "6290000000011");
            type(screen, R.id.editTitle, "Notebook");
            click(find(screen.getWindow().getDecorView(), "Print"));
            // The received text is also the failure message, so a failed check shows what the
            // printer got.
            String sent = printer.text("6290000000011");
            assertTrue(sent, sent.contains("Notebook") && sent.contains("6290000000011"));
        }
    }
}
