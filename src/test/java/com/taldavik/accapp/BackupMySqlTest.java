/*
 * Backs up a company kept in a MySQL database and checks that its tables land as CSV files in the
 * dated auto-backup folder, with both inserted groups in Groups.csv.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

@RunWith(AppRunner.class)
@AppRunner.App("account")
public class BackupMySqlTest extends SyncTestBase {

    /** The backup of a MySQL company database writes its tables as CSV files, record by record. */
    @Test
    public void mySqlBackupWritesTheTablesAsCsv() throws Exception {
        // The name changes from run to run, so a database left by an earlier run does not collide;
        // the finally block drops it whether or not the test passes.
        String db = "acc_bak" + System.currentTimeMillis() % 100000;
        try {
            Activity main = startAndLogin();
            ConnectionTest.addAndOpen(main, 1, "127.0.0.1", db);
            Global.con().execSQL("insert into Groups (GUID, Code, Name) values ('" + Global.newGuid() + "', '91', 'Drinks')");
            Global.con().execSQL("insert into Groups (GUID, Code, Name) values ('" + Global.newGuid() + "', '92', 'Sweets')");
            // Nothing in the menus starts it yet; its caller would hand it the main screen.
            new MySQLBackup((MainApp) Global.act);
            // The constructor leaves a dialog on top; the test presses its OK before waiting and
            // reading the files.
            click(find(topDialogView(), "OK"));
            waitGone("please wait");
            // The folder name joins the monthly backup path, auto_, the database name and the
            // backup date.
            File dir = new File(Environment.getExternalStorageDirectory(), Global.getMonthBackup() + "auto_" + db + "_" + Global.getDateBackup());
            String groups = new String(Files.readAllBytes(new File(dir, "Groups.csv").toPath()), "UTF-8");
            assertTrue(groups, groups.contains("Drinks") && groups.contains("Sweets"));
            assertTrue(new File(dir, "Accounts.csv").exists());
            assertTrue(new File(dir, "Bonds.csv").exists());
        } finally {
            dropDatabase(db);
        }
    }
}
