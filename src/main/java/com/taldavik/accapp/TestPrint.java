/*
 * Renders a printer test slip into a bitmap. Excute copies the print options into the inherited
 * PaperBillPrint fields and then draws the heading, a centred test title, a five-row details
 * block, the bottom information and trailing space. Each draw step takes the running y position
 * and returns it. The bitmap starts at the inherited page size and is cropped to the final y, so
 * only the drawn height is returned.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

public class TestPrint extends PaperBillPrint {

	/**
	 * The size argument only reaches setBigSize. footerPrint is stored and also printed as the
	 * margins value. Any exception is logged under "574" and null is returned instead of a bitmap.
	 */
	public Bitmap Excute(int previewSize,boolean isBold,boolean isLatinName,int size,int footerPrint,String company,String accName,String server) {
		try {
			this.isBold=isBold;
			this.previewSize=previewSize;
			this.isLatinName=isLatinName;
			this.footerPrint=footerPrint;
			setBigSize(size);

			setPageHeight(10);

			Bitmap bitmap=Bitmap.createBitmap(pageWidth,pageHeight,Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(bitmap);

			canvas.drawColor(Color.WHITE);

			int y=0;

			y=drawHeading(canvas, y);

			y=drawTest(canvas,y);

			y=drawDetails(canvas,y, company, accName, server, footerPrint);

			y=drawInformationBottom(canvas, y);

			y=drawSpace(canvas, y,size);

			// Bitmap.createBitmap throws unless y is between 1 and the original height, and the
			// method then returns null.
			bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),y);

			return bitmap;
		} catch (Exception ex) {
			Global.addError("574", ex);
			return null;
		}
	}

	public int drawTest(Canvas canvas,int y) {
		try {
			Rect rect=new Rect(0,y,canvas.getWidth(),y+getPageRowHeightBig());

			super.rectTextCenter(canvas,rect,Global.getLang(R.string.test_printers), false, 1.5f, false, false);


			y+=getPageRowHeightBig();

			return y;
		} catch (Exception ex) {
			Global.addError("065", ex);
			return 0;
		}
	}

	/**
	 * The five rows show a label, company, account name, server and margin value, each one
	 * pageRowHeight tall.
	 */
	public int drawDetails(Canvas canvas,int y,String company,String accName,String server,int margins) {
		try {
			drawDetails(canvas,y, true, getLangName(R.string.information), getLangName(R.string.type), "", "", "", "", "", "", false, false, false, false, true, false, false);
			y+=pageRowHeight;

			drawDetails(canvas,y, true, company, getLangName(R.string.company), "", "", "", "", "", "", false, false, false, false, true, false, false);
			y+=pageRowHeight;

			drawDetails(canvas,y, true, accName, getLangName(R.string.acc_name), "", "", "", "", "", "", false, false, false, true, true, false, false);
			y+=pageRowHeight;

			drawDetails(canvas,y, true, server, getLangName(R.string.server), "", "", "", "", "", "", false, false, false, false, true, false, false);
			y+=pageRowHeight;

			drawDetails(canvas,y, true, Integer.toString(margins), getLangName(R.string.print_margins), "", "", "", "", "", "", false, false, false, false, true, false, false);
			// The compound assignment truncates the double back to int, e.g. a row height of 25
			// advances y by 37.
			y+=pageRowHeight * 1.5;

			return y;
		} catch (Exception ex) {
			Global.addError("111", ex);
			return y+pageRowHeight;
		}
	}
}
