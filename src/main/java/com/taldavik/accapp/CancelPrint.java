/*
 * Renders a receipt image of cancelled items, meaning PosItems rows with a negative quantity whose
 * parent Pos row has an ExportGUID in the given list. Excute stores the print options in inherited
 * fields and sizes the page from a count of those rows. It then paints a white bitmap and draws
 * the header, one line per item and trailing space, passing the running Y position from each
 * drawing method to the next. The bitmap is cropped to the height actually drawn, and any failure
 * is logged and yields null.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class CancelPrint extends PaperBillPrint {

	@Override
	public void setPageHeight(String table,String BillGuid) {
		try {
			String WhereCan = "";

			// BillGuid is pasted into the IN list as it stands, so the caller must pass ready SQL
			// list text such as quoted GUIDs separated by commas. drawDetails repeats the same
			// filter so the counted rows match the drawn lines.
			WhereCan = "(Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in ("
					+ BillGuid + "))";
			int r = Global.con().getCount(table, WhereCan);
			
			setPageHeight(r);
		} catch (Exception e) {
			Global.addError("273",e);
		}
	}
	
	/**
	 * Right-to-left languages put the time in the left half and the date in the right half, both
	 * right-aligned; otherwise the date comes first, left-aligned. Returns the Y below the header,
	 * or the Y reached when an error was logged.
	 */
	public int drawBill(Canvas g2,int PagePosY){
		try {
			String Date = ArbDbFormat.date(Global.getDateNow());
			String Time = ArbDbFormat.time(Global.getDateTimeNow());
			
			if (isUseRightLang()) {
				rectTextCenter(g2, new Rect(0, PagePosY, g2.getWidth(), PagePosY+getPageRowHeightBig()), getLangName(R.string.canceled_material), false,2, false, false);
				PagePosY += getPageRowHeightBig();
				
				rectTextRight(g2, new Rect(0, PagePosY, g2.getWidth()/2, PagePosY+pageRowHeight), getLangName(R.string.time)+": "+Time, false);
				rectTextRight(g2, new Rect(g2.getWidth()/2, PagePosY, g2.getWidth(), PagePosY+pageRowHeight), getLangName(R.string.acc_date)+": "+Date, false);
				PagePosY += pageRowHeight;
			}else{
				rectTextCenter(g2, new Rect(0, PagePosY, g2.getWidth(), PagePosY+getPageRowHeightBig()), getLangName(R.string.canceled_material), false,2);
				PagePosY += getPageRowHeightBig();
				
				rectTextLeft(g2, new Rect(0, PagePosY, g2.getWidth()/2, PagePosY+pageRowHeight), getLangName(R.string.acc_date)+": "+Date, false);
				rectTextLeft(g2, new Rect(g2.getWidth()/2, PagePosY, g2.getWidth(), PagePosY+pageRowHeight), getLangName(R.string.time)+": "+Time, false);
				PagePosY += pageRowHeight;
			}
		} catch (Exception e) {
			Global.addError("065",e);
		}
		
		return PagePosY;
	}
	
	public int drawDetails(String BillGuid,Canvas g2, int PagePosY){
		String Sql;
		ArbDbCursor cur = null;
		try {
			startTax();
			
			String WhereAcc = " where (PosItems.Qty < 0) and PosItems.ParentGUID in (select GUID from Pos where ExportGUID in ("
					+ BillGuid + "))";
			
			Sql = " select "+
				  " Materials."+getFieldName()+" as MaterialName, "+
	              " PosItems.Qty, "+
	              " Pos.Number as NumBill, "+
				  " Users."+getFieldName()+" as UserName  "+
	              " from PosItems as PosItems "+
	              " left join Pos on Pos.GUID = PosItems.ParentGUID "+
	              " inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID "+
				  " left join Users on Users.GUID = Pos.UserGUID ";
			Sql = Sql + WhereAcc;

			try {
				cur = Global.con().rawQuery(Sql);

				drawDetails(g2, PagePosY, true, getLangName(R.string.acc_name), getLangName(R.string.qty),getLangName(R.string.notes));
				PagePosY += pageRowHeight;

				cur.moveToFirst();
				// Each line shows the material name, the negative quantity formatted by
				// ArbDbFormat.qty, and notes built as bill number and user name joined by a slash,
				// e.g. bill 15 by user Cashier gives "15/Cashier".
				while (!cur.isAfterLast()) {

					String MaterialName = cur.getStr("MaterialName");
					double r = cur.getDouble("Qty");
					String Notes = cur.getStr("NumBill")+"/"+cur.getStr("UserName");
				
					drawDetails(g2, PagePosY, true, MaterialName, ArbDbFormat.qty(r), Notes);
					PagePosY += pageRowHeight;
					
					cur.moveToNext();
				}
			}finally{
				if(cur != null) cur.close();
			}
		} catch (Exception e) {
			Global.addError("076",e);
			// After a logged failure one row height is still added, so later drawing continues
			// below instead of overlapping.
			PagePosY += pageRowHeight;
		}
		
		return PagePosY;
	}
	
	public Bitmap Excute(String BillGuid, int _previewSize,boolean _isBold,boolean _isLatinName,int bigSize,int _footerPrint) {
		Bitmap toReturn = null;
		try {
			isBold = _isBold;
			previewSize = _previewSize;
			isLatinName = _isLatinName;
			footerPrint = _footerPrint;
			
			setBigSize(bigSize);
			setPageHeight("PosItems",BillGuid);
			// Creates a blank bitmap on the page with the width and height
			// specified
			toReturn = Bitmap.createBitmap(pageWidth,
					pageHeight, Bitmap.Config.ARGB_8888);
			// Makes the entire bitmap colored white
			Canvas g2 = new Canvas(toReturn);
			g2.drawColor(Color.WHITE);
			
			int PagePosY = 0;
			
			PagePosY = drawBill(g2,PagePosY);
			PagePosY = drawDetails(BillGuid,g2,PagePosY);
			
			PagePosY = drawSpace(g2,PagePosY,bigSize);
			
			// Crops to the drawn height; if that exceeds the page height counted earlier, the crop
			// throws and the method returns null.
			toReturn = Bitmap.createBitmap(toReturn, 0, 0, toReturn.getWidth() , PagePosY);
		} catch (Exception e) {
			Global.addError("595",e);
			return null;
		}
		return toReturn;
	}
}
