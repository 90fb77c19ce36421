/*
 * Keeps a local SQLite database, opened as ArbDbGlobal.conSync, in step with the server reached
 * through ArbDbGlobal.con(), in both directions. executeSync runs on a background thread behind a
 * progress dialog. It opens or upgrades the local database and pushes customers created offline.
 * It then replaces each master table locally with the server's rows, rebuilds material quantities,
 * and finally pushes pending Pos and PosBonds rows into ArbDbGlobal.conApp with fresh numbers.
 * execute and executeImage are smaller background jobs for one or two tables and for downloaded
 * images.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbsqlserver.ArbSQLClient;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;

/**
 * Holds no fields; all state it touches lives in statics of ArbDbGlobal, ArbDbSetting and
 * ArbSQLClient. conSync must have been opened by openConSync1 before any of the private sync steps
 * run.
 */
public class ArbDbSyncOffline
{

    /**
     * Opens the local "sync_offline" database into ArbDbGlobal.conSync and brings its schema up to
     * date. The stored "Version" setting acts as a marker: any value other than "data" means the
     * schema was never created, so the full table script runs. Otherwise the stored VersionCode is
     * compared with the app's version code, and only the update script runs. Both paths then stamp
     * the current version through setVersionCodeSync. Returns true only when the database opened;
     * an open failure shows a message and an exception is logged, both returning false.
     */
    public boolean openConSync1(ArbDbStyleActivity mActivity)
    {
        try
        {
            // In Waiter mode this method always leaves ArbSQLClient.isBigSync cleared, whatever
            // the caller set before calling it.
            if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) ArbSQLClient.isBigSync = false;

            // Each call replaces the shared conSync with a new connection object. isSyncStartup is
            // raised whether or not the open below succeeds.
            ArbDbGlobal.conSync = new ArbDbSQL(mActivity, "sync_offline");
            ArbDbGlobal.isSyncStartup = true;

            if (ArbDbGlobal.conSync.open())
            {
                // ver[0] holds the stored Version marker and ver[1] the stored VersionCode, as the
                // two log lines label them.
                String[] ver = ArbDbSetting.getVersion(ArbDbGlobal.conSync);
                ArbDbGlobal.addMes("VersionSync: " + ver[0]);
                ArbDbGlobal.addMes("VersionCodeSync: " + ver[1]);

                String vCode = ver[0];
                int vCodeInt = ArbConvert.StrToInt(ver[1]);

                // Example: a fresh database has no "data" marker, so tables_sqlite runs. A
                // database stamped with code 12 under an app at code 14 takes the update branch
                // with 12 as its starting code.
                if (!vCode.equals("data"))
                {
                    ArbDbGlobal.addMes("---------------------create Table: " + "sync_offline");
                    ArbDbGlobal.conSync.executeFile(R.raw.tables_sqlite);
                    // isUpdateMax is false here, so opening never touches the customer mark kept
                    // for syncOfflineCust.
                    setVersionCodeSync(mActivity, false);
                }
                else
                {
                    if (vCodeInt < ArbGlobal.getVersionCode(mActivity))
                    {
                        ArbDbGlobal.addMes("---------------setUpdateFileSync");
                        // The stored code is handed to updateFile so the script is applied
                        // relative to the version the database was last stamped with.
                        ArbDbGlobal.conSync.updateFile(R.raw.update_sqlite, vCodeInt);
                        setVersionCodeSync(mActivity, false);
                    }
                }

                return true;
            }
            else
            {
                ArbDbGlobal.showMes(R.string.meg_error_in_the_database);
                return false;
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0199", ex);
            return false;
        }
    }

    /**
     * Stamps conSync with the "data" marker and the running app's version code, which openConSync1
     * reads on the next open. With isUpdateMax it also stores the highest local Customers.Number
     * as "maxCardCustomerSync". syncOfflineCust later treats customers numbered above this mark as
     * created offline. A failure while reading or storing that maximum is logged and does not stop
     * the method.
     */
    private void setVersionCodeSync(ArbDbStyleActivity mActivity, boolean isUpdateMax)
    {
        ArbDbSetting.setStr(ArbDbGlobal.conSync, "Version", "data", "00000000-0000-0000-0000-000000000000");
        ArbDbSetting.setStr(ArbDbGlobal.conSync, "VersionCode", Integer.toString(ArbGlobal.getVersionCode(mActivity)), "00000000-0000-0000-0000-000000000000");

        if (isUpdateMax)
        {
            try
            {
                // Example: after the Customers import, if the largest Number in conSync is 250,
                // the mark becomes "250". A customer added offline afterwards as 251 is then
                // pushed by the next sync.
                int maxCode = ArbDbGlobal.conSync.getValueMax("Customers", "Number", "");
                ArbDbSetting.setStr(ArbDbGlobal.conSync, "maxCardCustomerSync", Integer.toString(maxCode), "00000000-0000-0000-0000-000000000000");
            }
            catch (Exception ex)
            {
                ArbDbGlobal.addError("0199", ex);
            }
        }
    }

    /**
     * Starts the full two-way sync on a new thread and returns at once. The progress dialog is
     * shown on the calling thread and dismissed when the worker ends, whatever the outcome. Only
     * when isSync and isRestart are both true are unchanged tables skipped. Only with isRestart
     * does a failed table import restart the app. Nothing moves unless the server connection check
     * passes and conSync opens.
     */
    public void executeSync(final ArbDbStyleActivity mActivity, final boolean isSync, final boolean isRestart)
    {
        final ProgressDialog pd = ProgressDialog.show(mActivity, "", ArbDbGlobal.getLang(R.string.sync_please_wait), true);

        Thread thread = new Thread()
        {

            @Override
            public void run()
            {

                try
                {
                    // When the server check fails, the thread goes straight to the finally block
                    // and no table is touched.
                    if (ArbDbGlobal.con().checkConnect())
                    {
                        // Raised for the whole run. The finally block lowers it again only in
                        // Waiter mode, so in other modes it stays true after the sync.
                        ArbSQLClient.isBigSync = true;
                        boolean isOk = true;

                        if (openConSync1(mActivity))
                        {
                            // With the offline connection flag set, the local database is opened
                            // and upgraded but no data moves in either direction.
                            if (!ArbDbGlobal.isConOffline)
                            {
                                // Customers created offline must be pushed before the Customers
                                // import below, because importTable deletes every local row of a
                                // table before refilling it. A failure here is rethrown out of
                                // run, which skips every later step.
                                if (ArbDbGlobal.isAppOffline()) syncOfflineCust();

                                // Options and UserAcc pass isUser, so only rows whose UserGUID is
                                // the all-zero GUID or the current user's GUID are copied. For
                                // these tables importTable1 never applies change detection.
                                if (!importTable1("Options", (isSync && isRestart), true, false)) isOk = false;
                                // Each plain table is re-imported only if isUpdateTable sees a
                                // difference, when checking is on. A failed import clears isOk but
                                // does not stop the tables that follow.
                                if (!importTable1("Groups", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Materials", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Notes", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Prices", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Currency", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Tables", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Showrooms", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Parts", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Printers", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Hosts", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Stores", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Taxes", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Employees", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Accounts", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Customers", (isSync && isRestart))) isOk = false;
                                if (!importTable1("UserAcc", (isSync && isRestart), true, false)) isOk = false;
                                if (!importTable1("BillsPatterns", (isSync && isRestart))) isOk = false;
                                if (!importTable1("BondsPatterns", (isSync && isRestart))) isOk = false;
                                if (!importTable1("PosPatterns", (isSync && isRestart))) isOk = false;
                                if (!importTable1("PosBondsPatterns", (isSync && isRestart))) isOk = false;
                                if (!importTable1("Users", (isSync && isRestart))) isOk = false;
                                if (ArbDbGlobal.isAppOffline())
                                {
                                    // UserOptions is filtered by ParentGUID equal to the current
                                    // user and, like the isUser tables, is always re-imported.
                                    if (!importTable1("UserOptions", (isSync && isRestart), false, true)) isOk = false;
                                }

                                // Runs after Materials and Users are refreshed, since it reads the
                                // user's store from Users and overwrites the Qty column that the
                                // Materials import just filled.
                                syncStoresInventory();

                                // The customer mark is stored only after Customers has been
                                // imported, so it reflects the rows just copied from the server.
                                setVersionCodeSync(mActivity, true);

                                // Pending Pos and PosBonds rows are pushed only after every import
                                // and the inventory step have run.
                                if (ArbDbGlobal.isAppOffline()) syncOffline();
                            }

                            // isOk reflects only the table imports, and a restart is requested
                            // only when isRestart was passed.
                            if (!isOk && isRestart)
                            {
                                ArbDbGlobal.showMes(R.string.meg_sync_error_restart);
                                ArbDbGlobal.activity.restartApp();
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any exception, including those rethrown by the customer push, ends the run
                    // here and is only logged; no restart follows.
                    ArbDbGlobal.addError("0187", ex);
                }
                finally
                {
                    if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
                    {
                        ArbSQLClient.isBigSync = false;
                        ArbDbGlobal.addMes("isBigSync: False");
                    }

                    // A failure to dismiss the dialog is logged instead of escaping the worker
                    // thread.
                    try
                    {
                        pd.dismiss();
                    }
                    catch (Exception ex)
                    {
                        ArbDbGlobal.addError("0186", ex);
                    }
                }
            }
        };

        thread.start();
    }

    /**
     * Recomputes the Qty of every local material from the server's stock for the current user's
     * store, only when automatic warehouse quantities are on and the server is MSSQL. Qty is first
     * set to 0 everywhere. Each material listed in StoresInventory then gets its stored quantity.
     * Finally, the quantities on this user's Pos rows that are not exported and whose StateBill is
     * not 3 are subtracted. Example: stock 10 and open sales of 3 give Qty 7. A material absent
     * from StoresInventory but sold twice ends at -2. Errors are logged and updates already run
     * stay in place.
     */
    private void syncStoresInventory()
    {
        try
        {
            if (!ArbDbSetting.isMatWarehouseAuto) return;
            if (ArbDbGlobal.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL) return;

            ArbDbGlobal.addMes("syncStoresInventory");

            // The store is read from the local Users copy, keyed by the signed-in user's GUID.
            String storeGUID = ArbDbGlobal.conSync().getValueGuid("Users", "StoreGUID", "GUID = '" + ArbDbGlobal.userGUID + "'");
            // A user whose StoreGUID is the all-zero GUID gets no inventory update, and Qty stays
            // as the Materials import left it.
            if (storeGUID.equals("00000000-0000-0000-0000-000000000000")) return;

            ArbDbCursor cur = null;

            try
            {
                // Zeroing first makes materials missing from the store's inventory end at 0 rather
                // than keep their imported value.
                ArbDbGlobal.conSync().execSQL(" update Materials set  Qty = 0 ");


                String sql = " select MaterialGUID, Qty from StoresInventory  Where StoreGUID = '" + storeGUID + "'";
                // Inventory rows come from the server connection while every update goes to
                // conSync, so each row costs one local update statement.
                cur = ArbDbGlobal.con().rawQuery(sql);

                cur.moveToFirst();
                while (!cur.isAfterLast())
                {
                    String matGUID = cur.getGuid("MaterialGUID");
                    // The quantity is written into the SQL text through Double.toString, e.g. 2.5
                    // becomes "2.5".
                    String qty = Double.toString(cur.getDouble("Qty"));

                    String sqlStr = " update Materials set  Qty = " + qty + " Where GUID = '" + matGUID + "'";
                    ArbDbGlobal.conSync().execSQL(sqlStr);

                    cur.moveToNext();
                }


                // Subtract quantities of this user's not yet exported invoices
                String sql1 = " select  MaterialGUID,  sum(PosItems.Qty) as Qty from PosItems "
                        + " inner join Pos on Pos.Guid = PosItems.ParentGUID "
                        + " where (Pos.IsExport = 0) and (Pos.StateBill <> " + Integer.toString(3) + ") "
                        + " and (Pos.UserGUID = '" + ArbDbGlobal.userGUID + "' )"
                        + " group by MaterialGUID ";

                // Sums are grouped per material on the server, so several open invoices selling
                // the same material produce a single subtraction.
                cur = ArbDbGlobal.con().rawQuery(sql1);

                cur.moveToFirst();
                while (!cur.isAfterLast())
                {
                    String matGUID = cur.getGuid("MaterialGUID");
                    String qty = Double.toString(cur.getDouble("Qty"));

                    String sqlStr1 = " update Materials set  Qty = Qty - " + qty + " where GUID = '" + matGUID + "'";
                    ArbDbGlobal.conSync().execSQL(sqlStr1);

                    cur.moveToNext();
                }
            }
            finally
            {
                if (cur != null) cur.close();
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0225", ex);
        }
    }

    /**
     * Decides whether tableName must be re-imported by comparing three fingerprints of the local
     * copy (conSync) and the server copy (con()). The fingerprints are row count, maximum Number
     * and maximum ModifiedDate formatted as text. The table therefore needs Number and
     * ModifiedDate columns on both sides. Two empty tables count as unchanged, while any single
     * difference counts as changed and is logged with local values before server values. On any
     * exception it answers true, so a failed check leads to a full import rather than a skipped
     * one.
     */
    private boolean isUpdateTable(String tableName)
    {
        try
        {
            ArbDbCursor cur2 = null;
            String modifiedDate2 = "";
            int maxNumber2 = 0;
            int count2 = 0;

            try
            {
                String sql2 = " select COUNT(*) as Cou, MAX(Number) as Num, MAX(ModifiedDate) as ModifiedDate from " + tableName;
                cur2 = ArbDbGlobal.conSync.rawQuery(sql2);
                cur2.moveToFirst();
                if (!cur2.isAfterLast())
                {
                    count2 = cur2.getInt("Cou");
                    maxNumber2 = cur2.getInt("Num");
                    // Both dates pass through the same ArbDbFormat.datetime call so the later
                    // equals compares two strings of one format.
                    modifiedDate2 = ArbDbFormat.datetime(cur2.getDateTime("ModifiedDate"));
                }
            }
            finally
            {
                if (cur2 != null) cur2.close();
            }


            ArbDbCursor cur1 = null;
            String modifiedDate1 = "";
            int maxNumber1 = 0;
            int count1 = 0;

            try
            {
                String sql1 = " select COUNT(*) as Cou, MAX(Number) as Num, MAX(ModifiedDate) as ModifiedDate from " + tableName;
                cur1 = ArbDbGlobal.con().rawQuery(sql1);
                cur1.moveToFirst();
                if (!cur1.isAfterLast())
                {
                    count1 = cur1.getInt("Cou");
                    maxNumber1 = cur1.getInt("Num");
                    modifiedDate1 = ArbDbFormat.datetime(cur1.getDateTime("ModifiedDate"));
                }
            }
            finally
            {
                if (cur1 != null) cur1.close();
            }


            // Example: local 0 rows and server 0 rows returns false. Local 0 and server 5 returns
            // true through the count test.
            if ((count2 == 0) && (count1 == 0)) return false;


            // Example: counts 120 and 120 and maximum Number 120 on both, but a row edited on the
            // server gives it a later ModifiedDate, so the date test alone flags the table.
            boolean isUpd = (count1 != count2) || (maxNumber1 != maxNumber2) || (!modifiedDate1.equals(modifiedDate2));

            if (isUpd)
            {
                ArbDbGlobal.addMes(tableName + ":" + Integer.toString(count2) + "_" + Integer.toString(count1) + "_" + Integer.toString(maxNumber2) + "_" + Integer.toString(maxNumber1));
                ArbDbGlobal.addMes(tableName + ":" + modifiedDate2 + "_" + modifiedDate1);
            }

            return isUpd;
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0225", ex);
            return true;
        }
    }

    /**
     * Shorthand for a table imported without a user or parent filter.
     */
    private boolean importTable1(String tableName, boolean isCheckUpdate)
    {
        return importTable1(tableName, isCheckUpdate, false, false);
    }

    /**
     * Skips the import, reporting success, only when change checking is requested, no user or
     * parent filter applies and isUpdateTable finds no difference. Filtered tables are always
     * imported. isUpdateTable counts the whole server table against a local copy holding only the
     * filtered rows, so the two could differ even when nothing changed.
     */
    private boolean importTable1(String tableName, boolean isCheckUpdate, boolean isUser, boolean isParent)
    {
        boolean isOk = true;

        if ((isCheckUpdate) && (!isUser) && (!isParent) && (!isUpdateTable(tableName))) return true;

        ArbDbGlobal.addMes(tableName + ": Update");

        if (!importTable(tableName, isUser, isParent)) isOk = false;

        return isOk;
    }

    /**
     * Replaces every local row of tableName with the server's rows, inside conSync transactions.
     * The column list comes from the local table's schema, so server columns unknown locally are
     * ignored. A local column the server result lacks is read as an empty string. Each row is
     * bound value by value to one compiled insert statement. A failing insert is logged and makes
     * the result false while the loop goes on. Any other exception rolls back the open transaction
     * and returns false.
     */
    public boolean importTable(String tableName, boolean isUser, boolean isParent)
    {
        boolean isOk = true;

        try
        {
            // isTransaction stays raised for the whole import and is cleared in the finally block
            // on every path.
            ArbDbGlobal.conSync.isTransaction = true;

            ArbDbGlobal.conSync.transactionBegin();
            // The delete is part of the first transaction, so it is undone together with the
            // inserts if a failure happens before the first batch is committed.
            ArbDbGlobal.conSync.execute("delete from " + tableName);

            ArbDbImportTable importTable = new ArbDbImportTable();
            // These names decide both the insert column list and the columns read from the server
            // cursor.
            String[] fieldTable = importTable.getFieldTable(ArbDbGlobal.conSync, tableName);

            String sqlFields = "";
            String sqlParam = "";

            // Example: fields GUID, Number and Name give "GUID, Number, Name" and "?, ?, ?".
            for (int i = 0; i < fieldTable.length; i++)
            {
                if (i == 0)
                {
                    sqlFields = fieldTable[i];
                    sqlParam = "?";
                }
                else
                {
                    sqlFields = sqlFields + ", " + fieldTable[i];
                    sqlParam = sqlParam + ", ?";
                }
            }

            String insertSQL = " insert into " + tableName + " (" + sqlFields + ") values  (" + sqlParam + ") ";
            ArbDbStatement insStat = ArbDbGlobal.conSync.compileStatement(insertSQL);

            String sql = " select * from " + tableName;
            // isUser keeps rows whose UserGUID is the all-zero GUID or the current user's.
            // isParent keeps rows whose ParentGUID is the current user's GUID.
            if (isUser) sql = sql + " where (UserGUID = '00000000-0000-0000-0000-000000000000') or (UserGUID = '" + ArbDbGlobal.userGUID + "')";
            if (isParent) sql = sql + " where (ParentGUID = '" + ArbDbGlobal.userGUID + "')";

            ArbDbGlobal.con().checkConnect();

            int countRec = 0;
            ArbDbCursor cur = null;
            try
            {
                cur = ArbDbGlobal.con().rawQuery(sql);

                ArbDbGlobal.addMes(tableName + ":" + Integer.toString(cur.getCountRow()));
                cur.moveToFirst();
                while (!cur.isAfterLast())
                {
                    // k is the 1-based bind index matching the placeholder order, always i + 1.
                    int k = 0;
                    for (int i = 0; i < fieldTable.length; i++)
                    {
                        k++;

                        String val = "";
                        // If reading the column fails, val stays empty and is bound as text.
                        try
                        {
                            val = cur.getStr(fieldTable[i]);
                        }
                        catch (Exception ex)
                        {
                            ArbDbGlobal.addMes("Error: " + tableName + "_" + fieldTable[i] + "_");
                        }

                        // Numeric values are bound as int, except code-like fields that must keep their text form
                        if (
                                ArbConvert.StrToInt(val, -1) != -1
                                        && !fieldTable[i].toUpperCase().equals("CODE")
                                        && !fieldTable[i].toUpperCase().equals("PASSWORD")
                                        && !fieldTable[i].toUpperCase().equals("BARCODE")
                                        && !fieldTable[i].toUpperCase().equals("BARCODE2")
                                        && !fieldTable[i].toUpperCase().equals("BARCODE3")
                                        && !fieldTable[i].toUpperCase().equals("BARCODE4")
                                        && !fieldTable[i].toUpperCase().equals("BARCODE5")
                                )
                        {
                            // StrToInt with -1 as fallback serves as the integer test, so any
                            // non-integer such as "12.5" or a GUID is bound as text. A value that
                            // is literally -1 also fails the test and is bound as text. Field
                            // names are compared in upper case, so a field named Barcode holding
                            // "0123" keeps its leading zero as text.
                            insStat.bindInt(k, ArbConvert.StrToInt(val, 1));
                        }
                        else
                        {
                            insStat.bindStr(k, val);
                        }
                    }

                    try
                    {
                        // A failing row is reported and skipped, so one bad row does not stop the
                        // remaining rows of the table.
                        insStat.executeInsert();
                    }
                    catch (Exception ex)
                    {
                        ArbDbGlobal.addMes("Error: " + tableName);
                        // These log lines read GUID and Number from the cursor, so they expect the
                        // table to have both columns.
                        ArbDbGlobal.addMes(cur.getStr("GUID"));
                        ArbDbGlobal.addMes(cur.getStr("Number"));
                        ArbDbGlobal.addError("0208", ex);
                        isOk = false;
                    }

                    // Commit in batches
                    countRec++;
                    // countRec counts rows since the last commit and reaches 1001 before the test
                    // passes. Each intermediate batch therefore holds 1001 rows, and the remainder
                    // is committed after the loop.
                    if (countRec > 1000)
                    {
                        ArbDbGlobal.conSync.transactionSuccess();
                        ArbDbGlobal.conSync.transactionBegin();
                        countRec = 0;
                    }

                    cur.moveToNext();
                }

            }
            finally
            {
                cur.close();
            }

            // Commits the final partial batch, or only the delete when the server returned no
            // rows.
            ArbDbGlobal.conSync.transactionSuccess();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0074", ex);
            ArbDbGlobal.addMes(tableName);
            // Batches that already passed transactionSuccess are not handed to this rollback; only
            // the open one is.
            ArbDbGlobal.conSync.transactionRollback();
            return false;
        }
        finally
        {
            ArbDbGlobal.conSync.isTransaction = false;
        }

        return isOk;
    }

    /**
     * Imports one or two tables into conSync on a background thread behind a progress dialog,
     * delegating each to ArbDbImportTable with isParent set. The first table receives posGUID and
     * the second an empty string; an empty table name skips that table. No connection check is
     * made here. Any exception is logged, and the dialog is dismissed in every case.
     */
    public void execute(final ArbDbStyleActivity mActivity, final String tableName1, final String tableName2, final String posGUID)
    {
        final ProgressDialog pd = ProgressDialog.show(mActivity, "", ArbDbGlobal.getLang(R.string.sync_please_wait), true);

        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {
                    ArbDbGlobal.addMes("SyncOffline: " + tableName1);
                    ArbDbGlobal.addMes("SyncOffline: " + tableName2);

                    if (!tableName1.equals("")) importTable(tableName1, false, true, posGUID);
                    if (!tableName2.equals("")) importTable(tableName2, false, true, "");
                }
                catch (Exception ex)
                {
                    ArbDbGlobal.addError("0197", ex);
                }
                finally
                {
                    pd.dismiss();
                }
            }
        };
        thread.start();


    }

    /**
     * Delegates to ArbDbImportTable.importTable on conSync, passing false as its fifth argument
     * and the caller's posGUID.
     */
    private boolean importTable(String tableName, boolean isUser, boolean isParent, String posGUID)
    {
        ArbDbImportTable importTable = new ArbDbImportTable();
        return importTable.importTable(ArbDbGlobal.conSync, tableName, isUser, isParent, false, posGUID);
    }

    /**
     * Downloads images from the server on a background thread. It first fetches the image stored
     * under ArbDbSetting.companyGUID, then one per visible row of Groups, Materials and Notes.
     * Groups and Materials rows must also be marked IsWeb. Images are written as files under
     * ArbDbConst.defPath, and no table is changed. The dialog closes on every outcome.
     */
    public void executeImage(final ArbDbStyleActivity mActivity)
    {
        final ProgressDialog pd = ProgressDialog.show(mActivity, "", ArbDbGlobal.getLang(R.string.sync_please_wait), true);

        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                try
                {
                    if (ArbDbGlobal.con().checkConnect())
                    {
                        syncImageGuidServer(ArbDbSetting.companyGUID);

                        syncImageTableServer("Groups", true);
                        syncImageTableServer("Materials", true);
                        syncImageTableServer("Notes", false);
                    }
                }
                catch (Exception ex)
                {
                    ArbDbGlobal.addError("0225", ex);
                }
                finally
                {
                    pd.dismiss();
                }
            }
        };
        thread.start();
    }

    /**
     * Lists GUIDs from the local conSync copy of tableName where IsView=1, and also IsWeb=1 when
     * isGuidWeb is set, and downloads each row's image from the server. Returns false only when
     * the local query fails. A failed download is handled inside syncImageGuidServer and does not
     * stop the loop. The list follows the last imported state of the table, so rows added on the
     * server appear only after executeSync has copied them.
     */
    private boolean syncImageTableServer(String tableName, boolean isGuidWeb)
    {
        try
        {
            String sql = "select GUID from " + tableName;
            sql = sql + " Where (IsView=1) ";
            if (isGuidWeb) sql = sql + " and (IsWeb=1) ";

            ArbDbCursor objCur = null;
            try
            {
                objCur = ArbDbGlobal.conSync().rawQuery(sql);
                objCur.moveToFirst();
                while (!objCur.isAfterLast())
                {
                    String guid = objCur.getGuid("GUID");

                    syncImageGuidServer(guid);

                    objCur.moveToNext();
                }
            }
            catch (Exception ex)
            {
                ArbDbGlobal.addError("0226", ex);
                return false;
            }
            finally
            {
                if (objCur != null) objCur.close();
            }

            return true;
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0217", ex);
            return false;
        }
    }

    /**
     * Fetches one Base64-encoded image from the server by GUID and decodes it to bytes and then to
     * a Bitmap. The bitmap is saved as a file named after the GUID in the images folder under
     * ArbDbConst.defPath. A null or empty string means no image and is skipped. Bytes that
     * BitmapFactory cannot decode give a null bitmap and nothing is saved. Every failure is only
     * logged.
     */
    private void syncImageGuidServer(String guid)
    {
        try
        {
            String imageStr = ArbDbGlobal.con().getImage(guid);
            if ((imageStr != null) && (!imageStr.equals("")))
            {
                // Base64.DEFAULT decodes the standard alphabet and tolerates line breaks in the
                // text.
                byte[] bytImg = Base64.decode(imageStr, Base64.DEFAULT);
                Bitmap image = BitmapFactory.decodeByteArray(bytImg, 0, bytImg.length);

                if (image != null) ArbImage.saveBitmap(image, ArbDbConst.defPath + "images//" + guid, "");
                // A 10 ms pause follows each non-empty download, whether or not the bitmap was
                // saved, which spaces out the server calls over long lists.
                Thread.sleep(10);
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0203", ex);
        }
    }

    /**
     * Counts locally pending Pos and PosBonds rows. With none it returns false. Otherwise it shows
     * a non-cancelable question dialog and returns true, also when building the dialog throws.
     */
    private boolean checkSyncOffline(ArbDbStyleActivity mActivity)
    {
        try
        {
            int countPos = ArbDbGlobal.conSync.getCount("Pos");
            int countPosBonds = ArbDbGlobal.conSync.getCount("PosBonds");

            if ((countPos == 0) && (countPosBonds == 0)) return false;

            AlertDialog.Builder dlg = new AlertDialog.Builder(mActivity);
            dlg.setMessage(ArbDbGlobal.getLang(R.string.meg_want_sync_invoices));
            dlg.setCancelable(false);
            dlg.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });

            dlg.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                }
            });

            dlg.create().show();
            return true;
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0161", ex);
        }

        return true;
    }

    /**
     * Decides whether customers were added locally since the last sync. The mark
     * "maxCardCustomerSync" is read with the current local maximum passed as its default. Example:
     * mark 50 and local maximum 53 push customers numbered 51 to 53, while mark 53 and maximum 53
     * push nothing. Failures are logged and rethrown as RuntimeException, so executeSync stops
     * before the Customers import could delete the unsent rows.
     */
    private void syncOfflineCust()
    {
        try
        {
            int maxCode = ArbDbGlobal.conSync.getValueMax("Customers", "Number", "");
            int maxCodeValue = ArbConvert.StrToInt(ArbDbSetting.getStr(ArbDbGlobal.conSync, "maxCardCustomerSync", Integer.toString(maxCode), "00000000-0000-0000-0000-000000000000"));

            ArbDbGlobal.addMes("syncOfflineCust: " + Integer.toString(maxCode) + "_" + Integer.toString(maxCodeValue));

            if (maxCode <= maxCodeValue) return;

            syncOfflineCust(maxCodeValue);
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0161", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Pushes pending invoices (Pos) and then bonds (PosBonds) from conSync into conApp, each only
     * when its local table has rows. Errors are logged and not rethrown, so executeSync carries on
     * normally even if a push stops midway.
     */
    private void syncOffline()
    {
        try
        {
            int countPos = ArbDbGlobal.conSync.getCount("Pos");
            int countPosBonds = ArbDbGlobal.conSync.getCount("PosBonds");

            if ((countPos == 0) && (countPosBonds == 0)) return;

            if (countPos > 0) syncOfflinePos();
            if (countPosBonds > 0) syncOfflinePosBonds();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0161", ex);
        }
    }

    /**
     * Next Pos number: the highest existing Number plus one. The maximum is taken over all Pos
     * rows when isConsolidateNumberPOS is set, else only over rows of the given pattern. Example:
     * a maximum of 41 gives 42. Exceptions from getMaxNumber propagate to the caller.
     */
    public int getNewNumberPOS(String posPatternsGUID) throws Exception
    {
        if (ArbDbSetting.isConsolidateNumberPOS)
        {
            return (ArbDbGlobal.getMaxNumber("Pos") + 1);
        }
        else
        {
            return (ArbDbGlobal.getMaxNumber("Pos", "PosPatternsGUID = '" + posPatternsGUID + "'") + 1);
        }
    }

    /**
     * Next daily sequence number for an invoice dated fDate. The start of the counting window
     * comes from getStartDateMigrate, and if that start lies after the current date-time it is
     * moved back one day. The result is the highest NumberDay in conApp's Pos rows since that
     * start, over all patterns or only the given one, plus one. Example: a highest NumberDay of 7
     * gives 8. The comparison uses String.compareTo, so both values must share a sortable text
     * format.
     */
    public static int getNumberDay(String fDate, String posPatternsGUID) throws Exception
    {
        String fDate1 = ArbDbGlobal.getStartDateMigrate(fDate);
        if (fDate1.compareTo(ArbDbGlobal.getDateTimeNow()) > 0) fDate1 = ArbDateTime.incDay(fDate1, -1);

        if (ArbDbSetting.isConsolidateNumberPOS)
        {
            return (ArbDbGlobal.conApp.getValueMax("Pos", "NumberDay", "DateTime >= '" + fDate1 + "'") + 1);
        }
        else
        {
            return (ArbDbGlobal.conApp.getValueMax("Pos", "NumberDay", "DateTime >= '" + fDate1 + "' and PosPatternsGUID = '" + posPatternsGUID + "'") + 1);
        }
    }

    /**
     * Next PosBonds number: the highest Number within the given BondsPatternsGUID plus one, with
     * no consolidated mode.
     */
    public int getNewNumberBond(String bondsPatternGUID) throws Exception
    {
        return (ArbDbGlobal.getMaxNumber("PosBonds", "BondsPatternsGUID = '" + bondsPatternGUID + "'") + 1);
    }

    /**
     * Copies each local customer numbered above maxCodeValue into conApp. The GUID and descriptive
     * fields are kept, but Number and Code are assigned on the app side. A new account is created
     * under parentCustomerDef for each customer, so the local AccountGUID is not carried over. The
     * maximum number is read anew for every row rather than incremented locally. Any failure is
     * logged and rethrown as RuntimeException, which stops the remaining rows.
     */
    private void syncOfflineCust(int maxCodeValue)
    {
        try
        {
            String sql = " SELECT GUID ,Code ,Name ,LatinName ,Password ,Phone ,Mobile ,Address ,Address2 ,Email ,Latitude ,Longitude ,Notes ,AccountGUID ,IsWeb ,IsViewPos ,IsView ,ModifiedDate ,UserGUID ";
            sql = sql + "from Customers ";
            sql = sql + " where Number > " + Integer.toString(maxCodeValue);

            ArbDbCursor objCur = null;
            try
            {
                objCur = ArbDbGlobal.conSync.rawQuery(sql);
                objCur.moveToFirst();
                while (!objCur.isAfterLast())
                {
                    int number = ArbDbGlobal.getMaxNumber("Customers");
                    number++;
                    String code = ArbDbGlobal.getCode("Customers", "Code", "");

                    String Name = objCur.getStr("Name");
                    String LatinName = objCur.getStr("LatinName");

                    ArbDbAccountNew accNew = new ArbDbAccountNew();
                    // The new account takes the customer's Name and LatinName, and its GUID
                    // replaces the local AccountGUID in the insert below.
                    String AccountGUID = accNew.getAccountNew(ArbDbSetting.parentCustomerDef, Name, LatinName, 0, false);

                    String sqlInsert = " insert into Customers  (Number, GUID , Code ,Name ,LatinName ,Password ,Phone ,Mobile ,Address ,Address2 ,Email ,Latitude ,Longitude ,Notes ,AccountGUID ,IsWeb ,IsViewPos ,IsView ,ModifiedDate ,UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                    ArbDbStatement insStat = ArbDbGlobal.conApp.compileStatement(sqlInsert);
                    insStat.bindInt(1, (int) number);
                    insStat.bindGuid(2, (objCur.getGuid("GUID")));
                    insStat.bindStr(3, (code));
                    insStat.bindStr(4, (objCur.getStr("Name")));
                    insStat.bindStr(5, (objCur.getStr("LatinName")));
                    insStat.bindStr(6, (objCur.getStr("Password")));
                    insStat.bindStr(7, (objCur.getStr("Phone")));
                    insStat.bindStr(8, (objCur.getStr("Mobile")));
                    insStat.bindStr(9, (objCur.getStr("Address")));
                    insStat.bindStr(10, (objCur.getStr("Address2")));
                    insStat.bindStr(11, (objCur.getStr("Email")));
                    insStat.bindStr(12, (objCur.getStr("Latitude")));
                    insStat.bindStr(13, (objCur.getStr("Longitude")));
                    insStat.bindStr(14, (objCur.getStr("Notes")));
                    insStat.bindGuid(15, (AccountGUID));
                    insStat.bindBool(16, (objCur.getBool("IsWeb")));
                    insStat.bindBool(17, (objCur.getBool("IsViewPos")));
                    insStat.bindBool(18, (objCur.getBool("IsView")));
                    insStat.bindDateTime(19, (objCur.getDateTime("ModifiedDate")));
                    insStat.bindGuid(20, (objCur.getGuid("UserGUID")));
                    insStat.executeInsert();

                    objCur.moveToNext();
                }
            }
            finally
            {
                if (objCur != null) objCur.close();
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0227", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Handles each pending local Pos row in turn. It gives the row a new Number and NumberDay
     * within its pattern, inserts the header into conApp and copies its items. Only then does it
     * delete the items and the header from conSync. Deleting after the copy keeps a row whose
     * transfer fails in conSync for the next sync. The first failure ends the loop; it is logged,
     * and the cursor is closed in finally.
     */
    private void syncOfflinePos()
    {
        ArbDbCursor objCur = null;
        try
        {
            String sql = " SELECT Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, Total, TotalNet, Payment, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, WebGUID, CloseType, ModifiedDate, UserGUID ";
            sql = sql + "from Pos ";

            objCur = ArbDbGlobal.conSync.rawQuery(sql);

            objCur.moveToFirst();
            while (!objCur.isAfterLast())
            {
                String posPatternsGUID = objCur.getGuid("PosPatternsGUID");
                // The offline Number is read but replaced. Example: if the highest existing number
                // for the pattern is 41, the pushed invoice becomes 42 whatever it was numbered
                // offline.
                int number = getNewNumberPOS(posPatternsGUID);

                String date = objCur.getDate("Date");
                // NumberDay is recomputed from the invoice's own Date rather than from today's
                // date.
                int numberDay = getNumberDay(date, posPatternsGUID);

                String guid = objCur.getGuid("GUID");

                String sqlInsert = " insert into Pos  (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, Total, TotalNet, Payment, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, WebGUID, CloseType, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                ArbDbStatement insStat = ArbDbGlobal.conApp.compileStatement(sqlInsert);
                insStat.bindInt(1, (number));
                insStat.bindInt(2, (numberDay));
                insStat.bindGuid(3, (guid));
                insStat.bindGuid(4, (objCur.getGuid("CustomerGUID")));
                insStat.bindInt(5, (objCur.getInt("StateBill")));
                insStat.bindGuid(6, (objCur.getGuid("HostGUID")));
                insStat.bindGuid(7, (objCur.getGuid("TableGUID")));
                insStat.bindDate(8, (objCur.getDate("Date")));
                insStat.bindDateTime(9, (objCur.getDateTime("DateTime")));
                insStat.bindDateTime(10, (objCur.getDateTime("DeliveryDate")));
                insStat.bindDouble(11, (objCur.getDouble("Total")));
                insStat.bindDouble(12, (objCur.getDouble("TotalNet")));
                insStat.bindDouble(13, (objCur.getDouble("Payment")));
                insStat.bindDouble(14, (objCur.getDouble("Disc")));
                insStat.bindDouble(15, (objCur.getDouble("DiscCelsius")));
                insStat.bindDouble(16, (objCur.getDouble("Extra")));
                insStat.bindDouble(17, (objCur.getDouble("ExtraCelsius")));
                insStat.bindDouble(18, (objCur.getDouble("Tax")));
                insStat.bindDouble(19, (objCur.getDouble("TaxCelsius")));
                insStat.bindInt(20, (objCur.getInt("Printer")));
                insStat.bindInt(21, (objCur.getInt("TypeBill")));
                insStat.bindInt(22, (objCur.getInt("PayType")));
                insStat.bindStr(23, (objCur.getStr("Notes")));
                insStat.bindGuid(24, (objCur.getGuid("PosPatternsGUID")));
                insStat.bindInt(25, (objCur.getInt("IsExport")));
                insStat.bindGuid(26, (objCur.getGuid("ExportGUID")));
                insStat.bindGuid(27, (objCur.getGuid("WebGUID")));
                insStat.bindInt(28, (objCur.getInt("CloseType")));
                insStat.bindDateTime(29, (objCur.getDateTime("ModifiedDate")));
                insStat.bindGuid(30, (objCur.getGuid("UserGUID")));
                insStat.executeInsert();

                // Items are copied before the local deletes, so an exception thrown from
                // syncOfflinePosItems skips those deletes for this invoice.
                syncOfflinePosItems(guid);

                // Items are removed before their header, following the ParentGUID link from item
                // to invoice.
                ArbDbGlobal.conSync.execSQL("delete from PosItems where ParentGUID = '" + guid + "'");
                ArbDbGlobal.conSync.execSQL("delete from Pos where GUID = '" + guid + "'");

                objCur.moveToNext();
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0227", ex);
        }
        finally
        {
            if (objCur != null) objCur.close();
        }
    }

    /**
     * Copies every local PosItems row of one invoice into conApp unchanged, keeping its Number,
     * NumberOrder and ParentGUID. The items therefore stay tied to the header's GUID, which
     * syncOfflinePos also keeps. Failures are logged and rethrown, so syncOfflinePos stops before
     * deleting the local invoice.
     */
    private void syncOfflinePosItems(String parentGUID)
    {
        try
        {
            String sql = " SELECT Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID ";
            sql = sql + "from PosItems";
            sql = sql + " where ParentGUID = '" + parentGUID + "' ";

            ArbDbCursor objCur = null;
            try
            {
                objCur = ArbDbGlobal.conSync.rawQuery(sql);
                objCur.moveToFirst();
                while (!objCur.isAfterLast())
                {
                    String sqlInsert1 = " insert into PosItems  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                    ArbDbStatement insStat = ArbDbGlobal.conApp.compileStatement(sqlInsert1);
                    insStat.bindInt(1, (objCur.getInt("Number")));
                    insStat.bindInt(2, (objCur.getInt("NumberOrder")));
                    insStat.bindGuid(3, (objCur.getGuid("GUID")));
                    insStat.bindGuid(4, (objCur.getGuid("MaterialGUID")));
                    insStat.bindDouble(5, (objCur.getDouble("Price")));
                    insStat.bindDouble(6, (objCur.getDouble("Qty")));
                    insStat.bindDouble(7, (objCur.getDouble("VAT")));
                    insStat.bindStr(8, (objCur.getStr("Notes")));
                    insStat.bindInt(9, (objCur.getInt("Printer")));
                    insStat.bindInt(10, (objCur.getInt("Unity")));
                    insStat.bindDateTime(11, (objCur.getDateTime("ModifiedDate")));
                    insStat.bindGuid(12, (objCur.getGuid("UserGUID")));
                    insStat.bindGuid(13, (objCur.getGuid("ParentGUID")));
                    insStat.executeInsert();

                    objCur.moveToNext();
                }
            }
            finally
            {
                if (objCur != null) objCur.close();
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0224", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Pushes each local PosBonds row to conApp with a new Number within its BondsPatternsGUID,
     * keeping the GUID and all other values. Each row is then deleted from conSync. As in
     * syncOfflinePos, the first error ends the loop and leaves the remaining rows local for the
     * next sync.
     */
    private void syncOfflinePosBonds()
    {
        ArbDbCursor objCur = null;
        try
        {
            String sql = " SELECT Number, Date, Notes, BondsPatternsGUID, AccountGUID, ContraAccGUID, Debit, Credit, IsExport, ExportGUID, GUID, ModifiedDate, UserGUID ";
            sql = sql + "from PosBonds ";

            objCur = ArbDbGlobal.conSync.rawQuery(sql);

            objCur.moveToFirst();
            while (!objCur.isAfterLast())
            {
                String bondsPatternsGUID = objCur.getGuid("BondsPatternsGUID");
                int number = getNewNumberBond(bondsPatternsGUID);

                String posBondsGUID = objCur.getGuid("GUID");

                String sqlInsert = " insert into PosBonds  (Number, Date, Notes, BondsPatternsGUID, AccountGUID, ContraAccGUID, Debit, Credit, IsExport, ExportGUID, GUID, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                ArbDbStatement insStat = ArbDbGlobal.conApp.compileStatement(sqlInsert);
                insStat.bindInt(1, (number));
                insStat.bindDate(2, (objCur.getDate("Date")));
                insStat.bindStr(3, (objCur.getStr("Notes")));
                insStat.bindGuid(4, (objCur.getGuid("BondsPatternsGUID")));
                insStat.bindGuid(5, (objCur.getGuid("AccountGUID")));
                insStat.bindGuid(6, (objCur.getGuid("ContraAccGUID")));
                insStat.bindDouble(7, (objCur.getDouble("Debit")));
                insStat.bindDouble(8, (objCur.getDouble("Credit")));
                insStat.bindInt(9, (objCur.getInt("IsExport")));
                insStat.bindGuid(10, (objCur.getGuid("ExportGUID")));
                insStat.bindGuid(11, (posBondsGUID));
                insStat.bindDateTime(12, (objCur.getDateTime("ModifiedDate")));
                insStat.bindGuid(13, (objCur.getGuid("UserGUID")));
                insStat.executeInsert();

                // The local bond is deleted only after its insert into conApp returned without an
                // exception.
                ArbDbGlobal.conSync.execSQL("delete from PosBonds where GUID = '" + posBondsGUID + "'");

                objCur.moveToNext();
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0223", ex);
        }
        finally
        {
            if (objCur != null) objCur.close();
        }
    }
}
