/*
 * Checks the "Delete demo example" entry: after a login and a restart, confirming it empties the
 * materials and bills and leaves a main menu without the entry.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class MainScreenDemoTest extends LoginTestBase {

    /** Delete demo example (shown from the start after the demo import), confirmed, empties the demo data and logs out. */
    @Test
    public void deletingTheDemoDataEmptiesItAndLogsOut() throws Exception {
        login();
        // The entry is looked for on the restarted main screen, after the import of the login.
        restart();
        // There must be materials to delete, or the checks below would prove nothing.
        assertTrue(Global.con().getCount("Materials") > 0);
        click(find(main.getWindow().getDecorView(), "Delete demo example"));
        click(find(topDialogView(), "OK"));
        assertEquals(0, Global.con().getCount("Materials"));
        assertEquals(0, Global.con().getCount("Bills"));
        // The admin, the only user, is logged in again at once, to a menu without the entry.
        assertFalse(describe(main.getWindow().getDecorView()).contains("Delete demo example"));
    }
}
