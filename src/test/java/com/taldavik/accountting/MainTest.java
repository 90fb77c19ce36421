/*
 * Starts the accountting app, logs in and looks up the Touch Sales and Journal Voucher entries in
 * the main screen's parts layout.
 */
package com.taldavik.accountting;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.R;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("accountting")
public class MainTest extends StartTestBase {

    @Test
    public void startsWithTheAccountMenu() throws Exception {
        Activity main = startAndLogin();
        find(main.findViewById(R.id.layout_parts), "Touch Sales");
        find(main.findViewById(R.id.layout_parts), "Journal Voucher");
    }
}
