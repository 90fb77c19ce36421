/*
 * Starts the display app as a Reception client of a POS device and waits until its main screen
 * shows the Display screen entry.
 */
package com.taldavik.display;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.R;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("display")
public class MainTest extends StartTestBase {

    @Test
    public void startsAsClientOfThePosDeviceWithTheDisplayMenu() throws Exception {
        Activity main = startClient("Reception");
        waitFor(main, "Display screen");
    }
}
