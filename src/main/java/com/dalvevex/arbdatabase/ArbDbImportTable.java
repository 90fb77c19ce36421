/*
 * Copies the rows of one table from the connection held by ArbDbGlobal.con() into the same-named
 * table of a given database, inserting in batched transactions. importTable asks getFieldTable for
 * the target's column names, builds a matching insert statement and select query, and binds each
 * source row column by column. getGuidTable produces the quoted, comma-separated GUID list that
 * importTable accepts as exceptionTable to replace specific rows. Problems are reported through
 * ArbDbGlobal.addError and addMes instead of being thrown.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbImportTable {

    /**
     * With isImport true, values are copied as they are. With false, rows are renumbered from 1 in
     * Number order and ModifiedDate and UserGUID are stamped with the current time and user.
     * incrementalImport copies only rows above the target's highest Number, clear empties the
     * target first, and exceptionTable, a list such as 'a', 'b', deletes those GUIDs in the target
     * and copies them again. Returns false if any insert failed or the run aborted.
     */
    public boolean importTable(ArbDbSQL db, String ptablename, boolean isImport, boolean incrementalImport, boolean clear, String exceptionTable) {

        String[] f = null;
        boolean check = true;
        int rs = 0;

        try {
            db.transactionBegin();

            if (incrementalImport) {
                // rs holds the target's highest Number here. It is reused later as the row
                // counter.
                rs = db.getValueMax(ptablename, "Number", "");

            }

            // Listed rows are removed first, so the copies selected below do not collide with the
            // old ones.
            if (!exceptionTable.equals("")) {
                db.execute("delete from " + ptablename
                        + " where GUID in (" + exceptionTable + ")");
            }

            if (clear) {
                db.execSQL("delete from " + ptablename);
            }

            // If getFieldTable fails it returns null; f.length then throws, and the outer catch
            // rolls back and returns false.
            f = getFieldTable(db, ptablename);

            ArbDbCursor rsTmp;
            String SQL;
            ArbDbStatement stmt;

            String s1 = "";
            String s2 = "";

            // s1 lists the columns and s2 holds one ? per column in the same order, for example
            // GUID, Number, Name and ?, ?, ?, so bind index i matches f[i-1].
            for (int i1 = 0; i1 < f.length; i1++) {

                if (i1 == 0) {
                    s1 = f[i1];
                    s2 = "?";
                } else {
                    s1 = s1 + ", " + f[i1];
                    s2 += ", ?";
                }
            }

            stmt = db.compileStatement(" insert into " + ptablename + " (" + s1 + ") values  (" + s2 + ") ");

            SQL = " select " + s1 + " from " + ptablename;

            // Together the filters select new rows or the listed GUIDs. A highest Number of 0,
            // from an empty target or a non-incremental run, means no Number filter.
            if (rs > 0 && !exceptionTable.equals("")) {
                SQL = SQL + " where Number > " + Integer.toString(rs) + " or GUID in (" + exceptionTable + ")";
            } else if (!exceptionTable.equals("")) {
                SQL = SQL + " where GUID in (" + exceptionTable + ")";
            } else if (rs > 0) {
                SQL = SQL + " where Number > " + Integer.toString(rs);
            }

            // Ordering by Number is needed only when rows are renumbered, so the new numbers
            // follow the source order.
            if (!isImport) {
                SQL = SQL + " order by Number ";
            }

            ArbDbGlobal.con().checkConnect();
            rsTmp = ArbDbGlobal.con().rawQuery(SQL);

            // Reset so that the renumbered Number starts at 1 for the first row. r counts the rows
            // in the transaction batch that is still open.
            rs = 0;
            int r = 0;

            rsTmp.moveToFirst();

            int c = 0;

            while (!rsTmp.isAfterLast()) {
                rs = rs + 1;

                // c is the 1-based bind index and advances in step with i3.
                c = 0;
                for (int i3 = 0; i3 < f.length; i3++) {
                    c = c + 1;

                    String val = "";
                    boolean failed = false;
                    try {
                        val = rsTmp.getStr(f[i3]);

                        if (!isImport) {
                            try {
                                if (f[i3].equals("Number")) {
                                    val = Integer.toString(rs);
                                } else if (f[i3].equals("ModifiedDate")) {
                                    val = ArbDbGlobal.getDateTimeNow();
                                } else if (f[i3].equals("UserGUID")) {
                                    val = ArbDbGlobal.userGUID;
                                }
                            } catch (Exception ex) {
                                failed = true;
                            }
                        }
                    } catch (Exception er) {
                        val = "";
                        failed = true;
                    }
                    // A column that could not be read is logged. When not importing, it still
                    // receives a generated Number of 0, the current time or the current user.
                    if (failed) {
                        ArbDbGlobal.addMes("Error: " + ptablename +"_"+ f[i3]+"_" + val);
                        if (!isImport) {
                            if (f[i3].equals("Number")) {
                                val = "0";
                            } else if (f[i3].equals("ModifiedDate")) {
                                val = ArbDbGlobal.getDateTimeNow();
                            } else if (f[i3].equals("UserGUID")) {
                                val = ArbDbGlobal.userGUID;
                            }
                        }
                    }

                    // Values that ArbConvert.StrToInt turns into anything other than its -1
                    // default are bound as integers. Code, password and barcode columns, matched
                    // case-insensitively, stay text, so values such as 00123 keep their leading
                    // zeros.
                    if (ArbConvert.StrToInt(val, -1) != -1 && // Is numeric
                            !(f[i3].toUpperCase().equals("CODE")
                                    || f[i3].toUpperCase().equals("PASSWORD")
                                    || f[i3].toUpperCase().equals("BARCODE")
                                    || f[i3].toUpperCase().equals("BARCODE2")
                                    || f[i3].toUpperCase().equals("BARCODE3")
                                    || f[i3].toUpperCase().equals("BARCODE4")
                                    || f[i3].toUpperCase().equals("BARCODE5"))) {
                        stmt.bindInt(c, ArbConvert.StrToInt(val, 1));
                    } else {
                        stmt.bindStr(c, val);
                    }

                }

                try {
                    // A failed insert is logged with the row's GUID and Number and makes the
                    // result false, but the loop carries on with the next row.
                    stmt.executeInsert();
                } catch (Exception e2) {
                    ArbDbGlobal.addMes("Error: " + ptablename);
                    ArbDbGlobal.addMes(rsTmp.getStr("GUID"));
                    ArbDbGlobal.addMes(rsTmp.getStr("Number"));

                    ArbDbGlobal.addError("0208", e2);
                    check = false;

                }

                r = r + 1;

                // Commit every 5000 rows
                if (r == 5000) {
                    // Committing and reopening the transaction every 5000 rows limits the size of
                    // each transaction. An abort later on rolls back only the batch still open.
                    db.transactionSuccess();
                    db.transactionBegin();
                    r = 0;
                }

                rsTmp.moveToNext();
            }

            // Close
            if (rsTmp != null) {
                rsTmp.close();
            }

            db.transactionSuccess();
            return check;

        } catch (Exception e) {

            ArbDbGlobal.addError("0074", e);
            ArbDbGlobal.addMes(ptablename);

            db.transactionRollback();

            db.checkConnect();
            return false;


        }

    }

    public String getGuidTable(ArbDbSQL db, String ptablename) {

        ArbDbCursor rsTmp = null;
        String sql = "";
        String result = "";


        try {
            sql = "select GUID from " + ptablename;

            rsTmp = db.rawQuery(sql);

            rsTmp.moveToFirst();

            String mguid = "";

            // Builds 'g1', 'g2', ... from every GUID. An empty table and a failed query both give
            // an empty string, which importTable treats as having no exception list.
            while (!rsTmp.isAfterLast()) {

                mguid = rsTmp.getGuid("GUID");

                if (result.equals("")) {
                    result = "'" + mguid + "'";
                } else {
                    result = result + ", '" + mguid + "'";
                }

                rsTmp.moveToNext();
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("0148", e);
            return "";
        } finally {
            if (rsTmp != null) {
                try {
                    rsTmp.close();
                } catch (Exception ex) {
                }
            }
        }

        return result;
    }

    public String[] getFieldTable(ArbDbSQL db, String ptablename) {

        ArbDbCursor rsTmp = null;
        int c = 0;
        int rsRecord = 0;

        try {
            // First pass counts the columns
            try {
                // The column cursor is read twice. This pass only counts the rows so the array can
                // be sized, and the second pass fills it in cursor order.
                rsTmp = db.getColumnsNameTable(ptablename);
                rsTmp.moveToFirst();

                while (!rsTmp.isAfterLast()) {
                    rsTmp.getStr(db.getColumnsFieldNameTable());

                    rsRecord++;

                    rsTmp.moveToNext();
                }
            } finally {

                if (rsTmp != null) {
                    rsTmp.close();
                }

            }

            String result[] = new String[rsRecord];

            rsTmp = null;
            try {
                rsTmp = db.getColumnsNameTable(ptablename);
                rsTmp.moveToFirst();

                while (!rsTmp.isAfterLast()) {
                    String fieldname = rsTmp.getStr(db.getColumnsFieldNameTable());
                    c++;
                    result[c - 1] = fieldname;
                    rsTmp.moveToNext();
                }
            } finally {

                if (rsTmp != null) {
                    rsTmp.close();
                }

            }

            return result;
        } catch (Exception e) {
            // When either pass fails, the error is logged and null is returned.
            ArbDbGlobal.addError("0118", e);
            return null;
        }
    }


}
