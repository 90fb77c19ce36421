/*
 * Draws a 128 by 40 pixel bold label bitmap with a white background. An optional logo square goes
 * at the right edge through drawLogo, and the bill number and then any bill name are centred in
 * rows to the left of it. drawLogo reads pageHeight, so Excute's size assignments must come first.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbstandard.ArbImage;

public class CustomerPrint extends PaperBillPrint {
    public Bitmap Excute(String bill_number, String bill_name, String GuidLogo) {
        try {
            isBold = true;
            pageWidth = 128;
            pageHeight = 40;
            // With no name, the number gets a single 40-pixel row. Otherwise the number and the
            // name share two 20-pixel rows.
            if (bill_name.equals("")){
                pageRowHeight = 40;
            }
            else{
                pageRowHeight = 20;
            }
            int top = 0;

            Bitmap mContentBitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mContentBitmap);

            canvas.drawColor(Color.WHITE);

            int endPart = canvas.getWidth();
            if (!GuidLogo.equals("00000000-0000-0000-0000-000000000000")) {
                endPart = drawLogo(canvas, top, GuidLogo);
            }

            Rect rectText1 = new Rect(0, top, endPart, top + pageRowHeight);
            rectTextCenter(canvas, rectText1, bill_number, false);
            top += pageRowHeight;

            if (!bill_name.equals("")) {
                Rect rectText2 = new Rect(0, top, endPart, top + pageRowHeight);
                rectTextCenter(canvas, rectText2, bill_name, false);
            }

            return mContentBitmap;
        }
        catch (Exception ex){
            // On any error the exception is logged under code 606 and null is returned.
            Global.addError("606", ex);
        }

        return null;
    }

    public int drawLogo(Canvas canvas, int top, String GuidLogo){
        int endPart = canvas.getWidth();
        try {
            Bitmap mLogo = ArbImage.loadImage(Global.act,  Const.defPath, GuidLogo, true);
            if (mLogo != null) {
                // The logo takes a square as wide as pageHeight at the right edge, so with 128 and
                // 40 the text ends at x = 88. If loading fails or returns null, the full width is
                // kept.
                endPart = canvas.getWidth() - pageHeight;

                Rect dstLogo = new Rect(endPart, top, canvas.getWidth(), top + pageHeight);
                canvas.drawBitmap(mLogo, null, dstLogo, null);
            }
        }
        catch (Exception ex){
            Global.addError("099", ex);
        }

        return endPart;
    }
}
