/*
 * Renders a single POS bond as a receipt bitmap. Excute stores the print options in inherited
 * fields and draws each section onto a white canvas from the top, passing the running y offset
 * from one drawing step to the next. It then crops the image to the height that drawSpace reports.
 * drawBondSmart loads the bond row and sets accountGUID before the balance and user sections are
 * drawn.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class BondPosPrint extends PaperBillPrint {

    public Bitmap Excute(String posBondGUID, int screenWidth, boolean blackAndWhite, boolean arabic, int japanError, int printLogo) {
        try{
            setBigSize(japanError);
            this.isBold = blackAndWhite;
            this.previewSize = screenWidth;
            this.isLatinName = arabic;
            footerPrint = printLogo;
            setPageHeight(2);

            // The canvas starts at the full page height, and the crop below keeps only the top
            // usedHeight pixels, so unused space at the bottom is dropped.
            Bitmap image = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawColor(Color.WHITE);
            int y = 0;
            y = drawHeading(canvas, y);
            y = drawTaxNumber(canvas, y);
            y = drawBondSmart(posBondGUID, canvas, y);
            y = drawBalanceAcc(canvas,y);
            y = drawUser(canvas,y);
            y = drawInformationBottom(canvas, y);
            int usedHeight = drawSpace(canvas, y, japanError);
            Bitmap cropBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), usedHeight);
            return cropBitmap;

        }catch (Exception e) {
            // A failure in any section is logged under code 306 and yields null rather than a
            // partial image, so callers must handle a null bitmap.
            Global.addError("306", e);
            return null;
        }
    }

    public int drawBondSmart(String posBondGUID, Canvas canvas, int y){
        ArbDbCursor cursor = null;
        try {
            // The bond and account names come from the column returned by getFieldName, and
            // because both joins are inner joins, a bond without a matching pattern or contra
            // account returns no row.
            String sql = "" +
                    " select PosBonds.Debit, PosBonds.Credit, PosBonds.Number, PosBondsPatterns." + getFieldName() + " as BondName, " +
                    " Accounts." + getFieldName() + " as AccountName, PosBonds.ContraAccGUID, PosBonds.Date, PosBonds.Notes from PosBonds " +
                    " inner join PosBondsPatterns on PosBondsPatterns.GUID = BondsPatternsGUID " +
                    " inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID ";
            // quotes are doubled so the GUID cannot break out of the literal
            sql +=  " where PosBonds.GUID = '" + String.valueOf(posBondGUID).replace("'", "''") + "' ";
            cursor = Global.con().rawQuery(sql);
            cursor.moveToFirst();
            // With no matching row nothing is drawn and y comes back unchanged.
            if (!cursor.isAfterLast()) {
                String bondName = cursor.getStr("BondName"),
                        number = cursor.getStr("Number"),
                        date = ArbDbFormat.date(cursor.getDate("Date")),
                        notes = cursor.getStr("Notes");
                double debit = cursor.getDouble("Debit"),
                        credit = cursor.getDouble("Credit");
                String accountName = cursor.getStr("AccountName");
                // accountGUID is an inherited field, and it is set here before Excute goes on to
                // drawBalanceAcc.
                accountGUID = cursor.getGuid("ContraAccGUID");
                y = drawBondSmart(posBondGUID, canvas, y, bondName, number, date, accountName, notes, credit, debit, "");
            }
        } catch (Exception ex){
            // Errors are logged, and y keeps whatever value it had when the exception occurred.
            Global.addError("049", ex);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e){
                    Global.addError("049", e);
                }
            }
        }
        return y;
    }

    /**
     * Draws a header row of localized labels and then the value row, advancing y by one
     * pageRowHeight for each, so a normal call returns y plus two rows.
     */
    public int drawDetails(Canvas canvas, int y, String name, double debit, double credit, String notes){
        try {
            boolean hasNote = !notes.equals("");
            drawDetails(canvas, y, true, getLangName(R.string.acc_name), getLangName(R.string.debit), getLangName(R.string.credit), getLangName(R.string.notes), hasNote);
            y += pageRowHeight;
            drawDetails(canvas, y, true, name, debit, credit, notes, hasNote);
            y += pageRowHeight;
        } catch (Exception ex) {
            // A null notes value fails on equals before anything is drawn, and the catch still
            // advances y by one row so following sections start lower.
            Global.addError("412", ex);
            y += pageRowHeight;
        }
        return y;
    }
}
