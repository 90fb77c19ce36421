/*
 * Checks that a waiter device started as a Reception client copies its notes into its separate
 * sync database when the menu's Sync row runs. The test counts the notes first, then compares that
 * count, one note's name and the sync connection's database name.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("waiter")
public class SyncOfflineTest extends StartTestBase {

    /** A waiter's device syncs: the POS device's notes come into its own offline database. */
    @Test
    public void syncCopiesTheServersRecordsIntoTheOfflineDatabase() throws Exception {
        Activity main = startClient("Reception");
        waitFor(main, "State tables");
        // Each note gets a known code, so one copied row can be checked by code as well as by
        // count.
        Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '1', 'No onions')");
        Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '2', 'Extra sauce')");
        // The count is taken before the sync, so it also covers any notes the database already
        // held.
        int notes = Global.con().getCount("Notes");

        click(main.findViewById(R.id.imageMenu));
        click(find(topDialogView(), "Sync"));
        // The loop polls for up to one minute while the dialog still shows its progress text. It
        // ends either way, so a sync that overruns shows up as failed assertions below.
        long end = System.currentTimeMillis() + 60000;
        while (describe(topDialogView()).contains("please wait") && System.currentTimeMillis() < end) settle();

        assertEquals(notes, Global.conSync.getCount("Notes"));
        assertEquals("Extra sauce", Global.conSync.getValueStr("Notes", "Name", "Code = '2'", ""));
        assertEquals("sync_offline", Global.conSync.connection.database);
    }
}
