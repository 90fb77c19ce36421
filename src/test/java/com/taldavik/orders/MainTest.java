/*
 * Runs the orders app under AppRunner and checks only that waitFor finds Orders on the activity
 * that startClient("Reception") returns.
 */
package com.taldavik.orders;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.R;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("orders")
public class MainTest extends StartTestBase {

    @Test
    public void startsAsClientOfThePosDeviceWithTheOrdersMenu() throws Exception {
        Activity main = startClient("Reception");
        waitFor(main, "Orders");
    }
}
