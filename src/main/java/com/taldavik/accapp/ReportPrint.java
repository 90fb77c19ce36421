/*
 * Renders the rows of a PreviewAdapter as a table: an optional heading, a title and date block, a
 * row of column titles taken from the preview screen's text views, the data rows and a row of
 * totals. Excute picks page size and orientation from Setting and the report printer. It sizes
 * columns in proportion to each visible column's size1 and starts a new page whenever the running
 * vertical position passes the bottom margin. Small reports come back as one bitmap per page with
 * a date and page number footer. Large ones are drawn onto a single reused bitmap, appended page
 * by page to a PDF, and the method returns null.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.TextView;

import java.util.Arrays;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbPDF;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterConst;
import com.dalvevex.arbprintgeneral.ArbPrinterGlobal;
import com.dalvevex.arbstandard.ArbFile;

/**
 * Draws a PreviewAdapter's rows as a page-numbered table, either into bitmaps or, for
 * long reports, into a PDF.
 */
public class ReportPrint extends GeneralPrint {

	public String title = "Report";
	public String date = "Date";
	public PreviewAdapter details;
	/**
	 * Up to ten total strings, of which the first totalCount are drawn by drawTotal; callers
	 * append a string and increment totalCount.
	 */
	public String total[] = new String[10];
	public int totalCount = 0;
	
	/**
	 * Draws cell inCol, inRow from details.Row, which is indexed column first. Per-row colors from
	 * the adapter are used only when Setting.isPrintReportColor is on; otherwise every cell is
	 * black text on white.
	 */
	@Override
	public void rectItem(Canvas canvas, Rect rec, int inCol, int inRow){
		int color = Color.WHITE;
		int fontcolor = Color.BLACK;
		if(Setting.isPrintReportColor){
			// -1 marks a row without its own color
			if(details.background[inRow] != -1){
				color = details.background[inRow];
			}
			if(details.color[inRow] != -1){
				fontcolor = details.color[inRow];
			}
		}
		rectItem(canvas, rec, details.Row[inCol][inRow], color, fontcolor);
	}
	
	/**
	 * Returns the page bitmaps, or null when the report goes to PDF or drawing throws.
	 */
	public Bitmap[] Excute(ArbStyleActivity activity, int previewSize_, boolean isBold_){
		Bitmap[] bit = null;
		try{
			
			isBold = isBold_;
			previewSize = previewSize_;
			pageRowHeight = ArbPrinterConst.rowHeightA4;
	
			ArbDbPrinterGlobal.TPrinter mPrinter = Global.printerGlobal.getPrinter(Setting.printerReportsDef);
			// Large reports are written to a PDF file instead of preview bitmaps
			boolean isPDF = false;
			// The limit is the number of rows that 30 A4 page heights hold at pageRowHeight each,
			// ignoring headers and margins; for example a page height of 1200 and a row height of
			// 40 give 900 rows.
			if(details.rowCount > ((ArbPrinterConst.pageHeightA4() * 30) / pageRowHeight)){
				isPDF = true;
			}
			
			if(Setting.isPrintReportIncidentally){
					// reset width page
				pageWidth = ArbPrinterConst.pageHeightA4();
				// Landscape swaps the A4 dimensions, so the page is as wide as A4 is tall.
				pageHeight = ArbPrinterConst.maxWidthA4;
			} else {
				pageWidth = ArbPrinterConst.pageWidthA4();
				pageHeight = ArbPrinterConst.maxHeightA4;
			}
			
			// True for A4-sized output. It is false for a non-General printer, where a space is
			// drawn at each page break and the last page bitmap is cropped to the used height.
			boolean isResetHeightRec = true;
			if(isPDF || mPrinter.company == ArbPrinterClass.PrinterCompany.General){
				isPrintBillA4 = true;
			} else {
				setBigSize(mPrinter.sizePage);
				footerPrint = mPrinter.footer;
				// The height is Setting.numReportPages times 1684 pixels, so a setting of 2 gives
				// 3368.
				pageHeight = (int)(Setting.numReportPages * 1684.0);
				isResetHeightRec = false;
			}
			
			ArbDbPDF mPdf = null;
			Canvas canvasLocal = null;
			Bitmap bitA4 = null;
			if(isPDF){
				mPdf = new ArbDbPDF(activity, Const.defPath);
			} else {
				// Starts with room for 40 pages and grows as more pages are added.
				bit = new Bitmap[40];
			}
			
			int pageCount = 0;
			
			if(isPDF){
				Global.addMes("isPDF:00");
				// In PDF mode this one bitmap holds every page in turn: it is handed to the PDF at
				// each break and then cleared white for the next page.
				bitA4 = Bitmap.createBitmap(pageWidth , pageHeight ,Bitmap.Config.ARGB_8888 );
				canvasLocal  = new Canvas(bitA4);
			} else {
				bit[pageCount] = Bitmap.createBitmap(pageWidth , pageHeight ,Bitmap.Config.ARGB_8888 );
				canvasLocal  = new Canvas(bit[pageCount]);
			}
	
			double num = 0;
			// Sums size1 over the visible columns; with a 2400-wide canvas and visible sizes 2, 1
			// and 1, num is 4, one unit is 600 and the columns are 1200, 600 and 600 wide,
			// truncated to whole pixels.
			for(int i=0;i<details.Row.length; i++){
				if(details.colReport[i].size1 > 0 && details.colReport[i].isView){
					num += details.colReport[i].size1;
				}
			}
			// Width of one size unit
			int w = (int)(canvasLocal.getWidth() / num);
			
			canvasLocal.drawColor(Color.WHITE);
			
			// counter is the running y position on the current page. It starts after the optional
			// heading, or after a one-row top margin for A4 output; drawHeader then adds the title
			// and date, and one blank row precedes the column titles.
			int counter = 0;
			if(Setting.isShowInfoReport){
				counter = drawHeading(canvasLocal, counter);
			} else if(isPrintBillA4){
				counter = pageRowHeight;
			}
			counter = drawHeader(canvasLocal, counter);
			
			counter += pageRowHeight;
			int left = 0;
			// Right-to-left layout walks the columns from last to first, so column 0 ends up at
			// the right edge.
			if(Setting.isUseRightLang){
				for (int i = (details.Row.length-1); i>=0; i--) {
					if(details.colReport[i].size1 > 0 && details.colReport[i].isView){
						int w2 = (int)(w * details.colReport[i].size1);
						// Titles come from the preview screen's views text00 to text09, then
						// text10 and up; a column without such a view is skipped without advancing
						// left.
						String strOrg = "text";
						if(i<=9) strOrg = strOrg + "0";
						String strName = strOrg + Integer.toString(i);
						int ind = ArbFile.getLayoutID(details.act, strName);
						if(ind == 0){
							continue;
						}
						TextView textView = (TextView) details.act.findViewById(ind);
						rectTitle(canvasLocal, new Rect(left, counter, left+w2, counter+pageRowHeight), textView.getText().toString(), false, !isResetHeightRec);
						left += w2;
					}
				}
			} else { // Left Language
				for (int i = 0; i < details.Row.length; i++) {
					if(details.colReport[i].size1 > 0 && details.colReport[i].isView){
						int w2 = (int)(w * details.colReport[i].size1);
						String strOrg = "text";
						if(i<=9) strOrg = strOrg + "0";
						String strName = strOrg + Integer.toString(i);
						int ind = ArbFile.getLayoutID(details.act, strName);
						if(ind == 0){
							continue;
						}
						TextView textView = (TextView) details.act.findViewById(ind);
						rectTitle(canvasLocal, new Rect(left, counter, left+w2, counter+pageRowHeight), textView.getText().toString(), false, !isResetHeightRec);
						left += w2;
					}
				}
			}
			
			for (int row = 0; row < details.rowCount; row++) {
				// The row's y is advanced before drawing, so the first data row sits one row below
				// the column titles.
				counter = counter + pageRowHeight;
				// Start a new page when the rows reach the bottom margin
				if(counter >= (pageHeight-(pageRowHeight*2 + getSpaceHeight()))){
					// With pageHeight 1000, a row height of 40 and no space height, a break
					// happens once counter reaches 920.
					if(!isResetHeightRec){
						drawSpace(canvasLocal, counter+pageRowHeight, mPrinter.sizePage);
					}
					pageCount++;
					if(isPDF){
						mPdf.addDocument(ArbPrinterGlobal.bitmapA4(bitA4));
					} else {
						// Doubles the array when the next page index would not fit, so reaching
						// page index 40 grows it from 40 to 80 slots.
						if(pageCount >= bit.length){
							bit = Arrays.copyOf(bit, bit.length * 2);
						}
						bit[pageCount] = Bitmap.createBitmap(pageWidth , pageHeight ,Bitmap.Config.ARGB_8888 );
						canvasLocal  = new Canvas(bit[pageCount]);
					}
					canvasLocal.drawColor(Color.WHITE);
					// New pages get no repeated column titles; rows resume 1.5 rows from the top.
					counter = 0 + (int)(pageRowHeight * 1.5);
				}
				if(Setting.isUseRightLang){
					left = 0;
					for (int i = (details.Row.length-1); i>=0; i--) {
						if(details.colReport[i].size1 > 0 && details.colReport[i].isView){
							int w2 = (int)(w * details.colReport[i].size1);
							// A null cell leaves its column blank.
							if(details.Row[i][row] != null){
								rectItem(canvasLocal, new Rect(left, counter, left+w2, counter+pageRowHeight), i, row);
							}
							left += w2;
						}
					}
				} else {
					left = 0;
					for (int i = 0; i < details.Row.length; i++) {
						if(details.colReport[i].size1 > 0 && details.colReport[i].isView){
							int w2 = (int)(w * details.colReport[i].size1);
							if(details.Row[i][row] != null){
								rectItem(canvasLocal, new Rect(left, counter, left+w2, counter+pageRowHeight), i, row);
							}
							left += w2;
						}
					}
				}
			}
	
			// Totals start one blank row below the last data row, because drawTotal adds another
			// row to the bottom edge passed here.
			counter = drawTotal(canvasLocal, counter + pageRowHeight, pageRowHeight, !isResetHeightRec);
			if(!isResetHeightRec){
				int h=drawSpace(canvasLocal, counter, mPrinter.sizePage);
				// Only the last page is cropped, to the height h returned by drawSpace; this path
				// never runs in PDF mode, so bit is set.
				bit[pageCount] = Bitmap.createBitmap(bit[pageCount], 0, 0, bit[pageCount].getWidth(), h);
			}
			
			if(isPDF){
				Global.addMes("isPDF:01");
				mPdf.addDocument(ArbPrinterGlobal.bitmapA4(bitA4));
				// bitA4 is freed only after the final page has been added to the PDF.
				Global.freeBitmap(bitA4);
				mPdf.close(false);
			} else {
				// Page number "page/total" on every page
				for (int i = 0; i < bit.length; i++) {
					if(bit[i] != null){
						canvasLocal  = new Canvas(bit[i]);
						// pageCount is the zero-based index of the last page, so three pages are
						// labelled 1/3, 2/3 and 3/3. Each footer is placed from its own bitmap's
						// height, which on a cropped last page is the cropped height. Empty slots
						// left by array growth are skipped.
						drawFooter(canvasLocal, bit[i].getHeight()-pageRowHeight-getSpaceHeight(), Integer.toString(i+1) + "/" + Integer.toString(pageCount+1));
					}
				}
			}
		} catch(Exception ex){
			Global.addError("669", ex);
			return null;
		}
		return bit;
	}
	
	/**
	 * Draws the title centred at double size in a block two rows tall, then the date half a row
	 * below that block, aligned to the reading side. Returns the y just below the date, or 0 if
	 * drawing throws.
	 */
	public int drawHeader(Canvas canvasLocal, int counter){
		int counter2 = counter;
		try {
			rectTextCenter(canvasLocal, new Rect(0, counter, canvasLocal.getWidth(), counter+(pageRowHeight*2)), title, false, 2.0f, true, false);
			counter2 = (int)(counter + (pageRowHeight*2.5));
			
			if(Setting.isUseRightLang){
				rectTextRight(canvasLocal, new Rect(0, counter2, canvasLocal.getWidth(), counter2+pageRowHeight), " " + date, false, true);
			} else {
				rectTextLeft(canvasLocal, new Rect(0, counter2, canvasLocal.getWidth(), counter2+pageRowHeight), " " + date, false, true);
			}
			counter2 = counter2 + pageRowHeight;
		} catch(Exception ex){
			Global.addError("456", ex);
			return 0;
		}
		return counter2;
	}
	
	/**
	 * Splits the width evenly among the totals, so three totals on a 1200-wide page get 400 each,
	 * and draws them one row below counter, in reverse order for right-to-left. With no totals it
	 * only adds one row. The pageRowHeight parameter shadows the field.
	 */
	public int drawTotal(Canvas canvasLocal, int counter, int pageRowHeight, boolean isUseReportHeightRec){
		int counter2 = counter;
		try {
			if(totalCount == 0){
				return counter2 + pageRowHeight;
			}
			
			int w = canvasLocal.getWidth() / totalCount;
			int left = 0;
			counter2 += pageRowHeight;
	
			if(Setting.isUseRightLang){
				for (int i = (totalCount-1); i>=0; i--) {
					rectTitle(canvasLocal, new Rect(left, counter2, left+w, counter2+pageRowHeight), total[i], true, isUseReportHeightRec);
					left += w;
				}
			} else {
				for (int i = 0; i < totalCount; i++) {
					rectTitle(canvasLocal, new Rect(left, counter2, left+w, counter2+pageRowHeight), total[i], true, isUseReportHeightRec);
					left += w;
				}
			}
		} catch(Exception ex){
			Global.addError("457", ex);
			return counter2;
		}
		return counter2 + pageRowHeight;
	}
	
	/**
	 * The left half shows the first ten characters of Global.getDateNow() and the right half the
	 * page label. Returns the y below the footer row.
	 */
	public int drawFooter(Canvas canvasLocal, int counter, String pageNum){
		int counter2 = counter;
		try{
			rectTextLeft(canvasLocal, new Rect(0, counter2, (canvasLocal.getWidth()/2), counter2+pageRowHeight), Global.getDateNow().substring(0, 10), false, false);
			rectTextRight(canvasLocal, new Rect((canvasLocal.getWidth()/2), counter2, canvasLocal.getWidth(), counter2+pageRowHeight), pageNum, false, false);
		} catch(Exception ex){
			Global.addError("456", ex);
			return counter2;
		}
		return counter2 + pageRowHeight;
	}
}
