/*
 * Runs the simplifiedacc app, logs in through startAndLogin and checks both an entry that
 * layout_parts must hold and one it must leave out.
 */
package com.taldavik.simplifiedacc;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.R;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("simplifiedacc")
public class MainTest extends StartTestBase {

    @Test
    public void startsWithTheSimplifiedMenu() throws Exception {
        Activity main = startAndLogin();
        find(main.findViewById(R.id.layout_parts), "Journal Voucher");
        // The text that describe gives for layout_parts must not contain Opening Stock, so that
        // entry stays out of this app's menu.
        assertFalse(describe(main.findViewById(R.id.layout_parts)).contains("Opening Stock"));
    }
}
