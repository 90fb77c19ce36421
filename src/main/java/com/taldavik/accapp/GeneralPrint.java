/*
 * Renders printed documents onto an Android Canvas. setBigSize sets the page width and row height
 * for a paper size, and drawHeading lays out the logo and company lines. The rect* methods draw
 * bordered cells and text that shrinks or wraps to fit, drawSpace appends footer rows, and
 * getPrintFinal crops or pads the finished bitmap. Layout follows a running y coordinate:
 * drawHeading, drawSpace and the private heading helpers each take a top and return the next free
 * y. State is shared through the public fields and static Setting values read on every call, and
 * most drawing methods log exceptions through Global.addError instead of throwing.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbprintgeneral.ArbPrinterConst;
import com.dalvevex.arbstandard.ArbImage;

/**
 * Holds one print job's geometry. The defaults give a 500-pixel page with 50-pixel rows until
 * setBigSize replaces them, so anything drawn before that call uses the defaults.
 */
public class GeneralPrint {
	public int pageWidth = 500;
	/**
	 * Placeholder height; setPageHeight recomputes it from the row count.
	 */
	public int pageHeight = 10000;
	public int pageRowHeight = 50;
	/**
	 * Added to 10 in getFontSize, so the default 5 gives 15-pixel text.
	 */
	public int previewSize = 5;
	public final float fontSize = 0.4f;
	/**
	 * Number of caret rows drawSpace prints and getSpaceHeight counts.
	 */
	public int footerPrint = 3;
	/**
	 * Raises the border from 1 to 2 pixels in getBorder and makes the cell and text methods use a
	 * bold typeface.
	 */
	public boolean isBold = false;
	/**
	 * When true, isUseRightLang reports the opposite of the global right-language setting.
	 */
	public boolean isLatinName = false;

	/**
	 * Set only by setBigSize(-1). No code here clears it, so a later call with another size leaves
	 * A4 mode on.
	 */
	public boolean isPrintBillA4 = false;
	public boolean isPrintNotesBill = false;
	public boolean isPrintUnityBill = false;

	/**
	 * Maps a size id to a width: 0 to 384, 1 to 385, 2 to 500, 3 to 535, 4 to 575 and 5 to 600. An
	 * unknown id keeps the current width, and -1 selects A4.
	 */
	public void setBigSize(int sizeID) {
		try {
			// The two flags are first copied from Setting so that the A4 branch below can force
			// them on.
			isPrintNotesBill = Setting.isPrintNotesBill;
			isPrintUnityBill = Setting.isPrintUnityBill;

			if (sizeID == -1) {
				isPrintBillA4 = true;
			} else if (sizeID == 0) {
				pageWidth = 384;
			} else if (sizeID == 1) {
				pageWidth = 385;
			} else if (sizeID == 2) {
				pageWidth = 500;
			} else if (sizeID == 3) {
				pageWidth = 535;
			} else if (sizeID == 4) {
				pageWidth = 575;
			} else if (sizeID == 5) {
				pageWidth = 600;
			}

			// Row height is a fraction of the width. For example, id 1 gives 385/7 = 55 and id 2
			// gives 500/10 = 50.
			if (sizeID == 1)
				pageRowHeight = pageWidth / 7;
			else
				pageRowHeight = pageWidth / 10;

			// Runs after the row-height step, so A4 overwrites both width and row height with the
			// library's A4 constants.
			if (isPrintBillA4) {
				pageWidth = ArbPrinterConst.pageWidthA4();
				pageRowHeight = ArbPrinterConst.rowHeightA4;
				isPrintNotesBill = true;
				isPrintUnityBill = true;
			}

		} catch (Exception ex) {
			Global.addError("354", ex);
		}
	}

	/**
	 * Setting.isPrintont 0 means the system default. Any other n loads assets fonts/print_arn.ttf
	 * when indexLangUser is 1, otherwise fonts/print_enn.ttf. Each call creates a new Typeface
	 * from assets.
	 */
	public Typeface getPrintFont() {
		if (Setting.isPrintont == 0)
			return Typeface.DEFAULT;
		else {
			if (Setting.indexLangUser == 1)
				return Typeface.createFromAsset(Global.act.getAssets(),
						"fonts/print_ar" + Integer.toString(Setting.isPrintont)
								+ ".ttf");
			else
				return Typeface.createFromAsset(Global.act.getAssets(),
						"fonts/print_en" + Integer.toString(Setting.isPrintont)
								+ ".ttf");
		}
	}

	public int getFontSize() {
		return 10 + previewSize;
	}

	public int getBorder() {
		if (isBold)
			return 2;
		else
			return 1;
	}

	/**
	 * Draws a header cell: a black fill, then a 1-pixel-inset fill that is black, light grey when
	 * selectItem, or blue-grey otherwise. It then draws centred text in white, or black on the
	 * grey. The caller's Rect is shrunk in place by the inset.
	 */
	public void rectTitle(Canvas canvas, Rect rect, String text, boolean selectItem, boolean isFillDark) {
		try {
			Paint p = new Paint();

			p.setColor(Color.BLACK);
			p.setStrokeWidth(10);
			// The Paint keeps its default fill style, so each drawRect fills the rectangle and the
			// stroke width does not change the result.
			canvas.drawRect(rect, p);

			if (isFillDark)
				p.setColor(Color.BLACK);
			else if (selectItem)
				p.setColor(0xFFEEEEEE);
			else
				p.setColor(0xFF7788AA);
			p.setStrokeWidth(10);
			rect.set(rect.left + 1, rect.top + 1, rect.right - 1,
					rect.bottom - 1);
			canvas.drawRect(rect, p);

			p.setTypeface(getPrintFont());
			p.setTextAlign(Align.CENTER);
			p.setTextSize(getFontSize());
			if (isFillDark) {
				p.setColor(Color.WHITE);
			} else if (selectItem)
				p.setColor(Color.BLACK);
			else
				p.setColor(Color.WHITE);

			// fit-text
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			// Puts the baseline 0.4 of the text height below the centre so the glyphs sit roughly
			// centred. For example, centre 25 and height 10 give a baseline at 29. This value is
			// also used after the size is reduced below.
			float textBottom = rect.centerY() + (0.4f * bounds.height());

			// one line wor word
			Rect wanted = new Rect();
			p.getTextBounds(text, 0, text.length(), wanted);
			// Text wider than the cell looks for the first space at or after one third of its
			// length. For example, in a 12-character string the search starts at index 4.
			if (wanted.width() > rect.width()) {
				int i = -1;
				int startIndex = text.length() / 3;
				for (int k = startIndex; k < text.length(); k++) {
					String ch = text.substring(k, k + 1);
					if (ch.equals(" ")) {
						i = k;
						break;
					}
				}

				if (i != -1) {
					// With a space found, tries one line at the font size divided by 1.35 (15
					// becomes about 11.1) before splitting.
					p.setTextSize((float) (getFontSize() / 1.35));

					p.getTextBounds(text, 0, text.length(), wanted);
					if (wanted.width() > rect.width()) {
						// two line
						String text1 = text.substring(0, i);
						// The second half begins with the space itself, and each half is drawn
						// centred in its own half of the rectangle.
						String text2 = text.substring(i, text.length());

						Rect bounds1 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds1);
						Rect rect1 = new Rect(rect);
						rect1.bottom -= rect1.height() / 2;
						float textBottom1 = rect1.centerY()
								+ (0.4f * bounds1.height());
						canvas.drawText(
								text1,
								rect1.left + ((rect1.right - rect1.left) / 2),
								textBottom1, p);

						Rect bounds2 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds2);
						Rect rect2 = new Rect(rect);
						rect2.top += rect2.height() / 2;
						float textBottom2 = rect2.centerY()
								+ (0.4f * bounds2.height());
						canvas.drawText(
								text2,
								rect2.left + ((rect2.right - rect2.left) / 2),
								textBottom2, p);
					} else {
						// one line big
						canvas.drawText(text,
								rect.left + ((rect.right - rect.left) / 2),
								textBottom, p);
					}
				} else {
					// one line small with space
					p.setTextSize((float) (getFontSize() / 1.20));
					// With no space to break on, the text is drawn at the font size divided by
					// 1.20 (15 becomes 12.5) even if it still overflows.
					canvas.drawText(text,
							rect.left + ((rect.right - rect.left) / 2),
							textBottom, p);
				}
			} else {
				// one line big
				canvas.drawText(text,
						rect.left + ((rect.right - rect.left) / 2), textBottom,
						p);
			}

		} catch (Exception ex) {
			// Exceptions such as a null text are logged here and the cell may be left partly
			// drawn.
			Global.addError("151", ex);
		}
	}

	/** Draws the cell of column inCol, row inRow; a report that prints a table fills it. */
	public void rectItem(Canvas canvas, Rect rect, int inCol, int inRow) {
	}

	/**
	 * Chooses right- or left-aligned cell drawing from the global Setting.isUseRightLang, not from
	 * isUseRightLang(), so isLatinName does not affect it.
	 */
	public void rectItem(Canvas canvas, Rect rect, String text,
			int color_border, int color_text) {
		if (Setting.isUseRightLang)
			rectItemRight(canvas, rect, text, color_border, color_text);
		else
			rectItemLeft(canvas, rect, text, color_border, color_text);
	}

	/**
	 * Fills a black frame and a 1-pixel-inset cell in color_border, then draws left-aligned text
	 * in color_text. The text uses the same shrink-then-split fitting as rectTitle, and the
	 * caller's Rect is inset in place.
	 */
	public void rectItemLeft(Canvas canvas, Rect rect, String text,
			int color_border, int color_text) {
		try {
			Paint p = new Paint();

			p.setColor(Color.BLACK);
			p.setStrokeWidth(1);
			canvas.drawRect(rect, p);

			p.setColor(color_border);
			p.setStrokeWidth(1);
			rect.set(rect.left + 1, rect.top + 1, rect.right - 1,
					rect.bottom - 1);
			canvas.drawRect(rect, p);

			p.setTypeface(getPrintFont());
			p.setColor(color_text);
			p.setTextAlign(Align.LEFT);
			p.setTextSize(getFontSize());
			if (isBold)
				p.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

			// fit-text
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			float textBottom = rect.centerY() + (0.4f * bounds.height());

			// one line wor word
			Rect wanted = new Rect();
			p.getTextBounds(text, 0, text.length(), wanted);
			if (wanted.width() > rect.width()) {
				int i = -1;
				int startIndex = text.length() / 3;
				for (int k = startIndex; k < text.length(); k++) {
					String ch = text.substring(k, k + 1);
					if (ch.equals(" ")) {
						i = k;
						break;
					}
				}

				if (i != -1) {
					p.setTextSize((float) (getFontSize() / 1.35));
					p.getTextBounds(text, 0, text.length(), wanted);
					if (wanted.width() > rect.width()) {
						// two line
						String text1 = text.substring(0, i);
						String text2 = text.substring(i, text.length());

						Rect bounds1 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds1);
						Rect rect1 = new Rect(rect);
						rect1.bottom -= rect1.height() / 2;
						float textBottom1 = rect1.centerY()
								+ (0.4f * bounds1.height());
						canvas.drawText(text1, rect1.left, textBottom1, p);

						Rect bounds2 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds2);
						Rect rect2 = new Rect(rect);
						rect2.top += rect2.height() / 2;
						float textBottom2 = rect2.centerY()
								+ (0.4f * bounds2.height());
						canvas.drawText(text2, rect2.left, textBottom2, p);
					} else {
						// one line big
						canvas.drawText(text, rect.left, textBottom, p);
					}
				} else {
					// one line small with space
					p.setTextSize((float) (getFontSize() / 1.20));
					// Single-line text that needs no split is nudged 1 pixel off the left edge.
					// Split or reduced-size lines start exactly at rect.left.
					canvas.drawText(text, rect.left + 1, textBottom, p);
				}
			} else {
				// one line big
				canvas.drawText(text, rect.left + 1, textBottom, p);
			}
		} catch (Exception ex) {
			Global.addError("152", ex);
		}
	}

	/**
	 * Mirrors rectItemLeft with right alignment. Drawing x is rect.right, or rect.right - 1 for
	 * the unsplit single-line cases.
	 */
	public void rectItemRight(Canvas canvas, Rect rect, String text,
			int color_border, int color_text) {
		try {
			Paint p = new Paint();

			p.setColor(Color.BLACK);
			p.setStrokeWidth(1);
			canvas.drawRect(rect, p);

			p.setColor(color_border);
			p.setStrokeWidth(1);
			rect.set(rect.left + 1, rect.top + 1, rect.right - 1,
					rect.bottom - 1);
			canvas.drawRect(rect, p);

			p.setTypeface(getPrintFont());
			p.setColor(color_text);
			p.setTextAlign(Align.RIGHT);
			p.setTextSize(getFontSize());

			if (isBold)
				p.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

			// fit-text
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			float textBottom = rect.centerY() + (0.4f * bounds.height());

			// one line wor word
			Rect wanted = new Rect();
			p.getTextBounds(text, 0, text.length(), wanted);
			if (wanted.width() > rect.width()) {
				int i = -1;
				int startIndex = text.length() / 3;
				for (int k = startIndex; k < text.length(); k++) {
					String ch = text.substring(k, k + 1);
					if (ch.equals(" ")) {
						i = k;
						break;
					}
				}

				if (i != -1) {
					p.setTextSize((float) (getFontSize() / 1.35));

					p.getTextBounds(text, 0, text.length(), wanted);
					if (wanted.width() > rect.width()) {
						// two line
						String text1 = text.substring(0, i);
						String text2 = text.substring(i, text.length());

						Rect bounds1 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds1);
						Rect rect1 = new Rect(rect);
						rect1.bottom -= rect1.height() / 2;
						float textBottom1 = rect1.centerY()
								+ (0.4f * bounds1.height());
						canvas.drawText(text1, rect1.right, textBottom1, p);

						Rect bounds2 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds2);
						Rect rect2 = new Rect(rect);
						rect2.top += rect2.height() / 2;
						float textBottom2 = rect2.centerY()
								+ (0.4f * bounds2.height());
						canvas.drawText(text2, rect2.right, textBottom2, p);
					} else {
						// one line big
						canvas.drawText(text, rect.right, textBottom, p);
					}
				} else {
					// one line small with space
					p.setTextSize((float) (getFontSize() / 1.20));
					// The Paint is right-aligned, so the x passed here is where the text ends.
					canvas.drawText(text, rect.right - 1, textBottom, p);
				}
			} else {
				// one line big
				canvas.drawText(text, rect.right - 1, textBottom, p);
			}

		} catch (Exception ex) {
			Global.addError("152", ex);
		}
	}

	/**
	 * The convenience overloads fill in fontStrength 1 and no segmenting or underline unless
	 * given.
	 */
	public void rectTextCenter(Canvas canvas, Rect rect, String text,
			boolean isBorder) {
		rectTextCenter(canvas, rect, text, isBorder, 1, false, false);
	}

	public void rectTextCenter(Canvas canvas, Rect rect, String text,
			boolean isBorder, boolean isSegmentText) {
		rectTextCenter(canvas, rect, text, isBorder, 1, isSegmentText, false);
	}

	public void rectTextCenter(Canvas canvas, Rect rect, String text,
			boolean isBorder, boolean isSegmentText, boolean isUderLine) {
		rectTextCenter(canvas, rect, text, isBorder, 1, isSegmentText,
				isUderLine);
	}

	public void rectTextCenter(Canvas canvas, Rect rect, String text,
			boolean isBorder, int fontStrength) {
		rectTextCenter(canvas, rect, text, isBorder, fontStrength, false, false);
	}

	/**
	 * fontStrength scales the border inset and text size. For example, with isBold and strength
	 * 1.5 the inset is 3 pixels and the text is 15 * 1.5 = 22.5. Overflowing text is split or
	 * shrunk only when isSegmentText is true, otherwise it is drawn at full size.
	 */
	public void rectTextCenter(Canvas canvas, Rect rect, String text,
			boolean isBorder, float fontStrength, boolean isSegmentText,
			boolean isUderLine) {
		try {
			Paint p = new Paint();

			if (isBorder) {
				p.setColor(Color.BLACK);
				p.setStrokeWidth(10);
				canvas.drawRect(rect, p);

				p.setColor(Color.WHITE);
				p.setStrokeWidth(10);
				// The inset is cast to int, so a fractional strength rounds each edge toward zero.
				rect.set((int) (rect.left + (getBorder() * fontStrength)),
						(int) (rect.top + (getBorder() * fontStrength)),
						(int) (rect.right - (getBorder() * fontStrength)),
						(int) (rect.bottom - (getBorder() * fontStrength)));
				canvas.drawRect(rect, p);
			}
			p.setTypeface(getPrintFont());
			p.setColor(Color.BLACK);
			p.setTextAlign(Align.CENTER);
			p.setTextSize(getFontSize() * fontStrength);

			if (isBold)
				p.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

			// fit-text
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			float textBottom = rect.centerY() + (0.4f * bounds.height());

			// one line wor word
			Rect wanted = new Rect();
			p.getTextBounds(text, 0, text.length(), wanted);
			if (wanted.width() > rect.width() && isSegmentText) {
				int i = -1;
				int startIndex = text.length() / 3;
				for (int k = startIndex; k < text.length(); k++) {
					String ch = text.substring(k, k + 1);
					if (ch.equals(" ")) {
						i = k;
						break;
					}
				}

				if (i != -1) {
					// Unlike rectTextLeft and rectTextRight, the reduced sizes here keep the
					// fontStrength factor.
					p.setTextSize((float) ((getFontSize() * fontStrength) / 1.35));
					p.getTextBounds(text, 0, text.length(), wanted);
					if (wanted.width() > rect.width()) {
						// two line
						String text1 = text.substring(0, i);
						String text2 = text.substring(i, text.length());

						Rect bounds1 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds1);
						Rect rect1 = new Rect(rect);
						rect1.bottom -= rect1.height() / 2;
						// The half-row baselines also scale the text-height term by fontStrength
						// and lift the text by 1 pixel.
						float textBottom1 = rect1.centerY()
								+ ((0.4f * bounds1.height()) * fontStrength) - 1;
						canvas.drawText(
								text1,
								rect1.left + ((rect1.right - rect1.left) / 2),
								textBottom1, p);

						Rect bounds2 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds2);
						Rect rect2 = new Rect(rect);
						rect2.top += rect2.height() / 2;
						float textBottom2 = rect2.centerY()
								+ ((0.4f * bounds2.height()) * fontStrength) - 1;
						canvas.drawText(
								text2,
								rect2.left + ((rect2.right - rect2.left) / 2),
								textBottom2, p);
					} else {
						// one line big
						canvas.drawText(text,
								rect.left + ((rect.right - rect.left) / 2),
								textBottom, p);
					}
				} else {
					// one line small with space
					p.setTextSize((float) ((getFontSize() * fontStrength) / 1.20));
					canvas.drawText(text,
							rect.left + ((rect.right - rect.left) / 2),
							textBottom, p);
				}
			} else {
				// one line big
				canvas.drawText(text,
						rect.left + ((rect.right - rect.left) / 2), textBottom,
						p);
			}

			// UDER LINE =>
			if (isUderLine) {
				// The line is drawn at the vertical centre of the possibly inset rectangle, 5
				// pixels in from each side, 2 pixels thick.
				float lineY = rect.centerY();

				p.setColor(Color.BLACK);
				p.setStrokeWidth(2);
				p.setStyle(Paint.Style.STROKE);
				canvas.drawLine(rect.left + 5, lineY, rect.right - 5, lineY, p);
			}

		} catch (Exception ex) {
			Global.addError("151", ex);
		}
	}

	public void rectTextLeft(Canvas canvas, Rect rect, String text,
			boolean isBorder) {
		rectTextLeft(canvas, rect, text, isBorder, false, false, 1);
	}

	public void rectTextLeft(Canvas canvas, Rect rect, String text,
			boolean isBorder, boolean isSegmentText) {
		rectTextLeft(canvas, rect, text, isBorder, false, isSegmentText, 1);
	}

	public void rectTextLeft(Canvas canvas, Rect rect, String text,
			boolean isBorder, float fontStrength) {
		rectTextLeft(canvas, rect, text, isBorder, false, false, fontStrength);
	}

	/**
	 * The isBold parameter is ORed with the field, so either one makes the text bold. The border
	 * frame uses getBorder() for its inset, and the reduced sizes come from getFontSize() alone,
	 * without fontStrength.
	 */
	public void rectTextLeft(Canvas canvas, Rect rect, String text,
			boolean isBorder, boolean isBold, boolean isSegmentText,
			float fontStrength) {
		try {
			Paint p = new Paint();

			if (isBorder) {
				p.setColor(Color.BLACK);
				p.setStrokeWidth(getBorder());
				canvas.drawRect(rect, p);

				p.setColor(Color.WHITE);
				p.setStrokeWidth(getBorder());
				// Shrinking the caller's Rect here means the text below is measured against the
				// inner area.
				rect.set(rect.left + getBorder(), rect.top + getBorder(),
						rect.right - getBorder(), rect.bottom - getBorder());
				canvas.drawRect(rect, p);
			}

			p.setTypeface(getPrintFont());

			p.setColor(Color.BLACK);
			p.setTextAlign(Align.LEFT);
			if (isBold | this.isBold)
				p.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));
			p.setTextSize(getFontSize() * fontStrength);

			// fit-text
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			float textBottom = rect.centerY() + (0.4f * bounds.height());

			// one line wor word
			Rect wanted = new Rect();
			p.getTextBounds(text, 0, text.length(), wanted);
			// Without isSegmentText, over-wide text is drawn at full size and may run past the
			// cell.
			if (wanted.width() > rect.width() && isSegmentText) {
				int i = -1;
				int startIndex = text.length() / 3;
				for (int k = startIndex; k < text.length(); k++) {
					String ch = text.substring(k, k + 1);
					if (ch.equals(" ")) {
						i = k;
						break;
					}
				}

				if (i != -1) {
					p.setTextSize((float) (getFontSize() / 1.35));
					p.getTextBounds(text, 0, text.length(), wanted);
					if (wanted.width() > rect.width()) {
						// two line
						String text1 = text.substring(0, i);
						String text2 = text.substring(i, text.length());

						Rect bounds1 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds1);
						Rect rect1 = new Rect(rect);
						rect1.bottom -= rect1.height() / 2;
						float textBottom1 = rect1.centerY()
								+ (0.4f * bounds1.height());
						canvas.drawText(text1, rect1.left, textBottom1, p);

						Rect bounds2 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds2);
						Rect rect2 = new Rect(rect);
						rect2.top += rect2.height() / 2;
						float textBottom2 = rect2.centerY()
								+ (0.4f * bounds2.height());
						canvas.drawText(text2, rect2.left, textBottom2, p);
					} else {
						// one line big
						canvas.drawText(text, rect.left, textBottom, p);
					}
				} else {
					// one line small with space
					p.setTextSize((float) (getFontSize() / 1.20));
					canvas.drawText(text, rect.left, textBottom, p);
				}
			} else {
				// one line big
				canvas.drawText(text, rect.left, textBottom, p);
			}

		} catch (Exception ex) {
			Global.addError("152", ex);
		}
	}

	public void rectTextRight(Canvas canvas, Rect rect, String text,
			boolean isBorder) {
		rectTextRight(canvas, rect, text, isBorder, false, false, 1);
	}

	public void rectTextRight(Canvas canvas, Rect rect, String text,
			boolean isBorder, boolean isSegmentText) {
		rectTextRight(canvas, rect, text, isBorder, false, isSegmentText, 1);
	}

	public void rectTextRight(Canvas canvas, Rect rect, String text,
			boolean isBorder, float fontStrength) {
		rectTextRight(canvas, rect, text, isBorder, false, false, fontStrength);
	}

	/**
	 * Right-aligned counterpart of rectTextLeft with the same border, bold and fitting rules.
	 * Every drawText call anchors at rect.right.
	 */
	public void rectTextRight(Canvas canvas, Rect rect, String text,
			boolean isBorder, boolean isBold, boolean isSegmentText,
			float fontStrength) {
		try {

			Paint p = new Paint();

			if (isBorder) {
				p.setColor(Color.BLACK);
				p.setStrokeWidth(getBorder());
				canvas.drawRect(rect, p);

				p.setColor(Color.WHITE);
				p.setStrokeWidth(getBorder());
				rect.set(rect.left + getBorder(), rect.top + getBorder(),
						rect.right - getBorder(), rect.bottom - getBorder());
				canvas.drawRect(rect, p);
			}

			p.setTypeface(getPrintFont());

			p.setColor(Color.BLACK);
			p.setTextAlign(Align.RIGHT);
			p.setTextSize(getFontSize() * fontStrength);
			if (isBold | this.isBold)
				p.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

			// fit-text
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			float textBottom = rect.centerY() + (0.4f * bounds.height());

			// one line wor word
			Rect wanted = new Rect();
			p.getTextBounds(text, 0, text.length(), wanted);
			if (wanted.width() > rect.width() && isSegmentText) {
				int i = -1;
				int startIndex = text.length() / 3;
				for (int k = startIndex; k < text.length(); k++) {
					String ch = text.substring(k, k + 1);
					if (ch.equals(" ")) {
						i = k;
						break;
					}
				}

				if (i != -1) {
					p.setTextSize((float) (getFontSize() / 1.35));
					p.getTextBounds(text, 0, text.length(), wanted);
					if (wanted.width() > rect.width()) {
						// two line
						String text1 = text.substring(0, i);
						String text2 = text.substring(i, text.length());

						Rect bounds1 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds1);
						Rect rect1 = new Rect(rect);
						rect1.bottom -= rect1.height() / 2;
						float textBottom1 = rect1.centerY()
								+ (0.4f * bounds1.height());
						canvas.drawText(text1, rect1.right, textBottom1, p);

						Rect bounds2 = new Rect();
						p.getTextBounds(text, 0, text.length(), bounds2);
						Rect rect2 = new Rect(rect);
						rect2.top += rect2.height() / 2;
						float textBottom2 = rect2.centerY()
								+ (0.4f * bounds2.height());
						canvas.drawText(text2, rect2.right, textBottom2, p);
					} else {
						// one line big
						canvas.drawText(text, rect.right, textBottom, p);
					}
				} else {
					// one line small with space
					p.setTextSize((float) (getFontSize() / 1.20));
					canvas.drawText(text, rect.right, textBottom, p);
				}
			} else {
				// one line big
				canvas.drawText(text, rect.right, textBottom, p);
			}

		} catch (Exception ex) {
			Global.addError("153", ex);
		}
	}

	/**
	 * Effective text direction: the global right-language flag, inverted when isLatinName is set.
	 */
	public boolean isUseRightLang() {
		if (isLatinName)
			return !Setting.isUseRightLang;
		else
			return Setting.isUseRightLang;
	}

	/**
	 * Appends the footer gap and returns the new top. A4 returns top unchanged. Otherwise it skips
	 * 1.4 rows, then draws footerPrint centred rows of 1, 2, 3… carets. For example, with 50-pixel
	 * rows and footerPrint 3, top grows by 70 + 150 = 220.
	 */
	public int drawSpace(Canvas canvas, int top, int nextRect) {
		try {
			if (isPrintBillA4)
				return top;

			top += (int) (pageRowHeight * 1.4);
			for (int i = 0; i < footerPrint; i++) {
				Rect rectSpacer = new Rect(0, top, canvas.getWidth(), top
						+ pageRowHeight);
				String fixedText = "";
				for (int k = 0; k <= i; k++)
					fixedText += "^";

				rectTextCenter(canvas, rectSpacer, fixedText, false);
				top += pageRowHeight;
			}
			// Any non-zero nextRect adds a side line from y 0 down to the new top.
			if (nextRect != 0)
				drawLine(canvas, 0, top);
			return top;
		} catch (Exception ex) {
			Global.addError("042", ex);
			return top;
		}
	}

	/**
	 * Counts only the caret rows (footerPrint * pageRowHeight, e.g. 3 * 50 = 150), not the 1.4-row
	 * gap drawSpace adds first. In A4 mode it reports one row, although drawSpace draws nothing
	 * there.
	 */
	public int getSpaceHeight() {
		if (isPrintBillA4)
			return pageRowHeight;
		int h = 0;
		try {
			for (int i = 0; i < footerPrint; i++)
				h += pageRowHeight;
			return h;
		} catch (Exception ex) {
			Global.addError("042", ex);
			return 0;
		}

	}

	/**
	 * Draws a 1-pixel-wide vertical strip from top to bottom, on the left edge for right-to-left
	 * text and on the right edge otherwise. Nothing is drawn in A4 mode or when pageWidth is 500.
	 */
	public void drawLine(Canvas canvas, int top, int bottom) {
		try {
			if (isPrintBillA4)
				return;

			if (pageWidth==500)
				return;
			
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setStrokeWidth(this.getBorder());

			Rect rect = null;
			if (isUseRightLang())
				rect = new Rect(0, top, 1, bottom);
			else
				rect = new Rect(canvas.getWidth() - 1, top,
						canvas.getWidth(), bottom);
			canvas.drawRect(rect, p);
		} catch (Exception ex) {
			Global.addError("168", ex);
		}
	}

	/**
	 * Reserves 50 spare rows beyond the data. For example, 20 rows of 50 pixels give 1000 + 2500 =
	 * 3500.
	 */
	public void setPageHeight(int totalRow) {
		pageHeight = (pageRowHeight * totalRow) + (pageRowHeight * 50);
	}

	// heading
	public int drawHeading(Canvas canvas, int startHeading) {
		// A4 pages start one row below startHeading.
		int drawTop = startHeading;
		try {
			if (isPrintBillA4)
				drawTop += pageRowHeight;
			
			// Side-by-side layout is used only in A4 with a company GUID other than the all-zero
			// constant and non-blank company text. Each part gets half the canvas width.
			if (isPrintBillA4 && (!Setting.companyGUID
					.equals("00000000-0000-0000-0000-000000000000")) && (!Setting.companyInformation
					.trim().equals(""))) {
				int marginRl = canvas.getWidth() / 2;
				int drawTopImg = 0;
				int drawTopInfo = 0;
				// For right-to-left text the logo takes the left half and the text the right half.
				// Otherwise the two swap.
				if (isUseRightLang()) {
					drawTopImg = drawLogo(canvas, drawTop, marginRl, 0, false);
					drawTopInfo = drawInformationTop(canvas, drawTop, marginRl,
							marginRl, false);
				} else {
					drawTopInfo = drawInformationTop(canvas, drawTop, marginRl,
							0, false);
					drawTopImg = drawLogo(canvas, drawTop, marginRl, marginRl,
							false);
				}
				
				// The heading ends below whichever column is taller.
				drawTop = (drawTopImg>drawTopInfo ? drawTopImg : drawTopInfo);

			} else {
				// Otherwise the logo and the text lines are stacked and centred across the full
				// width, with the text starting below the logo.
				int marginRl = canvas.getWidth();
				int drawTopImg = 0;
				int drawTopInfo = 0;
				drawTopImg = drawLogo(canvas, drawTop, marginRl, 0, true);
				drawTopInfo = drawInformationTop(canvas, drawTopImg, marginRl,
						0, true);
				drawTop = drawTopInfo;
			}

		} catch (Exception ex) {
			Global.addError("099", ex);
		}
		return drawTop;
	}

	/**
	 * Draws the company bitmap 3 rows high and twice as wide, clamped to sectionWidth, and returns
	 * the top advanced by 3 rows. If no bitmap loads, the top is returned unchanged.
	 */
	private int drawLogo(Canvas canvas, int startTop, int sectionWidth,
			int marginRl, boolean isCenter) {
		int drawTop = startTop;
		try {

			if (Setting.companyGUID.equals("00000000-0000-0000-0000-000000000000"))
				return drawTop;

			Bitmap bitmap = ArbImage.loadImage(Global.act, ArbDbConst.defPath,
					Setting.companyGUID, true);
			if (bitmap != null) {
				int imgHeight = (pageRowHeight * 3);
				int imgWidth = imgHeight * 2;
				if (sectionWidth <= imgWidth)
					imgWidth = sectionWidth;
				// Centred mode puts the image in the middle of the section. A non-zero margin
				// right-aligns it. For example, section 500 at margin 500 with a 300-pixel image
				// starts at 700. A zero margin leaves it at the left.
				if (isCenter)
					marginRl += (sectionWidth - imgWidth) / 2;
				else if (marginRl != 0)
					marginRl += (sectionWidth - imgWidth);

				Rect rectImg = new Rect(marginRl, drawTop, imgWidth + marginRl,
						drawTop + imgHeight);
				// A null source rectangle makes the whole bitmap scale into rectImg, so its aspect
				// ratio is not preserved.
				canvas.drawBitmap(bitmap, null, rectImg, null);
				drawTop += pageRowHeight * 3;
			}
		} catch (Exception ex) {
			Global.addError("099", ex);
		}

		return drawTop;

	}

	/**
	 * Writes each company-information line into its own row across sectionWidth and returns the
	 * top below the last row written.
	 */
	private int drawInformationTop(Canvas canvas, int startTop, int sectionWidth,
			int marginRl, boolean isCenter) {
		int drawTop = startTop;
		try {
			String txtCompany = Setting.companyInformation;
			if (txtCompany.equals(""))
				return drawTop;

			// Lines are split on "\n"; blank lines are skipped and take no height. Text after the
			// last "\n" is drawn as the final row.
			while (txtCompany.indexOf("\n") >= 0) {
				int linePoint = txtCompany.indexOf("\n");
				String line = txtCompany.substring(0, linePoint);
				txtCompany = txtCompany.substring(linePoint + "\n".length(),
						txtCompany.length());
				if (!line.equals("")) {
					Rect rectCompanyName = new Rect(marginRl, drawTop, marginRl
							+ sectionWidth, drawTop + pageRowHeight);
					
					// The alignment comes from the layout. Centred mode centres the line, a zero
					// margin means the left half and left alignment, and any other margin means
					// the right half and right alignment.
					if (isCenter)
						rectTextCenter(canvas, rectCompanyName, line, false);
					else if (marginRl==0)
						rectTextLeft(canvas, rectCompanyName, line, false);
					else
						rectTextRight(canvas, rectCompanyName, line, false);
					drawTop += pageRowHeight;
				}
			}

			if (!txtCompany.equals("")) {
				Rect rectCompanyName = new Rect(marginRl, drawTop, marginRl
						+ sectionWidth, drawTop + pageRowHeight);

				if (isCenter)
					rectTextCenter(canvas, rectCompanyName, txtCompany, false);
				else if (marginRl==0)
					rectTextLeft(canvas, rectCompanyName, txtCompany, false);
				else
					rectTextRight(canvas, rectCompanyName, txtCompany, false);
				drawTop += pageRowHeight;
			}

		} catch (Exception ex) {
			Global.addError("034", ex);
		}

		return drawTop;

	}

	/**
	 * A4 output shorter than 1634 pixels is padded to a 1684-pixel page. Rows above footerStart
	 * stay in place, and the footer block is moved so that it ends 50 pixels above the bottom.
	 * Other output is cropped to drawTop, which must be between 1 and the bitmap height or
	 * Bitmap.createBitmap throws.
	 */
	public Bitmap getPrintFinal(Bitmap bitmapOLD, int drawTop, int realHeight,
			int footerStart) {
		// creat large bitmap
		if ((this.isPrintBillA4) && (realHeight < 1634)) {
			int last = 50;
			Bitmap bitmapNewLarge = Bitmap.createBitmap(this.pageWidth, 1684,
					Bitmap.Config.ARGB_8888);
			Canvas canvasLarge = new Canvas(bitmapNewLarge);
			canvasLarge.drawColor(Color.WHITE);

			// set top data =>
			Rect rectBE = new Rect(0, 0, canvasLarge.getWidth(), footerStart);
			// Source and destination are the same rectangle, so the top block is copied without
			// scaling or moving.
			canvasLarge.drawBitmap(bitmapOLD, rectBE, rectBE, null);

			// set bottom data =>
			int heightBottom = (realHeight - footerStart);
			// For example, realHeight 1000 and footerStart 800 give a 200-pixel footer copied to
			// 1434–1634, leaving white between 800 and 1434. Because realHeight is below 1634, the
			// footer always lands below the top block.
			int bottomTop = (bitmapNewLarge.getHeight()
					- (heightBottom + last));
			Rect rectEB = new Rect(0, bottomTop, canvasLarge.getWidth(),
					bottomTop + heightBottom);
			canvasLarge.drawBitmap(bitmapOLD, new Rect(0, footerStart,
					canvasLarge.getWidth(), realHeight), rectEB, null);

			return bitmapNewLarge;

		} else {
			Bitmap bitmapNew = Bitmap.createBitmap(bitmapOLD, 0, 0,
					bitmapOLD.getWidth(), drawTop);
			return bitmapNew;
		}
	}
}
