/*
 * Reworks a movement report's rows after the base class has loaded them into the adapter, which
 * stores data as Row[column][row]. It loads the inherited sql2 query into a second table, then
 * walks the adapter's rows, adding a header row whenever the pair of keys in columns 16 and 18
 * changes, plus an optional previous-balance row taken from that table. Each movement row gets a
 * running quantity balance and a carried price. Finally it blanks zeros, formats numbers and
 * rebuilds the adapter's color, background and source arrays to match the new row count.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

import java.lang.reflect.Array;

public class ArticleMovementPreview extends ReportPreview {

    /**
     * Read from the intent extras on each endReloadAdapter call. It turns on the discount scaling
     * of columns 8 and 10.
     */
    private boolean isEffectPrice = false;
    private double previousQty = 0;
    private double previousPrice = 0;
    /**
     * Stored column-major as [column][row]. Columns 0 and 4 are matched against the material and
     * bill keys, and columns 1 to 3 feed the quantity and price.
     */
    private String[][] row2;

    public void addMat() {

    }

    /**
     * Runs sql2 on Global.con() and copies every cell as a string into row2, sized by the column
     * count and cur.getCountRow(). The cursor is closed in finally even when reading fails.
     */
    private void setSql2() {
        ArbDbCursor cur = null;
        try {
            cur = Global.con().rawQuery(sql2);

            int iColumn = cur.getColumnCount();
            String[] columnName = new String[iColumn];

            for (int i = 0; i < iColumn; i++) {
                columnName[i] = cur.getColumnName(i);
            }

            row2 = new String[iColumn][cur.getCountRow()];

            cur.moveToFirst();
            int index = -1;
            while (!cur.isAfterLast()) {
                index = index + 1;

                for (int i = 0; i < iColumn; i++) {
                    row2[i][index] = cur.getStr(columnName[i]);
                }
                cur.moveToNext();
            }
        } catch (Exception e) {
            Global.addError("023", e);
        } finally {
            try {
                if (cur != null) cur.close();
            } catch (Exception e) {
                Global.addError("023", e);
            }
        }
    }

    /**
     * Uses the first row matching both keys: previousQty = col1 - col3, and previousPrice = col2 /
     * col1, or 0 when col1 is 0. For example, 10, 50 and 4 give a quantity of 6 and a price of 5.
     * It returns false with both fields unchanged when nothing matches or an exception is caught.
     */
    private boolean getPreviousBalance(String strMaterailID, String strBillID) {
        try {
            for (int i = 0; i < row2[0].length; i++) {
                if (row2[0][i].equals(strMaterailID) && row2[4][i].equals(strBillID)) {
                    previousQty = ArbConvert.StrToDouble(row2[1][i]) - ArbConvert.StrToDouble(row2[3][i]);
                    if (ArbConvert.StrToDouble(row2[1][i]) == 0)
                        previousPrice = 0;
                    else
                        previousPrice = ArbConvert.StrToDouble(row2[2][i]) / ArbConvert.StrToDouble(row2[1][i]);
                    return true;
                }
            }
        } catch (Exception e) {
            Global.addError("519", e);
        }

        return false;
    }

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);

        try {
            isEffectPrice = getIntent().getExtras().getBoolean("isEffectPrice");

            setSql2();

            // Working buffer with room for 100000 rows. Every cell starts as "", so columns a
            // header row never sets come out empty.
            String[][] newRow = new String[adapter.Row.length][100000];

            int[] color = new int[newRow[1].length];
            int[] background = new int[newRow[1].length];
            String[] materialID = new String[newRow[1].length];
            String[] billID = new String[newRow[1].length];
            // Defaults for rows that never receive a specific color, background or key.
            for (int i = 0; i < color.length; i++) {
                color[i] = 0xffffffff;
                background[i] = 0xfffffffe;
                materialID[i] = "00000000-0000-0000-0000-000000000000";
                billID[i] = "00000000-0000-0000-0000-000000000000";
            }

            for (int i = 0; i < newRow[1].length; i++) {
                for (int j = 0; j < newRow.length; j++) {
                    newRow[j][i] = "";
                }
            }
            int index = -1;
            double previousBalance = 0;
            double strBalancePrice = 0;
            String strCurrentMaterialID = "";
            String strCurrentBillID = "";


            for (int i = 0; i < adapter.Row[1].length; i++) {
                //If Effect Of Discount On Artice Price
                double dcmFirstAmount = ArbConvert.StrToDouble(adapter.Row[19][i]);
                if (dcmFirstAmount != 0 && isEffectPrice) {
                    double dcmDiscount = ArbConvert.StrToDouble(adapter.Row[20][i]);
                    dcmDiscount = dcmDiscount * 100;
                    dcmDiscount = dcmDiscount / dcmFirstAmount;
                    if (ArbConvert.StrToDouble(adapter.Row[8][i]) != 0)
                        adapter.Row[8][i] = Double.toString((ArbConvert.StrToDouble(adapter.Row[8][i]) * dcmDiscount) / 100);

                    if (ArbConvert.StrToDouble(adapter.Row[10][i]) != 0)
                        adapter.Row[10][i] = Double.toString((ArbConvert.StrToDouble(adapter.Row[10][i]) * dcmDiscount) / 100);
                }


                // A header is inserted whenever this row's pair of keys differs from the previous
                // row's, so rows sharing a pair get one header only when they are adjacent.
                if (!strCurrentMaterialID.equals(adapter.Row[16][i]) || !strCurrentBillID.equals(adapter.Row[18][i])) {


                    strCurrentMaterialID = adapter.Row[16][i];
                    strCurrentBillID = adapter.Row[18][i];

                    index = index + 1;

                    // The header shows column 1, prefixed with column 0 and a dash when
                    // Setting.isShowCode is set.
                    String str = adapter.Row[1][i];
                    if (Setting.isShowCode)
                        str = adapter.Row[0][i] + "-" + str;

                    newRow[1][index] = str;

                    color[index] = 0xffff0000;
                    background[index] = 0xfff0ffff;
                    materialID[index] = adapter.Row[16][i];

                    // When a stored balance exists, it becomes an extra row and the starting point
                    // of the running balance. Otherwise the balance starts at 0.
                    if (getPreviousBalance(adapter.Row[16][i], adapter.Row[18][i])) {
                        index = index + 1;
                        newRow[1][index] = Global.getLang(R.string.previous_balance);
                        newRow[11][index] = Double.toString(previousQty);
                        newRow[12][index] = Double.toString(previousPrice);
                        color[index] = 0xff009640;

                        previousBalance = previousQty;
                    } else {
                        previousBalance = 0;
                    }
                    // The carried price restarts at 0 for every group.
                    strBalancePrice = 0;
                }


                // Copies every column except 1 into the movement row, so the name appears only on
                // the header.
                index = index + 1;
                for (int j = 0; j < newRow.length; j++) {
                    if (1 != j)
                        newRow[j][index] = adapter.Row[j][i];
                }

                // Running balance is the previous value + col7 - col9. For example, 6 + 4 - 3
                // gives 7.
                previousBalance = previousBalance + ArbConvert.StrToDouble(newRow[7][index]) - ArbConvert.StrToDouble(newRow[9][index]);
                newRow[11][index] = Double.toString(previousBalance);
                if (newRow[11][index].equals(""))
                    newRow[11][index] = "0";


                // Column 5 is parsed as a boolean, defaulting to true. True rows are black, and a
                // nonzero column 8 becomes the new carried price. Other rows are blue and keep the
                // current carried price.
                if (ArbConvert.StrToBool(adapter.Row[5][i],true)) {
                    color[index] = 0xff000000;
                    if (ArbConvert.StrToDouble(newRow[8][index]) != 0)
                        strBalancePrice = ArbConvert.StrToDouble(newRow[8][index]);
                } else {
                    color[index] = 0xff3939ff;

                }

                newRow[12][index] = Double.toString(strBalancePrice);
            }

            // Trims the result to the index + 1 rows that were actually written.
            adapter.Row = new String[newRow.length][index + 1];
            for (int i = 0; i < adapter.Row[1].length; i++) {
                for (int j = 0; j < adapter.Row.length; j++) {
                    adapter.Row[j][i] = newRow[j][i];
                }
            }

            // A non-empty column 6 gets ": " and column 3 appended, and that row's source bill key
            // comes from column 17. Columns 7 to 10 equal to "0" are blanked, and then columns 7
            // to 12 are formatted as quantities or prices.
            for (int i = 0; i < adapter.Row[1].length; i++) {
                if (!adapter.Row[6][i].equals("")) {
                    adapter.Row[6][i] = adapter.Row[6][i] + ": " + adapter.Row[3][i];
                    billID[i] = adapter.Row[17][i];
                }
                //Hide Zero Value
                for (int j = 7; j <= 10; j++) {
                    if (adapter.Row[j][i].equals("0"))
                        adapter.Row[j][i] = "";
                }
                adapter.Row[7][i] = ArbDbFormat.qty(adapter.Row[7][i]);
                adapter.Row[8][i] = ArbDbFormat.price(adapter.Row[8][i]);
                adapter.Row[9][i] = ArbDbFormat.qty(adapter.Row[9][i]);
                adapter.Row[10][i] = ArbDbFormat.price(adapter.Row[10][i]);
                adapter.Row[11][i] = ArbDbFormat.qty(adapter.Row[11][i]);
                adapter.Row[12][i] = ArbDbFormat.price(adapter.Row[12][i]);
            }


            // Rebuilds the per-row arrays to the new count, copying the colors and keys gathered
            // above.
            adapter.rowCount = adapter.Row[1].length;
            adapter.color = new int[adapter.rowCount];
            adapter.background = new int[adapter.rowCount];
            adapter.sourcePreview = new PreviewAdapter.SourcePreview[adapter.rowCount];

            for (int i = 0; i < adapter.rowCount; i++) {
                adapter.color[i] = color[i];
                adapter.background[i] = background[i];
                adapter.sourcePreview[i] = new PreviewAdapter.SourcePreview();
                adapter.sourcePreview[i].materialGUID = materialID[i];
                adapter.sourcePreview[i].billGUID = billID[i];
            }
        } catch (Exception e) {
            // Any failure is reported, and the adapter keeps whatever changes were already made.
            Global.addError("364", e);
        }
    }

}
