/*
 * Starts the business app, logs in and checks that the parts layout has Opening Stock but no Touch
 * Sales. This tells the business menu apart from the account menu.
 */
package com.taldavik.business;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.R;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("business")
public class MainTest extends StartTestBase {

    @Test
    public void startsWithTheBusinessMenu() throws Exception {
        Activity main = startAndLogin();
        find(main.findViewById(R.id.layout_parts), "Opening Stock");
        assertFalse(describe(main.findViewById(R.id.layout_parts)).contains("Touch Sales"));
    }
}
