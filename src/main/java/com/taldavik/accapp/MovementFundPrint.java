/*
 * Renders a fund movement report from a MovementFundAdapter's rows into a bitmap for printing.
 * Excute sets the layout options, sizes a page from the row count, then draws the heading, the
 * fund header, the detail table, the net total and the footer in that order, each drawing step
 * taking the Y where it starts and returning the Y where the next one begins. The page is then
 * cropped to the height actually used. totalNet is shared state: drawDetails computes it and
 * drawTotal prints it, so the table must be drawn before the total.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;

public class MovementFundPrint extends PaperBillPrint
{
	/**
	 * Sum of credit minus debit over all printed rows, reset on each drawDetails call.
	 */
	private double totalNet = 0.0d;

	public Bitmap Excute(MovementFundAdapter list, String heading, int accwidth, boolean bold, boolean IsLatinName, int bigsize, int showfooter)
	{
		Bitmap bitmap = null;
		try
		{
			// بداية عرض حقول الطباعة //
			setBigSize(bigsize);
			
			// لتحديد الخط عريض 
			isBold = bold;
			previewSize = accwidth;
			// لتحديد طباعة لغة أجنبية في أسم الصنف
			isLatinName = IsLatinName;
			footerPrint = showfooter;
			
			// تحديد حجم الكانفس حسب عدد الأسطر المطلوبة
			setPageHeight(list.rowCount);
			
			// إنشاء كائن اللصق الإفتراضي
			bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);

			// إنشاء الكانفس للرسم على الصورة
			Canvas canvas = new Canvas(bitmap);

			canvas.drawColor(Color.WHITE);

			// طباعة اسم الشركة 
			int endPos = 0;
			// The fund header is drawn directly below the company heading.
			endPos = drawFund(heading, canvas, drawHeading(canvas, 0));
			
			// بعد رسم معلومات العميل ورأس الفاتورة 
			// يتم عمل رسم الأصناف التي تم بيعها 
			endPos = drawInformationBottom(canvas, drawTotal(canvas, drawDetails(canvas, list, endPos)));
			
			// رسم مسافة إضافية في نهاية الصفحة لكي يكون واضح
			endPos = drawSpace(canvas, endPos, bigsize);
			
			// Crops the full-size page to endPos so no blank space is left under the footer.
			Bitmap b = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),endPos);
			
			return b;
		} 
		catch (Exception e)
		{
			Global.addError("589", e);
			// On any failure the error is logged and null is returned.
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * strFund has the form "name;date;account;"; each field is taken up to the next ';', so the
	 * account also needs a trailing ';'.
	 */
	public int drawFund(String strFund, Canvas canvas, int startY)
	{
		try
		{
			// إظهار العنوان والتاريخ والحساب 
			
			// الحصول على العنوان
			int index = strFund.indexOf(";");
			String name = strFund.substring(0, index).trim().toUpperCase();
			strFund = strFund.substring(index+1, strFund.length());
			
			// الحصول على التاريخ
			index = strFund.indexOf(";");
			String date = strFund.substring(0, index).trim().toUpperCase();
			strFund = strFund.substring(index+1, strFund.length());

			// الحصول على أسم الحساب
			String account = strFund.substring(0, strFund.indexOf(";")).trim().toUpperCase();
			
			// Right-to-left layouts put the date on the right half and the account on the left;
			// left-to-right layouts swap them. An empty account is not printed.
			if(isUseRightLang())
			{
				rectTextCenter(canvas, new Rect(0, startY , canvas.getWidth(), startY + getPageRowHeightBig()), name, false, 2);
				startY += getPageRowHeightBig();
				if(!account.equals(""))
					rectTextRight(canvas, new Rect(0, startY , canvas.getWidth() / 2, startY + pageRowHeight), getLangName(R.string.account) + ": " + account, false);
				rectTextRight(canvas, new Rect(canvas.getWidth() / 2, startY , canvas.getWidth(), startY + pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false);
				startY += pageRowHeight;
			}
			else
			{
				rectTextCenter(canvas, new Rect(0, startY , canvas.getWidth(), startY + getPageRowHeightBig()), name, false, 2);
				startY += getPageRowHeightBig();
				
				rectTextLeft(canvas, new Rect(0, startY , canvas.getWidth() / 2, startY + pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false);
				if(!account.equals(""))
					rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, startY , canvas.getWidth(), startY + pageRowHeight), getLangName(R.string.account) + ": " + account, false);
				startY += pageRowHeight;
			}
		}
		catch(Exception ex)
		{
			Global.addError("057", ex);
		}
		return startY;
	}

	public int drawTotal(Canvas canvas, int startY)
	{
		try
		{
			String total = ArbDbFormat.price(totalNet);

			if(isUseRightLang())
			{
				// Both language branches draw the same centred net line.
				rectTextCenter(canvas, new Rect(0, startY , canvas.getWidth(), startY + getPageRowHeightBig()), getLangName(R.string.net) + ": " + total, true, 2.0f, false, false);
			}
			else
			{
				rectTextCenter(canvas, new Rect(0, startY , canvas.getWidth(), startY + getPageRowHeightBig()), getLangName(R.string.net) + ": " + total, true, 2.0f, false, false);
			}
			startY += getPageRowHeightBig();
		}
		catch (Exception ex)
		{
			Global.addError("410", ex);
		}
		return startY;
	}
	
	public int drawDetails(Canvas canvas, MovementFundAdapter list, int startY)
	{
		try
		{
			// طباعة جدول بأصناف الفاتورة 

        	totalNet = 0;
			
			// طباعة اسم الصنف 
			drawDetails(canvas, startY, true, getLangName(R.string.acc_name), getLangName(R.string.debit), getLangName(R.string.credit), getLangName(R.string.notes), false);
        	
			startY += pageRowHeight;

			// If any row has notes, the notes column is used for every row; otherwise it is
			// dropped.
			boolean haveNotes = false;
			for(int index=0; index<list.rowCount; index++)
			{
				if(!list.row[index].notes.equals(""))
					haveNotes = true;
			}
			
			// بعد طباعة الأسماء يتم طباعة الكميات 
			for(int index=0; index<list.rowCount; index++)
			{
				String accName = list.row[index].accName; 
		        double debit = list.row[index].debit;
		        double credit = list.row[index].credit;
		        String notes = list.row[index].notes;
		        
	        	// E.g. rows with credit 150 and debit 40 give a net of 110.
	        	totalNet += credit - debit; 

	        	drawDetails(canvas, startY, true, accName, debit, credit, notes, haveNotes);
		        
				startY += pageRowHeight;
			}
			// Leaves one blank row between the table and the total.
			startY += pageRowHeight;
		} 
		catch (Exception ex)
		{
			Global.addError("412", ex);
		}
		return startY;
	}
}
