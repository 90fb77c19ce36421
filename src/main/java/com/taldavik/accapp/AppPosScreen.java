/*
 * Runs a customer-facing POS display in a given window. It sets up the logo, an optional scrolling
 * LCD message and the text styles, then cycles through the visible POS materials every five
 * seconds. reloadMats loads the materials into row and restarts the cycle. showMats advances
 * indexMat with wrap-around and fills the image, names, price and notes. timerMat chains one-shot
 * timers that call back through a Handler. isRefreshMat pauses the advance without stopping the
 * timers, while isEnableTimer, cleared by finish(), ends the chain. The window must contain every
 * view ID looked up here.
 */
package com.taldavik.accapp;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbImage;
import com.dalvevex.arbstandard.ArbViewLCD;

import java.util.Timer;
import java.util.TimerTask;

public class AppPosScreen {
	private ImageView imageLogo;
	/**
	 * When false, ticks keep being scheduled but the current material stays on screen.
	 */
	public boolean isRefreshMat = true;
	public boolean isEnableTimer = true;
	public TextView textLogo;
	private Window window;
	public TextView textTotal;
	private TextView textPrice;
	private TextView textNotes;
	private TextView textName;
	private TextView textLatinName;
	private ImageView imageMat;
	private ArbViewLCD viewLCD1;
	/**
	 * One element per material returned by the last reloadMats query.
	 */
	public Row[] row;
	/**
	 * Position of the material on screen; -1 means none yet, because showMats increments before
	 * reading.
	 */
	private int indexMat = -1;

	public AppPosScreen(Window window) {
		this.window = window;
		// startSetting must run first because loadFontMat styles the views it looks up.
		startSetting();
		loadFontMat();
	}

	public void startSetting() {
		try {
			textTotal = (TextView) window.findViewById(R.id.textTotal);
			textName = (TextView) window.findViewById(R.id.textName);
			textLatinName = (TextView) window.findViewById(R.id.textLatinName);
			textPrice = (TextView) window.findViewById(R.id.textPrice);
			textNotes = (TextView) window.findViewById(R.id.textNotes);
			imageMat = (ImageView) window.findViewById(R.id.imageMat);

			imageLogo = (ImageView) window.findViewById(R.id.imageLogo);
			textLogo = (TextView) window.findViewById(R.id.textLogo);

			if (!Setting.isShowPrice)
				textPrice.setVisibility(View.GONE);

			// Loading the default group here also shows the first material and starts the timer
			// chain.
			reloadMats(Setting.groupDef);

			if (Setting.companyInformation.equals(""))
				textLogo.setText(R.string.golden_accounting);
			else
				textLogo.setText(Setting.companyInformation);

			ArbImage.loadImage(Global.act, imageLogo, ArbDbConst.defPath, Setting.companyGUID, true);


			viewLCD1 = (ArbViewLCD) window.findViewById(R.id.viewLCD);
			// The LCD is configured and restarted only when the customer message is non-empty;
			// otherwise its whole layout is hidden.
			viewLCD1.text = Setting.customerMes;
			if (!viewLCD1.text.equals("")) {
				viewLCD1.timeMove = 50;
				viewLCD1.rowCount = 16;
				viewLCD1.running = true;
				// Scroll direction is the inverse of the right-language setting.
				viewLCD1.isRight = !Setting.isUseRightAutoLang;

				viewLCD1.lightOff = 0xFF47212C;
				viewLCD1.lightOn = 0xFF00FF00;

				viewLCD1.restart();
			} else
				window.findViewById(R.id.layoutLCD).setVisibility(View.GONE);
		} catch (Exception ex) {
			Global.addError("052", ex);
		}
	}

	public void loadFontMat() {
		try {
			// load the print font for the user's language
			Typeface tf;
			// Language index 1 loads print_ar2.ttf; any other index loads print_en2.ttf. A bold
			// variant of it is applied to every text view.
			if (Setting.indexLangUser == 1)
				tf = Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_ar2.ttf");
			else
				tf = Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_en2.ttf");
			Typeface boldTypeface = Typeface.create(tf, Typeface.BOLD);

			ColorStateList nameColors;
			// The name colour from the layout is kept for both name views; the other views get
			// fixed ARGB colours.
			nameColors = textName.getTextColors();

			// Small and Medium have their own sizes; any other size setting gets the largest set,
			// for example a total size of 600.
			if (Setting.typeSize == ArbStyleActivity.TypeSize.Small) {
				textName.setTextSize(50);
				textLatinName.setTextSize(50);
				textPrice.setTextSize(40);
				textNotes.setTextSize(40);
				textLogo.setTextSize(50);
				textTotal.setTextSize(300);
			} else if (Setting.typeSize == ArbStyleActivity.TypeSize.Medium) {
				textName.setTextSize(60);
				textLatinName.setTextSize(60);
				textPrice.setTextSize(50);
				textNotes.setTextSize(50);
				textLogo.setTextSize(60);
				textTotal.setTextSize(450);
			} else {
				textName.setTextSize(70);
				textLatinName.setTextSize(70);
				textPrice.setTextSize(60);
				textNotes.setTextSize(60);
				textLogo.setTextSize(70);
				textTotal.setTextSize(600);
			}

			textName.setTextColor(nameColors);
			textLatinName.setTextColor(nameColors);
			textPrice.setTextColor(0xFF1901FF);
			textNotes.setTextColor(0xFF009640);
			textLogo.setTextColor(0xFF009640);
			textTotal.setTextColor(0xFF009640);

			textName.setTypeface(boldTypeface);
			textLatinName.setTypeface(boldTypeface);
			textPrice.setTypeface(boldTypeface);
			textNotes.setTypeface(boldTypeface);
			textLogo.setTypeface(boldTypeface);
			textTotal.setTypeface(boldTypeface);
		} catch (Exception ex) {
			Global.addError("269", ex);
		}
	}

	public void reloadMats(String group) {
		try {
			String SQL;
			SQL = "";
			// Unless the group is the all-zero GUID, the query is limited to the GroupGUID list
			// from Global.getParentGroup.
			if (!group.equals("00000000-0000-0000-0000-000000000000")) {
				SQL = "select GUID, Name, LatinName, Consumer as Price, Notes, GroupGUID from Materials where (IsView = 1) and (IsViewPos=1)  " +
						"and GroupGUID in (" + Global.getParentGroup(group) + ") ";
			} else {
				SQL = "select GUID, Name, LatinName, Consumer as Price, Notes, GroupGUID from Materials where (IsView = 1) and (IsViewPos=1) ";
			}
			SQL += " order by GroupGUID, Ord ";

			ArbDbCursor cursor = null;
			try {
				cursor = Global.con().rawQuery(SQL);
				// The array is sized from the row count before iteration, and index advances once
				// per cursor row, from 0 up to count-1.
				row = new AppPosScreen.Row[cursor.getCountRow()];
				cursor.moveToFirst();
				int index = -1;
				while (!cursor.isAfterLast()) {
					++index;

					row[index] = new AppPosScreen.Row();
					row[index].guid = cursor.getStr("GUID");
					row[index].name = cursor.getStr("Name");
					row[index].latinName = cursor.getStr("LatinName");
					row[index].price = cursor.getDouble("Price");
					row[index].notes = cursor.getStr("Notes");

					cursor.moveToNext();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}

			// With no materials the method returns before showMats and timerMat, so nothing
			// cycles.
			if (row.length == 0)
				return;
		} catch (Exception ex) {
			Global.addError("262", ex);
		}
		// Reset to -1 so the following showMats lands on row 0.
		indexMat = -1;
		showMats();
		timerMat();
	}

	public void showMats() {
		try {
			// Wraps around; with 3 rows indexMat goes 2, then 3, which resets to 0.
			++indexMat;
			if (indexMat >= row.length)
				indexMat = 0;
			// Image lookup first tries the logo variant for the material GUID, then the plain
			// image, then falls back to the built-in material drawable.
			Bitmap bm = ArbImage.loadImage(Global.act, Const.defPath, row[indexMat].guid, "logo", true);
			if (bm == null)
				bm = ArbImage.loadImage(Global.act, Const.defPath, row[indexMat].guid, true);
			if (bm != null) {
				imageMat.setImageBitmap(bm);
			} else {
				imageMat.setImageResource(R.drawable.material);
			}
			textName.setText(row[indexMat].name);
			textLatinName.setText(row[indexMat].latinName);
			// The Latin name is hidden when it equals the name, and the notes are hidden when
			// empty.
			if (row[indexMat].name.equals(row[indexMat].latinName))
				textLatinName.setVisibility(View.GONE);
			else
				textLatinName.setVisibility(View.VISIBLE);

			textPrice.setText(ArbDbFormat.price(row[indexMat].price));
			textNotes.setText(row[indexMat].notes);
			if (row[indexMat].notes.equals(""))
				textNotes.setVisibility(View.GONE);
			else
				textNotes.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			Global.addError("262", ex);
		}
	}

	/**
	 * Sets indexMat one before the match so the increment in showMats lands on it; a match at i=4
	 * stores 3 and shows row 4. An unknown GUID leaves the display unchanged.
	 */
	public void showMats(String guid) {
		try {
			for (int i = 0; i < row.length; ++i) {
				if (row[i].guid.equals(guid)) {
					indexMat = i - 1;
					showMats();
					return;
				}
			}
		} catch (Exception ex) {
			Global.addError("262", ex);
		}
	}

	private void timerMat() {
		// The Handler binds to the calling thread's looper, so the posted Runnable updates views
		// on that thread rather than on the Timer thread.
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				// Each Timer runs a single task, so it is cancelled on firing, which stops its
				// thread; the next tick gets a new Timer from the recursive timerMat call.
				timer.cancel();
				handler.post(new Runnable() {
					public void run() {
						try {
							if (isEnableTimer) {
								if (isRefreshMat) {
									showMats();
								}
								timerMat();
							}
						} catch (Exception ex) {
							Global.addError("262", ex);
						}
					}
				});
			}
		};
		// Delay of 5000 ms between materials.
		timer.schedule(doAsynchronousTask, 5000);
	}

	public void finish() {
		// Stops the chain at the next tick, up to five seconds later; an already scheduled tick
		// still fires but does nothing.
		isEnableTimer = false;
	}

	/**
	 * One material row; the private fields are still readable by the enclosing class.
	 */
	public static class Row {
		private String guid;
		private String name;
		private String latinName;
		private double price;
		private String notes;
	}
}
