/*
 * Exports the rows held by a PreviewAdapter to a UTF-8 CSV file and then shares it. The
 * constructor opens the writer under the report folder of external storage, and the caller then
 * sets details, date and the totals. Excute writes the title and date, one line of column titles,
 * one line per data row and a final totals line. It then closes the writer and shares the file.
 * Each value is written followed by a comma, so every line ends with a trailing comma.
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
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ReportCSV {
    public PreviewAdapter details;
    public String title = "Report";
    public String date = "Date";
    /**
     * Holds up to ten total strings; only the first totalCount entries are written.
     */
    public String total[] = new String[10];
    public int totalCount = 0;

    private String defPath;
    private String fileName;
    private OutputStreamWriter writer;

    //----------------------------------------------------
    public ReportCSV(String title) {
        try {
            this.title = title;

            defPath = Const.defPath + "Report//";
            // The file name is the title plus .csv, resolved against the external storage
            // directory.
            fileName = defPath + this.title + ".csv";
            if (!Environment.getExternalStorageDirectory().canWrite()) {
                Global.showMes(R.string.meg_have_permission_create_file);
                // Without write access the writer stays null. Later writes then throw and are
                // logged by the callers' catch blocks instead of producing a file.
                return;
            }
            //-------------------------------------------------------------------------
            ArbDirctory.createDir(defPath);//create dir
            File sd = Environment.getExternalStorageDirectory();
            File file = new File(sd, fileName);//create file

            FileOutputStream fout = new FileOutputStream(file);
            writer = new OutputStreamWriter(fout, "UTF-8");
        } catch (Exception ex) {
            Global.addError("618", ex);
        }
    }

    //================================================================
    public void rectTitle(String value) throws Exception {
        writer.append(value);
        writer.append(",");
    }

    /**
     * Excute calls this only for non-null cells whose row is below details.rowCount.
     */
    public void rectItem(int col, int row) throws Exception {
        //---------------------------------
        int background = Color.WHITE;
        if (Setting.isPrintReportColor) {
            if (details.background[row] != Color.WHITE)
                background = details.background[row];

            int foreColor = Color.BLACK;
            if (details.color[row] != Color.WHITE)
                foreColor = details.color[row];
        }
        //---------------------------------
        writer.append(details.Row[col][row]);
        writer.append(",");
        //---------------------------------------
    }

    //-------------------------------------------------------------------------------------
    public void Excute(ArbStyleActivity act, int mode) {
        try {
            drawHeader();
            //-----------------------------------
            for (int col = 0; col < details.Row.length; col++) {
                // A column is exported only when its size1 is positive and it is marked visible.
                // The data loop below applies the same test so cells follow the same column order
                // as the titles.
                if (details.colReport[col].size1 > 0 && details.colReport[col].isView) {
                    //we have col in the report
                    String strCol = "text";
                    // Title views are looked up by name with a two-digit index, e.g. col 3 gives
                    // text03 and col 12 gives text12. A column whose view is not found gets no
                    // title.
                    if (col <= 9) strCol += "0";
                    strCol += Integer.toString(col);
                    int id = ArbFile.getLayoutID(details.act, strCol);
                    if (id != 0) {
                        TextView textView = (TextView) details.act.findViewById(id);
                        rectTitle(textView.getText().toString());
                    }
                }
            }

            writer.append("\n");

            for (int row = 0; row < details.rowCount; row++) {
                for (int col = 0; col < details.Row.length; col++) {
                    //---------------------------------------------
                    if (details.colReport[col].size1 > 0 && details.colReport[col].isView) {
                        //we have col in the report
                        if (details.Row[col][row] != null) {
                            rectItem(col, row);
                        } else {
                            // A null cell still writes its separator so later cells keep their
                            // column position.
                            writer.append(",");
                        }

                    }
                    //===============================================
                }
                //------------------------------
                //new line
                writer.append("\n");
            }

            drawTotal();
            writer.append("\n");

            // The writer is flushed and closed before sharing so the shared file holds the full
            // content.
            writer.flush();
            writer.close();
            ArbInternet.shareFile(Global.act, fileName, "csv", "", false);
        } catch (Exception ex) {
            // Any failure is logged under 619, and the file is then not shared.
            Global.addError("619", ex);
        }
    }

    //----------------------------------------------------------------------------------
    public void drawHeader() {
        try {
            rectTitle(title);
            writer.append("\n");
            // The date is written with a leading space, followed by a blank line before the column
            // titles.
            rectTitle(" " + date);
            writer.append("\n");
            writer.append("\n");

        } catch (Exception ex) {
            Global.addError("456", ex);
        }
    }

    //----------------------------------------------------------------------------------
    public void drawTotal() {
        try {
            // With no totals nothing is added, not even the blank line.
            if (totalCount == 0) return;

            writer.append("\n");
            //-----------------------------------------
            for (int i = 0; i < totalCount; i++) {
                //-----------------------------------------
                rectTitle(total[i]);
            }
            //------------------------------------------------
            writer.append("\n");
        } catch (Exception ex) {
            Global.addError("457", ex);
        }
    }
}
