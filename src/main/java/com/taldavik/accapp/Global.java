/*
 * Static helpers over the app's database connection con(). They cover tree expansion for IN
 * clauses, default currency and price-column lookups, print-server queue rows, POS day numbering
 * and bill updates, the web shop connection and scale barcode parsing. The public static fields
 * hold screens and printer state that other code sets and reads. Most helpers catch their own
 * errors, log them with addError under their own code and return a neutral value such as the zero
 * GUID, -1, 1 or "" instead of throwing.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * The app's static hub: the running main screen, the printer and POS screens in use, and the
 * helpers that the app's screens share on top of ArbDbGlobal.
 */
public class Global extends ArbDbGlobal {

    public static MainApp act;
    public static ArbDbPrinterGlobal printerGlobal;
    public static PosBase posBase;
    public static PosCustomer posCustomer;

    /**
     * Returned by getCurrencyDef on error, and matched by updateCustomerPos to find bills with no
     * customer.
     */
    private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Returns the quoted GUID list of the row and every row under it in the tree of tableName
     * (linked by ParentGUID), e.g. "'A','B','C'", ready for an IN (...) clause.
     */
    private static String getTreeList(String tableName, String guid) {
        // The starting GUID is the first entry, so the result is never empty even when the query
        // fails.
        StringBuilder res = new StringBuilder("'" + restoreCurrectSQL(guid) + "'");
        try {
            String level = res.toString();
            // Each pass reads the children of the previous level; a guard stops a looped tree.
            for (int depth = 0; depth < 50 && !level.equals(""); depth++) {
                ArbDbCursor cur = null;
                StringBuilder next = new StringBuilder();
                try {
                    cur = con().rawQuery(" select GUID from " + tableName + " where ParentGUID in (" + level + ") and GUID <> ParentGUID ");
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        String g = "'" + restoreCurrectSQL(cur.getGuid("GUID")) + "'";
                        if (res.indexOf(g) < 0) {
                            if (next.length() > 0) next.append(",");
                            next.append(g);
                            res.append(",").append(g);
                        }
                        cur.moveToNext();
                    }
                } finally {
                    if (cur != null) cur.close();
                }
                level = next.toString();
            }
        } catch (Exception e) {
            addError("0701", e);
        }
        return res.toString();
    }

    /**
     * Despite the name, this returns the account itself and every account beneath it, not its
     * parents.
     */
    public static String getParentAcccount(String accountGUID) {
        return getTreeList("Accounts", accountGUID);
    }

    public static String getParentGroup(String groupGUID) {
        return getTreeList("Groups", groupGUID);
    }

    public static String getParentPart(String partGUID) {
        return getTreeList("Parts", partGUID);
    }

    /**
     * The period line of a report: "From 2024-01-01 To 2024-01-31".
     */
    public static String getDateReport(String dateFrom, String dateTo) {
        return getLang("From") + " " + ArbDbFormat.date(dateFrom) + "  " + getLang("To") + " " + ArbDbFormat.date(dateTo);
    }

    /**
     * The currency marked as default (IsDef); the zero GUID when none is.
     */
    public static String getCurrencyDef() {
        try {
            return con().getValueGuid("Currency", "GUID", "IsDef = 1");
        } catch (Exception e) {
            addError("0702", e);
            return zeroGUID;
        }
    }

    /**
     * Queues a job (pos, bill, order, bond, backup...) for the print server that serves an
     * MSSQL database; it reads the Network table and marks each row done.
     */
    public static void addPrintServer(String type, String guid, String printerGUID) {
        try {
            // IsDone starts at 0, so the job is pending; Date is stored as the current date-time
            // text.
            ArbDbStatement stat = con().compileStatement(" insert into Network (GUID, Type, ParentGUID, PrinterGUID, UserGUID, Date, IsDone) values (?, ?, ?, ?, ?, ?, ?) ");
            stat.bindGuid(1, newGuid());
            stat.bindStr(2, type);
            stat.bindGuid(3, guid);
            stat.bindGuid(4, printerGUID);
            stat.bindGuid(5, userGUID);
            stat.bindStr(6, getDateTimeNow());
            stat.bindInt(7, 0);
            stat.executeInsert();
        } catch (Exception e) {
            addError("0703", e);
        }
    }

    /**
     * Orders go to the device this one is a client of when order printing by the server is on.
     */
    public static boolean isPrintOrdersServer() {
        // All three must hold: the setting is on, an app connection exists, and con() is working
        // as a client of another device's SQL.
        return Setting.isPrintOrdersServer && conApp != null && con().typeSQL == ArbSQLClass.TypeSQL.ClientSQL;
    }

    public static String getNameExtra() {
        // A name typed in the settings wins; otherwise the translated default is used.
        if (!Setting.nameExtra.equals("")) return Setting.nameExtra;
        return getLang(R.string.acc_extra);
    }

    public static String getNameGift() {
        if (!Setting.nameGift.equals("")) return Setting.nameGift;
        return getLang("Gift");
    }

    /**
     * The Materials price column for a price index (Const.itemsPriceField); "" for none.
     */
    public static String getPriceField(int index) {
        // An index outside Const.itemsPriceField, negative ones included, gives "" rather than an
        // exception.
        if (index < 0 || index >= Const.itemsPriceField.length) return "";
        return Const.itemsPriceField[index];
    }

    public static void setLangTextView(TextView textView) {
        try {
            // Does nothing until lang is loaded; the text is translated in place from what the
            // view already shows.
            if (lang != null) textView.setText(lang.langToLang(textView.getText().toString()));
        } catch (Exception e) {
            addError("0704", e);
        }
    }

    public static boolean isShowAllAccount() {
        return User.isView(Const.showAllAccount1ID);
    }

    /**
     * The day number as shown on screens and tickets, padded to three digits: 7 gives "007".
     */
    public static String converNumberDay(int numberDay) {
        String s = Integer.toString(numberDay);
        while (s.length() < 3) s = "0" + s;
        return s;
    }

    /**
     * The next day number of the POS pattern on that date; with isRestartNumberDay off the count
     * runs on over all days.
     */
    public static int getNumberDay(String date, String posPatternsGUID) {
        try {
            String where = " PosPatternsGUID = '" + restoreCurrectSQL(posPatternsGUID) + "' ";
            // With the daily restart on, the maximum is taken over that date only, so each day's
            // numbering begins again.
            if (Setting.isRestartNumberDay) {
                where += " and Date = '" + restoreCurrectSQL(date) + "' ";
            }
            // One more than the highest NumberDay found: 12 gives 13.
            return con().getValueMax("Pos", "NumberDay", where) + 1;
        } catch (Exception e) {
            addError("0705", e);
            // A failed query falls back to 1.
            return 1;
        }
    }

    /**
     * Counts one more print of the bill and closes it when isClose is set.
     */
    public static void setPrintPos(String guid, boolean isClose) {
        try {
            // The optional close clause adds no parameter, so ModifiedDate is always position 1
            // and GUID always position 2.
            String sql = " update Pos set Printer = Printer + 1, ModifiedDate = ? ";
            if (isClose) sql += ", StateBill = 2 ";
            ArbDbStatement stat = con().compileStatement(sql + " where GUID = ? ");
            stat.bindStr(1, getDateTimeNow());
            stat.bindGuid(2, guid);
            stat.executeUpdate();
        } catch (Exception e) {
            addError("0706", e);
        }
    }

    /**
     * Opens the web shop's database (Web connection to the server set in the settings), or null.
     */
    public static ArbDbSQL openConnectionShop() {
        try {
            ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
            connection.type = ArbSQLClass.TypeSQL.Web;
            connection.server = Setting.serverWeb;
            connection.database = Setting.databaseWeb;
            connection.username = Setting.usernameWeb;
            // The stored password goes through encrypt before it reaches the connection.
            connection.password = encrypt(Setting.passwordWeb);
            ArbDbSQL con = new ArbDbSQL(act, connection);
            if (con.open()) return con;
            // A failed open shows the database error and returns null, so callers must check for
            // null, as ExportWeb does.
            showMes(R.string.meg_error_in_the_database);
        } catch (Exception e) {
            addError("0707", e);
        }
        return null;
    }

    /**
     * Bills saved without a customer take the default customer of their POS pattern.
     */
    public static void updateCustomerPos() {
        try {
            ArbDbStatement stat = con().compileStatement(" update Pos set CustomerGUID = (select PosPatterns.DefCustGUID from PosPatterns where PosPatterns.GUID = Pos.PosPatternsGUID) "
                    + " where CustomerGUID = ? and PosPatternsGUID in (select GUID from PosPatterns) ");
            stat.bindGuid(1, zeroGUID);
            stat.executeUpdate();
        } catch (Exception e) {
            addError("0708", e);
        }
    }

    /**
     * The POS screen type (PosPatterns.Type) of a bill, -1 when unknown.
     */
    public static int getTypePos(String posGUID) {
        try {
            // Two lookups: first the bill's pattern, then that pattern's Type, with -1 passed as
            // the default.
            String patternsGUID = con().getValueGuid("Pos", "PosPatternsGUID", " GUID = '" + restoreCurrectSQL(posGUID) + "' ");
            return con().getValueInt("PosPatterns", "Type", " GUID = '" + restoreCurrectSQL(patternsGUID) + "' ", -1);
        } catch (Exception e) {
            addError("0709", e);
            return -1;
        }
    }

    public static String getTimeShow(String dateTime) {
        return ArbDbFormat.time(dateTime);
    }

    public static void reloadAppointments(Activity activity, Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, Const.itemsAppointments);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public static int indexAppointments(Spinner spinner) {
        int index = spinner.getSelectedItemPosition();
        // No selection (position -1) is read as the first item.
        return index < 0 ? 0 : index;
    }

    public static String getStateAppointments(int state) {
        // The reverse of indexAppointments' list: an index outside Const.itemsAppointments gives
        // "".
        if (state < 0 || state >= Const.itemsAppointments.length) return "";
        return Const.itemsAppointments[state];
    }

    /**
     * Splits a scale barcode: after the prefix come codeLen digits of material code, then qtyLen
     * digits of weight, then priceLen digits of price. "2212345001500" with prefix "22" and 5, 4, 2
     * gives code "12345", qty 15, price 0.
     */
    public static ArbDbClass.BarcodeBalance getBarcodeBalance(String barcode, String begin, int codeLen, int qtyLen, int priceLen) {
        ArbDbClass.BarcodeBalance res = new ArbDbClass.BarcodeBalance();
        // Only the prefix's length is skipped; its characters are not compared with the barcode.
        // Qty and price are read as whole numbers with no decimal scaling.
        int p = begin.length();
        res.code = part(barcode, p, codeLen);
        p += codeLen;
        res.qty = ArbConvert.StrToDouble(part(barcode, p, qtyLen));
        p += qtyLen;
        res.price = ArbConvert.StrToDouble(part(barcode, p, priceLen));
        return res;
    }

    private static String part(String s, int start, int len) {
        // Clamps to the end of the string. A barcode shorter than expected yields a shorter part,
        // a field that starts past the end gives "", and a zero or negative length also gives "".
        if (len <= 0 || start >= s.length()) return "";
        return s.substring(start, Math.min(s.length(), start + len));
    }
}
