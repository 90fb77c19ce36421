/*
 * Exports the same PreviewAdapter data as ReportCSV, but into a single-sheet Excel workbook
 * through the jxl library, then shares the file. indexRow is a cursor shared by drawHeader,
 * Excute, rectItem and drawTotal. Each step advances it before writing, so the call order fixes
 * the sheet layout. The title goes in row 0, the date in row 1, row 2 stays blank, column titles
 * go in row 3 and data starts at row 4. countCol ends as the zero-based index of the last titled
 * column and sets how far the header and totals rows are merged.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ReportExcel {
    public PreviewAdapter details;
    public String title = "Report";
    public String date = "Date";
    public String total[] = new String[10];
    public int totalCount = 0;

    private String defPath;
    private String fileName;
    private WritableWorkbook workbook;
    private WritableSheet sheet;
    /**
     * Both start at -1 so the first increment yields index 0.
     */
    private int indexRow = -1;
    private int countCol = -1;

    //----------------------------------------------------
    public ReportExcel(String title) {
        try {
            this.title = title;

            defPath = Const.defPath + "Report//";
            // The file name is the title plus .xls, resolved against the external storage
            // directory.
            fileName = defPath + this.title + ".xls";
            if (!Environment.getExternalStorageDirectory().canWrite()) {
                Global.showMes(R.string.meg_have_permission_create_file);
                // Without write access workbook and sheet stay null. Later calls then throw and
                // are logged instead of writing.
                return;
            }
            //-------------------------------------------------------------------------
            ArbDirctory.createDir(defPath);//create dir
            File sd = Environment.getExternalStorageDirectory();
            File file = new File(sd, fileName);//create file

            WorkbookSettings settings = new WorkbookSettings();
            settings.setLocale(new Locale("en", "EN"));
            workbook = Workbook.createWorkbook(file, settings);
            sheet = workbook.createSheet(this.title, 0);
        } catch (Exception ex) {
            Global.addError("620", ex);
        }
    }

    //================================================================
    public void rectItem(int col, int row, int colIndex) throws Exception {
        //---------------------------------
        int background = Color.WHITE;
        int fontColor = Color.BLACK;
        // Row colours are taken only when colour printing is enabled, and white entries in the
        // adapter are ignored.
        if (Setting.isPrintReportColor) {
            if (details.background[row] != Color.WHITE)
                background = details.background[row];

            if (details.color[row] != Color.WHITE)
                fontColor = details.color[row];
        }
        //---------------------------------
        WritableFont font = new WritableFont(WritableFont.TIMES, 11);
        // Only a few ARGB values map to a jxl font colour. The two extra values listed beside
        // WHITE, RED and GREEN map to the same colour, and any other colour falls back to black.
        switch (fontColor) {
            case Color.WHITE:
            case 0xfffeffff:
                font.setColour(Colour.WHITE);
                break;
            case Color.RED:
            case 0xffA80000:
                font.setColour(Colour.RED);
                break;
            case 0xff008000:
            case Color.GREEN:
                font.setColour(Colour.GREEN);
                break;
            default:
                font.setColour(Colour.BLACK);
                break;
        }

        WritableCellFormat cellFormat = new WritableCellFormat(font);
        cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        // Text is right-aligned when the right-to-left setting is on, otherwise left-aligned.
        if (Setting.isUseRightLang)
            cellFormat.setAlignment(Alignment.RIGHT);
        else
            cellFormat.setAlignment(Alignment.LEFT);

        // Only the two exact background values below set a cell fill; any other background leaves
        // the cell unfilled.
        if (background == 0xff5edf7d)
            cellFormat.setBackground(Colour.GREEN);
        if (background == 0xffe7e5e5)
            cellFormat.setBackground(Colour.LIGHT_TURQUOISE);
        //---------------------------------------------------------------

        sheet.addCell(new Label(colIndex, indexRow, details.Row[col][row], cellFormat));
        //---------------------------------------
    }

    //-------------------------------------------------------------------------------------
    public void Excute(ArbStyleActivity act, int mode) {
        try {
            drawHeader();
            //-----------------------------------
            indexRow++;

            // Two increments after the date row (row 1) put the title row at 3, leaving row 2
            // empty.
            indexRow++;
            int indexCol = -1;

            for (int col = 0; col < details.Row.length; col++) {
                if (details.colReport[col].size1 > 0 && details.colReport[col].isView) {
                    //we have col in the report
                    String strCol = "text";
                    if (col <= 9) strCol += "0";
                    strCol += Integer.toString(col);
                    int id = ArbFile.getLayoutID(details.act, strCol);
                    if (id != 0) {
                        // indexCol counts only columns with a title view, so sheet columns stay
                        // contiguous even when some adapter columns are hidden.
                        indexCol++;
                        TextView textView = (TextView) details.act.findViewById(id);

                        WritableCellFormat cellFormat = new WritableCellFormat();
                        cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                        cellFormat.setAlignment(Alignment.CENTRE);
                        cellFormat.setBackground(Colour.SKY_BLUE);

                        sheet.addCell(new Label(indexCol, indexRow, textView.getText().toString(), cellFormat));

                        // countCol follows indexCol, so with five titled columns it ends at 4.
                        countCol++;
                    }
                }
            }

            for (int row = 0; row < details.rowCount; row++) {
                // Each adapter row takes the next sheet row, starting at 4 after the titles.
                indexRow++;
                indexCol = -1;

                for (int col = 0; col < details.Row.length; col++) {
                    //---------------------------------------------
                    if (details.colReport[col].size1 > 0 && details.colReport[col].isView) {
                        //we have col in the report
                        // A null cell leaves its column blank, so later cells stay under their
                        // titles.
                        indexCol++;
                        if (details.Row[col][row] != null) {
                            rectItem(col, row, indexCol);
                        }
                    }
                    //===============================================
                }
            }

            drawTotal();

            // The title and date rows are merged across columns 0 to countCol so they span the
            // table, e.g. 0 to 4 for five columns.
            mergeCell(0, countCol, 0);
            mergeCell(0, countCol, 1);

            // write must come before close, and the file is shared only after the workbook is
            // closed.
            workbook.write();
            workbook.close();
            ArbInternet.shareFile(Global.act, fileName, "csv", "", false);
        } catch (Exception ex) {
            Global.addError("622", ex);
        }
    }

    public void mergeCell(int countCol1, int countCol2, int Row) throws Exception {
        // jxl takes the top-left column and row, then the bottom-right column and row, so this
        // merges cells within one row.
        sheet.mergeCells(countCol1, Row, countCol2, Row);
    }

    //----------------------------------------------------------------------------------
    public void drawHeader() {
        try {
            WritableCellFormat cellFormat = new WritableCellFormat();
            cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            cellFormat.setAlignment(Alignment.CENTRE);


            indexRow++;
            sheet.addCell(new Label(0, indexRow, title, cellFormat));
            indexRow++;
            sheet.addCell(new Label(0, indexRow, " " + date, cellFormat));
        } catch (Exception ex) {
            Global.addError("456", ex);
        }
    }

    //----------------------------------------------------------------------------------
    public void drawTotal() {
        try {
            // With no totals the two spacing rows are not added either.
            if (totalCount == 0) return;

            indexRow++;
            indexRow++;
            //-----------------------------------------
            int colCountTotal = countCol / totalCount;
            if (colCountTotal <= 1) colCountTotal = 1;

            int colTotal = 0;
            for (int i = 0; i < totalCount; i++) {
                //-----------------------------------------
                WritableCellFormat cellFormat = new WritableCellFormat();
                cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                cellFormat.setAlignment(Alignment.CENTRE);
                cellFormat.setBackground(Colour.LIGHT_GREEN);

                sheet.addCell(new Label(colTotal, indexRow, total[i], cellFormat));

                if (i == (totalCount - 1)) {
                    mergeCell(colTotal, countCol, indexRow);
                } else {
                    mergeCell(colTotal, (colTotal + colCountTotal) - 1, indexRow);
                }

                colTotal += colCountTotal;
            }
        } catch (Exception ex) {
            // Any failure while writing totals is logged under 457, and Excute still goes on to
            // merge and write the workbook.
            Global.addError("457", ex);
        }
    }
}
