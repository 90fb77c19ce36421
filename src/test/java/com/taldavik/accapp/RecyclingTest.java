/*
 * Checks that recycling the database into a new year moves the connection to a new database and
 * carries the notes over. rotate seeds two notes and records the current database name. It then
 * runs the recycling screen with an optional type and server fields and waits for its progress
 * text to go. Last, it opens the database the screen offers and compares names and notes. The
 * three tests differ only in the type radio and the MariaDB fields. The MariaDB test removes its
 * database afterwards.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.RadioButton;

import com.dalvevex.arbdatabase.ArbDBEditText;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class RecyclingTest extends SyncTestBase {

    /** Rotates the year into a new database of the checked type (0: as the screen opens); the new one keeps the notes. */
    private void rotate(int radio, String database) throws Exception {
        Activity main = startAndLogin();
        Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '1', 'No onions')");
        Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '2', 'Extra sauce')");
        // Read before recycling, so the later assertNotEquals proves the connection moved.
        String old = Global.con().connection.database;
        menu(main, "Recycling database");
        RecyclingDatabase rec = started(main);
        // A radio of 0 leaves the type the screen opens with.
        if (radio != 0) click(rec.findViewById(radio));
        if (database != null) {
            ((ArbDBEditText) rec.findViewById(R.id.editServer)).setText("127.0.0.1");
            ((ArbDBEditText) rec.findViewById(R.id.editDatabase)).setText(database);
            ((ArbDBEditText) rec.findViewById(R.id.editUsername)).setText("acc");
            ((ArbDBEditText) rec.findViewById(R.id.editPassword)).setText("acc");
        }
        // Counted just before recycling, so it includes the two notes above and any rows seeded
        // earlier.
        int notes = Global.con().getCount("Notes");
        click(rec.findViewById(R.id.buttonRecycling));
        waitGone("please wait");
        openLastDatabase(topDialogView());
        assertNotEquals(old, Global.con().connection.database);
        assertEquals(notes, Global.con().getCount("Notes"));
        assertEquals("Extra sauce", Global.con().getValueStr("Notes", "Name", "Code = '2'", ""));
    }

    @Test
    public void rotatesIntoNewSqliteDatabase() throws Exception {
        rotate(R.id.radioSqlite, null);
    }

    @Test
    public void rotatesWithTheScreensDefaults() throws Exception {
        rotate(0, null);
    }

    @Test
    public void rotatesIntoNewMariaDbDatabase() throws Exception {
        // millis mod 100000 keeps at most five digits; for example, 1700000012345 gives
        // acc_year12345, so reruns get a new name.
        String db = "acc_year" + System.currentTimeMillis() % 100000;
        try {
            rotate(R.id.radioMysql, db);
        } finally {
            // Runs even when rotate fails, so the server keeps no leftover database.
            dropDatabase(db);
        }
    }
}
