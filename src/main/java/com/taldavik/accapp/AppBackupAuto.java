/*
 * Makes database backups on request and advances a persisted backup counter on every call.
 * backupAuto always increments and saves Setting.indexBackup, then acts only when force is true.
 * With MySQL it opens MySQLBackup on the UI thread. With MSSQL in the listed modes it queues a
 * server request. With SQLite2 in those modes it writes a local .gbak file through getFileBackup
 * and can upload it through AppGoogleDrive. getFileNameBackup builds that file's path from the
 * database name and the time or date.
 */
package com.taldavik.accapp;

import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;

import java.io.File;

public class AppBackupAuto {

    /**
     * Passes deleteOld as false, so a file that already has the same name is kept and no new
     * backup is written.
     */
    public static void backupAuto(boolean force, boolean upload, boolean time) {
        backupAuto(force, upload, time, false);
    }

    /**
     * SQLite2 and MSSQL connections in the listed app modes produce a backup, and a MySQL
     * connection offers its CSV backup (MySQLBackup); other combinations do nothing after the
     * counter step.
     */
    public static void backupAuto(boolean force, boolean upload, boolean time, boolean deleteOld) {
        try {
            // The counter advances before the force check, so calls that are not forced still
            // increase and save it.
            Setting.indexBackup++;

            Setting.setIndexBackup();

            if (!force)
                return;

            if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MySQL) {
                // Posting through runOnUiThread lets backupAuto be called from a thread other than
                // the UI thread.
                Global.act.runOnUiThread(new Runnable() {
                    public void run() {
                        new MySQLBackup(Global.act);
                    }
                });
                return;
            }

            if (Global.con().typeSQL == ArbSQLClass.TypeSQL.SQLite2 ||
                    Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {

                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                        TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 ||
                        TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified ||
                        TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS ||
                        TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {

                    // on MSSQL the backup is requested from the server instead of made locally
                    if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                        // The time flag picks the backup_time or backup_date request, matching the
                        // choice getFileNameBackup makes for local files.
                        if (time)
                            Global.addPrintServer("backup_time", Global.newGuid(), "00000000-0000-0000-0000-000000000000");
                        else
                            Global.addPrintServer("backup_date", Global.newGuid(), "00000000-0000-0000-0000-000000000000");

                        return;
                    }

                    // Null when a file with that name existed and was kept, or when the backup
                    // failed; in both cases no upload is attempted.
                    File file = getFileBackup(time, deleteOld);

                    if (upload && file != null)
                        new AppGoogleDrive(file);
                }
            }
        } catch (Exception ex) {
            Global.addError("361", ex);
        }
    }

    public static String getFileNameBackup(boolean time) {
        try {
            // Example: database "acc" with time false gives the backup path followed by "acc_",
            // the backup date and ".gbak".
            String fileName = Global.conApp.connection.database + "_";

            if (time)
                fileName += Global.getTimeBackup();
            else
                fileName += Global.getDateBackup();

            return ArbDbGlobal.getPathBackup() + fileName + ".gbak";
        } catch (Exception ex) {
            Global.addError("361", ex);
        }
        // An empty name is returned only after an error has been logged.
        return "";
    }

    public static File getFileBackup(boolean time, boolean deleteOld) {
        try {
            String fileName = getFileNameBackup(time);
            File sd = Environment.getExternalStorageDirectory();
            // The name is resolved against the root of external storage.
            File file = new File(sd, fileName);

            if (deleteOld && file.exists())
                file.delete();

            // A backup is written only when no file of that name exists. In date mode, repeated
            // calls on one day therefore make a single backup unless deleteOld is set.
            if (!file.exists()) {
                Global.conApp.backupDB(file, Global.getLang(R.string.backup_successfully_process));
                return file;
            }
        } catch (Exception ex) {
            Global.addError("361", ex);
        }
        return null;
    }
}
