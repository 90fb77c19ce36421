package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class MainScreenDemoTest extends LoginTestBase {

    /** Delete demo example, confirmed, empties the demo data and logs out. */
    @Test
    public void deletingTheDemoDataEmptiesItAndLogsOut() throws Exception {
        login();
        restart();
        assertTrue(Global.con().getCount("Materials") > 0);
        click(find(main.getWindow().getDecorView(), "Delete demo example"));
        click(find(topDialogView(), "OK"));
        assertEquals(0, Global.con().getCount("Materials"));
        assertEquals(0, Global.con().getCount("Bills"));
        assertNotNull(topDialogView().findViewById(R.id.editUsername));
    }
}
