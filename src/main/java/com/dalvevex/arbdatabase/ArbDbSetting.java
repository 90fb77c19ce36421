/*
 * Keeps application settings as public static fields and persists them in two stores. Device-level
 * values such as login, server and registration data go to a SharedPreferences file named per app
 * mode, through reloadRegister and writeRegister. Other settings are rows of the Options table
 * keyed by KeyName and UserGUID. They are read through getStr and its typed wrappers and written
 * through setStr, which deletes the row and then inserts it again. An optional in-memory copy of
 * Options rows, filled by reloadMemorySetting and dropped by clearMemorySetting, lets reads skip
 * the database; database calls go through ArbDbGlobal.con(), so a connection must be open first.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbSetting extends ArbDbStyleActivity
{
    /**
     * UserGUID for settings shared by all users. Rows under it are cached together with the last
     * user's rows, and getStr never inserts a default row for it.
     */
    private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

    public static boolean
            isFileMangerOut = false, isSyncFast  = true,
            isAutoRotate = true, isShowIcon = true, isDriveBackup= false,
            isUserStatus = false, isStartHelp = true, isShowBillNumber = true;

    /**
     * indexSelectDB stays -1 until reloadRegister finds a stored value.
     */
    public static int
            indexSelectDB = -1,
            beginYear = 2018,
            versionLow = 0,
            lastCountBills = 0,
            indexCustScreen = 0;

    public static String
            loginUserName = "", loginPassName = "", serverDB = "",
            loginUser = "", lastLoginUserGUID = zeroGUID;

    public static String customerRegister = "", phoneRegister = "",
            emailRegister = "", keyRegister = "";

    public static String mergeTime = "00:00";


    /**
     * Loads the device-level fields from the per-mode preferences file. Each read falls back to
     * the field's current value, so a missing key keeps the in-code default; loginUserName and
     * loginPassName fall back to empty instead. Errors are logged under 0065, and fields already
     * read keep their new values.
     */
    public static void reloadRegister(final AppCompatActivity activity)
    {
        try
        {
            // Sets the rotation default from the mode first, off for Account and Business1. A
            // stored isAutoRotate read further down overrides it.
            isAutoRotate = ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1;

            // The file name comes from getAppName, so modes that map to the same name share one
            // file.
            final SharedPreferences prefs1 = activity.getSharedPreferences(getAppName(), Context.MODE_PRIVATE);

            keyRegister = prefs1.getString("keyRegister", keyRegister);

            database1 = prefs1.getString("database", database1);
            isStartHelp = prefs1.getBoolean("isStartHelp", isStartHelp);
            indexSelectDB = prefs1.getInt("indexSelectDB", indexSelectDB);

            loginUser = prefs1.getString("login_user", loginUser);
            serverDB = prefs1.getString("serverDB", serverDB);
            loginUserName = prefs1.getString("loginUserName", "");
            loginPassName = prefs1.getString("loginPassName", "");
            isAutoRotate = prefs1.getBoolean("isAutoRotate", isAutoRotate);

            customerRegister =  prefs1.getString("customerRegister", customerRegister);
            phoneRegister = prefs1.getString("phoneRegister", phoneRegister);
            emailRegister = prefs1.getString("emailRegister", emailRegister);

            lastLoginUserGUID = prefs1.getString("lastLoginUserGUID", lastLoginUserGUID);

            versionLow = prefs1.getInt("versionLow", versionLow);

            // Derived from the device on each load rather than stored.
            isUseRightAutoLang = ArbConst.isAutoArabic(activity);
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0065", ex);
        }
    }

    /**
     * Writes the keys reloadRegister reads, other than "database", through ArbDbGlobal.activity,
     * so that activity must be set. commit writes synchronously. Returns true on every path; a
     * failure is only logged under 0066.
     */
    public static boolean writeRegister()
    {
        try
        {
            SharedPreferences.Editor e = ArbDbGlobal.activity.getSharedPreferences(getAppName(), Context.MODE_PRIVATE).edit();

            e.putString("keyRegister", keyRegister);

            e.putBoolean("isStartHelp", isStartHelp);
            e.putInt("indexSelectDB", indexSelectDB);

            e.putString("login_user", loginUser);
            e.putString("serverDB", serverDB);
            e.putString("loginUserName", loginUserName);
            e.putString("loginPassName", loginPassName);

            e.putBoolean("isAutoRotate", isAutoRotate);

            e.putString("customerRegister", customerRegister);
            e.putString("phoneRegister", phoneRegister);
            e.putString("emailRegister", emailRegister);

            e.putString("lastLoginUserGUID", lastLoginUserGUID);

            e.putInt("versionLow", versionLow);

            e.commit();
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0066", ex);
        }
        return true;
    }

    /**
     * Marks the start help as seen and persists that at once.
     */
    public static void setStartHelp()
    {
        isStartHelp = false;
        writeRegister();
    }

    /**
     * Falls back to defaultUser only when loginUser is empty.
     */
    public static String getUser(String defaultUser)
    {
        if (loginUser.equals("") == true)
            return defaultUser;
        else
            return loginUser;
    }

    public static void setUser(String idUser)
    {
        loginUser = idUser;
        writeRegister();
    }

    /**
     * Both values go to the shared scope in the Options table, and startLangDB is stored as false.
     */
    public static void saveLanguage()
    {
        setInt("indexLangDB", ArbDbSetting.indexLangDB, zeroGUID);
        setBool("startLangDB", false, zeroGUID);
    }

    public static void setLastCountBills(int nCountBills)
    {
        lastCountBills = nCountBills;
        setInt("lastCountBills", lastCountBills, zeroGUID);
    }

    public static int indexLangDB = 0, indexLangPrinter = 0;
    /**
     * Copied from indexLangDB once, when the class loads (0). Later changes to indexLangDB do not
     * carry over.
     */
    public static int indexLangUser = indexLangDB;
    public static boolean startLangDB = true, isUseRightLang = false, isUseRightAutoLang = false;
    public static boolean isUseLatinName = false;
    public static int showMaxSearch = 100, showUnityCount = 3;

    public static int numberMaxBox = 16;

    public static String taxNumber = "", parentCustomerDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";

    public static boolean isShowLatinName = false, isShowCode =  true, isAutoSizeImage = true;
    public static boolean isConsolidateNumberPOS = false;

    public static boolean isKeepScreen = true;

    public static boolean isFormatNumSystem = true;

    public static boolean isNewAfterSave = true, isNewAfterModified = true;

    public static boolean isMatWarehouseAuto = false, isMatWarehouseAllow = false,
            isMatWarehouseWarning = false, isMatWarehouseHide = false,
            isPartRestaurant = true;

    public static boolean isAllowNamesRepeat = false;

    public static boolean isPrintOrdersServer = true, isPrintBillServer = false,
            isPrintBarcodeInvoice = false, isPrintQrInvoice = false;

    public static double roundPrint = 0;
    public static int decimalNumberPrice = 2, decimalNumberQty = 3;

    /**
     * Gives the SharedPreferences file name for the current mode. Business1 and Simplified both
     * give "Business", and any mode not listed gives "Test".
     */
    public static String getAppName()
    {
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
            return "Account";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
            return "Distribution";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
            return "Waiter";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
            return "Pocket";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue)
            return "Catalogue";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)
            return "Part";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
            return "Pos";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1)
            return "Business";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            return "Business";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1)
            return "Admin";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Manager)
            return "Manager";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer)
            return "Customer";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display)
            return "Display";
        else
            return "Test";
    }

    public static String companyGUID = "8A17E273-2DB1-44A6-BEB7-66318D4F9A39",
            screenGUID = "8A17E273-2DB1-44A6-BEB7-66318D4F9A38";

    public static String database1 = "Data;";

    public static int portHosts = 2528, portClient = 2528;

    public static int portSQL = 3309;
    public static String companyInformation = "";

    /**
     * True until setStartDemo stores false. The default applies while no row exists, because
     * getStr does not insert rows for the shared scope.
     */
    public static boolean isStartDemo()
    {
        return getBool("isStartDemo", true, zeroGUID);
    }

    public static void setStartDemo()
    {
        setBool("isStartDemo", false, zeroGUID);
    }

    public static int indexStart = 0;
    /**
     * Counts app starts in the shared scope and returns the new count. Past 1000000 it restarts at
     * 10: 1000000 becomes 1000001, which is reset to 10 and stored.
     */
    public static int setStartApp()
    {
        indexStart += 1;
        if (indexStart > 1000000)
            indexStart = 10;
        setInt("indexStart", indexStart, zeroGUID);
        return indexStart;
    }

    /**
     * Only Account and POS modes read the stored flag; every other mode returns false without a
     * query.
     */
    public static boolean isDemoDB()
    {
        if ((ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) || (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS))
            return getBool("isDemoDB", false, zeroGUID);
        else
            return false;
    }

    public static void setDemoDB(boolean isDemo)
    {
        setBool("isDemoDB", isDemo, zeroGUID);
    }

    public static boolean isShowProcesses = false;

    public static boolean isIconDelete = true;

    // In-memory cache of Options rows: KeyName, Name, UserGUID
    public static String[][] settingHOld = null;

    /**
     * With the cache gone, later getStr and setStr calls go straight to the database.
     */
    public static void clearMemorySetting()
    {
        try
        {
            settingHOld = null;
        }
        catch (final Exception ex)
        {
            ArbDbGlobal.addError("0075", ex);
        }
    }

    /**
     * Rebuilds the cache from rows of the shared scope and of lastLoginUserGUID, so reloadRegister
     * should load that GUID first. Keys of other users are not cached, and getStr reads them from
     * the database.
     */
    public static void reloadMemorySetting()
    {
        try
        {
            String strQuery  =
                    " select KeyName, Name, UserGUID from Options" +
                            " where (UserGUID = '" + zeroGUID + "') " +
                            "or (UserGUID = '" + escapeSql(ArbDbSetting.lastLoginUserGUID) + "')";

            ArbDbCursor dPos = null;

            try
            {
                dPos = ArbDbGlobal.con().rawQuery(strQuery);

                ArbDbGlobal.addMes("reloadMemorySetting");

                final int recordCount = dPos.getCountRow();

                ArbDbGlobal.addMes("count Setting: " + Integer.toString(recordCount));

                // The array is sized from the row count before the loop fills it. It replaces the
                // old cache only after the query has succeeded.
                settingHOld  = new String[recordCount][3];

                // Starts at -1 because it is incremented before each row is stored.
                int kIndex = -1;

                for (dPos.moveToFirst(); dPos.isAfterLast() == false; dPos.moveToNext())
                {
                    kIndex += 1;

                    settingHOld[kIndex][0] = dPos.getStr("KeyName");
                    settingHOld[kIndex][1] = dPos.getStr("Name");
                    settingHOld[kIndex][2] = dPos.getGuid("UserGUID");
                }
            }
            finally
            {
                // Closes the cursor whether or not filling the cache failed.
                if (dPos != null)
                    dPos.close();
            }
        }
        catch (final Exception ex)
        {
            ArbDbGlobal.addError("0080", ex);
        }
    }

    // Doubles single quotes so a value can be embedded in an SQL string literal
    private static String escapeSql(final String value)
    {
        // Example: O'Neil becomes O''Neil. Null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    public static String getUserGUID()
    {
        return ArbDbGlobal.userGUID;
    }

    public static String getStr(final String key_, String defaultVal)
    {
        return getStr(key_, defaultVal, getUserGUID());
    }

    /**
     * Upper-cases on MSSQL so the value matches what setGUID stored there.
     */
    public static String getGUID(final String key_, String defaultVal)
    {
        String value = getStr(key_, defaultVal, getUserGUID());
        if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return value.toUpperCase();
        else
            return value;
    }

    public static String getStr(final String key_, String defaultVal, final String userGUID)
    {
        return getStr(ArbDbGlobal.con(), key_, defaultVal, userGUID);
    }

    /**
     * Checks the cache first and returns the first entry matching both key and user. Otherwise it
     * queries Options; with no row and a user other than the shared scope, it inserts one holding
     * defaultVal. A missing key and any failure both end with defaultVal returned, and a row
     * inserted here is not added to the cache.
     */
    public static String getStr(final ArbDbSQL sql, final String key_, String defaultVal, final String userGUID)
    {
        try
        {
            if (settingHOld != null)
            {
                for (int i = 0 ; i < settingHOld.length ; i++)
                {
                    if ((settingHOld[i][0].equals(key_) == true) && (settingHOld[i][2].equals(userGUID) == true))
                    {
                        return settingHOld[i][1];
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0144", ex);
        }

        ArbDbCursor d = null;

        try
        {
            try
            {
                d = sql.rawQuery(" select Name from Options " +
                        " where KeyName = '" + escapeSql(key_) + "' and UserGUID = '" + escapeSql(userGUID)  + "' ");

                d.moveToFirst();
                if (d.isAfterLast() == false)
                {
                    return d.getStr("Name");
                }
                else  if (userGUID.equals(zeroGUID) == false)
                {
                    // Runs only for a per-user key that has no row, so shared-scope keys stay
                    // absent until setStr writes them.
                    sql.execute(" insert into  Options " +
                                    " ( GUID, KeyName, Name, UserGUID)" +
                                    " values" +
                                    " ('" + ArbDbGlobal.newGuid() + "', '" + escapeSql(key_) + "', '" + escapeSql(defaultVal) + "', '" + escapeSql(userGUID) + "')");
                }
            }
            finally
            {
                if (d != null)
                    d.close();
            }
        }
        catch(Exception ex2)
        {
            ArbDbGlobal.addError("0141" , ex2);
        }

        return defaultVal;
    }

    public static int getInt(final String key_, final int defaultVal) { return getInt(key_, defaultVal, getUserGUID()); }

    /**
     * The default goes through its string form: with default 5 and a missing key, getStr yields
     * "5", which converts back to 5.
     */
    public static int getInt(final String key_, final int defaultVal, final String userGUID)
    {
        return ArbConvert.StrToInt(getStr(key_, Integer.toString(defaultVal), userGUID));
    }

    public static double getDouble(final String key_, final double defaultVal) { return getDouble(key_, defaultVal, getUserGUID()); }

    public static double getDouble(final String key_, double defaultVal, final String userGUID)
    {
        return ArbConvert.StrToDouble(getStr(key_, Double.toString(defaultVal), userGUID));
    }

    public static Boolean getBool(final String key_, final Boolean defaultVal) { return getBool(key_, defaultVal, getUserGUID()); }

    public static Boolean getBool(final String key_, final Boolean defaultVal, final String userGUID)
    {
        return ArbConvert.StrToBool(getStr(key_, Boolean.toString(defaultVal), userGUID));
    }

    public static void setStr(final String key_, final String value) { setStr(key_, value, getUserGUID()); }

    /**
     * Upper-cases on MSSQL, which pairs with getGUID.
     */
    public static void setGUID(final String key_, final String value)
    {
        if (ArbDbGlobal.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            setStr(key_, value.toUpperCase(), getUserGUID());
        else
            setStr(key_, value, getUserGUID());
    }

    /**
     * Updates every cached entry that matches key and user. If a matching entry already holds the
     * same value, the method returns before any database write. A key absent from the cache is
     * written to the database but not added to the cache.
     */
    public static void setStr(final String key_, final String value, final String userGUID)
    {
        try
        {
            if (settingHOld != null)
            {
                for (int i = 0 ; i < settingHOld.length ; i++)
                {
                    if ((settingHOld[i][0].equals(key_) == true) && (settingHOld[i][2].equals(userGUID) == true))
                    {
                        if (settingHOld[i][1].equals(value) == true)
                            return;
                        else
                            settingHOld[i][1] = value;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0155", ex);
        }

        setStr(ArbDbGlobal.con(), key_, value, userGUID);
    }

    /**
     * Replaces the row by deleting any row for this key and user and then inserting a fresh one
     * with a new GUID. This keeps one row per pair. Errors are logged under 0156.
     */
    public static void setStr(final ArbDbSQL sql, final String key_, final String value, final String userGUID)
    {
        try
        {
            sql.execute(" delete from Options where KeyName = '" + escapeSql(key_) + "' and UserGUID = '" + escapeSql(userGUID) + "'");

            sql.execute(" insert into  Options" +
                            " ( GUID, KeyName, Name, UserGUID)" +
                            " values" +
                            " ('" + ArbDbGlobal.newGuid() + "', '" + escapeSql(key_) + "', '" + escapeSql(value) + "', '" + escapeSql(userGUID) + "')");
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0156", ex);
        }
    }

    public static void setInt(final String key_, final int value) { setInt(key_, value, getUserGUID()); }

    public static void setInt(final String key_, final int value, final String userGUID)
    {
        setStr(key_, Integer.toString(value), userGUID);
    }

    public static void setDouble(final String key_, final double value) { setDouble(key_, value, getUserGUID()); }

    public static void setDouble(final String key_, final double value, final String userGUID)
    {
        setStr(key_, Double.toString(value), userGUID);
    }

    public static void setBool(final String key_, final Boolean value) { setBool(key_, value, getUserGUID()); }

    /**
     * value must not be null, because it is unboxed.
     */
    public static void setBool(final String key_, final Boolean value, final String userGUID)
    {
        setStr(key_, Boolean.toString(value.booleanValue()), userGUID);
    }

    /**
     * Stored in the shared scope, where getVersion reads it back.
     */
    public static void setVersion(String value) { setStr("Version", value, zeroGUID); }

    public static void setVersionCode(int value) { setInt("VersionCode", value, zeroGUID); }

    public static int styleIndex = 1, styleIndexOld = 0;
    public static ArbStyleActivity.TypeSize typeSize = ArbStyleActivity.TypeSize.Small;

    public static boolean isShowImagePOS = true, isSyncStartup2 = true;

    /**
     * Returns true once for each new index and stores it. Example: with 0 stored, a call with 3
     * returns true and stores 3; a second call with 3 returns false.
     */
    public static boolean checkIndexCorrect(int index)
    {
        if (getInt("IndexCorrect", 0, zeroGUID) != index)
        {
            setInt("IndexCorrect", index, zeroGUID);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns {Version, VersionCode} as strings read through conP, which need not be the default
     * connection. Both stay empty when the Options table is missing, a key is absent or an error
     * occurs. Rows of any user match, and a later row overwrites an earlier one.
     */
    public static String[] getVersion(final ArbDbSQL conP)
    {
        ArbDbCursor dP = null;

        String[] result = new String[2];
        for (int i = 0 ; i < result.length ; i++)
        {
            result[i] = "";
        }

        try
        {
            if (conP.checkOptionsExists() == false)
            {
                return result;
            }
        }
        catch(Exception ex)
        {
            ArbDbGlobal.addError("0108", ex);
            return result;
        }

        try
        {
            try
            {
                dP = conP.rawQuery( " select Name, KeyName from Options" +
                        " where (KeyName = 'Version') or (KeyName = 'VersionCode')");
                for(dP.moveToFirst() ; dP.isAfterLast() == false ; dP.moveToNext())
                {
                    String keyName = dP.getStr("KeyName");
                    if (keyName.equals("Version") == true)
                        result[0] = dP.getStr("Name");
                    if (keyName.equals("VersionCode") == true)
                        result[1] = dP.getStr("Name");
                }
            }
            finally
            {
                if (dP != null)
                    dP.close();
            }
        }
        catch(Exception ex)
        {
            ArbDbGlobal.addError("0108", ex);
        }

        return result;
    }

    /**
     * All three must hold: the global sync flag is set, the app connection is not SQLite2, and a
     * sync connection exists.
     */
    public static boolean isSyncStartup()
    {
        return (ArbDbGlobal.isSyncStartup) &&
                (ArbDbGlobal.conApp.typeSQL != ArbSQLClass.TypeSQL.SQLite2) && (ArbDbGlobal.conSync != null);
    }

    /**
     * Waiter, Catalogue, Display, Customer and Part modes use portHosts (2528 by default); every
     * other mode uses portSQL (3309).
     */
    public static int getPortApp()
    {
        if ((ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) || (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) ||
                (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display) || (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer) || (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part))
            return ArbDbSetting.portHosts;
        else
            return ArbDbSetting.portSQL;
    }

    /**
     * Falls back to the localized text for "Hello" when no company information is set.
     */
    public static String companyInformation()
    {
        if (companyInformation.equals("") == true)
            return ArbDbGlobal.getLang("Hello");
        else
            return companyInformation;
    }
}
