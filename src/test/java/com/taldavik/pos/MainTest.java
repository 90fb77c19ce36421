/*
 * Runs the pos app and, unlike the other app tests here, extends AppTestBase and searches the
 * whole window's decor view for Touch Sales after startAndLogin.
 */
package com.taldavik.pos;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("pos")
public class MainTest extends AppTestBase {

    @Test
    public void startsWithThePosMenu() throws Exception {
        Activity main = startAndLogin();
        find(main.getWindow().getDecorView(), "Touch Sales");
    }
}
