/*
 * Renders a short ticket for one Pos record as a bitmap. Excute copies the print options into the
 * inherited PaperBillPrint fields and draws on a white page-sized bitmap. drawBill places the
 * date-time line and the day number, spacing is added, and the image is cropped to the height
 * actually used. The running vertical position top is passed into each drawing step and returned
 * from it.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class RemoteSystemPrint extends PaperBillPrint {

    public Bitmap Excute(String billGUID, int pageType, boolean isBold, int bigSize, int footerPrint) {
        try {
            this.isBold = isBold;
            previewSize = pageType;
            this.footerPrint = footerPrint;
            // These options are stored before any drawing so the inherited drawing helpers see
            // them.
            setBigSize(bigSize);
            //------------------------------------------------
            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            //------------------------------------------------

            int top = drawBill(billGUID, canvas);

            // top now marks the lowest used pixel row, and the copy below keeps rows 0 up to top.
            // A top outside the bitmap makes createBitmap throw, which returns null through the
            // catch.
            top = drawSpace(canvas, top, bigSize);

            //-----------------------------------------------------------------------------------------------------
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), top);
            //-----------------------------------------------------------------------------------------------------
        } catch (Exception ex) {
            Global.addError("617", ex);
            // Callers get null on any failure and must check for it.
            return null;
        }
    }

    public int drawBill(String billGUID, Canvas canvas) {
        try {
            int top = 0;
            //---------------------------------------------------
            String numberDay = "";
            String dateTime = "";
            String cond = " where Pos.GUID = '" + billGUID + "'";
            String sql = " select Pos.NumberDay, Pos.Date, Pos.DateTime from Pos " + cond;
            ArbDbCursor dtRow = null;
            try {
                dtRow = Global.con().rawQuery(sql);
                dtRow.moveToFirst();
                // If no Pos row has this GUID, numberDay and dateTime stay empty and blank text is
                // still drawn in the same layout.
                if (!dtRow.isAfterLast()) {
                numberDay = Global.converNumberDay(dtRow.getInt("NumberDay"));
                dateTime = ArbDbFormat.date(dtRow.getDate("Date")) + "       " + ArbDbFormat.time(dtRow.getDateTime("DateTime"));
            }
            } finally{
                // The cursor is closed even when reading a column throws.
                if (dtRow != null) dtRow.close();
            }
            //------------------------------------------------
            rectTextLeft(canvas, new Rect(0, top, canvas.getWidth(), top + pageRowHeight), dateTime, false);
            top += pageRowHeight;
            // The day number is centred in a band four rows tall, and top then advances by four
            // and a half rows, leaving half a row of gap. With pageRowHeight 40 the method returns
            // 40 + 180 = 220.
            rectTextCenter(canvas, new Rect(0, top, canvas.getWidth(), top + (pageRowHeight * 4)), numberDay, true, 4);
            top += (int) (pageRowHeight * 4.5);
            //-------------------------------------------------
            return top;
        } catch (Exception ex) {
            Global.addError("062", ex);
            // On error 0 is returned, so Excute continues drawing from the top of the page.
            return 0;
        }
    }
}
