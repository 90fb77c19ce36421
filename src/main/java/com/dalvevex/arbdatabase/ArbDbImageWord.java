/*
 * Draws its content description as centred white text over whatever image it holds, and widens
 * itself to fit that text. Measuring and drawing both read the text afresh, so a changed
 * description shows on the next layout and draw.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image button whose art is a plain placeholder shape: it shows its word (the content
 * description) on the shape, and is at least as wide as the word.
 */
public class ArbDbImageWord extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArbDbImageWord(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp is turned into pixels with scaledDensity, so the text follows the user's font size
        // setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    private String word() {
        return getContentDescription() == null ? "" : getContentDescription().toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text width plus one text size of padding: 60 px of text at size 24 gives 84.
        int width = (int) (paint.measureText(word()) + paint.getTextSize());
        setMeasuredDimension(Math.max(getMeasuredWidth(), resolveSize(width, widthMeasureSpec)), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline is (height - ascent - descent) / 2, and ascent is negative, so height 100,
        // ascent -20 and descent 5 give 57.5, which centres the glyphs.
        canvas.drawText(word(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
