/*
 * Copies rows between database tables reached through con and delimited text, in both directions.
 * Imports read a header line and match its columns to RowSync entries by name or by translated
 * name. They compile one parameterized insert from the matches and bind each following line to it,
 * generating GUID, Code, IsView and Number values that the header lacks. Exports run a SELECT over
 * the listed columns and write a header plus one line per row, either to a file under external
 * storage or into a returned string. The String[] overloads build fresh RowSync arrays, because a
 * header match records its column position in the shared entry.
 */
package com.taldavik.accapp;

import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbMessage;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDirctory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Excel {
    /**
     * Links one table column to its position in an imported header. index stays -1 until a header
     * cell matches name, and matching only fills entries still at -1, so an array reused for a
     * second import keeps the positions found by the first.
     */
    public class RowSync {
        public String name = "";
        public FieldType fieldType = FieldType.String;
        public int index = -1;

        public RowSync(String name) {
            this.name = name;
        }
    }

    public enum FieldType {Integer, String, Boolean, Guid}

    private ArbDbSQL con;
    /**
     * Default field separator. Imports replace it in a local copy with whatever getComma detects,
     * so reading a file never changes this field itself.
     */
    private String comma1 = ",";
    /**
     * Fallback separator that getComma picks when a header line has no comma in the positions it
     * scans.
     */
    private String comma2 = "\t";
    /**
     * Row separator for the single-string format that exportFile produces and importFile reads;
     * file import and export use line breaks instead.
     */
    private String enter = ";";
    /**
     * Folder prefix placed before tableName + ".csv"; the result is resolved against the external
     * storage root for default files.
     */
    private String defPath = "";
    /**
     * When false, every showMes call is silent, while the Global.addMes and Global.addError calls
     * still run.
     */
    private boolean isMes = true;
    /**
     * Read only by the file importTable, which deletes all table rows before the first data row
     * when this is true; importFile deletes regardless of it.
     */
    public boolean isClearSatabaseBeforeSyncing = false;

    public Excel(ArbDbSQL con, String defPath, boolean isMes) {
        this.con = con;
        this.defPath = defPath;
        this.isMes = isMes;
    }

    /**
     * Lists a table's columns in cursor order and leaves out any column named Number in any letter
     * case, since every import builds Number itself and appends it to the insert. Names are
     * collected in a 100-slot buffer, so a table with more than 100 other columns ends in the
     * catch and yields null, as does any other failure.
     */
    public String[] getFieldTable(String tableName) {
        try {
            String[] fieldTables = new String[100];
            // Holds the index of the last filled buffer slot, starting at -1 for none.
            int firstField = -1;
            ArbDbCursor cur = null;
            try {
                cur = con.getColumnsNameTable(tableName);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String field = cur.getStr(con.getColumnsFieldNameTable());
                    if (!field.toUpperCase().equals("NUMBER")) {
                        firstField++;
                        fieldTables[firstField] = field;
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }

            // Turns the last index into a count. Example: columns Number, Name, Code end the loop
            // at 1, so the result is the two-element array {Name, Code}; a table with only Number
            // gives an empty array.
            firstField++;
            String[] result = new String[firstField];
            for (int i = 0; i < result.length; i++) {
                result[i] = fieldTables[i];
            }
            return result;
        } catch (Exception ex) {
            Global.addError("075", ex);
        }
        return null;
    }

    /**
     * Reads defPath + tableName + ".csv", or the bundled asset when isDefAssets is set, matched
     * against every non-Number column of the table.
     */
    public void importTable(boolean isDefAssets, String tableName) {
        importTable(isDefAssets, tableName, "");
    }

    /**
     * An empty filePath selects the default file under defPath; the result of the four-argument
     * overload is dropped here.
     */
    public void importTable(boolean isDefAssets, String tableName, String filePath) {
        String[] fieldTables = getFieldTable(tableName);
        importTable(isDefAssets, tableName, fieldTables, filePath);
    }

    /**
     * Wraps each column name in a new RowSync with index -1. A null fieldTables, which
     * getFieldTable returns on failure, throws inside the try and comes back as false with code
     * 045.
     */
    public boolean importTable(boolean isDefAssets, String tableName, String[] fieldTables, String filePath) {
        try {
            RowSync[] rowSync = new RowSync[fieldTables.length];
            for (int i = 0; i < fieldTables.length; i++) {
                rowSync[i] = new RowSync(fieldTables[i]);
            }
            return importTable(isDefAssets, tableName, rowSync, filePath);
        } catch (Exception ex) {
            Global.addError("045", ex);
        }
        return false;
    }

    /**
     * Detects the separator of a header line: comma if at least one appears, otherwise tab if one
     * appears, otherwise comma. The scan stops one character before the end, so a separator only
     * in the last position is not seen. Example: "Name\tCode" has no comma and one tab, so it
     * returns the tab; "Name," returns comma only through the final fallback.
     */
    public String getComma(String s) {
        int countComma = 0;
        int lenStringComma = 1;
        for (int i = 0; i < (s.length() - lenStringComma); i++) {
            if (s.substring(i, i + lenStringComma).equals(comma1)) {
                countComma++;
            }
        }
        if (countComma != 0) {
            return comma1;
        }

        // countComma is still 0 when this loop starts, so this count covers tabs alone.
        for (int i = 0; i < (s.length() - lenStringComma); i++) {
            if (s.substring(i, i + lenStringComma).equals(comma2)) {
                countComma++;
            }
        }
        if (countComma != 0) {
            return comma2;
        }
        return comma1;
    }

    /**
     * Every user-facing message of the class goes through these two overloads, so isMes switches
     * all of them off together.
     */
    public void showMes(String mes) {
        if (isMes) Global.showMes(mes);
    }

    public void showMes(int resId) {
        if (isMes) Global.showMes(resId);
    }

    /**
     * Main file import. It opens the source, loads every line, and joins lines whose separator
     * count is below the header's. It parses the header into an insert statement on the first data
     * row, then binds and inserts each line. Finally it fills empty LatinName values and, on
     * MSSQL, NULL columns. It returns false on any rejected line or failure; rows inserted before
     * a failure remain, as no transaction is opened here.
     */
    public boolean importTable(boolean isDefAssets, String tableName, RowSync[] rowSync, String filePath) {
        InputStream inputStream = null;
        InputStreamReader inputCR = null;
        BufferedReader reader = null;
        try {
            // Rows of these tables never get a generated Code or IsView, even when the header
            // lacks those columns; GUID and Number are still added.
            boolean isSpecialTable = tableName.equals("Bills") || tableName.equals("BillItems") ||
                    tableName.equals("EntryBonds") || tableName.equals("EntryBondsItems") ||
                    tableName.equals("Bonds") || tableName.equals("Pos") || tableName.equals("PosItems") ||
                    tableName.equals("UserOptions");

            // Local copy, so the separator detected from this file does not carry into later
            // exports through the field.
            String comma1 = this.comma1;
            try {
                File sdDir = Environment.getExternalStorageDirectory();
                // Write access to external storage is required only when the source is not a
                // bundled asset.
                if (!sdDir.canWrite() && !isDefAssets) {
                    showMes(R.string.mes_permission_create_file);
                    Global.addMes("importTable: 05");
                    return false;
                }

                File sdFile = null;
                // With no explicit path, ArbDirctory.createDir is called on defPath and the file
                // is expected at the storage root under defPath + tableName + ".csv".
                if (filePath.equals("")) {
                    ArbDirctory.createDir(defPath);
                    sdFile = new File(sdDir, defPath + tableName + ".csv");
                } else {
                    sdFile = new File(filePath);
                }

                // The existence check is skipped for assets because sdFile is not read in that
                // case.
                if (!sdFile.exists() && !isDefAssets) {
                    showMes("File not found :" + tableName);
                    Global.addMes("importTable: 05");
                    return false;
                }

                if (isDefAssets) {
                    Global.addMes("importTable: tables/" + tableName + ".csv");
                    // Assets come from tables/<tableName>.csv. inputStream stays null on this
                    // path, which is why the finally block closes it only for file imports.
                    inputCR = new InputStreamReader(Global.act.getAssets().open("tables/" + tableName + ".csv"));
                } else {
                    inputStream = new FileInputStream(sdFile);
                    inputCR = new InputStreamReader(inputStream);
                }
                reader = new BufferedReader(inputCR);
            } catch (Exception ex) {
                showMes("There is an error in the file");
                Global.addError("072", ex);
                return false;
            }

            // numRow is the index of the last stored line, -1 for an empty source. An empty file
            // loads nothing and inserts nothing, but still returns true after the LatinName
            // update.
            int numRow = -1;
            String lineStr;
            String columnStr;
            String columnTField = "";
            String columnTValue = "";
            // Fixed buffer of 100000 lines; a longer file overflows it, and the outer catch
            // handles the exception as a file error.
            String[] records = new String[100000];
            try {
                // Every line is loaded first so the repair pass below can join neighbouring lines
                // and shift the rest up.
                while ((lineStr = reader.readLine()) != null) {
                    records[++numRow] = lineStr;
                }

                // Repair pass: the header's separator count is the reference for every later line.
                // Counting stops one character before the end of each line, so a trailing
                // separator is not counted on any line, header included.
                int countComma = 0;
                int lenStringComma = 1;
                int commaTemp = 0;
                int intWhile = 0;
                for (int i = 0; i <= numRow; i++) {
                    lineStr = records[i];
                    if (i == 0) {
                        // Separator detection uses the header only; every data line is split with
                        // the separator chosen here.
                        comma1 = getComma(lineStr);
                        for (int i1 = 0; i1 < (lineStr.length() - lenStringComma); i1++) {
                            if (lineStr.substring(i1, i1 + lenStringComma).equals(comma1)) {
                                countComma++;
                            }
                        }
                    } else {
                        commaTemp = 0;
                        for (int i1 = 0; i1 < (lineStr.length() - lenStringComma); i1++) {
                            if (lineStr.substring(i1, i1 + lenStringComma).equals(comma1)) {
                                commaTemp++;
                            }
                        }
                        // A line with too few separators is treated as cut short: the next line is
                        // appended to it directly, later lines move up by one, and i-- re-checks
                        // the joined line. Example with header "Name,Code,Price" (2 counted):
                        // lines "Te" and "a,5,3" become "Tea,5,3", which has 2 counted and passes.
                        if (commaTemp < countComma) {
                            //order problem
                            Global.addMes("i: " + Integer.toString(i));
                            Global.addMes("countComma: " + Integer.toString(countComma));
                            Global.addMes("c1: " + Integer.toString(commaTemp));
                            Global.addMes("s1: " + lineStr);
                            records[i] = records[i] + records[i + 1];
                            for (int i1 = i + 1; i1 < numRow; i1++) {
                                records[i1] = records[i1 + 1];
                            }
                            numRow--;
                            i--;

                            // intWhile counts joins since the last line that matched, so more than
                            // 50 joins in a row abandon the file.
                            intWhile++;
                            if (intWhile > 50) {
                                showMes(R.string.meg_there_error_file);
                                return false;
                            }
                        } else if (commaTemp > countComma) {
                            //data problem
                            Global.addMes("i: " + Integer.toString(i));
                            Global.addMes("c2: " + Integer.toString(commaTemp));
                            Global.addMes("s2: " + lineStr);
                            showMes(R.string.meg_there_error_file);
                            return false;
                        } else {
                            // A matching line resets the join counter.
                            intWhile = 0;
                        }
                    }

                }

                // Second pass over the repaired lines: r == 0 is the header, and later lines are
                // data.
                ArbDbStatement insertS = null;
                int r = -1;
                int i = -1;
                int countInsert = 0;
                // Each of these three flags stays 1 while the header lacks GUID, Code or IsView
                // respectively; 1 means the insert gets an extra generated column.
                int insertFieldTables = 1;
                int insertFieldCode = 1;
                int insertFieldIsView = 1;
                // Last Number handed out. It is seeded from the table when the first data line
                // arrives and incremented for each inserted row.
                int maxValueColumn = 0;
                while ((i < numRow)) {
                    lineStr = records[++i];
                    r++;
                    if (r == 0) {
                        int field = -1;
                        // Splits the header one cell at a time: each pass takes the text before
                        // the next separator, trims and upper-cases it, and keeps the remainder. A
                        // separator at position 0 consumes an empty cell. Empty cells do not
                        // advance field, so only named cells receive positions.
                        while (lineStr.indexOf(comma1) >= 0 || !lineStr.equals("")) {
                            if (lineStr.indexOf(comma1) >= 0) {
                                if (lineStr.indexOf(comma1) == 0) {
                                    lineStr = lineStr.substring(1, lineStr.length());
                                    columnStr = "";
                                } else {
                                    columnStr = lineStr.substring(0, lineStr.indexOf(comma1)).trim().toUpperCase();
                                    lineStr = lineStr.substring(lineStr.indexOf(comma1) + 1, lineStr.length());
                                }
                            } else {
                                columnStr = lineStr.trim().toUpperCase();
                                lineStr = "";
                            }
                            if (!columnStr.equals("")) {
                                field++;
                                String field1 = "";
                                // A cell matches a still unassigned entry by its name in any
                                // letter case or by Global.lang.getLang of the name; field1 ends
                                // as the name of the last entry matched.
                                for (int j = 0; j < rowSync.length; j++) {
                                    // the first header field may carry a leading byte order mark
                                    boolean isFind = rowSync[j].index == -1 &&
                                            (columnStr.toUpperCase().equals(rowSync[j].name.toUpperCase()) ||
                                                    (field == 0 && columnStr.toUpperCase().indexOf(rowSync[j].name.toUpperCase()) == 1) ||
                                                    columnStr.equals(Global.lang.getLang(rowSync[j].name)) ||
                                                    (field == 0 && columnStr.indexOf(Global.lang.getLang(rowSync[j].name)) == 1)
                                            );
                                    if (isFind) {
                                        rowSync[j].index = field;
                                        field1 = rowSync[j].name;
                                    }
                                }

                                // The column list and the placeholder list grow in step, in header
                                // order, which is the same order in which data cells are bound
                                // below. Example: header "Name,Code" gives "Name, Code" and "?,
                                // ?". Unmatched header cells add nothing, and their data cells are
                                // skipped.
                                if (!field1.equals("")) {
                                    if (!columnTField.equals("")) {
                                        columnTValue = columnTValue + ", ";
                                        columnTField = columnTField + ", ";
                                    }
                                    columnTField = columnTField + field1;
                                    columnTValue = columnTValue + "?";
                                }
                            }
                        }


                        // Clears a flag when the header supplied that column, so the insert does
                        // not name it twice.
                        for (int j = 0; j < rowSync.length; j++) {
                            if (rowSync[j].name.toUpperCase().equals("GUID")) {
                                if (rowSync[j].index != -1) {
                                    insertFieldTables = 0;
                                }
                            }
                            if (rowSync[j].name.toUpperCase().equals("CODE")) {
                                if (rowSync[j].index != -1) {
                                    insertFieldCode = 0;
                                }
                            }
                            if (rowSync[j].name.toUpperCase().equals("ISVIEW")) {
                                if (rowSync[j].index != -1) {
                                    insertFieldIsView = 0;
                                }
                            }
                        }

                    } else {
                        // If no header cell matched, columnTField stays empty, no statement is
                        // compiled and every data line is ignored.
                        if (!columnTField.equals("")) {
                            if (r == 1) {
                                // Clears the table before the first data row when requested. The
                                // largest existing Number is then read, so generated numbers
                                // continue from whatever is left in the table.
                                if (this.isClearSatabaseBeforeSyncing) {
                                    String querySE = " delete from " + tableName;
                                    con.execute(querySE);
                                }
                                maxValueColumn = Global.getMaxNumber(tableName);

                                // Builds the insert. Example for a non-special table whose header
                                // matched Name and Code: "insert into T (Name, Code, GUID, IsView,
                                // Number) values (?, ?, ?, ?, ?)", since Code came from the file
                                // and GUID, IsView and Number are generated.
                                String querySE = " insert into " + tableName;
                                querySE = querySE + " (" + columnTField;
                                if (insertFieldTables != 0) {
                                    querySE = querySE + ", GUID";
                                }
                                if (insertFieldCode != 0 && !isSpecialTable) {
                                    querySE = querySE + ", Code";
                                }
                                if (insertFieldIsView != 0 && !isSpecialTable) {
                                    querySE = querySE + ", IsView";
                                }
                                querySE = querySE + ", Number) ";
                                querySE = querySE + " values ";
                                querySE = querySE + " (" + columnTValue;
                                if (insertFieldTables != 0) {
                                    querySE = querySE + ", ? ";
                                }
                                if (insertFieldCode != 0 && !isSpecialTable) {
                                    querySE = querySE + ", ? ";
                                }
                                if (insertFieldIsView != 0 && !isSpecialTable) {
                                    querySE = querySE + ", ? ";
                                }
                                querySE = querySE + ", ?) ";
                                insertS = con.compileStatement(querySE);
                            }

                            // Splits the data line the same way as the header, except that cells
                            // are not upper-cased and every cell, empty or not, advances field.
                            // Each cell goes to the entry whose index equals that position.
                            if (insertS != null) {
                                int indexSt = 0;
                                int field = -1;
                                try {
                                    while (lineStr.indexOf(comma1) >= 0 || !lineStr.equals("")) {
                                        if (lineStr.indexOf(comma1) >= 0) {
                                            if (lineStr.indexOf(comma1) != 0) {
                                                columnStr = lineStr.substring(0, lineStr.indexOf(comma1)).trim();
                                                lineStr = lineStr.substring(lineStr.indexOf(comma1) + 1, lineStr.length());
                                            } else {
                                                columnStr = "";
                                                lineStr = lineStr.substring(1, lineStr.length());
                                            }
                                        } else {
                                            columnStr = lineStr;
                                            lineStr = "";
                                        }
                                        field++;
                                        for (int j = 0; j < rowSync.length; j++) {
                                            if (rowSync[j].index == field) {
                                                // A GUID from the file first deletes any existing
                                                // row with that GUID, so importing the same file
                                                // again replaces those rows instead of duplicating
                                                // them. Quotes are doubled for the SQL literal.
                                                if (rowSync[j].name.toUpperCase().equals("GUID")) {
                                                    String querySE = " delete from " + tableName + " where GUID = '" + columnStr.replace("'", "''") + "'";
                                                    con.execute(querySE);
                                                }
                                                // indexSt is the 1-based placeholder number. It
                                                // rises once per matched cell, following the same
                                                // header order used to build columnTField.
                                                indexSt = indexSt + 1;
                                                // Whole-number cells are bound as integers, except
                                                // in the Code, Password and Barcode columns, which
                                                // always stay text. A cell reading -1 equals the
                                                // parse default, so it is bound as text.
                                                if (ArbConvert.StrToInt(columnStr, -1) != -1 &&
                                                        !rowSync[j].name.toUpperCase().equals("CODE") &&
                                                        !rowSync[j].name.toUpperCase().equals("PASSWORD") &&
                                                        !rowSync[j].name.toUpperCase().equals("BARCODE") &&
                                                        !rowSync[j].name.toUpperCase().equals("BARCODE2") &&
                                                        !rowSync[j].name.toUpperCase().equals("BARCODE3") &&
                                                        !rowSync[j].name.toUpperCase().equals("BARCODE4") &&
                                                        !rowSync[j].name.toUpperCase().equals("BARCODE5")) {
                                                    insertS.bindInt(indexSt, ArbConvert.StrToInt(columnStr, 1));
                                                } else if (rowSync[j].name.toUpperCase().equals("MODIFIEDDATE")) {
                                                    insertS.bindDateTime(indexSt, Global.getDateTimeNow());
                                                } else {
                                                    insertS.bindStr(indexSt, Global.restoreCurrect(columnStr));
                                                }
                                            }
                                        }

                                    }

                                    // indexSt stays 0 when the line had no cell at a matched
                                    // position, such as an empty line; nothing is inserted then
                                    // and no Number is used.
                                    if (indexSt != 0) {
                                        // Generated Code and Number share one counter. Example:
                                        // with Global.getMaxNumber returning 12, the first row
                                        // gets Number 13 and, if Code is generated, Code 13; the
                                        // next row gets 14.
                                        maxValueColumn++;
                                        if (insertFieldTables != 0) {
                                            indexSt = indexSt + 1;
                                            insertS.bindGuid(indexSt, Global.newGuid());
                                        }
                                        if (insertFieldCode != 0 && !isSpecialTable) {
                                            indexSt = indexSt + 1;
                                            insertS.bindInt(indexSt, maxValueColumn);
                                        }

                                        if (insertFieldIsView != 0 && !isSpecialTable) {
                                            indexSt = indexSt + 1;
                                            // Generated IsView is always 1.
                                            insertS.bindInt(indexSt, 1);
                                        }
                                        // Number always fills the final placeholder, right after
                                        // the optional generated ones.
                                        insertS.bindInt(indexSt + 1, maxValueColumn);
                                        countInsert++;
                                        insertS.executeInsert();
                                    }
                                } catch (Exception ex) {
                                    showMes(R.string.error_occurred_download);
                                    Global.addError("004", ex);
                                    return false;
                                }
                            }
                        }

                    }
                }

                // Outside the listed tables, LatinName is copied from Name wherever it is NULL or
                // empty. This runs after every completed pass, including one that inserted
                // nothing.
                if (!tableName.toUpperCase().equals("BILLS") && !tableName.toUpperCase().equals("BILLITEMS") &&
                        !tableName.toUpperCase().equals("ENTRYBONDS") && !tableName.toUpperCase().equals("ENTRYBONDSITEMS") &&
                        !tableName.toUpperCase().equals("BONDS") && !tableName.toUpperCase().equals("POS") &&
                        !tableName.toUpperCase().equals("POSITEMS")) {
                    String querySE = " Update " + tableName + " set  LatinName = Name  where COALESCE(LatinName, '') = '' ";
                    con.execute(querySE);
                }

                // The success message appears only when at least one row was inserted.
                if (countInsert != 0) {
                    showMes(Global.lang.getLang(R.string.synchronization_process_successfully) + " " + Global.lang.getLang(tableName) + ": " + (Integer.toString(countInsert)));
                }

                // On MSSQL connections, correctTable then replaces every remaining NULL in the
                // table with a per-type default.
                if (con.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    correctTable(tableName);
                }

                return true;
            } finally {
                // inputStream is null for assets, so only reader is closed on that path; closing a
                // BufferedReader also closes the stream it wraps.
                if (!isDefAssets) inputStream.close();
                reader.close();
            }

        } catch (Exception ex) {
            showMes("There is an error in the file");
            Global.addError("072", ex);
        }
        return false;
    }

    /**
     * Writes an empty template file for the table's non-Number columns.
     */
    public void defaultTable(String tableName) {
        String[] fieldTables = getFieldTable(tableName);
        defaultTable(tableName, fieldTables);
    }

    /**
     * A RowSync failure is recorded with code 224, and the partly filled array is still passed on.
     */
    public boolean defaultTable(String tableName, String[] fieldTables) {
        RowSync[] rowSync = new RowSync[fieldTables.length];
        try {
            for (int i = 0; i < fieldTables.length; i++) {
                rowSync[i] = new RowSync(fieldTables[i]);
            }
        } catch (Exception ex) {
            Global.addError("224", ex);
        }
        return defaultTable(tableName, rowSync);
    }

    /**
     * Creates defPath + tableName + ".csv" under external storage holding only the header line.
     * Each name is followed by the separator, so the line ends with one, which the import's
     * counting ignores. Example: columns Name and Code produce "Name,Code," and a line break. An
     * existing file is left untouched and false is returned; any exception returns false with no
     * message or error record.
     */
    public boolean defaultTable(String tableName, RowSync[] rowSync) {
        String comma1 = this.comma1;
        try {
            String fileName = defPath + tableName + ".csv";
            File sdDir = Environment.getExternalStorageDirectory();
            // Without write access to external storage, nothing is created.
            if (sdDir.canWrite()) {
                ArbDirctory.createDir(defPath);
                File file = new File(sdDir, fileName);
                if (file.exists()) {
                    showMes(R.string.meg_file_already_exists_complete_process);
                    return false;
                } else {
                    File sdFile = Environment.getExternalStorageDirectory();
                    File export = new File(sdFile, fileName);
                    FileOutputStream stream = new FileOutputStream(export);
                    OutputStreamWriter ow = new OutputStreamWriter(stream, "UTF-8");

                    for (int i = 0; i < rowSync.length; i++) {
                        ow.append(rowSync[i].name);
                        ow.append(comma1);
                    }
                    ow.append("\n");
                    ow.flush();
                    ow.close();
                    showMes(R.string.meg_create_file_been_successfully);
                    return true;
                }
            } else {
                showMes(R.string.meg_have_permission_create_file);
                return false;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * Exports every non-Number column of the table to the default file.
     */
    public boolean export(String tableName) {
        String[] fieldTables = getFieldTable(tableName);
        return export(tableName, fieldTables);
    }

    /**
     * Records a failure with code 225 and continues with whatever entries were built.
     */
    public boolean export(String tableName, String[] fieldTables) {
        RowSync[] rowSync = new RowSync[fieldTables.length];
        try {
            for (int i = 0; i < fieldTables.length; i++) {
                rowSync[i] = new RowSync(fieldTables[i]);
            }
        } catch (Exception ex) {
            Global.addError("225", ex);
        }
        return export(tableName, rowSync);
    }

    /**
     * Exports only the GUID and LatinName columns, with the same file name and rules as the full
     * export.
     */
    public boolean exportName(String tableName) {
        RowSync[] rowSync = new RowSync[2];
        try {
            rowSync[0] = new RowSync("GUID");
            rowSync[1] = new RowSync("LatinName");
        } catch (Exception ex) {
            Global.addError("225", ex);
        }
        return export(tableName, rowSync);
    }

    /**
     * Writes the header and then every row of a SELECT over the listed columns to defPath +
     * tableName + ".csv", and refuses to overwrite an existing file. Each value passes through
     * Global.currectString and is followed by the separator. A line break precedes every row and
     * one more ends the file. Example: one row Tea, 5 over Name and Code gives
     * "Name,Code,\nTea,5,\n".
     */
    public boolean export(String tableName, RowSync[] rowSync) {
        String comma1 = this.comma1;
        try {
            String fileName = defPath + tableName + ".csv";
            File sdDir = Environment.getExternalStorageDirectory();
            if (sdDir.canWrite()) {
                ArbDirctory.createDir(defPath);
                File file = new File(sdDir, fileName);
                if (file.exists()) {
                    showMes(R.string.meg_file_already_exists_complete_process);
                    return false;
                } else {
                    String columnTField = "";
                    File sdFile = Environment.getExternalStorageDirectory();
                    File export = new File(sdFile, fileName);
                    FileOutputStream stream = new FileOutputStream(export);
                    OutputStreamWriter ow = new OutputStreamWriter(stream, "UTF-8");

                    // Builds the column list for the SELECT while writing the same names as the
                    // header, so file columns and query columns share one order.
                    for (int i = 0; i < rowSync.length; i++) {
                        if (!columnTField.equals("")) {
                            columnTField = columnTField + ", ";
                        }
                        columnTField = columnTField + rowSync[i].name;
                        ow.append(rowSync[i].name);
                        ow.append(comma1);
                    }

                    String querySE = " SELECT " + columnTField;
                    querySE = querySE + " from " + tableName;

                    ArbDbCursor cur = null;
                    try {
                        // Values are read by column name, so each RowSync name must be a column of
                        // the query.
                        cur = con.rawQuery(querySE);
                        cur.moveToFirst();
                        while (!cur.isAfterLast()) {
                            ow.append("\n");
                            for (int i = 0; i < rowSync.length; i++) {
                                if (!columnTField.equals("")) {
                                    columnTField = columnTField + ", ";
                                }
                                columnTField = columnTField + rowSync[i].name;
                                ow.append(Global.currectString(cur.getStr(rowSync[i].name)));
                                ow.append(comma1);
                            }
                            cur.moveToNext();
                        }
                    } finally {
                        if (cur != null) cur.close();
                    }
                    ow.append("\n");
                    ow.flush();
                    ow.close();
                    showMes(R.string.meg_export_file_been_successfully);
                    return true;
                }
            } else {
                showMes(R.string.meg_have_permission_create_file);
                return false;
            }
        } catch (Exception ex) {
            // Any failure records code 226, shows the export error and returns false; a file
            // already created stays in place.
            Global.addError("226", ex);
            showMes(R.string.meg_error_occurred_export_process);
        }

        return false;
    }

    /**
     * Exports the same data as export, returned as a single string instead of a file.
     */
    public String exportFile(String tableName) {
        String[] fieldTables = getFieldTable(tableName);
        return exportFile(tableName, fieldTables);
    }

    /**
     * Records a failure with code 227 and continues.
     */
    public String exportFile(String tableName, String[] fieldTables) {
        RowSync[] rowSync = new RowSync[fieldTables.length];
        try {
            for (int i = 0; i < fieldTables.length; i++) {
                rowSync[i] = new RowSync(fieldTables[i]);
            }
        } catch (Exception ex) {
            Global.addError("227", ex);
        }
        return exportFile(tableName, rowSync);
    }

    /**
     * Builds the export text in memory: the header cells, each followed by the separator, then
     * enter (";") before every row and once more at the end. Example: one row Tea, 5 over Name and
     * Code gives "Name,Code,;Tea,5,;". Returns an empty string on failure, after recording code
     * 130.
     */
    public String exportFile(String tableName, RowSync[] rowSync) {
        String comma1 = this.comma1;
        try {
            String columnTField = "";
            String fileStr = "";
            for (int i = 0; i < rowSync.length; i++) {
                if (!columnTField.equals("")) {
                    columnTField = columnTField + ", ";
                }
                columnTField = columnTField + rowSync[i].name;

                fileStr = fileStr + rowSync[i].name;
                fileStr = fileStr + comma1;
            }

            String querySE = " SELECT " + columnTField;
            querySE = querySE + " from " + tableName;

            ArbDbCursor cur = null;
            try {
                cur = con.rawQuery(querySE);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    fileStr = fileStr + enter;
                    for (int i = 0; i < rowSync.length; i++) {
                        if (!columnTField.equals("")) {
                            columnTField = columnTField + ", ";
                        }
                        columnTField = columnTField + rowSync[i].name;
                        fileStr = fileStr + Global.currectString(cur.getStr(rowSync[i].name));
                        fileStr = fileStr + comma1;
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }

            fileStr = fileStr + enter;

            return fileStr;
        } catch (Exception ex) {
            Global.addError("130", ex);
        }

        return "";
    }

    /**
     * Imports a string made by exportFile into the table, matched against all of its non-Number
     * columns.
     */
    public void importFile(String tableName, String fileStr) {
        String[] fieldTables = getFieldTable(tableName);
        importFile(tableName, fieldTables, fileStr);
    }

    /**
     * A null fieldTables throws inside the try and returns false with code 055.
     */
    public boolean importFile(String tableName, String[] fieldTables, String fileStr) {
        try {
            RowSync[] rowSync = new RowSync[fieldTables.length];
            for (int i = 0; i < fieldTables.length; i++) {
                rowSync[i] = new RowSync(fieldTables[i]);
            }
            return importFile(tableName, rowSync, fileStr);
        } catch (Exception ex) {
            Global.addError("055", ex);
        }
        return false;
    }

    /**
     * Parses the exportFile format inside a transaction opened on Global.con(). It uses the same
     * header matching and insert building as the file import. It always deletes the table before
     * the first data row and has no line repair, no GUID-based delete, no ModifiedDate override,
     * no LatinName fill and no MSSQL NULL correction.
     */
    public boolean importFile(String tableName, RowSync[] rowSync, String fileStr) {

        boolean isSpecialTable = tableName.equals("Bills") || tableName.equals("BillItems") ||
                tableName.equals("EntryBonds") || tableName.equals("EntryBondsItems") ||
                tableName.equals("Bonds") || tableName.equals("Pos") || tableName.equals("PosItems") ||
                tableName.equals("UserOptions");
        String restStr = "";
        String lineStr = "";
        String columnTField = "";
        String columnTValue = "";
        String columnStr = "";
        // Unlike the file import, this method never detects the separator; fields must use comma1.
        String comma1 = this.comma1;
        try {
            Global.con().transactionBegin();

            ArbDbStatement insertS = null;
            int countInsert = 0;
            int r = -1;
            int insertFieldTables = 1;
            int insertFieldCode = 1;
            int insertFieldIsView = 1;
            int maxValueColumn = 0;

            restStr = fileStr;

            // Takes the text up to each enter as a trimmed line. The loop needs enter at an index
            // greater than 0, so it stops at an empty row or at the end, and text after the last
            // enter is ignored. Example: "Name,;;Tea,;" yields the header and then stops at the
            // empty row, inserting nothing.
            while ((restStr.indexOf(enter) > 0)) {
                lineStr = restStr.substring(0, restStr.indexOf(enter)).trim();
                restStr = restStr.substring(restStr.indexOf(enter) + 1, restStr.length());
                r = r + 1;
                // As in the file import, header cells are trimmed and upper-cased, only named
                // cells get positions, and each cell claims unassigned entries by name or by
                // translated name.
                if (r == 0) {
                    int field = -1;
                    while (lineStr.indexOf(comma1) >= 0 || !lineStr.equals("")) {
                        if (lineStr.indexOf(comma1) >= 0) {
                            if (lineStr.indexOf(comma1) == 0) {
                                lineStr = lineStr.substring(1, lineStr.length());
                                columnStr = "";
                            } else {
                                columnStr = lineStr.substring(0, lineStr.indexOf(comma1)).trim().toUpperCase();
                                lineStr = lineStr.substring(lineStr.indexOf(comma1) + 1, lineStr.length());
                            }
                        } else {
                            columnStr = lineStr.trim().toUpperCase();
                            lineStr = "";
                        }
                        if (!columnStr.equals("")) {
                            field = field + 1;
                            String field1 = "";
                            for (int i = 0; i < rowSync.length; i++) {
                                boolean isFind = rowSync[i].index == -1 &&
                                        (columnStr.toUpperCase().equals(rowSync[i].name.toUpperCase()) ||
                                                (field == 0 && columnStr.toUpperCase().indexOf(rowSync[i].name.toUpperCase()) == 1) ||
                                                columnStr.equals(Global.lang.getLang(rowSync[i].name)) ||
                                                (field == 0 && columnStr.indexOf(Global.lang.getLang(rowSync[i].name)) == 1)
                                        );
                                if (isFind) {
                                    rowSync[i].index = field;
                                    field1 = rowSync[i].name;
                                }
                            }

                            // The column and placeholder lists grow together in header order.
                            if (!field1.equals("")) {
                                if (!columnTField.equals("")) {
                                    columnTValue = columnTValue + ", ";
                                    columnTField = columnTField + ", ";
                                }
                                columnTField = columnTField + field1;
                                columnTValue = columnTValue + "?";
                            }
                        }
                    }


                    // A header column named GUID, Code or IsView turns off the matching generated
                    // value.
                    for (int i = 0; i < rowSync.length; i++) {
                        if (rowSync[i].name.toUpperCase().equals("GUID")) {
                            if (rowSync[i].index != -1) {
                                insertFieldTables = 0;
                            }
                        }
                        if (rowSync[i].name.toUpperCase().equals("CODE")) {
                            if (rowSync[i].index != -1) {
                                insertFieldCode = 0;
                            }
                        }
                        if (rowSync[i].name.toUpperCase().equals("ISVIEW")) {
                            if (rowSync[i].index != -1) {
                                insertFieldIsView = 0;
                            }
                        }
                    }

                } else {
                    if (!columnTField.equals("")) {
                        // The table is emptied before the first data row regardless of
                        // isClearSatabaseBeforeSyncing, and the Number seed is read after the
                        // delete.
                        if (r == 1) {
                            String querySE = " delete from " + tableName;
                            con.execute(querySE);
                            maxValueColumn = Global.getMaxNumber(tableName);

                            querySE = " insert into " + tableName;
                            querySE = querySE + " (" + columnTField;
                            if (insertFieldTables != 0) {
                                querySE = querySE + ", GUID";
                            }
                            if (insertFieldCode != 0 && !isSpecialTable) {
                                querySE = querySE + ", Code";
                            }
                            if (insertFieldIsView != 0 && !isSpecialTable) {
                                querySE = querySE + ", IsView";
                            }
                            querySE = querySE + ", Number) ";
                            querySE = querySE + " values ";
                            querySE = querySE + " (" + columnTValue;
                            if (insertFieldTables != 0) {
                                querySE = querySE + ", ? ";
                            }
                            if (insertFieldCode != 0 && !isSpecialTable) {
                                querySE = querySE + ", ? ";
                            }
                            if (insertFieldIsView != 0 && !isSpecialTable) {
                                querySE = querySE + ", ? ";
                            }
                            querySE = querySE + ", ?) ";
                            insertS = con.compileStatement(querySE);
                        }

                        if (insertS != null) {
                            int indexSt = 0;
                            int field = -1;
                            // Every cell advances field. Matched cells bind in header order: whole
                            // numbers as int, except in the Code, Password and Barcode columns,
                            // and everything else as text through Global.restoreCurrect.
                            while (lineStr.indexOf(comma1) >= 0 || !lineStr.equals("")) {
                                if (lineStr.indexOf(comma1) >= 0) {
                                    if (lineStr.indexOf(comma1) != 0) {
                                        columnStr = lineStr.substring(0, lineStr.indexOf(comma1)).trim();
                                        lineStr = lineStr.substring(lineStr.indexOf(comma1) + 1, lineStr.length());
                                    } else {
                                        columnStr = "";
                                        lineStr = lineStr.substring(1, lineStr.length());
                                    }
                                } else {
                                    columnStr = lineStr;
                                    lineStr = "";
                                }
                                field = field + 1;
                                for (int i = 0; i < rowSync.length; i++) {
                                    if (rowSync[i].index == field) {
                                        indexSt = indexSt + 1;
                                        if (ArbConvert.StrToInt(columnStr, -1) != -1 &&
                                                !rowSync[i].name.toUpperCase().equals("CODE") &&
                                                !rowSync[i].name.toUpperCase().equals("PASSWORD") &&
                                                !rowSync[i].name.toUpperCase().equals("BARCODE") &&
                                                !rowSync[i].name.toUpperCase().equals("BARCODE2") &&
                                                !rowSync[i].name.toUpperCase().equals("BARCODE3") &&
                                                !rowSync[i].name.toUpperCase().equals("BARCODE4") &&
                                                !rowSync[i].name.toUpperCase().equals("BARCODE5")) {
                                            insertS.bindInt(indexSt, ArbConvert.StrToInt(columnStr, 1));
                                        } else {
                                            insertS.bindStr(indexSt, Global.restoreCurrect(columnStr));
                                        }
                                    }
                                }

                            }

                            // Generated GUID, Code and IsView follow the file values, Number takes
                            // the last placeholder, and Code and Number share the incremented
                            // counter.
                            if (indexSt != 0) {
                                maxValueColumn++;
                                if (insertFieldTables != 0) {
                                    indexSt = indexSt + 1;
                                    insertS.bindGuid(indexSt, Global.newGuid());
                                }
                                if (insertFieldCode != 0 && !isSpecialTable) {
                                    indexSt = indexSt + 1;
                                    insertS.bindInt(indexSt, maxValueColumn);
                                }

                                if (insertFieldIsView != 0 && !isSpecialTable) {
                                    indexSt = indexSt + 1;
                                    insertS.bindInt(indexSt, 1);
                                }
                                insertS.bindInt(indexSt + 1, maxValueColumn);
                                countInsert++;
                                insertS.executeInsert();
                            }
                        }
                    }

                }
            }
            // The transaction is marked successful only when a row was inserted. With no inserts,
            // it is rolled back, including the table delete, though true is still returned.
            if (countInsert != 0) {
                Global.con().transactionSuccess();
            } else {
                Global.con().transactionRollback();
            }
            return true;
        } catch (Exception ex1) {
            Global.addError("131", ex1);
            Global.con().transactionRollback();
        }
        return false;
    }


    /**
     * Replaces NULL in every column of the table with a value picked from its reported type, using
     * one UPDATE per column. The value is 0 for int and float, the current date-time for datetime,
     * the GUID literal below for uniqueidentifier, and an empty string for any other type. Errors
     * are recorded with code 066 and stop the remaining columns.
     */
    public void correctTable(String tableName) {
        try {
            Global.addMes("correctTable: " + tableName);
            ArbDbCursor cur = null;
            try {
                cur = con.getColumnsNameTable(tableName);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    String field = cur.getStr(con.getColumnsFieldNameTable());
                    String value = "''";
                    // Type names are lower-cased so the comparisons below ignore letter case.
                    String type = cur.getStr(con.getColumnsFieldTypeTable()).toLowerCase();
                    if (type.equals("int") || type.equals("float")) {
                        value = "0";
                    } else if (type.equals("datetime")) {
                        value = "'" + Global.getDateTimeNow() + "'";
                    } else if (type.equals("uniqueidentifier")) {
                        value = "'00000000-0000-0000-0000-000000000000'";
                    }
                    String querySE = " update " + tableName + " set " + field + " = " + value + " where " + field + " IS NULL ";
                    con.execute(querySE);
                    cur.moveToNext();
                }
            } finally {
                if (cur != null) cur.close();
            }
        } catch (Exception ex) {
            Global.addError("066", ex);
        }
    }

    /**
     * Renames rows from a raw resource of "guid,name" lines: the text before the first comma is
     * the GUID, and the text up to the next comma is the new Name. Example: "abc,Tea,x" sets Name
     * to 'Tea' where GUID is 'abc'. Lines without a comma, or starting with one, are skipped;
     * quotes are doubled for the SQL literals.
     */
    public void changeLanguageTable(String tableName, int res_id) {
        try {
            InputStream inputStream = Global.act.getResources().openRawResource(res_id);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            String guid = "";
            String name = "";
            int pos = 0;

            while ((line = reader.readLine()) != null) {
                if (line.indexOf(",") > 0) {
                    guid = line.substring(0, line.indexOf(",")).trim();
                    name = line.substring(line.indexOf(",") + 1, line.length());
                    pos = name.indexOf(",");
                    if (pos > 0) {
                        name = name.substring(0, pos).trim();
                    }
                    String querySE = " update " + tableName + " set  Name = '" + name.replace("'", "''") + "'  where GUID = '" + guid.replace("'", "''") + "' ";
                    con.execute(querySE);
                }
            }
            inputStream.close();
            reader.close();
        } catch (Exception ex) {
            Global.addError("131", ex);
        }
    }

    /**
     * Adds rows to Permanences from a file whose lines hold an employee code in the first cell and
     * a date-time in the second. Each code is looked up in Employees by Code. When the GUID
     * returned differs from the all-zero value compared below, a row is inserted unless one with
     * the same EmployeeGUID and DateTime already exists. The remaining codes are listed to the
     * user afterwards through ArbDbMessage.
     */
    public boolean importEmployee(String filePath, ArbDbStyleActivity act) {
        InputStream inputStream = null;
        InputStreamReader inputCR = null;
        BufferedReader reader = null;
        String escapingValues = "";

        // An empty path returns false with no message; so does a missing file below.
        if (filePath.equals("")) {
            return false;
        }

        String lineStr;
        String columnStr;
        String[] records = new String[100000];
        String comma1 = this.comma1;

        try {
            // Highest Number already in Permanences; each inserted row takes the next value.
            int maxValueColumn = Global.con().getValueMax("Permanences", "Number", "");

            File sdDir = Environment.getExternalStorageDirectory();
            if (!sdDir.canWrite()) {
                showMes(R.string.mes_permission_create_file);
                return false;
            }

            File sdFile = new File(filePath);
            if (!sdFile.exists()) {
                return false;
            }
            inputStream = new FileInputStream(sdFile);
            inputCR = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputCR);

            // Runs the same repair pass as importTable: the header's separator count is the
            // reference, short lines are joined to the next one, and long lines are rejected.
            try {
                int numRow = -1;
                while ((lineStr = reader.readLine()) != null) {
                    records[++numRow] = lineStr;
                }

                int countComma = 0;
                int lenStringComma = 1;
                int commaTemp = 0;
                int intWhile = 0;
                for (int i = 0; i <= numRow; i++) {
                    lineStr = records[i];
                    if (i == 0) {
                        comma1 = getComma(lineStr);
                        for (int i1 = 0; i1 < (lineStr.length() - lenStringComma); i1++) {
                            if (lineStr.substring(i1, i1 + lenStringComma).equals(comma1)) {
                                countComma++;
                            }
                        }
                        Global.addMes("comma: %" + comma1 + "%");
                        Global.addMes("CountComma: " + Integer.toString(countComma));
                    } else {
                        commaTemp = 0;
                        for (int i1 = 0; i1 < (lineStr.length() - 1); i1++) {
                            if (lineStr.substring(i1, i1 + 1).equals(comma1)) {
                                commaTemp++;
                            }
                        }
                        if (commaTemp < countComma) {
                            //order problem
                            Global.addMes("i: " + Integer.toString(i));
                            Global.addMes("countComma: " + Integer.toString(countComma));
                            Global.addMes("c1: " + Integer.toString(commaTemp));
                            Global.addMes("s1: " + lineStr);
                            records[i] = records[i] + records[i + 1];
                            for (int i1 = i + 1; i1 < numRow; i1++) {
                                records[i1] = records[i1 + 1];
                            }
                            numRow--;
                            i--;

                            intWhile++;
                            if (intWhile > 50) {
                                showMes(R.string.meg_there_error_file);
                                return false;
                            }
                        } else if (commaTemp > countComma) {
                            //data problem
                            Global.addMes("i: " + Integer.toString(i));
                            Global.addMes("c2: " + Integer.toString(commaTemp));
                            Global.addMes("s2: " + lineStr);
                            showMes(R.string.meg_there_error_file);
                            return false;
                        } else {
                            intWhile = 0;
                        }
                    }

                }

                ArbDbStatement insertS = null;
                int r = -1;
                int i = -1;
                int countInsert = 0;
                String code = "";
                String dateTime = "";
                String employeeGUID = "";
                while ((i < numRow)) {
                    lineStr = records[++i];
                    r++;

                    // The statement is compiled on the first line only. That line is then parsed
                    // and looked up like any other, so no line is treated as a header.
                    if (r == 0) {
                        String querySE = " insert into Permanences ";
                        querySE = querySE + " (Number, Code, Name, LatinName, GUID, Date, DateTime, EmployeeGUID, Notes, IsView, ModifiedDate, UserGUID) ";
                        querySE = querySE + " values ";
                        querySE = querySE + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                        insertS = con.compileStatement(querySE);
                    }

                    int field = -1;
                    try {
                        while (lineStr.indexOf(comma1) >= 0 || !lineStr.equals("")) {
                            if (lineStr.indexOf(comma1) >= 0) {
                                if (lineStr.indexOf(comma1) != 0) {
                                    columnStr = lineStr.substring(0, lineStr.indexOf(comma1)).trim();
                                    lineStr = lineStr.substring(lineStr.indexOf(comma1) + 1, lineStr.length());
                                } else {
                                    columnStr = "";
                                    lineStr = lineStr.substring(1, lineStr.length());
                                }
                            } else {
                                columnStr = lineStr;
                                lineStr = "";
                            }

                            // Only the first two cells are kept, as code and date-time; later
                            // cells are read and dropped.
                            field++;
                            if (field == 0) {
                                code = columnStr;
                            }
                            if (field == 1) {
                                dateTime = columnStr;
                            }
                        }

                        employeeGUID = Global.con().getValueGuid("Employees", "GUID", "Code = '" + code.replace("'", "''") + "'");
                        if (!employeeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                            String strWhere = "EmployeeGUID = '" + employeeGUID + "' and DateTime = '" + dateTime.replace("'", "''") + "'";
                            // An existing row for the same employee and DateTime blocks a
                            // duplicate, so importing the same file twice adds nothing the second
                            // time.
                            if (Global.con().getCount("Permanences", strWhere) == 0) {
                                countInsert++;
                                maxValueColumn++;
                                // Number, Code, Name and LatinName all receive the same new
                                // counter value. Date is derived from the cell through
                                // ArbDbFormat.correctDate, while DateTime keeps the raw text.
                                insertS.bindInt(1, maxValueColumn);
                                insertS.bindStr(2, Integer.toString(maxValueColumn)); //code
                                insertS.bindStr(3, Integer.toString(maxValueColumn)); //name
                                insertS.bindStr(4, Integer.toString(maxValueColumn)); //latinName
                                insertS.bindGuid(5, Global.newGuid());
                                insertS.bindDate(6, ArbDbFormat.correctDate(dateTime));
                                insertS.bindDateTime(7, dateTime);
                                insertS.bindGuid(8, employeeGUID);
                                insertS.bindStr(9, ""); //note
                                insertS.bindBool(10, true);
                                insertS.bindDateTime(11, Global.getDateTimeNow());
                                insertS.bindGuid(12, Global.userGUID);
                                insertS.executeInsert();
                            }
                        } else {
                            // Unmatched codes are kept as a newline-separated list without
                            // repeats; a newline is placed before the list so that every entry,
                            // the first one included, can be found as "\ncode\n". Example: the
                            // list "7\n" already contains "\n7\n", so a second 7 is not added.
                            if (("\n" + escapingValues).indexOf("\n" + code + "\n") < 0) {
                                escapingValues = escapingValues + code + "\n";
                            }

                        }
                    } catch (Exception ex) {
                        showMes(R.string.error_occurred_download);
                        Global.addError("150", ex);
                        return false;
                    }
                }

                if (countInsert != 0) {
                    Global.addMes("countInsert: " + Integer.toString(countInsert));
                    showMes(Global.lang.getLang(R.string.synchronization_process_successfully) + " " + Global.lang.getLang(R.string.record) + ": " + (Integer.toString(countInsert)));
                }
                return true;
            } finally {
                inputStream.close();
                reader.close();
            }
        } catch (Exception ex) {
            showMes("There is an error in the file");
            Global.addError("072", ex);
        } finally {
            // The unmatched-code list is shown from the finally block, so it appears even when the
            // import ended early with false.
            if (!escapingValues.equals("")) {
                new ArbDbMessage(act, true, Global.getLang(R.string.meg_following_codes_not_found), escapingValues);
            }
        }

        return false;
    }
}
