/*
 * Makes backups the way a user would and checks what they hold. A backup from the sync screen
 * brings deleted notes back on restore. With server backup enabled, the hourly backup writes a
 * .gbak file and places a byte-identical copy in the app's drive folder. newest finds the latest
 * .gbak anywhere under external storage.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class BackupTest extends SyncTestBase {

    /**
     * Searches recursively for the most recently modified .gbak file; because of >=, the one met
     * later wins on equal times. Gives null when nothing is found or a folder cannot be listed.
     */
    private static File newest(File dir) {
        File found = null;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    File in = newest(f);
                    if (in != null && (found == null || in.lastModified() >= found.lastModified())) found = in;
                } else if (f.getName().endsWith(".gbak") && (found == null || f.lastModified() >= found.lastModified())) {
                    found = f;
                }
            }
        }
        return found;
    }

    @Test
    public void backupThenRestoreBringsBackTheRecords() throws Exception {
        Activity main = startAndLogin();
        Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '1', 'No onions')");
        Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '2', 'Extra sauce')");
        menu(main, "Sync and backup");
        Sync sync = started(main);
        // Counted after the inserts, so it includes any notes the sample data already had; the
        // restore must bring back exactly this number.
        int notes = Global.con().getCount("Notes");
        click(find(root(sync), "Backup"));
        File backup = newest(Environment.getExternalStorageDirectory());
        assertTrue("no backup file", backup != null && backup.length() > 2024);

        Global.con().execSQL("delete from Notes");
        click(find(root(sync), "Restore"));
        // Restore asks for a file through an activity for result; handing back the backup's Uri
        // plays the user picking it.
        Intent asked = Shadows.shadowOf(sync).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(sync).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        settle();
        assertTrue(notes >= 2);
        assertEquals(notes, Global.con().getCount("Notes"));
    }

    /** With server backup checked in the settings, the hourly backup is made and sent to the Drive. */
    @Test
    public void hourlyBackupIsMadeAndSentToTheDrive() throws Exception {
        Activity main = startAndLogin();
        menu(main, "Settings");
        Setting setting = started(main);
        click(setting.findViewById(R.id.checkServerBackup));
        click(setting.findViewById(R.id.imageMenu));
        click(find(topDialogView(), "OK"));
        waitGone("please wait");
        Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '1', 'No onions')");
        Global.con().execSQL("insert into Notes (GUID, Code, Name) values ('" + Global.newGuid() + "', '2', 'Extra sauce')");

        // Moves the main looper's clock past one hour and runs whatever became due, which is how
        // the hourly backup gets its turn.
        ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
        settle();
        File backup = newest(Environment.getExternalStorageDirectory());
        assertTrue("no backup file", backup != null && backup.length() > 2024);
        File[] drive = new File(main.getFilesDir(), "drive").listFiles();
        // There must be exactly one file in the drive folder, holding the same bytes as the newest
        // local backup.
        assertEquals(1, drive.length);
        assertTrue(drive[0].getName().endsWith(".gbak"));
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(drive[0].toPath()));
    }
}
