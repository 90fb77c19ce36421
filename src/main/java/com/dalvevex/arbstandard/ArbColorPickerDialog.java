/*
 * Builds a scrollable grid of square swatches, 13 rows by 9 columns, and getColor derives each
 * colour from its row and column. The constructor compares every swatch with the given colour made
 * opaque and frames the one that matches. Each swatch's click handler passes that swatch's own
 * colour to the listener and then closes the dialog.
 */
package com.dalvevex.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Picks a colour from a palette: one row of greys, then one row per hue from light to dark. The
 * current colour is framed; a touch on a swatch hands its opaque colour to the listener and
 * closes the dialog.
 */
public class ArbColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    /**
     * There are twelve hue rows, spaced 30 degrees apart; the grey row comes before them, so the
     * grid has 13 rows.
     */
    private static final int countHue = 12;
    private static final float[] values = {0.25f, 0.45f, 0.65f, 0.85f, 1f};
    /**
     * The result is 9 columns: five saturation steps at full value, then four value steps at full
     * saturation. Both halves share the middle column, where saturation and value are both 1.
     */
    private static final int countColumn = values.length * 2 - 1;

    public ArbColorPickerDialog(Context context, int color, final OnColorSelectedListener listener) {
        super(context);
        // All swatches are opaque, so alpha is forced to full. A colour passed with a lower alpha
        // can then still match its swatch.
        int current = color | 0xFF000000;
        // This converts 36 dp into pixels for the current screen; the frame of the current colour
        // is an eighth of that size.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(size / 4, size / 4, size / 4, size / 4);
        for (int row = 0; row <= countHue; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < countColumn; col++) {
                final int c = getColor(row, col);
                View swatch = new View(context);
                GradientDrawable back = new GradientDrawable();
                back.setColor(c);
                // Only an exact match gets the red frame; a colour that is not in the palette
                // leaves every swatch with the thin grey border.
                back.setStroke(c == current ? size / 8 : 1, c == current ? Color.RED : Color.GRAY);
                swatch.setBackground(back);
                swatch.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.colorSelected(c);
                        dismiss();
                    }
                });
                line.addView(swatch, new LinearLayout.LayoutParams(size, size));
            }
            layout.addView(line);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        setContentView(scroll);
    }

    // Row 0 runs from black to white; each hue row runs from pale (low saturation) to dark.
    private static int getColor(int row, int col) {
        if (row == 0) {
            // Across columns 0 to 8 this gives 0, 31, 63 and so on, up to 255 in the last column.
            int v = 255 * col / (countColumn - 1);
            return Color.rgb(v, v, v);
        }
        // Row 1 has hue 0, row 2 has hue 30, and so on up to row 12, which has hue 330.
        float hue = 360f * (row - 1) / countHue;
        if (col < values.length) return Color.HSVToColor(new float[]{hue, values[col], 1f});
        // Columns 5 to 8 read values backwards, so column 5 has value 0.85 and column 8 has value
        // 0.25.
        return Color.HSVToColor(new float[]{hue, 1f, values[countColumn - 1 - col]});
    }
}
