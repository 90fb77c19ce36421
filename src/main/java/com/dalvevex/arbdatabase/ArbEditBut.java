/*
 * An EditText that shows a tappable image at one end, on the left when isRight1 is set and on the
 * right otherwise, with optional text drawn over it. Construction registers touch, text, focus and
 * layout listeners once, then sizes the image to the view's height and places it as a compound
 * drawable. Each text change and layout pass repeats that placement. Taps released over the image
 * call clickButton, and edits and focus changes call clickAfterText and clickFocus; all three are
 * empty unless overridden. Typed getters and setters convert the text to and from numbers.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvevex.arbstandard.ArbConvert;

public class ArbEditBut extends AppCompatEditText {
    public Drawable bmpButton;
    // the word shown on the button, whose drawable is a plain placeholder shape
    public String wordButton = "";
    private final Paint paintWord = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copied from ArbDbSetting at construction. It decides which side holds the image and which
     * edge the touch test measures from.
     */
    public boolean isRight1 = false;
    public boolean isReadOnly = false;

    // --------------------------------------------------------
    private boolean isStartButton = true;
    /**
     * Guards startSettingEvent so the listeners are added only once, even though reloadSetting
     * runs on every refresh and layout change.
     */
    private boolean isStartEvent = true;

    // --------------------------------------------------------
    public ArbEditBut(Context context) {
        super(context);

        isRight1 = ArbDbSetting.isUseRightLang;

        reloadSetting(0);
    }

    // --------------------------------------------------------
    public ArbEditBut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        isRight1 = ArbDbSetting.isUseRightLang;

        reloadSetting(1);
    }

    // --------------------------------------------------------
    public ArbEditBut(Context context, AttributeSet attrs) {
        super(context, attrs);

        isRight1 = ArbDbSetting.isUseRightLang;

        reloadSetting(2);
    }

    // --------------------------------------------------------
    public void refresh() {
        reloadSetting(10);

        setButton();
    }

    // --------------------------------------------------------
    private void reloadSetting(int index) {
        // Listeners are set up before sizing so that the layout callback can resize the image once
        // the real height is known.
        startSettingEvent();

        reloadButton();
    }

    // --------------------------------------------------------
    private void reloadButton() {
        if (!isStartButton) return;

        reloadImage();

        int hei = getHeight();
        // Before layout the height is 0, so a 32 pixel square is used and isStartButton stays true
        // for a later retry. For example, a laid-out height of 96 gives a 96 by 96 image and stops
        // further resizing.
        if (hei == 0)
            hei = 32;
        else isStartButton = false;

        bmpButton.setBounds(0, 0, hei, hei);

        setButton();
    }

    // --------------------------------------------------------
    private void startSettingEvent() {
        if (!isStartEvent) return;
        isStartEvent = false;

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event is tested. Returning false in every case still lets the
                // EditText move the cursor and take focus.
                if (event.getAction() != MotionEvent.ACTION_UP) return false;

                if (isRight1) {
                    // The hit area is a square as wide as the view height, next to the padding.
                    // For example, with width 400, right padding 10 and height 60, taps with x
                    // over 330 count on the right side.
                    if (event.getX() < (getHeight() + (int) getPaddingLeft()))
                        clickButton();
                } else {
                    if (event.getX() > (getWidth() - (int) getPaddingRight() - getHeight()))
                        clickButton();
                }

                return false;
            }
        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit reapplies the compound drawables through refresh.
                refresh();
            }

            @Override
            public void afterTextChanged(Editable s) {
                clickAfterText();
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clickFocus(hasFocus);
            }
        });

        // For Invalidated bitmap ---------------------------------------
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layout changes rerun the sizing, which is when a zero height first becomes real.
                reloadSetting(11);
            }
        });
    }

    // --------------------------------------------------------
    public String getStr() {
        String res = "";
        try {
            res = getText().toString();
            // Any failure while reading the text gives an empty string instead of an exception.
            if (res == null) res = "";
        } catch (Exception ex) {
            res = "";
        }

        return res;
    }

    // --------------------------------------------------------
    public int getInt() {
        int res = 0;
        try {
            // Parsing is done by ArbConvert. Any exception it throws gives 0, and getDouble below
            // does the same.
            res = ArbConvert.StrToInt(getStr());
        } catch (Exception ex) {
            res = 0;
        }

        return res;
    }

    // --------------------------------------------------------
    public double getDouble() {
        double res = 0;
        try {
            res = ArbConvert.StrToDouble(getStr());
        } catch (Exception ex) {
            res = 0;
        }

        return res;
    }

    // --------------------------------------------------------
    public void setStr(String val) {
        setText(val);

        refresh();
    }

    // --------------------------------------------------------
    public void setInt(int val) {
        setStr(Integer.toString(val));
    }

    // --------------------------------------------------------
    public void setDouble2(double val) {
        setStr(Double.toString(val));
    }

    // --------------------------------------------------------
    public void setPrice(double val) {
        setStr(ArbDbFormat.price(val));
    }

    // --------------------------------------------------------
    public void setQty(double val) {
        setStr(ArbDbFormat.qty(val));
    }

    // --------------------------------------------------------
    public void setPrice(String val) {
        setStr(ArbDbFormat.price(val));
    }

    // --------------------------------------------------------
    public void setQty(String val) {
        setStr(ArbDbFormat.qty(val));
    }

    // --------------------------------------------------------
    public void reloadImage() {
        // Loads the default image only when none is assigned, so an image set on bmpButton
        // beforehand is kept.
        if (bmpButton == null)
            bmpButton = getResources().getDrawable(R.drawable.arb_remove);
    }

    // --------------------------------------------------------
    public void setButton() {
        // Rebuilds the compound drawables from the current ones and changes only the image's side:
        // slot 0 when isRight1, slot 2 otherwise. Read-only clears slot 0 and leaves the other
        // slots as they are.
        if (isReadOnly)
            setCompoundDrawables(null, getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
        else if (isRight1)
            setCompoundDrawables(getBitmap(), getCompoundDrawables()[1], getCompoundDrawables()[2], getCompoundDrawables()[3]);
        else
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], getBitmap(), getCompoundDrawables()[3]);
    }

    // --------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing unless there is a word, there is an image, and that image sits in the slot
        // for the active side, so taking the image away also hides its word.
        if (wordButton.equals("") || bmpButton == null || getCompoundDrawables()[isRight1 ? 0 : 2] != bmpButton) return;
        Rect b = bmpButton.getBounds();
        paintWord.setColor(Color.WHITE);
        paintWord.setTextAlign(Paint.Align.CENTER);
        // Text size is a quarter of the image height, for example 24 for a 96 pixel image.
        paintWord.setTextSize(b.height() / 4f);
        // Adds the scroll offsets so the word stays over the image when the text scrolls. x is the
        // center of the image square, measured from the padding edge on its side.
        float x = getScrollX() + (isRight1 ? getPaddingLeft() : getWidth() - getPaddingRight() - b.width()) + b.width() / 2f;
        // Centers the baseline vertically between the compound paddings by offsetting it by half
        // of ascent plus descent.
        float y = getScrollY() + (getCompoundPaddingTop() + getHeight() - getCompoundPaddingBottom() - paintWord.ascent() - paintWord.descent()) / 2f;
        canvas.drawText(wordButton, x, y, paintWord);
    }

    // --------------------------------------------------------
    public Drawable getBitmap() {
        return bmpButton;
    }

    // --------------------------------------------------------
    public void setReadOnly() {
        // Removing the key listener blocks typing. The flag only changes the image at the next
        // setButton call, for example on the next refresh.
        setKeyListener(null);
        isReadOnly = true;
    }

    // --------------------------------------------------------
    // --------------------------------------------------------
    public void clickButton() {
    }

    // --------------------------------------------------------
    public void clickAfterText() {
    }

    // --------------------------------------------------------
    public void clickFocus(boolean hasFocus) {
    }
}
