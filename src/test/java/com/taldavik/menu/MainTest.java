/*
 * Checks, under AppRunner with the menu app selected, that the activity from
 * startClient("Reception") reaches MENU through waitFor and that its layout_parts view holds an
 * Accounting entry.
 */
package com.taldavik.menu;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.R;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("menu")
public class MainTest extends StartTestBase {

    @Test
    public void startsAsClientOfThePosDeviceWithTheCatalogueMenu() throws Exception {
        Activity main = startClient("Reception");
        waitFor(main, "MENU");
        find(main.findViewById(R.id.layout_parts), "Accounting");
    }
}
