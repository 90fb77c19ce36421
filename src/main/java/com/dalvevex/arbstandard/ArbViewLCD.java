/*
 * Turns the text into a grid of booleans once per restart by drawing it into a small bitmap, then
 * draws the grid as circles sized to the view's height. The move runnable advances offset and
 * redraws every timeMove ms while running is true. onDraw maps each screen column through offset
 * into the grid and wraps, so the text repeats.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot-matrix display that scrolls text: rowCount rows of dots, lit in lightOn where the text
 * is and lightOff elsewhere. The text moves one dot every timeMove ms while running; with
 * isRight it comes in from the right, otherwise from the left. Set the fields, then restart().
 */
public class ArbViewLCD extends View {

    public String text = "";
    public int timeMove = 100;
    public int rowCount = 8;
    public boolean running = false;
    public boolean isRight = true;
    public int lightOff = Color.DKGRAY;
    public int lightOn = Color.GREEN;

    private boolean[][] dots = new boolean[0][0];
    private int offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reposts itself after each tick. Setting running to false stops it at the next tick, and only
     * restart starts it again.
     */
    private final Runnable move = new Runnable() {
        public void run() {
            if (!running) return;
            offset++;
            invalidate();
            postDelayed(this, timeMove);
        }
    };

    public ArbViewLCD(Context context) {
        super(context);
    }

    public ArbViewLCD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the text into a bitmap rowCount pixels high and keeps each pixel as one dot.
     */
    public void restart() {
        // Drops any pending tick first, so two chains of move never run at once.
        removeCallbacks(move);
        Paint textPaint = new Paint();
        textPaint.setTextSize(rowCount);
        textPaint.setColor(Color.WHITE);
        // Width is kept at least 1 because createBitmap refuses a zero width, which empty text
        // would give.
        int width = Math.max(1, (int) Math.ceil(textPaint.measureText(text)));
        Bitmap bmp = Bitmap.createBitmap(width, rowCount, Bitmap.Config.ARGB_8888);
        // The baseline sits descent above the bottom, so letters with descenders stay inside the
        // rowCount rows.
        new Canvas(bmp).drawText(text, 0, rowCount - textPaint.descent(), textPaint);
        dots = new boolean[rowCount][width];
        for (int y = 0; y < rowCount; y++)
            for (int x = 0; x < width; x++)
                dots[y][x] = Color.alpha(bmp.getPixel(x, y)) > 96;
        bmp.recycle();
        offset = 0;
        invalidate();
        if (running) postDelayed(move, timeMove);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(move);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rowCount <= 0 || getHeight() <= 0) return;
        float dot = (float) getHeight() / rowCount;
        int columns = (int) (getWidth() / dot);
        int textWidth = dots.length > 0 ? dots[0].length : 0;
        // One pass is the text followed by a blank screen width, so it comes in again from the
        // edge after leaving.
        int pass = textWidth + columns;
        for (int col = 0; col < columns; col++) {
            // Example: height 80 with 8 rows gives dot 10, width 200 gives 20 columns, and text 30
            // wide gives pass 50. With isRight and offset 0, every x maps to 30..49, so the screen
            // is blank. At offset 1, column 19 maps to x 0, so the first text column enters at the
            // right edge.
            int x = isRight ? col + offset - columns : col - offset;
            // The double modulo keeps x within 0..pass-1 even when x is negative.
            x = ((x % pass) + pass) % pass;
            for (int row = 0; row < rowCount; row++) {
                boolean on = x < textWidth && dots[row][x];
                paint.setColor(on ? lightOn : lightOff);
                canvas.drawCircle(col * dot + dot / 2, row * dot + dot / 2, dot * 0.4f, paint);
            }
        }
    }
}
