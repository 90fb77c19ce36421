/*
 * Runs the waiter app under AppRunner as a client of Reception, waits for State tables, then
 * checks that the screen's description has no Test printers entry.
 */
package com.taldavik.waiter;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.R;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("waiter")
public class MainTest extends StartTestBase {

    /** The test screen's entry stays behind the maker's developer check, so it is not shown. */
    @Test
    public void startsAsClientOfThePosDeviceWithTheWaiterMenu() throws Exception {
        Activity main = startClient("Reception");
        waitFor(main, "State tables");
        // The search includes the quote marks, so only a quoted Test printers label in the
        // description makes the test fail.
        assertFalse(describe(screen(main)).contains("\"Test printers\""));
    }
}
