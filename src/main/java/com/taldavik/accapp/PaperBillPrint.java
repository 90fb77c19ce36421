/*
 * Draws the parts of a printed bill or bond onto an Android Canvas, such as item rows, tax
 * summary, totals, customer details, account balance, barcode and QR codes. Every draw method
 * takes a top y and returns the y just below what it drew, so callers chain them down the page.
 * Tax rows are built in two steps: startTax creates the slot array, addTax merges amounts into it
 * while items are processed, and drawTax prints the non-empty slots. Layout depends on
 * isUseRightLang, which mirrors each row's column order, and on Setting flags that switch sections
 * on or off. Errors are logged through Global.addError and the method returns the y reached so far
 * instead of throwing.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Extends GeneralPrint, which supplies pageRowHeight, pageWidth, isLatinName, isUseRightLang and
 * the rectText* drawing helpers used throughout.
 */
public class PaperBillPrint extends GeneralPrint{

	/**
	 * Ten accumulation slots made by startTax; a slot whose ratio is 0 counts as free, and addTax
	 * and drawTax both read this array, so startTax must run first.
	 */
	public ArbDbClass.TaxField[] taxField;
	public boolean isTax = true;

	public boolean isPrintAddress2 = false;
	/**
	 * The all-zero GUID means no customer is set, and drawBalanceCust then draws nothing.
	 */
	public String customerGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * The all-zero GUID means no account is set, and drawBalanceAcc then draws nothing.
	 */
	public String accountGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Divisor applied to balances before printing, e.g. a stored balance of 300 with currencyVal 3
	 * prints as 100.
	 */
	public double currencyVal = 1;

	/**
	 * Row height for emphasised lines, e.g. pageRowHeight 30 gives 45; the cast truncates odd
	 * results.
	 */
	public int getPageRowHeightBig() {
		return (int) (pageRowHeight * 1.5);
	}

	/**
	 * Counts rows in Table whose ParentGUID equals Field and passes that count to the int
	 * overload; Field is used as the ParentGUID value, not as a column name.
	 */
	public void setPageHeight(String Table, String Field) {
		try {
			String Guid = "ParentGUID = '" + Field + "'";
			setPageHeight(Global.con().getCount(Table, Guid));
		} catch (Exception e) {
			Global.addError("273", e);
		}
	}

	public void startTax() {
		this.taxField = new ArbDbClass.TaxField[10];
		for (int i = 0; i < this.taxField.length; i++) {
			this.taxField[i] = new ArbDbClass.TaxField();
		}
	}

	/**
	 * Picks the printer-language string when isLatinName is set, otherwise the normal UI-language
	 * string for the same resource id.
	 */
	public String getLangName(int p1) {
		if (isLatinName) {
			return Global.getLangPrinter(p1);
		} else {
			return Global.getLang(p1);
		}
	}

	/**
	 * Returns the Users column that holds the name in the language the printout uses, so name
	 * lookups match getLangName.
	 */
	public String getFieldName() {
		if (isLatinName) {
			return Global.getFieldLatinName();
		} else {
			return Global.getFieldName();
		}
	}

	/**
	 * A zero tax amount is ignored entirely. A slot matches only when both ratio and guid are
	 * equal, and every matching slot is updated. When nothing matches and no slot has ratio 0, the
	 * tax is not recorded. Any exception, for example startTax not having run, is logged and
	 * swallowed.
	 */
	public void addTax(String guid, String titleTax, double ratio, double priceTax, double valTax) {
		try {
			if (valTax == 0) {
				return;
			}

			// Merge into an existing entry with the same tax and ratio
			boolean isAdd = true;
			for (int i = 0; i < this.taxField.length; i++) {
				if ((this.taxField[i].ratio == ratio)
						&& this.taxField[i].guid.equals(guid)) {
					this.taxField[i].vat += valTax;
					this.taxField[i].price += priceTax;
					isAdd = false;
				}
			}

			// Otherwise take the first free slot
			if (isAdd) {
				for (int i = 0; i < this.taxField.length; i++) {
					if (this.taxField[i].ratio == 0) {
						this.taxField[i].guid = guid;
						this.taxField[i].ratio = ratio;
						this.taxField[i].vat = valTax;
						this.taxField[i].price = priceTax;
						this.taxField[i].name = titleTax;
						return;
					}
				}
			}
		} catch (Exception e) {
			Global.addError("127", e);
		}
	}

	/**
	 * Formats the three numbers (quantity with qty, the two prices with price) and delegates to
	 * the String overload, which does all layout and drawing.
	 */
	public void drawDetails(android.graphics.Canvas c, int Y,
			boolean isHeader, String title, double val1, double val2, double val3, String Print, String val4, String val5, String note,
			boolean IsDrawRatio, boolean IsDrawVat, boolean IsDrawNote,
			boolean IsDrawEmpty, boolean IsHeight, boolean IsWidth,
			boolean isLatinName) {

		drawDetails(c, Y, isHeader, title, ArbDbFormat.qty(val1),
				ArbDbFormat.price(val2), ArbDbFormat.price(val3), Print, val4, val5, note, IsDrawRatio, IsDrawVat,
				IsDrawNote, IsDrawEmpty, IsHeight, IsWidth, isLatinName);
	}

	/**
	 * Draws one item row of up to eight columns: title, quantity (val1), two prices (val2, val3),
	 * ratio (val4), VAT (val5), note and Print. IsHeight selects a narrow layout with only title,
	 * quantity, one price and note, and IsWidth adds the first price. The other flags add optional
	 * columns in the wide layout. A column whose width stays 0 is not drawn.
	 */
	public void drawDetails(Canvas c, int y, boolean isHeader,
			String title, String val1, String val2, String val3, String Print, String val4, String val5, String note, boolean IsDrawRatio,
			boolean IsDrawVat, boolean IsDrawNote, boolean IsDrawEmpty,
			boolean IsHeight, boolean IsWidth, boolean isLatinName) {
		try {
			// All widths start at 0 so that columns the chosen layout does not set are skipped by
			// the != 0 checks below.
			int firstPrice = 0;
			int secondPrice = 0;
			int noteWidth = 0;
			int titleWidth = 0;

			int thirdPrice = 0;
			int ratioWidth = 0;
			int vatWidth = 0;
			int EmptyWidth = 0;

			// Narrow layouts. With IsWidth and no note the width is split in quarters, e.g. width
			// 576 gives quantity 144, title 288 and first price 144. secondPrice stays 0, so val3
			// is never drawn here.
			if (IsHeight) {
				if (IsWidth) {
					thirdPrice = c.getWidth()
							/ (IsDrawNote ? 6 : 4);
					titleWidth = thirdPrice * 2; // TitleWidth

					firstPrice = thirdPrice;

					if (IsDrawNote) {
						noteWidth = c.getWidth()
								- (titleWidth + firstPrice + thirdPrice);
					}
				} else {
					// Without IsWidth only quantity, title and the optional note get width, e.g.
					// 576 / 3 gives quantity 192 and title 384.
					thirdPrice = c.getWidth() / (IsDrawNote ? 5 : 3);
					titleWidth = thirdPrice * 2; // TitleWidth
					if (IsDrawNote) {
						noteWidth = c.getWidth() - (titleWidth + thirdPrice);
					}
				}
			} else {
				// val counts the row width in quantity-column units: 3 for the title plus 1 each
				// for quantity and two prices, with 2 more when a note is shown, 0.5 for Print, 1
				// for ratio and 1.5 for VAT.
				float val = 6;
				if (IsDrawNote) {
					val = 8;
				}
				if (IsDrawEmpty) {
					val += 0.5;
				}
				if (IsDrawRatio) {
					val++;
				}
				if (IsDrawVat) {
					val += 2 - 0.5;
				}
				// Worked example, width 576 with ratio and VAT only: val = 6 + 1 + 1.5 = 8.5, unit
				// 67, title 201, VAT 100. The later else-chain then widens VAT to 576 - 469 = 107,
				// so the truncated remainder ends up in the last shown column.
				thirdPrice = (int) (c.getWidth() / val);
				titleWidth = thirdPrice * 3; // TitleWidth
				firstPrice = thirdPrice;
				secondPrice = thirdPrice;

				if (IsDrawEmpty) {
					EmptyWidth = thirdPrice / 2; // EmptyWidth
				}
				if (IsDrawRatio) {
					ratioWidth = thirdPrice;
				}
				if (IsDrawVat) {
					vatWidth = thirdPrice + (thirdPrice / 2); // vatWidth
				}

				// The last visible column takes the remaining width
				if ((IsDrawNote) && (IsDrawEmpty)) {
					noteWidth = c.getWidth()
							- (titleWidth + firstPrice + secondPrice + thirdPrice + EmptyWidth + ratioWidth + vatWidth);
				} else {
					if (IsDrawNote) {
						noteWidth = c.getWidth()
								- (titleWidth + firstPrice + secondPrice + thirdPrice + ratioWidth + vatWidth);
					} else {
						if (IsDrawEmpty) {
							EmptyWidth = c.getWidth()
									- (titleWidth + firstPrice + secondPrice + thirdPrice + vatWidth + ratioWidth);
						} else {
							if (IsDrawVat) {
								vatWidth = c.getWidth()
										- (titleWidth + firstPrice + secondPrice + thirdPrice + ratioWidth);
							} else {
								if (IsDrawRatio) {
									ratioWidth = c.getWidth()
											- (titleWidth + firstPrice + secondPrice + thirdPrice);
								} else {
									secondPrice = c.getWidth()
											- (titleWidth + firstPrice + thirdPrice);
								}
							}
						}
					}
				}
			}

			// posX0 and posX1 track the left and right edge of the cell being drawn. Each block
			// advances posX0 so that the next cell starts where the previous one ended.
			int posX0 = 0;
			int posX1 = 0;
			// Right-to-left order mirrors the left-to-right branch. Cells are placed from x = 0 as
			// Print, note, VAT, ratio, val3, val2, quantity, and the title is placed last at the
			// right edge.
			if (isUseRightLang()) {
				if (IsDrawEmpty) {
					posX1 = posX0 + EmptyWidth;
					Rect rect0 = new Rect(posX0, y, posX1,
							pageRowHeight + y);
					rectTextCenter(c, rect0,
							Print, isHeader, true, isLatinName);
					posX0 = posX1;
				}

				if (IsDrawNote) {
					posX1 = posX0 + noteWidth;
					Rect rect1 = new Rect(posX0, y, posX1, pageRowHeight
							+ y);
					rectTextCenter(c, rect1, note, isHeader,
							true, isLatinName);
					posX0 = posX1;
				}
				if (IsDrawVat) {
					posX1 = posX0 + vatWidth;
					Rect rect2 = new Rect(posX0, y, posX1, pageRowHeight
							+ y);
					rectTextCenter(c, rect2, val5,
							isHeader, true, isLatinName);
					posX0 = posX1;
				}
				if (IsDrawRatio) {
					posX1 = posX0 + ratioWidth;
					Rect rect21 = new Rect(posX0, y, posX1,
							pageRowHeight + y);
					rectTextCenter(c, rect21, val4,
							isHeader, true, isLatinName);
					posX0 = posX1;
				}

				// When both price strings are empty and both price columns exist, a single cell
				// spanning both shows the gift label instead of two blank prices.
				if ((val2.equals(""))
						&& (val3.equals(""))
						&& (firstPrice != 0) && (secondPrice != 0)) {
					posX1 = posX0 + firstPrice + secondPrice;
					Rect rect3 = new Rect(posX0, y, posX1, pageRowHeight
							+ y);
					rectTextCenter(c, rect3, Global
							.getNameGift(), isHeader, true, isLatinName);
					posX0 = posX1;
				} else {
					if (secondPrice != 0) {
						posX1 = posX0 + secondPrice;
						Rect rect4 = new Rect(posX0, y, posX1,
								pageRowHeight + y);
						rectTextCenter(c, rect4, val3, isHeader,
								true, isLatinName);
						posX0 = posX1;
					}
					if (firstPrice != 0) {
						posX1 = posX0 + firstPrice;
						Rect rect5 = new Rect(posX0, y, posX1,
								pageRowHeight + y);
						rectTextCenter(c, rect5, val2, isHeader,
								true, isLatinName);
						posX0 = posX1;
					}
				}

				posX1 = posX0 + thirdPrice;
				Rect rectQ = new Rect(posX0, y, posX1, pageRowHeight
						+ y);
				// Negative quantities are drawn larger
				if (ArbConvert.StrToDouble(val1) < 0) {
					rectTextCenter(c, rectQ, val1, isHeader, 1.5f,
							true, isLatinName);
				} else {
					rectTextCenter(c, rectQ, val1, isHeader,
							true, isLatinName);
				}

				// The title cell starts at posX1, the right edge of the quantity cell, because
				// posX0 is not advanced after the quantity.
				Rect rectT = new Rect(posX1, y, posX1 + titleWidth, pageRowHeight
						+ y);
				rectTextCenter(c, rectT, title, isHeader, true, isLatinName);
			} else {
				// Left-to-right order: title at x = 0, then quantity, val2, val3, ratio, VAT, note
				// and Print.
				posX0 = titleWidth;
				Rect rect0 = new Rect(0, y, posX0, pageRowHeight
						+ y);
				rectTextCenter(c, rect0, title, isHeader, true, isLatinName);

				posX1 = posX0 + thirdPrice;
				Rect rectQ = new Rect(posX0, y, posX1, pageRowHeight + y);
				// Negative quantities are drawn larger
				if (ArbConvert.StrToDouble(val1) < 0) {
					rectTextCenter(c, rectQ, val1, isHeader, 1.5f,
							true, isLatinName);
				} else {
					rectTextCenter(c, rectQ, val1, isHeader,
							true, isLatinName);
				}
				posX0 = posX1;

				if ((val2.equals(""))
						&& (val3.equals(""))
						&& (firstPrice != 0) && (secondPrice != 0)) {
					int posX6 = posX0 + firstPrice + secondPrice;
					Rect rect3 = new Rect(posX0, y, posX6, pageRowHeight
							+ y);
					rectTextCenter(c, rect3, Global
							.getNameGift(), isHeader, true, isLatinName);
					posX0 = posX6;
				} else {
					if (firstPrice != 0) {
						int posX6 = posX0 + firstPrice;
						Rect rect4 = new Rect(posX0, y, posX6,
								pageRowHeight + y);
						rectTextCenter(c, rect4, val2, isHeader,
								true, isLatinName);
						posX0 = posX6;
					}
					if (secondPrice != 0) {
						int posX6 = posX0 + secondPrice;
						Rect rect3 = new Rect(posX0, y, posX6,
								pageRowHeight + y);
						rectTextCenter(c, rect3, val3, isHeader,
								true, isLatinName);
						posX0 = posX6;
					}
				}

				// posX6 and posX7 take over as the cell edges for the optional columns after the
				// prices; they play the same role as posX0 and posX1.
				int posX6 = posX0;
				int posX7 = 0;
				if (IsDrawRatio) {
					posX7 = posX6 + ratioWidth;
					Rect rect5 = new Rect(posX6, y, posX7,
							pageRowHeight + y);
					rectTextCenter(c, rect5, val4,
							isHeader, true, isLatinName);
					posX6 = posX7;
				}

				if (IsDrawVat) {
					posX7 = posX6 + vatWidth;
					Rect rect6 = new Rect(posX6, y, posX7,
							pageRowHeight + y);
					rectTextCenter(c, rect6, val5,
							isHeader, true, isLatinName);
					posX6 = posX7;
				}

				if (IsDrawNote) {
					posX7 = posX6 + noteWidth;
					Rect rect0T0 = new Rect(posX6, y, posX7,
							pageRowHeight + y);
					rectTextCenter(c, rect0T0, note,
							isHeader, true, isLatinName);
					posX6 = posX7;
				}

				if (IsDrawEmpty) {
					posX7 = posX6 + EmptyWidth;
					Rect rectE = new Rect(posX6, y, posX7,
							pageRowHeight + y);
					rectTextCenter(c, rectE, Print,
							isHeader, true, isLatinName);
				}
			}


		} catch (Exception e) {
			Global.addError("094", e);
		}
	}

	/**
	 * Formats both values with ArbDbFormat.price and delegates to the String overload below.
	 */
	public void drawDetails(Canvas c, int y, boolean isHeader,
			String title, double val1, double val2, String Print, boolean IsDrawRatio) {
		drawDetails(c, y, isHeader, title,
				ArbDbFormat.price(val1),
				ArbDbFormat.price(val2),
				Print, IsDrawRatio);
	}

	/**
	 * Draws a compact row of title, two values and an optional Print column. It uses a different
	 * width split from the eight-column overload.
	 */
	public void drawDetails(Canvas c, int y, boolean isHeader,
			String title, String val1, String val2, String Print, boolean IsDrawRatio) {
		try {
			int widthItem1 = c.getWidth() / 6;
			// Without the ratio column each value takes a fifth and the title takes the rest, e.g.
			// 576 gives 115 + 115 and a title of 346.
			int widthItem2 = c.getWidth() / 5;
			if (IsDrawRatio) {
				widthItem2 = c.getWidth() / 7;
			}

			// With the ratio column, width 576 gives values of 82, a title of 246, and a Print
			// column of 576 - 410 = 166 that absorbs the remainder.
			int widthTitle = widthItem2 * 3; // TitleWidth

			int widthPrice = 0;
			if (IsDrawRatio) {
				widthPrice = c.getWidth()
						- (widthTitle + widthItem2 + widthItem2);
			} else {
				widthTitle = c.getWidth() - (widthItem2 + widthItem2);
			}
			int posX0 = 0;
			int posX1 = 0;
			// Right-to-left draws Print (if shown), val2, val1 and then the title, so the order
			// reverses the left-to-right branch.
			if (isUseRightLang()) {
				if (IsDrawRatio) {
					posX0 = posX0 + widthPrice;
					Rect rect0 = new Rect(0, y, posX0, pageRowHeight
							+ y);
					rectTextCenter(c, rect0, Print, isHeader, true);
					posX1 = posX0;
				}

				posX0 = posX1 + widthItem2;
				Rect rect1 = new Rect(posX1, y, posX0, pageRowHeight
						+ y);
				rectTextCenter(c, rect1, val2, isHeader, true);
				posX1 = posX0;

				posX0 = posX1 + widthItem2;
				Rect rect2 = new Rect(posX1, y, posX0, pageRowHeight
						+ y);
				rectTextCenter(c, rect2, val1, isHeader, true);
				posX1 = posX0;

				posX0 = posX1 + widthTitle;
				Rect rectT = new Rect(posX1, y, posX0, pageRowHeight
						+ y);
				rectTextCenter(c, rectT, title, isHeader, true);
			} else {
				posX0 = widthTitle;
				Rect rect0 = new Rect(0, y, posX0, pageRowHeight
						+ y);
				rectTextCenter(c, rect0, title, isHeader, true);

				posX1 = posX0 + widthItem2;
				Rect rect1 = new Rect(posX0, y, posX1, pageRowHeight
						+ y);
				rectTextCenter(c, rect1, val1, isHeader, true);
				posX0 = posX1;

				posX1 = posX0 + widthItem2;
				Rect rect2 = new Rect(posX0, y, posX1, pageRowHeight
						+ y);
				rectTextCenter(c, rect2, val2, isHeader, true);
				posX0 = posX1;

				if (IsDrawRatio) {
					posX1 = posX0 + widthPrice;
					Rect rect3 = new Rect(posX0, y, posX1, pageRowHeight
							+ y);
					rectTextCenter(c, rect3, Print, isHeader, true);
				}
			}
		} catch (Exception e) {
			Global.addError("097", e);
		}
	}

	/**
	 * Three-column row of title, one value and Print. Width 576 gives a value of 82, a title of
	 * 246 and a Print column of 576 - 328 = 248.
	 */
	public void drawDetails(Canvas c, int y, boolean isHeader,
			String title, String val1, String Print) {
		try {
			int widthItem1 = c.getWidth() / 7;
			int widthTitle = widthItem1 * 3; // TitleWidth

			int widthPrice = c.getWidth()
					- (widthTitle + widthItem1);
			int posX0 = 0;
			int posX1 = 0;
			// Right-to-left places Print at x = 0 and the title rightmost. The left-to-right
			// branch reverses this order.
			if (isUseRightLang()) {
				posX0 = posX0 + widthPrice;
				Rect rect0 = new Rect(0, y, posX0, pageRowHeight + y);
				rectTextCenter(c, rect0, Print, isHeader, true);
				posX1 = posX0;

				posX0 = posX1 + widthItem1;
				Rect rect1 = new Rect(posX1, y, posX0, pageRowHeight
						+ y);
				rectTextCenter(c, rect1, val1, isHeader, true);
				posX1 = posX0;

				posX0 = posX1 + widthTitle;
				Rect rectT = new Rect(posX1, y, posX0, pageRowHeight
						+ y);
				rectTextCenter(c, rectT, title, isHeader, true);
			} else {
				posX0 = widthTitle;
				Rect rect0 = new Rect(0, y, posX0, pageRowHeight + y);
				rectTextCenter(c, rect0, title, isHeader, true);

				posX1 = posX0 + widthItem1;
				Rect rect1 = new Rect(posX0, y, posX1, pageRowHeight
						+ y);
				rectTextCenter(c, rect1, val1, isHeader, true);
				posX0 = posX1;

				posX1 = posX0 + widthPrice;
				Rect rect3 = new Rect(posX0, y, posX1, pageRowHeight
						+ y);
				rectTextCenter(c, rect3, Print, isHeader, true);
			}
		} catch (Exception e) {
			Global.addError("098", e);
		}
	}

	/**
	 * Prints Setting.printerInformation one line per row, centred across the full width. Blank
	 * lines are skipped and take no space, so "A\n\nB" produces two rows. An empty setting returns
	 * y unchanged.
	 */
	public int drawInformationBottom(Canvas c, int y) {
		try {
			int tmp = y;

			String informationTmp = Setting.printerInformation;
			if (informationTmp.equals("")) {
				return tmp;
			}
			String Msg;
			// One row per line of the printer information text
			while (informationTmp.indexOf("\n") >= 0) {
				int i = informationTmp.indexOf("\n");
				Msg = informationTmp.substring(0, i);
				// The text is consumed from the front after each newline, so the loop ends once no
				// newline is left, and the tail after the last newline is handled below.
				informationTmp = informationTmp.substring(i
						+ "\n".length(), informationTmp.length());
				if (!Msg.equals("")) {
					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextCenter(c, rect, Msg, false);
					y += pageRowHeight;
				}
			}
			if (!informationTmp.equals("")) {
				Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
				rectTextCenter(c, rect, informationTmp, false);
				y += pageRowHeight;
			}

			return (y);
		} catch (Exception e) {
			Global.addError("028", e);
		}
		return (y);
	}

	/**
	 * When Setting.isPrintUser is set, prints the editor label and the current user's name, looked
	 * up in Users by Global.userGUID, as one centred row.
	 */
	public int drawUser(Canvas c, int y) {
		try {
			if (!Setting.isPrintUser) {
				return (y);
			}

			String title = "";
			title = getLangName(R.string.editor);

			// If no Users row matches, getValueStr is given "" as its default, so the row shows
			// the label followed by an empty name.
			title += ": "
					+ Global
							.conSync()
							.getValueStr(
									"Users",
									getFieldName(),
									"GUID = '"
											+ Global.userGUID + "'", "");
			Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
			rectTextCenter(c, rect, title, false);

			y += pageRowHeight;
		} catch (Exception e) {
			Global.addError("028", e);
		}

		return (y);
	}

	/**
	 * Prints one heading row and then one row per slot with a non-zero ratio, in four equal
	 * columns of width / 4. Right-to-left reverses the column order. Nothing is drawn when every
	 * slot is free.
	 */
	public int drawTax(Canvas c, int y) {
		try {
			boolean isTitle = true;
			for (int i = 0; i < this.taxField.length; i++) {
				if (this.taxField[i].ratio != 0) {

					// The heading is drawn only once, just before the first used slot, so an empty
					// tax array leaves no heading behind.
					if (isTitle) {
						isTitle = false;

						String descriptionTax = getLangName(R.string.ratio);

						String descriptionVAT = getLangName(R.string.tax);

						String descriptionNet = getLangName(R.string.net);

						String descriptionTotal = getLangName(R.string.total);
						int w0 = c.getWidth() / 4;

						if (isUseRightLang()) {

							Rect rect0 = new Rect(0, y, w0, pageRowHeight + y);
							rectTextCenter(c, rect0,
									descriptionTotal, false);

							int x1 = 0 + w0;
							Rect rect1 = new Rect(x1, y, x1 + w0, pageRowHeight
									+ y);
							rectTextCenter(c, rect1,
									descriptionNet, false);

							int x2 = x1 + w0;
							Rect rect2 = new Rect(x2, y, x2 + w0, pageRowHeight
									+ y);
							rectTextCenter(c, rect2, descriptionVAT, false);

							int x3 = x2 + w0;
							Rect rect3 = new Rect(x3, y, x3 + w0, pageRowHeight
									+ y);
							rectTextCenter(c, rect3, descriptionTax, false);

							y += pageRowHeight;
						} else {

							Rect rect0 = new Rect(0, y, w0, pageRowHeight + y);
							rectTextCenter(c, rect0, descriptionTax, false);

							int x1 = 0 + w0;
							Rect rect1 = new Rect(x1, y, x1 + w0, pageRowHeight
									+ y);
							rectTextCenter(c, rect1, descriptionVAT, false);

							int x2 = x1 + w0;
							Rect rect2 = new Rect(x2, y, x2 + w0, pageRowHeight
									+ y);
							rectTextCenter(c, rect2, descriptionNet, false);

							int x3 = x2 + w0;
							Rect rect3 = new Rect(x3, y, x3 + w0, pageRowHeight
									+ y);
							rectTextCenter(c, rect3, descriptionTotal, false);

							y += pageRowHeight;
						}
					}

					// The variable names in each row do not follow the headings. descriptionTotal
					// holds the name and ratio and sits under the ratio heading, and
					// descriptionTax holds the gross amount under the total heading.
					String descriptionTotal = this.taxField[i].name
							+ "  "
							+ ArbDbFormat.price(this.taxField[i].ratio)
							+ " %";
					// A negative VAT sum is printed as a positive number, and price is then
					// treated as already including the VAT. For example, price 115 and VAT -15
					// print VAT 15, net 100 and total 115. Price 100 and VAT 15 print 15, 100 and
					// 115.
					String descriptionVAT = this.taxField[i].vat < 0 ? ArbDbFormat
							.price(this.taxField[i].vat * -1)
							: ArbDbFormat.price(this.taxField[i].vat);
					String descriptionNet = this.taxField[i].vat < 0 ? ArbDbFormat
							.price(this.taxField[i].price
									+ this.taxField[i].vat)
							: ArbDbFormat.price(this.taxField[i].price);
					String descriptionTax = this.taxField[i].vat < 0 ? ArbDbFormat
							.price(this.taxField[i].price)
							: ArbDbFormat.price(this.taxField[i].price
									+ this.taxField[i].vat);

					int w0 = c.getWidth() / 4;

					if (isUseRightLang()) {

						Rect rect0 = new Rect(0, y, w0, pageRowHeight + y);
						rectTextCenter(c, rect0,
								descriptionTax, false);

						int x1 = 0 + w0;
						Rect rect1 = new Rect(x1, y, x1 + w0, pageRowHeight
								+ y);
						rectTextCenter(c, rect1,
								descriptionNet, false);

						int x2 = x1 + w0;
						Rect rect2 = new Rect(x2, y, x2 + w0, pageRowHeight
								+ y);
						rectTextCenter(c, rect2, descriptionVAT, false);

						int x3 = x2 + w0;
						Rect rect3 = new Rect(x3, y, x3 + w0, pageRowHeight
								+ y);
						rectTextCenter(c, rect3, descriptionTotal, false);

						y += pageRowHeight;
					} else {

						Rect rect0 = new Rect(0, y, w0, pageRowHeight + y);
						rectTextCenter(c, rect0, descriptionTotal, false);

						int x1 = 0 + w0;
						Rect rect1 = new Rect(x1, y, x1 + w0, pageRowHeight
								+ y);
						rectTextCenter(c, rect1, descriptionVAT, false);

						int x2 = x1 + w0;
						Rect rect2 = new Rect(x2, y, x2 + w0, pageRowHeight
								+ y);
						rectTextCenter(c, rect2, descriptionNet, false);

						int x3 = x2 + w0;
						Rect rect3 = new Rect(x3, y, x3 + w0, pageRowHeight
								+ y);
						rectTextCenter(c, rect3, descriptionTax, false);

						y += pageRowHeight;
					}
				}
			}
		} catch (Exception e) {
			Global.addError("409", e);
		}

		return (y);
	}

	/**
	 * When Setting.isPrintTotalQty is set, prints the total quantity as one centred row 1.5 row
	 * heights tall, e.g. 45 pixels for a row height of 30.
	 */
	public int drawTotalQty(Canvas c, int y, double qty) {
		try {

			if (!Setting.isPrintTotalQty) {
				return (y);
			}

			Rect rect = new Rect(0, y, c.getWidth(), y + (int) (pageRowHeight * 1.5));
			rectTextCenter(c, rect, getLangName(R.string.total_mats)
					+ ": " + ArbDbFormat.qty(qty), true, 1.2f, false, false);
			y += (int) (pageRowHeight * 1.5);

		} catch (Exception e) {
			Global.addError("409", e);
		}

		return (y);
	}

	/**
	 * A non-empty Setting.nameExtra overrides the localized label, and "" is returned only after
	 * an exception.
	 */
	public String getNameExtra() {
		try {
			if (!Setting.nameExtra.equals("")) {
				return Setting.nameExtra;
			} else {
				return getLangName(R.string.acc_extra);
			}
		} catch (Exception e) {
			Global.addError("079", e);
		}
		return "";
	}

	
	/**
	 * Prints the bill footer. The plain total appears only when some adjustment exists; then come
	 * discount percent, discount amount, tax percent and extra amount, each when present, and
	 * finally a large net row. Right-to-left only switches the alignment of the rows from left to
	 * right.
	 */
	public int drawTotal(Canvas c, int y, String persentDiscount,
			String persentTax, double discount, double extra, double total,
			double Net) {
		try {
			if (isUseRightLang()) {

				// The percentages are compared as text with "0", so a value formatted as "0.00"
				// still counts as present and prints both the total and its own row.
				if (persentDiscount.equals("0") && persentTax.equals("0") && discount == 0
						&& extra == 0) {

				} else {

					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextRight(c, rect, getLangName(R.string.total)
							+ ": " + ArbDbFormat.price(total), false);

					y += pageRowHeight;

				}

				if (!persentDiscount.equals("0")) {
					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextRight(c, rect, getLangName(R.string.discount1)
							+ ": " + (persentDiscount), false);

					y += pageRowHeight;
				}

				// The discount amount is labelled with getNameExtra, and the extra amount further
				// down uses the first-payment label.
				if (discount != 0) {
					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextRight(c, rect, getNameExtra() + ": "
							+ ArbDbFormat.price(discount),
							false);

					y += pageRowHeight;
				}


				if (!persentTax.equals("0")) {
					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextRight(c, rect, getLangName(R.string.tax)
							+ ": " + (persentTax), false);

					y += pageRowHeight;
				}

				if (extra != 0) {
					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextRight(c, rect, getLangName(R.string.first_payment)
							+ ": " + ArbDbFormat.price(extra), false);

					y += pageRowHeight;
				}

				// The net row is two row heights tall and drawn at 1.5 scale with pricePrint
				// formatting, so y advances by 2 * pageRowHeight.
				Rect rect = new Rect(0, y, c.getWidth(), (pageRowHeight * 2)
						+ y);
				rectTextCenter(c, rect, getLangName(R.string.net)
						+ ": " + ArbDbFormat.pricePrint(Net), true,
						1.5f, false, false);

				y += (pageRowHeight * 2);
			} else {

				if (persentDiscount.equals("0") && persentTax.equals("0") && discount == 0
						&& extra == 0) {

				} else {
					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextLeft(c, rect, getLangName(R.string.total)
							+ ": " + ArbDbFormat.price(total), false);

					y += pageRowHeight;
				}

				if (!persentDiscount.equals("0")) {
					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextLeft(c, rect, getLangName(R.string.discount1)
							+ ": " + (persentDiscount), false);

					y += pageRowHeight;
				}

				if (discount!=0) {
					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextLeft(c, rect, getNameExtra() + ": "
							+ ArbDbFormat.price(discount),
							false);

					y += pageRowHeight;
				}


				if (!persentTax.equals("0")) {
					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextLeft(c, rect, getLangName(R.string.tax)
							+ ": " + (persentTax), false);
					y += pageRowHeight;
				}

				if (extra != 0) {
					Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextLeft(c, rect, getLangName(R.string.first_payment)
							+ ": " + ArbDbFormat.price(extra), false);

					y += pageRowHeight;
				}

				Rect rect = new Rect(0, y, c.getWidth(), (pageRowHeight * 2)
						+ y);
				rectTextCenter(c, rect, getLangName(R.string.net)
						+ ": " + ArbDbFormat.pricePrint(Net), true,
						1.5f, false, false);

				y += (pageRowHeight * 2);

			}

		} catch (Exception e) {
			Global.addError("044", e);
		}

		return (y);
	}

	/**
	 * Reads the customer's contact fields by guid. If Setting.isPrintCustInfo is set, it prints
	 * each non-empty field on its own row. If Setting.isPrintCustInfoQr is set and demo mode is
	 * off, it adds a QR code of the same details. The query runs even when text printing is off,
	 * because the QR code needs the data.
	 */
	public int drawCustInfo(Canvas c, String guid, int y) {

		try {
			String tel = "";
			String mob = "";
			String address = "";
			String address2 = "";
			String notes = "";
			String latitude = "";
			String longitude = "";

			String Query;

			Query = " select Phone, Mobile, Address,  Address2, Notes, Latitude, Longitude from"
					+ " Customers where GUID = '" + guid + "'";
			ArbDbCursor cr = null;
			try {
				cr = Global.con().rawQuery(Query);
				cr.moveToFirst();
				// When no customer row matches, every field stays "", so no text rows and no QR
				// code are produced.
				if (!cr.isAfterLast()) {
					tel = cr.getStr("Phone");
					mob = cr.getStr("Mobile");
					address = cr.getStr("Address");
					address2 = cr.getStr("Address2");
					notes = cr.getStr("Notes");
					latitude = cr.getStr("Latitude");
					longitude = cr.getStr("Longitude");
				}
			} finally {
				if (cr != null) cr.close();
			}

			// When isPrintAddress2 is set, a non-empty second address replaces the first for both
			// the text rows and the QR content.
			if ((isPrintAddress2) && (!address2.equals("")))
				address = address2;

			if (!Setting.isPrintCustInfo) {

			} else {
				if (isUseRightLang()) {

					if (!tel.equals("")) {
						// y is advanced before each row is drawn, so the first field starts one
						// row below the incoming y, leaving a blank line.
						y += pageRowHeight;
						Rect rect = new Rect(0, y, c.getWidth(),
								pageRowHeight + y);
						rectTextRight(c, rect, getLangName(R.string.phone)
								+ ": " + tel, false, true);
					}

					if (!mob.equals("")) {
						y += pageRowHeight;
						Rect rect = new Rect(0, y, c.getWidth(),
								pageRowHeight + y);
						rectTextRight(c, rect, getLangName(R.string.mobile)
								+ ": " + mob, false, true);
					}

					if (!address.equals("")) {
						y += pageRowHeight;
						Rect rect = new Rect(0, y, c.getWidth(),
								pageRowHeight + y);
						rectTextRight(c, rect, getLangName(R.string.address)
								+ ": " + address, false, true);
					}

					if (!notes.equals("")) {
						y += pageRowHeight;
						Rect rect = new Rect(0, y, c.getWidth(),
								pageRowHeight + y);
						rectTextRight(c, rect, getLangName(R.string.notes)
								+ ": " + notes, false, true);
					}

				} else {

					if (!tel.equals("")) {
						y += pageRowHeight;
						Rect rect = new Rect(0, y, c.getWidth(),
								pageRowHeight + y);
						rectTextLeft(c, rect, getLangName(R.string.phone)
								+ ": " + tel, false, true);
					}

					if (!mob.equals("")) {
						y += pageRowHeight;
						Rect rect = new Rect(0, y, c.getWidth(),
								pageRowHeight + y);
						rectTextLeft(c, rect, getLangName(R.string.mobile)
								+ ": " + mob, false, true);
					}

					if (!address.equals("")) {
						y += pageRowHeight;
						Rect rect = new Rect(0, y, c.getWidth(),
								pageRowHeight + y);
						rectTextLeft(c, rect, getLangName(R.string.address)
								+ ": " + address, false, true);
					}

					if (!notes.equals("")) {
						y += pageRowHeight;
						Rect rect = new Rect(0, y, c.getWidth(),
								pageRowHeight + y);
						rectTextLeft(c, rect, getLangName(R.string.notes)
								+ ": " + notes, false, true);
					}
				}

				// A trailing blank row follows the fields, and is added even when every field was
				// empty.
				y += pageRowHeight;
			}

			if (!Setting.isPrintCustInfoQr) {
				return y;
			}

			if (ArbDbSecurity.isDemo()) {
				return y;
			}
			
			
			// The QR text joins the non-empty fields with newlines and appends a map link when
			// both coordinates are present. If all are empty, encodeQR returns null and nothing is
			// drawn.
			String qrs = "";

			if (!tel.equals("")) {
				qrs += tel + "\n";
			}

			if (!mob.equals("")) {
				qrs += mob + "\n";
			}

			if (!address.equals("")) {
				qrs += address + "\n";
			}

			if (!notes.equals("")) {
				qrs += notes + "\n";
			}

			if ((!latitude.equals("")) && (!longitude.equals(""))) {
				qrs += "http://maps.google.com/maps?q=loc:" + latitude + ","
						+ longitude;
			}

			// The square QR code is five rows tall and is centred on pageWidth, not on the canvas
			// width, after a half-row gap.
			int heightQR = (pageRowHeight * 5);
			Bitmap qrCode = null;

			qrCode = encodeQR(heightQR, qrs);

			if (qrCode != null) {
				y += (pageRowHeight / 2);
				int x = (pageWidth - heightQR) / 2;
				Rect rect = new Rect(x, y, x
						+ heightQR, y + heightQR);
				c.drawBitmap(qrCode, null, rect, null);
				y += heightQR;
			}
		} catch (Exception e) {
			Global.addError("092", e);
		}

		return (y);
	}

	/**
	 * Demo mode returns before any drawing. Otherwise it optionally draws a CODE_128 barcode of
	 * bStr2 and then a QR code of bStr, each centred on pageWidth after a half-row gap and each
	 * skipped when encoding gives null.
	 */
	public int drawBarcodeInvoice(Canvas c, String bStr, String bStr2, int y) {

		if (ArbDbSecurity.isDemo()) {
			return y;
		}

		try {

			if (Setting.isPrintBarcodeInvoice) {
				// The barcode box is two rows high and five times as wide, e.g. row height 30
				// gives 60 by 300 pixels.
				int heightBarcode = (pageRowHeight * 2);
				int widthBarcode = heightBarcode * 5;

				Bitmap codeBitmap = encodeBarcode(widthBarcode,
						heightBarcode, bStr2);

				if (codeBitmap != null) {
					y += (pageRowHeight / 2);
					int x = (pageWidth - widthBarcode) / 2;
					Rect rect = new Rect(x, y, x
							+ widthBarcode, y + heightBarcode);
					c.drawBitmap(codeBitmap, null, rect, null);
					y += heightBarcode;
				}
			}

			if (Setting.isPrintQrInvoice) {
				int heightQR = (pageRowHeight * 5);
				Bitmap qrCode = null;

				qrCode = encodeQR(heightQR, bStr);

				if (qrCode != null) {
					y += (pageRowHeight / 2);
					int x = (pageWidth - heightQR) / 2;
					Rect rect = new Rect(x, y, x
							+ heightQR, y + heightQR);
					c.drawBitmap(qrCode, null, rect, null);
					y += heightQR;
				}
			}

		} catch (Exception e) {
			Global.addError("093", e);
		}
		return y;
	}

	/**
	 * Encodes strC as a QR code, requesting a maxC by maxC matrix, and copies it row by row into
	 * an ARGB bitmap with set modules black and the rest white. It returns null for empty text or
	 * on any encoding error.
	 */
	private Bitmap encodeQR(int maxC, String strC) {
		Bitmap bitmap = null;
		try {
			if (strC.equals("")) {
				return null;
			}

			BitMatrix bitMatrix = new MultiFormatWriter().encode(strC,
					BarcodeFormat.QR_CODE, maxC, maxC, null);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				// The pixel array is row-major, so a module at (x, y) goes to index y * width + x,
				// which is the layout setPixels expects with stride width.
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK
							: Color.WHITE;

				}
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (Exception e) {
			Global.addError("506", e);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Same conversion as encodeQR but with CODE_128 and separate width and height. Empty text and
	 * encoding errors give null.
	 */
	private Bitmap encodeBarcode(int widthB, int heightB, String strC) {
		Bitmap bitmap = null;
		try {
			if (strC.equals("")) {
				return null;
			}
			// Pad the code to at least 9 digits
			while (strC.length() < 9) {
				strC = "0" + strC;
			}

			// After padding, e.g. "123" becomes "000000123"; input that already has nine or more
			// characters is encoded unchanged.
			BitMatrix bitMatrix = new MultiFormatWriter().encode(strC,
					BarcodeFormat.CODE_128, widthB,
					heightB, null);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				int offset = y * width;
				for (int x = 0; x < width; x++) {
					pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK
							: Color.WHITE;
				}
			}

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (Exception e) {
			Global.addError("684", e);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Prints the balance of customerGUID's account when Setting.isPrintBalanceCust is set. The
	 * customer's AccountGUID is looked up first, and a balance of exactly 0 prints nothing.
	 */
	public int drawBalanceCust(Canvas c, int y) {
		try {

			if (!Setting.isPrintBalanceCust) {
				return (y);
			}
			if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
				return y;
			}
			String MyAccountGUID = Global
					.conSync()
					.getValueGuid(
							"Customers",
							"AccountGUID",
							"GUID = '" + customerGUID
									+ "'");

			// Division by currencyVal converts the balance into the currency the document is
			// printed in, e.g. 300 / 3 prints 100.
			double balance = getBalanceAccount(MyAccountGUID, customerGUID)/currencyVal;
			if (balance == 0) {
				return y;
			}

			Rect rect = new Rect(0, y, c.getWidth(), getPageRowHeightBig() + y);
			rectTextCenter(c, rect, getLangName(R.string.current_balance)
					+ ": " + ArbDbFormat.price(balance), false, 2);

			y += getPageRowHeightBig();
		} catch (Exception e) {
			Global.addError("048", e);
		}

		return (y);
	}

	/**
	 * Mirror of drawBalanceCust that starts from accountGUID and finds the customer holding that
	 * account. It uses the same Setting.isPrintBalanceCust flag and the same zero-balance skip.
	 */
	public int drawBalanceAcc(Canvas c, int y) {
		try {

			if (!Setting.isPrintBalanceCust) {
				return (y);
			}
			if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
				return y;
			}
			String MyCustomerGUID = Global
					.conSync()
					.getValueGuid(
							"Customers",
							"GUID",
							"AccountGUID = '" + accountGUID
									+ "'");

			double balance = getBalanceAccount(accountGUID, MyCustomerGUID)/currencyVal;
			if (balance == 0) {
				return y;
			}

			Rect rect = new Rect(0, y, c.getWidth(), getPageRowHeightBig() + y);
			rectTextCenter(c, rect, getLangName(R.string.current_balance)
					+ ": " + ArbDbFormat.price(balance), false, 2);

			y += getPageRowHeightBig();
		} catch (Exception e) {
			Global.addError("048", e);
		}

		return (y);
	}

	// Entry bonds plus unexported deferred POS bills and POS bonds
	public double getBalanceAccount(String accountGuid, String customerGuid) {
		// The all-zero account GUID returns 0 without querying. Each sum that yields no row leaves
		// total unchanged, and an exception midway returns the partial total gathered so far.
		double total = 0;
		if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
			return 0;
		}
		try {
			// First part: debit minus credit over all entry-bond items posted to this account.
			String query = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from"
					+ " EntryBonds  inner join EntryBondsItems on EntryBonds.GUID = "
					+ " EntryBondsItems.ParentGUID  where EntryBondsItems.AccountGUID = '"
					+ accountGuid + "' ";
			ArbDbCursor cr = null;
			try {
				cr = Global.con().rawQuery(query);
				cr.moveToFirst();
				if (!cr.isAfterLast()) {
					total += cr.getDouble("Total");
				}
			} finally {
				if (cr != null) cr.close();
			}

			// Second part: TotalNet of POS bills for the customer with PayType 1, IsExport 0 and
			// StateBill other than 3, added with a positive sign.
			query = " select sum(TotalNet) as Total from"
					+ " Pos  where (CustomerGUID = '"
					+ customerGuid + "') and (PayType = "
					+ Integer.toString(1)+") and (IsExport = 0) and (StateBill <> "+Integer.toString(3)+") ";

			cr = null;
			try {
				cr = Global.con().rawQuery(query);
				cr.moveToFirst();
				if (!cr.isAfterLast()) {
					total += cr.getDouble("Total");
				}
			} finally {
				if (cr != null) cr.close();
			}

			// Third part: POS bonds against this account that are not exported, taken as credit
			// minus debit, the opposite sign from the entry-bond sum.
			query = " select sum(Credit-Debit) as Total from"
					+ " PosBonds where (ContraAccGUID = '"
					+ accountGuid + "') and (IsExport = 0) ";
	
			cr = null;
			try {
				cr = Global.con().rawQuery(query);
				cr.moveToFirst();
				if (!cr.isAfterLast()) {
					Global.addMes("total: " + Double.toString(total));
					double balPosBonds = cr.getDouble("Total");//Credit - Debit
					Global.addMes("PosBonds: " + Double.toString(balPosBonds));
					total += balPosBonds;
				}
			} finally {
				if (cr != null) cr.close();
			}
		} catch (Exception e) {
			Global.addError("677", e);
		}
		return total;
	}

	/**
	 * Prints the configured tax number after its label on one centred row. An empty
	 * Setting.taxNumber draws nothing and returns y unchanged.
	 */
	public int drawTaxNumber(Canvas c, int y) {
		try {
			String taxNumberTmp = Setting.taxNumber;
			if (taxNumberTmp.equals("")) {
				return y;
			}

			Rect rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
			rectTextCenter(c, rect, getLangName(R.string.tax_number)
					+ " " + taxNumberTmp, false);

			y += pageRowHeight;

		} catch (Exception e) {
			Global.addError("034", e);
		}
		return y;
	}

	/**
	 * Draws a bond slip: a large title, then number, person, date, optional currency, optional
	 * notes and amount rows, each 1.2 rows tall, then a large net total. The right-to-left branch
	 * puts the person before the date, and the left-to-right branch puts the date first.
	 */
	public int drawBondSmart(String guid, Canvas c, int y, String title,
			String number, String Date, String personName, String notes,
			 double debit, double credit, String CurrencyName) {

		try {

			// The amount row shows the larger side, e.g. debit 100 and credit 40 show 100, while
			// the closing total shows the difference, 60.
			double total = (debit > credit) ? debit : credit;

			// Offline numbers are prefixed with "F"
			String strNumber = number;
			if (Global.isConOffline) {
				strNumber = "F" + number;
			}

			if (isUseRightLang()) {

				Rect rect = new Rect(0, y, c.getWidth(), y
						+ getPageRowHeightBig());
				rectTextCenter(c, rect, title, false, 2);
				y = y + getPageRowHeightBig();

				rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
				rectTextRight(c, rect, getLangName(R.string.number)
						+ ": " + strNumber, false, 1.2f);
				// The cast truncates, e.g. row height 25 advances y by 30 and 27 advances it by
				// 32.
				y = (int) (y + pageRowHeight * 1.2f);

				
				
				rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
				// The person is labelled "received from" when credit exceeds debit and "paid to"
				// otherwise, including when both are equal.
				if (debit < credit)
					rectTextRight(c, rect, getNameReceivedFrom() + ": "
							+ personName, false, 1.2f);
				else
					rectTextRight(c, rect, getNamePaidTo() + ": "
							+ personName, false, 1.2f);
				y = (int) (y + pageRowHeight * 1.2f);

				// This rectangle has zero width (left = right = canvas width). The same form is
				// used for the right-to-left amount row.
				rect = new Rect(c.getWidth(), y, c.getWidth(),
						pageRowHeight + y);
				rectTextRight(c, rect, getLangName(R.string.acc_date)
						+ ": " + Date, false, 1.2f);
				y = (int) (y + pageRowHeight * 1.2f);

				if (!CurrencyName.equals("")) {
					rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextRight(c, rect, getLangName(R.string.currency)
							+ ": " + CurrencyName, false, 1.2f);
					y = (int) (y + pageRowHeight * 1.2f);
				}
				
				
				if (!notes.equals("")) {
					rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextRight(c, rect, getLangName(R.string.notes)
							+ ": " + notes, false, 1.2f);
					y = (int) (y + pageRowHeight * 1.2f);
				}

				rect = new Rect(c.getWidth(), y, c.getWidth(),
						pageRowHeight + y);
				rectTextRight(c, rect, getLangName(R.string.amount)
						+ ": "
						+ ArbDbFormat.price(total),
						false, 1.2f);
				y = (int) (y + pageRowHeight * 1.2f);
			} else {

				Rect rect = new Rect(0, y, c.getWidth(), y
						+ getPageRowHeightBig());
				rectTextCenter(
						c,
						rect,
						title,
						false, 2);
				y = y + getPageRowHeightBig();

				rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
				rectTextLeft(c, rect, getLangName(R.string.number)
						+ ": " + strNumber, false, 1.2f);
				y = (int) (y + pageRowHeight * 1.2f);

				rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
				rectTextLeft(c, rect, getLangName(R.string.acc_date)
						+ ": " + Date, false, 1.2f);
				y = (int) (y + pageRowHeight * 1.2f);

				rect = new Rect(0, y, c.getWidth(),
						pageRowHeight + y);
				if (debit < credit)
					rectTextLeft(c, rect, getNameReceivedFrom() + ": "
							+ personName, false, 1.2f);
				else
					rectTextLeft(c, rect, getNamePaidTo() + ": "
							+ personName, false, 1.2f);
				y = (int) (y + pageRowHeight * 1.2f);

				if (!CurrencyName.equals("")) {
					rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextLeft(c, rect, getLangName(R.string.currency)
							+ ": " + CurrencyName, false, 1.2f);
					y = (int) (y + pageRowHeight * 1.2f);
				}

				if (!notes.equals("")) {
					rect = new Rect(0, y, c.getWidth(), pageRowHeight + y);
					rectTextLeft(c, rect, getLangName(R.string.notes)
							+ ": " + notes, false, 1.2f);
					y = (int) (y + pageRowHeight * 1.2f);
				}

				rect = new Rect(0, y, c.getWidth(),
						pageRowHeight + y);
				rectTextLeft(c, rect, getLangName(R.string.amount)
						+ ": "
						+ ArbDbFormat.price(total),
						false, 1.2f);
				y = (int) (y + pageRowHeight * 1.2f);

			}

			// The total cell is getPageRowHeightBig tall, but y advances by two full rows below,
			// leaving a gap under it.
			Rect rect = new Rect(0, y, c.getWidth(), getPageRowHeightBig() + y);
			if (debit >= credit) {
				rectTextCenter(
						c,
						rect,
						getLangName(R.string.total)
								+ ": "
								+ ArbDbFormat.price(debit-credit),
						true, 1.5f, false, false);
			} else {
				rectTextCenter(
						c,
						rect,
						getLangName(R.string.total)
								+ ": "
								+ ArbDbFormat.price(credit-debit),
						true, 1.5f, false, false);
			}
			y += pageRowHeight * 2;

		} catch (Exception e) {
			Global.addError("049", e);
		}

		return y;
	}

	/**
	 * A non-empty Setting.nameReceivedFrom overrides the localized label, and "" is returned only
	 * after an exception.
	 */
	public String getNameReceivedFrom() {
		try {
			if (!Setting.nameReceivedFrom.equals("")) {
				return Setting.nameReceivedFrom;
			} else {
				return getLangName(R.string.received_from);
			}
		} catch (Exception e) {
			Global.addError("089", e);
		}
		return "";
	}

	/**
	 * A non-empty Setting.namePaidTo overrides the localized label, and "" is returned only after
	 * an exception.
	 */
	public String getNamePaidTo() {
		try {
			if (!Setting.namePaidTo.equals("")) {
				return Setting.namePaidTo;
			} else {
				return getLangName(R.string.paid_to);
			}
		} catch (Exception e) {
			Global.addError("089", e);
		}
		return "";
	}

}
