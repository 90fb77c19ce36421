package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("distribution")
public class SyncOfflinePosTest extends StartTestBase {

    private static void sync(Activity main) {
        click(main.findViewById(R.id.imageMenu));
        click(find(topDialogView(), "Sync"));
        long end = System.currentTimeMillis() + 60000;
        while (describe(topDialogView()).contains("please wait") && System.currentTimeMillis() < end) settle();
    }

    /** A sales rep's bills made offline go to the server at the next sync, numbered there. */
    @Test
    public void syncSendsTheOfflineBillsToTheServer() throws Exception {
        Activity main = startClient("Admin");
        waitFor(main, "Add user fingerprint");
        sync(main);
        int server = Global.con().getCount("Pos");
        String pattern = Global.conSync.getValueGuid("PosPatterns", "GUID", "1 = 1");
        for (int i = 1; i <= 2; i++) {
            String guid = Global.newGuid();
            Global.conSync.execSQL("insert into Pos (Number, GUID, Date, DateTime, Total, TotalNet, PosPatternsGUID, StateBill, UserGUID) values (1, '" + guid + "', '"
                    + Global.getDateNow() + "', '" + Global.getDateTimeNow() + "', " + (5 * i) + ", " + (5 * i) + ", '" + pattern + "', 2, '" + Global.userGUID + "')");
            Global.conSync.execSQL("insert into PosItems (Number, GUID, Price, Qty, ParentGUID) values (1, '" + Global.newGuid() + "', 5, " + i + ", '" + guid + "')");
        }
        sync(main);
        assertEquals(server + 2, Global.con().getCount("Pos"));
        assertEquals(15, Global.con().getDoubleSQL("select sum(Qty * Price) as T from PosItems", "T", 0d), 0.001);
        assertEquals(server + 2, Global.con().getValueMax("Pos", "Number", ""));
        assertEquals(0, Global.conSync.getCount("Pos"));
        assertEquals(0, Global.conSync.getCount("PosItems"));
    }
}
