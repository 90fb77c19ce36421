/*
 * Renders a point-of-sale bill for one Pos record as a white ARGB bitmap, stacking sections from
 * top to bottom on one canvas. Excute copies the print options into inherited fields and sizes the
 * page from the PosItems rows. It then calls each section drawer in a fixed order, feeding each
 * returned vertical offset into the next call. drawBill reads the header row and fills
 * numberBarcode, which drawBarcodeInvoice reads later, so it must run first. drawDetails collects
 * per-tax amounts through startTax and addTax before drawTax prints them, and drawTotal prints the
 * totals stored on the Pos row.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Builds on PaperBillPrint, using its inherited option fields (isBold, previewSize, pageRowHeight,
 * customerGUID, isPrintAddress2 and others) and its text, line and section drawing helpers.
 */
public class PosPrint extends PaperBillPrint{
	
	/**
	 * Filled by drawBill from the voucher number: left-padded with zeros to 8 characters, then
	 * given one more leading zero. For example "123" becomes "000000123", and an empty number
	 * becomes "000000000". Numbers longer than 8 characters are not cut, so "123456789" becomes
	 * "0123456789". Stays empty until drawBill has run on this instance.
	 */
	private String numberBarcode = "";
	
	/**
	 * Returns the drawn bitmap, or null after logging error code 606 if any step throws. The
	 * options are stored in fields first because the drawing helpers called below read them from
	 * there rather than taking them as parameters.
	 */
	public Bitmap Excute(
			String posGUID, 
			int previewSize, 
			boolean isBold, 
			boolean isLatinName, 
			int borderType, 
			int footerPrint) {

		try {
		
			this.isBold = isBold;
			this.previewSize = previewSize;
			this.isLatinName = isLatinName;
			this.footerPrint = footerPrint;

			// The bitmap below is allocated from pageWidth and pageHeight, so these two calls must
			// come before it.
			setBigSize(borderType);
			setPageHeight("PosItems", posGUID);
			
			// create the new blank bitmap
			Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
	
			// create a canvas where we will draw stuff
			Canvas g = new Canvas(bitmap);
	
			// fill all canvas space with white color
			g.drawColor(Color.WHITE);
						
			// y is the running vertical offset in pixels. Each section draws starting at y and
			// returns the offset just below its own output.
			int y = 0;
			y = drawHeading(g, y);
			y = drawTaxNumber(g, y);
			y = this.drawBill(posGUID, g, y);
			y = this.drawDetails(posGUID, g, y);
			// Offset right after the item rows and before the totals, handed to getPrintFinal
			// together with the bitmap.
			int yDetails = y;
			y = this.drawTotal(posGUID, g, y);
			y = this.drawBalanceCust(g, y);
			// The customer block is drawn when either setting is on. Its GUID is read again
			// straight from the Pos row instead of from the customerGUID field that drawBill sets.
			if(Setting.isPrintCustInfo || Setting.isPrintCustInfoQr) {
				y = drawCustInfo(g, Global.con().getValueGuid("Pos", "CustomerGUID", "GUID = '" + posGUID + "'"), y);
			}
			// Relies on numberBarcode having been filled by drawBill above.
			y = this.drawBarcodeInvoice(g, posGUID, numberBarcode, y);
			y = this.drawUser(g, y);
			y = this.drawInformationBottom(g, y);
			// Offset of the last real content, recorded before the trailing space and border line
			// are added.
			int maxYWithoutWaterMark = y;
			
			y = drawSpace(g, y, borderType);
			// With borderType 0, no closing line is drawn.
			if(borderType != 0) {
				drawLine(g, 0, y);
			}

			// The bitmap is still pageHeight tall here. The final y and both saved offsets are
			// passed along with it.
			return(getPrintFinal(bitmap, y, maxYWithoutWaterMark, yDetails));
		
		} catch (Exception ex){
			Global.addError("606", ex);
			return(null);
		}
	}

	
	/**
	 * Queries one Pos row with its customer, pattern, table and host names and draws the title and
	 * header rows. Besides returning the new y, it sets numberBarcode, customerGUID and
	 * isPrintAddress2. On any exception it logs code 065 and returns y as far as drawing had
	 * advanced.
	 */
	public int drawBill(
			String posGUID, 
			Canvas g, 
			int y) {

		try {
			String directionVoucher = "";
			String voucherNumber = "";
			String dateValue = "";
			String timeValue = "";
			String customerName = "";
			String voucherName = "";
			String tableName = "";
			String hostName = "";
			String notes = "";
			String payment = "";
			int payType = 0;
			
			String query = "";
			query += " where Pos.GUID = '" + posGUID + "'";
			
			// Although this variable is named where, it holds the select and join part, and the
			// where clause is appended after it. The coalesce calls turn names from unmatched
			// joins into empty strings, so the emptiness checks below skip those fields.
			// getFieldName() picks which name column is read from each joined table.
			String where = " select Pos.Number, Pos.NumberDay, Pos.PayType, " +
					"coalesce(Customers." + getFieldName() + ", '') as CustomerName, " +
					"coalesce(PosPatterns." + getFieldName() + ", '') as PosName, " +
					"coalesce(Tables." + getFieldName() + ", '') as TableName, " +
					"coalesce(Hosts." + getFieldName() + ", '') as HostName, " +
					"Pos.Date, Pos.DateTime, Pos.Notes, " +
					"coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID from Pos " +

					" left join Customers on Customers.GUID = Pos.CustomerGUID " +
					" left join Tables on Tables.GUID = Pos.TableGUID " +
					" left join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
					" left join Hosts on Hosts.GUID = Pos.HostGUID ";
			query = where + query;
			
			ArbDbCursor cursor = null;

			try {
				cursor = Global.con().rawQuery(query);
				cursor.moveToFirst();
				// If no row matches, every field stays empty and payType stays 0. numberBarcode
				// then still becomes "000000000".
				if (!cursor.isAfterLast()) {
					
					voucherNumber = cursor.getStr("Number");
					directionVoucher = Global.converNumberDay(cursor.getInt("NumberDay"));
					dateValue = ArbDbFormat.date(cursor.getDate("Date"));
					timeValue = ArbDbFormat.time(cursor.getDateTime("DateTime"));
					customerName = cursor.getStr("CustomerName");
					voucherName = cursor.getStr("PosName");
					tableName = cursor.getStr("TableName");
					hostName = cursor.getStr("HostName");
					notes = cursor.getStr("Notes");
					payType = cursor.getInt("PayType");
					// payType is used directly as an index into Const.itemsPayment. An
					// out-of-range value throws, which the outer catch logs as 065.
					payment = Global.getLang(Const.itemsPayment[payType]);
					customerGUID = cursor.getGuid("CustomerGUID");
					
					// A note containing "Address2" switches on isPrintAddress2. When the note is
					// exactly that marker, it is cleared so that it does not print as a note.
					isPrintAddress2 = (notes.indexOf("Address2") >= 0);
					
					if(notes.equals("Address2")) {
						notes = "";
					}
					
				}
				
				numberBarcode = voucherNumber;
				
				// Pads to 8 digits before adding the extra leading zero, e.g. "45" becomes
				// "00000045" and then "000000045".
				while (numberBarcode.length() < 8) {
					numberBarcode = "0" + numberBarcode;
				}
				
				numberBarcode = "0" + numberBarcode;
				
			} finally {
				if (cursor != null)
					cursor.close();
			}
			
			// The "F" prefix is added after numberBarcode is built, so it appears only in the
			// printed numbers and never in the barcode.
			if(Global.isConOffline) {
				voucherNumber = "F" + voucherNumber;
				directionVoucher = "F" + directionVoucher;
			}

			// An empty pattern name, or any of the built-in sales pattern names in English or
			// Arabic, is replaced with the localized generic bill title.
			if (voucherName.equals("") || 
					voucherName.equals("Touch sales") ||
					voucherName.equals("Barcode sales") ||
					voucherName.equals("Quick sales") ||
					voucherName.equals("مبيعات لمس") ||
					voucherName.equals("مبيعات الباركود") ||
					voucherName.equals("مبيعات سريعة")) {
				voucherName = getLangName(R.string.bill);
			}		

			// This local isBold shadows the field set in Excute, so the header rows here always
			// pass false.
			boolean isBold = false;
			float textSize = 2F;
			boolean leadSpace = false;
			boolean isPro = false;
			
			// Right-to-left layout: text is right-aligned, and each paired row splits the width
			// into a left half (0 to width/2) and a right half.
			if(isUseRightLang()) {
				Rect rectTitle = new Rect(0, y, g.getWidth(), y + (getPageRowHeightBig()));
				// With isShowBillNumber on, the title is only the pattern name and both numbers
				// get a row of their own. Otherwise the daily number is appended to the title and
				// the voucher number is not printed.
				if(Setting.isShowBillNumber)
					rectTextCenter(g, rectTitle, voucherName, isBold, textSize, leadSpace, isPro);
				else
					rectTextCenter(g, rectTitle, voucherName + ": " + directionVoucher, isBold, textSize, leadSpace, isPro);
				y += (getPageRowHeightBig());

				if(Setting.isShowBillNumber) {
					Rect rectDirectory = new Rect(0, y, g.getWidth() / 2, y + (pageRowHeight));
					rectTextRight(g, rectDirectory, getLangName(R.string.no_daily) + ": " + directionVoucher, isBold, false);
					
					Rect rectVoucherNumber = new Rect(g.getWidth() / 2, y, g.getWidth(), y + (pageRowHeight));
					rectTextRight(g, rectVoucherNumber,  getLangName(R.string.number) + ": " + voucherNumber, isBold);
					
					y += (pageRowHeight);
				}
				
				// isTime records whether the time still needs a place. It takes the first half
				// slot left free by a missing table or host, and if both are present it gets its
				// own full-width row. Example: table set, host empty puts the time beside the
				// customer on the second row.
				boolean isTime = true;
				if(!tableName.equals("")) {
					Rect rectTableName = new Rect(0, y, g.getWidth() / 2, y + (pageRowHeight));
					rectTextRight(g, rectTableName,  getLangName(R.string.table) + ": " + tableName, isBold);				
				}else if(!timeValue.equals("")) {
					Rect rectTimeValue = new Rect(0, y, g.getWidth() / 2, y + (pageRowHeight));
					rectTextRight(g, rectTimeValue,  getLangName(R.string.time) + ": " + timeValue, isBold);
					isTime = false;
				}
				if(!dateValue.equals("")) {
					Rect rectDate = new Rect(g.getWidth() / 2, y, g.getWidth(), y + (pageRowHeight));
					rectTextRight(g, rectDate,  getLangName(R.string.acc_date) + ": " + dateValue, isBold);
				}
				// The row advances even when both slots are empty, which leaves a blank row.
				y += (pageRowHeight);
				
				if(!hostName.equals("")) {
					Rect rectHostName = new Rect(0, y, g.getWidth() / 2, y + (pageRowHeight));
					rectTextRight(g, rectHostName,  getLangName(R.string.waiter) + ": " + hostName, isBold);
				}else if(!timeValue.equals("") && isTime) {
					Rect rectTimeValue = new Rect(0, y, g.getWidth() / 2, y + (pageRowHeight));
					rectTextRight(g, rectTimeValue,  getLangName(R.string.time) + ": " + timeValue, isBold);
					isTime = false;
				}
				if(!customerName.equals("")) {
					Rect rectCustomerName = new Rect(g.getWidth() / 2, y, g.getWidth(), y + (pageRowHeight));
					rectTextRight(g, rectCustomerName,  getLangName(R.string.customer) + ": " + customerName, isBold);
				}
				y += (pageRowHeight);
				
				if(!timeValue.equals("") && isTime) {
					Rect rectTimeValue = new Rect(0, y, g.getWidth(), y + (pageRowHeight));
					rectTextRight(g, rectTimeValue,  getLangName(R.string.time) + ": " + timeValue, isBold);
					y += pageRowHeight;
				}
				
				// The payment method row is printed only in Distribution mode.
				if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
					Rect rectPayment = new Rect(0, y, g.getWidth(), y + (pageRowHeight));
					rectTextRight(g, rectPayment,  getLangName(R.string.payment) + ": " + payment, isBold);
					y += (pageRowHeight);
				}
				
				if(!notes.equals("")) {
					Rect rectNotes = new Rect(0, y, g.getWidth(), y + (pageRowHeight));
					rectTextRight(g, rectNotes,  getLangName(R.string.notes) + ": " + notes, isBold, true);
					y += (pageRowHeight);
				}
			}else {
				Rect rectTitle = new Rect(0, y, g.getWidth(), y + (getPageRowHeightBig()));
				if(Setting.isShowBillNumber)
					rectTextCenter(g, rectTitle, voucherName, isBold, 2);
				else
					rectTextCenter(g, rectTitle, voucherName + ": " + directionVoucher, isBold, 2);
				y += (getPageRowHeightBig());

				if(Setting.isShowBillNumber) {
					Rect rectVoucherNumber = new Rect(0, y, g.getWidth() / 2, y + (pageRowHeight));
					rectTextLeft(g, rectVoucherNumber, getLangName(R.string.number) + ": " + voucherNumber, isBold);
					
					Rect rectDirectory = new Rect(g.getWidth() / 2, y, g.getWidth(), y + (pageRowHeight));
					rectTextLeft(g, rectDirectory, getLangName(R.string.no_daily) + ": " + directionVoucher, isBold);
					y += (pageRowHeight);
				}
			
				if(!dateValue.equals("")) {
					Rect rectDate = new Rect(0, y, g.getWidth() / 2, y + (pageRowHeight));
					rectTextLeft(g, rectDate, getLangName(R.string.acc_date) + ": " + dateValue, isBold);
				}
				
				boolean isTime = true;
				if(!tableName.equals("")) {
					Rect rectTableName = new Rect(g.getWidth() / 2, y, g.getWidth(), y + (pageRowHeight));
					rectTextLeft(g, rectTableName, getLangName(R.string.table) + ": " + tableName, isBold);				
				}else if(!timeValue.equals("")) {
					Rect rectTimeValue = new Rect(g.getWidth() / 2, y, g.getWidth(), y + (pageRowHeight));
					rectTextLeft(g, rectTimeValue, getLangName(R.string.time) + ": " + timeValue, isBold);
					isTime = false;
				}
				y += (pageRowHeight);

				if(!customerName.equals("")) {
					Rect rectCustomerName = new Rect(0, y, g.getWidth() / 2, y + (pageRowHeight));
					rectTextLeft(g, rectCustomerName, getLangName(R.string.customer) + ": " + customerName, isBold);
				}
				
				if(!hostName.equals("")) {
					Rect rectHostName = new Rect(g.getWidth() / 2, y, g.getWidth(), y + (pageRowHeight));
					rectTextLeft(g, rectHostName, getLangName(R.string.waiter) + ": " + hostName, isBold);
				}else if(!timeValue.equals("") && isTime) {
					Rect rectTimeValue = new Rect(g.getWidth() / 2, y, g.getWidth(), y + (pageRowHeight));
					rectTextLeft(g, rectTimeValue, getLangName(R.string.time) + ": " + timeValue, isBold);
					isTime = false;
				}
				y += (pageRowHeight);
				
				if(!timeValue.equals("") && isTime) {
					Rect rectTimeValue = new Rect(0, y, g.getWidth(), y + (pageRowHeight));
					rectTextLeft(g, rectTimeValue, getLangName(R.string.time) + ": " + timeValue, isBold);
					y += pageRowHeight;
				}
				
				if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution){
					Rect rectPayment = new Rect(0, y, g.getWidth(), y + (pageRowHeight));
					rectTextLeft(g, rectPayment, getLangName(R.string.payment) + ": " + payment, isBold);
					y += (pageRowHeight);
				}
				
				if(!notes.equals("")) {
					Rect rectNotes = new Rect(0, y, g.getWidth(), y + (pageRowHeight));
					rectTextLeft(g, rectNotes, getLangName(R.string.notes) + ": " + notes, isBold, true);
					y += (pageRowHeight);
				}
			}
		} catch (Exception ex){
			Global.addError("065", ex);
		}
		
		return(y);
	}

	/**
	 * Reads the stored totals of one Pos row and lets the SQL build the discount and tax display
	 * text. When the percentage column (DiscCelsius or TaxCelsius) is 0, only the converted amount
	 * is shown. Otherwise sumFieldString combines the converted percentage with a '%' literal, and
	 * for tax also with the converted Tax amount. The drawing is delegated to the overload with
	 * the same name.
	 */
	public int drawTotal(
			String posGUID, 
			Canvas g, 
			int y) {
		
		String query = "";

		try {
			
			String where = "";
			where += " where Pos.GUID = '" + posGUID + "'";
			
			query = " select Extra, Payment, Total, TotalNet "
					+ ", Case Coalesce(Pos.DiscCelsius, 0) "
					+ "   When 0 then "
					+ ""  + Global.con().convertToStr("Coalesce(Pos.Disc, 0)")
					+ "   else "
					+ "" + Global.con().sumFieldString(Global.con().convertToStr("Coalesce(Pos.DiscCelsius, 0)"), "'%'")
					+ " end as Disc "
					+ ", Case Coalesce(Pos.TaxCelsius, 0) "
					+ "   When 0 then "
					+ " " + Global.con().convertToStr("Coalesce(Pos.Tax, 0)")
					+ "   else "
					+ " " + Global.con().sumFieldString(Global.con().convertToStr("Coalesce(Pos.TaxCelsius, 0)"), "'%   '", Global.con().convertToStr("Coalesce(Pos.Tax, 0)"))
					+ " end as Tax "
					+ " from Pos ";
			query = query + where;
			
			ArbDbCursor cursor = null;
			
			// These defaults are drawn if the row is missing.
			String disc = "0";
			String tax = "0";
			double extra = 0;
			double amountPaid = 0;
			double total = 0;
			double totalNet = 0;
			
			try {
				cursor = Global.con().rawQuery(query);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					
					disc = cursor.getStr("Disc");
					tax = cursor.getStr("Tax");
					
					extra = cursor.getDouble("Extra");
					amountPaid = cursor.getDouble("Payment");
					total = cursor.getDouble("Total");
					totalNet = cursor.getDouble("TotalNet");

				}
				
			} finally {
				if (cursor != null)
					cursor.close();
			}
			
			y = drawTotal(g, y, disc, tax, extra, amountPaid, total, totalNet);

		} catch (Exception ex) {
			// The failing SQL text is logged after the error, and y is returned unchanged.
			Global.addError("096", ex);
			Global.addMes(query);
		}
		
		return(y);
	}

	/**
	 * Draws the column header and one row per item line, followed by the total quantity and the
	 * tax summary. The cursor is walked twice: the first pass decides which optional columns to
	 * show, and the second pass draws the rows. On failure it logs code 067 and advances y by one
	 * row.
	 */
	public int drawDetails(
			String posGUID, 
			Canvas g, 
			int y) {

		try {
			
			// startTax runs before the addTax calls in the row loop, and drawTax runs after that
			// loop.
			startTax();
			
			String where = "";
			where += " where PosItems.ParentGUID = '" + posGUID + "'";
			
			String query = " select ";
			
			// Accumulation mode merges lines that share material name, unit, price and tax (and
			// notes, when notes are printed), summing Qty, VAT and Qty*Price. Because Price is in
			// the group by, the same material sold at two prices stays on two rows. Example: lines
			// of 2 x 5 and 3 x 5 become Qty 5, Total 25.
			if(Setting.isAccumulationMaterialInPrinter) {
				
				query += " Materials." + getFieldName() + " as MaterialName";
				query += ", sum(PosItems.Qty) as Qty";
				query += ", sum(PosItems.VAT) as VAT";
				query += ", sum(PosItems.Qty * PosItems.Price) as Total";
				query += "  ,PosItems.Unity as UnityID";
				// Unity values 1 to 4 select Unit2 to Unit5. Any other value gives the base unit
				// name only when isPrintUnityBill is set, and otherwise an empty name so the unit
				// column can stay hidden.
				query += "  ,case PosItems.Unity "
						+ "   When 1 then Materials.Unit2 "
						+ "   When 2 then Materials.Unit3 "
						+ "   When 3 then Materials.Unit4 "
						+ "   When 4 then Materials.Unit5 "
						+ "   else ";
				if(isPrintUnityBill) {
					query += " Materials.Unity "; 
				}else {
					query += " '' "; 
				}
						
				query += " end as UnityName ";
						
				// Fact is the conversion factor of the chosen unit, with 1 for any other Unity
				// value.
				query += " ,case PosItems.Unity "
						+ "   When 1 then Materials.Unit2Fact "
						+ "   When 2 then Materials.Unit3Fact "
						+ "   When 3 then Materials.Unit4Fact "
						+ "   When 4 then Materials.Unit5Fact "
						+ "   else 1 "
						+ " end as Fact ";
				
				query += " ,case PosItems.Unity "
						+ "   When 1 then Materials.Barcode2 "
						+ "   When 2 then Materials.Barcode3 "
						+ "   When 3 then Materials.Barcode4 "
						+ "   When 4 then Materials.Barcode5 "
						+ "   else Materials.Barcode "
						+ " end as Barcode ";
	
				query += ", Coalesce(Taxes." + getFieldName() + ", '') as TaxName "
						+ ", Coalesce(Taxes.Price, 0) as TaxPrice "
						+ ", Taxes.GUID as TaxGUID ";
				
				// When notes are not printed, an empty literal is selected and notes are left out
				// of the group by, so differing notes do not split merged rows.
				if(isPrintNotesBill) {
					query += ", PosItems.Notes as Notes";
				}else {
					query += ", '' as Notes";
				}
				
				query += " from PosItems as PosItems " +
						" inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
						" left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
				query = query + where;
				
				query += " group by ";
				query += "Materials." + getFieldName();
				query += ", PosItems.Unity ";
				
				query += ", Materials.Barcode "
						+ ", Materials.Barcode2 "
						+ ", Materials.Barcode3 "
						+ ", Materials.Barcode4 "
						+ ", Materials.Barcode5 "
						
						+ ", Materials.Unity "
						+ ", Materials.Unit2 "
						+ ", Materials.Unit3 "
						+ ", Materials.Unit4 "
						+ ", Materials.Unit5 "
						
						+ ", Materials.Unit2Fact "
						+ ", Materials.Unit3Fact "
						+ ", Materials.Unit4Fact "
						+ ", Materials.Unit5Fact "
						
						+ ", PosItems.Price "
						
						;	

				query += ", Coalesce(Taxes." + getFieldName() + ", ''), Taxes.Price, Taxes.GUID ";
				
				if(isPrintNotesBill) {
					query += ", PosItems.Notes";
				}
				
			}else {
				
				// Without accumulation, each PosItems row prints on its own, and Notes is always
				// selected regardless of isPrintNotesBill.
				query += " Materials." + getFieldName() + " as MaterialName";
				query += ", PosItems.Qty";
				query += ", PosItems.VAT";
				query += ", (PosItems.Qty * PosItems.Price) as Total";
				
				query += ", PosItems.Notes ";
				
				query += "  ,PosItems.Unity as UnityID";
				query += "  ,case PosItems.Unity "
						+ "   When 1 then Materials.Unit2 "
						+ "   When 2 then Materials.Unit3 "
						+ "   When 3 then Materials.Unit4 "
						+ "   When 4 then Materials.Unit5 "
						+ "   else ";
				if(isPrintUnityBill) {
					query += " Materials.Unity "; 
				}else {
					query += " '' "; 
				}
						
				query += " end as UnityName ";
						
				query += " ,case PosItems.Unity "
						+ "   When 1 then Materials.Unit2Fact "
						+ "   When 2 then Materials.Unit3Fact "
						+ "   When 3 then Materials.Unit4Fact "
						+ "   When 4 then Materials.Unit5Fact "
						+ "   else 1 "
						+ " end as Fact ";
				
				query += " ,case PosItems.Unity "
						+ "   When 1 then Materials.Barcode2 "
						+ "   When 2 then Materials.Barcode3 "
						+ "   When 3 then Materials.Barcode4 "
						+ "   When 4 then Materials.Barcode5 "
						+ "   else Materials.Barcode "
						+ " end as Barcode ";
				
				query += ", Coalesce(Taxes." + getFieldName() + ", '') as TaxName "
						+ ", Coalesce(Taxes.Price, 0) as TaxPrice "
						+ ", Taxes.GUID as TaxGUID ";
				
				query += " from PosItems as PosItems " +
						" inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
						" left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
				query = query + where;

			}
			
			ArbDbCursor cursor = null;
			
			String name = "";
			double qty = 0;
			double vat = 0;
			double total = 0;
			double quantity = 0;
			double price = 0;
			double totalQty = 0;
			String notes = "";
			String unityName = "";
			double fact = 0;
			String barcode = "";
			String taxGUID = "";
			String tax = "";
			double taxPrice = 0;

			boolean isHaveNotes = false;
			boolean isHaveUnity = false;
			boolean isHaveBarcode = false;
			boolean isHaveVAT = false;
			boolean isHaveRowNo = false;
			boolean isHaveQty = false;
			
			try {
				cursor = Global.con().rawQuery(query);
				
				// first pass: find which optional columns have any content
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					notes = cursor.getStr("Notes");
					unityName = cursor.getStr("UnityName");
					barcode = cursor.getStr("Barcode");
					
					if(!notes.equals("")) {
						isHaveNotes = true;
					}
					if(!unityName.equals("")) {
						isHaveUnity = true;
					}
					if(!barcode.equals("")) {
						isHaveBarcode = true;
					}
					// Any nonzero VAT on any row switches on the VAT column.
					if(cursor.getDouble("VAT") != 0) {
						isHaveVAT = true;
					}
					cursor.moveToNext();
				}
				
				// The barcode column is hidden when the setting is off, even if the rows have
				// barcodes.
				if(!Setting.isPrintBarocdeMat)
					isHaveBarcode = false;
				
				// The header row uses the same column flags as the item rows, so headers and
				// values line up.
				drawDetails(g, y, true, getLangName(R.string.acc_name)
						, getLangName(R.string.qty)
						, getLangName(R.string.price)
						, getLangName(R.string.total)
						, getLangName(R.string.tax)
						, getLangName(R.string.unity)
						, getLangName(R.string.barcode)
						, getLangName(R.string.notes)
						
						, isHaveUnity
						, isHaveBarcode
						, isHaveNotes
						, isHaveVAT
						, isHaveRowNo
						, isHaveQty
						, false
						);
				
				y += (pageRowHeight);
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					name = cursor.getStr("MaterialName");
					fact = cursor.getDouble("Fact");
					vat = cursor.getDouble("VAT");
					// A zero factor is treated as 1 so the division into quantity below cannot
					// divide by zero.
					if(fact == 0) {
						fact = 1;
					}
					qty = cursor.getDouble("Qty");
					// The unit price is derived from the line total, e.g. Total 30 over Qty 6
					// gives 5. A zero Qty gives price 0.
					if(qty != 0) {
						price = cursor.getDouble("Total") / qty;
					}else {
						price = 0;
					}
					
					// quantity is expressed in the line's unit, e.g. qty 12 with fact 6 gives 2.
					quantity = qty / fact;
					
					notes = cursor.getStr("Notes");
					unityName = cursor.getStr("UnityName");
					barcode = cursor.getStr("Barcode");
					
					// Rows with zero quantity are skipped entirely: they are not drawn, taxed or
					// counted. The cursor must still advance before continue, or the loop would
					// never end.
					if(quantity != 0) {
						total = (quantity) * price;						
					}else{
						cursor.moveToNext();
						continue;
					}
					
					tax = cursor.getStr("TaxName");
					taxGUID = cursor.getGuid("TaxGUID");
					taxPrice = cursor.getDouble("TaxPrice");
					
					// Each drawn row adds its line total and VAT to the tax entry identified by
					// taxGUID.
					addTax(taxGUID, tax, taxPrice, total, vat);
					totalQty += quantity;
					
					drawDetails(g, y, true, name
							, quantity
							, price
							, total
							, tax
							, unityName
							, barcode
							, notes
							
							, isHaveUnity
							, isHaveBarcode
							, isHaveNotes
							, isHaveVAT
							, isHaveRowNo
							, isHaveQty
							, false
							);
					y += (pageRowHeight);
					
					cursor.moveToNext();
				}

				// totalQty is the sum of the unit-converted quantities of the drawn rows only.
				y = drawTotalQty(g, y, totalQty);
				y = drawTax(g, y);
				
			} finally {
				if (cursor != null)
					cursor.close();
			}
			
		} catch (Exception ex) {
			Global.addError("067", ex);
			y += (pageRowHeight);
		}
		
		return(y);

	}

	
	
}
