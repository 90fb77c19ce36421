/*
 * Starts the admin app as an Admin client of a POS device and waits until its main screen shows
 * the Add user fingerprint entry.
 */
package com.taldavik.admin;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.R;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("admin")
public class MainTest extends StartTestBase {

    @Test
    public void startsAsClientOfThePosDeviceWithTheAdminMenu() throws Exception {
        Activity main = startClient("Admin");
        waitFor(main, "Add user fingerprint");
    }
}
