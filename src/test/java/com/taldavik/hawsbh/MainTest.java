/*
 * Starts the hawsbh app, logs in and looks up the Merger bills entry in the main screen's parts
 * layout.
 */
package com.taldavik.hawsbh;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.R;
import com.taldavik.accapp.StartTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("hawsbh")
public class MainTest extends StartTestBase {

    @Test
    public void startsWithThePosMenu() throws Exception {
        Activity main = startAndLogin();
        find(main.findViewById(R.id.layout_parts), "Merger bills");
    }
}
