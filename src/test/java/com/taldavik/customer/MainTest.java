package com.taldavik.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("customer")
public class MainTest extends StartTestBase {

    /** A client of the POS device in its own mode: the customer screen's button, not the accounting menu. */
    @Test
    public void startsAsClientOfThePosDeviceWithTheCustomerScreen() throws Exception {
        Activity main = startClient("Reception");
        waitFor(main, "Customer screen");
        assertEquals(ArbDbTypeApp.ModeApp.Customer, ArbDbTypeApp.modeApp);
        assertFalse(describe(screen(main)).contains("\"Journal Voucher\""));
    }
}
