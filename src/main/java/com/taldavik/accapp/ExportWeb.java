/*
 * Copies local rows to the shop database on a background thread while a progress dialog shows. run
 * opens the shop connection, then, for each part whose flag is set, either deletes the whole
 * remote table or sends it with sendTable. Options and images are sent only when not deleting.
 * Every remote row is written by deleting any row with the same key and inserting it again. The
 * connection is closed and the dialog cancelled in every outcome.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Sends the catalogue (customers, groups, materials with the chosen price column, gallery) and
 * the shop settings to the web shop over its Web (HTTP) connection, or deletes them there.
 * Rows checked for the web (IsWeb) go, each replacing its row in the shop; isAll first clears the
 * shop's table, so rows no longer checked leave it.
 */
public class ExportWeb {

    /**
     * These flags choose what run touches. isPart maps parts rows 0 to 3 to isCustomers, isGroups,
     * isMaterials and isGallery, and isAll makes sendTable empty each remote table first.
     */
    public boolean isCustomers, isGroups, isMaterials, isGallery, isImages, isOptions, isAll;

    private final ArbDbStyleActivity act;
    private final String priceField;

    /**
     * Each entry holds the table name, the comma-separated columns copied as they are, and the
     * filter. Gallery has no filter, so all its rows go.
     */
    private static final String[][] parts = {
            {"Customers", "GUID, Code, Name, LatinName, AccountGUID", " where IsWeb = 1 "},
            {"Groups", "GUID, Code, Name, LatinName, ParentGUID", " where IsWeb = 1 "},
            {"Materials", "GUID, Code, Name, LatinName, GroupGUID, Unity, Barcode", " where IsWeb = 1 "},
            {"Gallery", "GUID, Name, LatinName", ""}};

    public ExportWeb(ArbDbStyleActivity act, String priceField) {
        this.act = act;
        // An empty or "Last" price choice falls back to Const.fieldConsumer.
        this.priceField = priceField.equals("") || priceField.equals("Last") ? Const.fieldConsumer : priceField;
    }

    public void execute() {
        run(false);
    }

    public void delete() {
        run(true);
    }

    private boolean isPart(int index) {
        return index == 0 ? isCustomers : index == 1 ? isGroups : index == 2 ? isMaterials : isGallery;
    }

    /**
     * Callers on a worker thread (the web customers' save) are served too: the dialog comes and
     * goes on the UI thread.
     */
    private void run(final boolean isDelete) {
        // A one-element array, so the UI-thread runnable can store the dialog and the worker's
        // finally block can reach it.
        final ProgressDialog[] dialog = new ProgressDialog[1];
        // runOnUiThread runs at once on the UI thread and queues otherwise, and the cancel below
        // is queued later, so the dialog is always shown before it is cancelled.
        act.runOnUiThread(new Runnable() {
            public void run() {
                dialog[0] = ProgressDialog.show(act, "", Global.getLang(R.string.meg_connect_please_wait), true);
            }
        });
        new Thread() {
            public void run() {
                ArbDbSQL web = null;
                try {
                    web = Global.openConnectionShop();
                    // openConnectionShop has already shown an error. The return still passes
                    // through finally, which cancels the dialog.
                    if (web == null) return;
                    for (int i = 0; i < parts.length; i++) {
                        if (!isPart(i)) continue;
                        // Delete mode clears the whole remote table, not only the IsWeb rows.
                        if (isDelete) web.execSQL(" delete from " + parts[i][0]);
                        else sendTable(web, parts[i][0], parts[i][1], parts[i][2], i == 2);
                    }
                    if (isOptions && !isDelete) sendOptions(web);
                    if (isImages && !isDelete) sendImages(web);
                    Global.showMes(R.string.meg_update_successfully);
                } catch (Exception e) {
                    Global.addError("0831", e);
                    Global.showMes(R.string.meg_error_in_the_database);
                } finally {
                    if (web != null) web.close();
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            dialog[0].cancel();
                        }
                    });
                }
            }
        }.start();
    }

    private void sendTable(ArbDbSQL web, String table, String fields, String where, boolean isPrice) throws Exception {
        // Materials (index 2) also send the chosen price column under the name Price.
        String select = fields + (isPrice ? ", " + priceField + " as Price" : "");
        // Column names come from splitting the list on commas and any spaces after them, and marks
        // gets one ? per name. Materials has 7 columns plus Price, so it gets 8 names and 8 marks.
        String[] names = (fields + (isPrice ? ", Price" : "")).split(",\\s*");
        String marks = "?";
        for (int i = 1; i < names.length; i++) marks += ", ?";

        ArbDbCursor cur = null;
        try {
            if (isAll) web.execSQL(" delete from " + table);
            cur = Global.con().rawQuery(" select " + select + " from " + table + where);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String guid = cur.getGuid("GUID");
                // Removing the row with the same GUID before the insert makes a re-send replace
                // that row instead of adding a second copy.
                ArbDbStatement del = web.compileStatement(" delete from " + table + " where GUID = ? ");
                del.bindGuid(1, guid);
                del.executeUpdate();
                ArbDbStatement ins = web.compileStatement(" insert into " + table + " (" + String.join(", ", names) + ") values (" + marks + ") ");
                for (int i = 0; i < names.length; i++) {
                    // Price is bound as a number; every other column, GUIDs included, is bound as
                    // text read with getStr.
                    if (names[i].equals("Price")) ins.bindDouble(i + 1, cur.getDouble("Price"));
                    else ins.bindStr(i + 1, cur.getStr(names[i]));
                }
                ins.executeInsert();
                cur.moveToNext();
            }
        } finally {
            if (cur != null) cur.close();
        }
    }

    private void sendOptions(ArbDbSQL web) throws Exception {
        String[][] options = {
                {"isWebReceive", Setting.isWebReceive ? "1" : "0"},
                {"webMessage", Setting.webMessage0 + Setting.webMessage1},
                {"webLatinMessage", Setting.webLatinMessage0 + Setting.webLatinMessage1},
                {"webUrl", Setting.webUrl}};
        for (String[] option : options) {
            ArbDbStatement del = web.compileStatement(" delete from Options where KeyName = ? ");
            del.bindStr(1, option[0]);
            del.executeUpdate();
            ArbDbStatement ins = web.compileStatement(" insert into Options (KeyName, Name) values (?, ?) ");
            ins.bindStr(1, option[0]);
            ins.bindStr(2, option[1]);
            ins.executeInsert();
        }
    }

    /**
     * Material images go as base64 text into the shop's Images table, one row per material.
     */
    private void sendImages(ArbDbSQL web) throws Exception {
        ArbDbCursor cur = null;
        try {
            cur = Global.con().rawQuery(" select GUID from Materials where IsWeb = 1 ");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String guid = cur.getGuid("GUID");
                // Images are looked up by material GUID under Const.defPath. Materials without a
                // file are skipped, and any older remote image for them stays.
                java.io.File file = new java.io.File(Const.defPath + "images//" + guid + ".jpg");
                if (file.exists()) {
                    byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
                    ArbDbStatement del = web.compileStatement(" delete from Images where GUID = ? ");
                    del.bindGuid(1, guid);
                    del.executeUpdate();
                    ArbDbStatement ins = web.compileStatement(" insert into Images (GUID, Data) values (?, ?) ");
                    ins.bindGuid(1, guid);
                    // NO_WRAP keeps the base64 text on one line with no line breaks.
                    ins.bindStr(2, android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP));
                    ins.executeInsert();
                }
                cur.moveToNext();
            }
        } finally {
            if (cur != null) cur.close();
        }
    }
}
