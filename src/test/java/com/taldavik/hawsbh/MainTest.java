package com.taldavik.hawsbh;

import android.app.Activity;

import com.taldavik.accapp.AppRunner;
import com.taldavik.accapp.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("hawsbh")
public class MainTest extends AppTestBase {

    @Test
    public void startsWithItsMenu() throws Exception {
        Activity main = startAndLogin();
        System.out.println("TREE-MAIN\n" + describe(main.getWindow().getDecorView()));
        System.out.println("TREE-DIALOG\n" + describe(topDialogView()));
    }
}
