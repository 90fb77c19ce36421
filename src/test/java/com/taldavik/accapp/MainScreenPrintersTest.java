/*
 * Checks the start-up printer test from login to printout. The test turns the option on in
 * settings and saves a printer card whose server is a local printer stand. It then restarts the
 * app and counts the bytes that stand receives. No print button is pressed, so only the start-up
 * test can send those bytes.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class MainScreenPrintersTest extends LoginTestBase {

    /** With the start-up printer test on, the next login sends a test page to each network printer. */
    @Test
    public void theNextLoginPrintsATestPage() throws Exception {
        login();
        Activity setting = openSettings();
        ((CheckBox) setting.findViewById(R.id.checkTestPrintersStartup)).setChecked(true);
        saveSettings(setting);

        // The try-with-resources closes the printer stand even when an assertion fails.
        try (NetworkPrinter printer = new NetworkPrinter()) {
            click(find(main.getWindow().getDecorView(), "Card printers"));
            Activity card = startNext(main);
            ((EditText) card.findViewById(R.id.editName)).setText("Kitchen");
            ((Spinner) card.findViewById(R.id.spinnerCompany)).setSelection(1);
            // Lets pending work from the company choice run before the contact spinner is set.
            settle();
            ((Spinner) card.findViewById(R.id.spinnerContact)).setSelection(1);
            ((EditText) card.findViewById(R.id.editServer)).setText(printer.host);
            click(card.findViewById(R.id.imageAdd));
            card.finish();
            settle();

            // The card has been saved and closed, so the restarted login sees one network printer.
            restart();
            int got = printer.bytes(100, 30);
            // A page of at least 100 bytes counts as the test page having reached the printer.
            assertTrue("the printer got " + got + " bytes", got >= 100);
        }
    }
}
