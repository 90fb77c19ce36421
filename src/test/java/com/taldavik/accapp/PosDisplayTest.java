/*
 * Starts the display client with the device's materials seeded, opens its screen, and expects Tea
 * and its price of 2.5 to show.
 */
package com.taldavik.accapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("display")
public class PosDisplayTest extends PosClientTestBase {

    /** The display screen shows the POS device's materials one by one with their prices. */
    @Test
    public void showsTheMaterialsOfThePosDevice() throws Exception {
        Activity main = startShop("Reception", "Display screen");
        Activity display = open(main, "Display screen");
        find(screen(display), "Tea");
        find(screen(display), "2.5");
    }
}
