/*
 * Shows a full-screen overlay of labelled pointers. onCreate first lets the subclass fill the
 * hands through startHelp, which must call setCountHand before addHand. It then adds the hands to
 * a frame and, on every layout change, turns each percent pair into pixels. Hands and places are
 * parallel arrays indexed together, and countHand tells how many entries are filled.
 */
package com.dalvevex.arbactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbGlobal;

/**
 * A help screen over the app: each hand is a pointer with a label, placed at a position given
 * in percent of the screen's width and height. A subclass adds them in startHelp; a touch
 * anywhere closes the screen.
 */
public class ArbHelpActivity extends ArbBaseActivity {

    private TextView[] hands = new TextView[0];
    private int[][] places = new int[0][];
    private int countHand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(0xCC000000);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // A failing startHelp is only logged; the hands added before the failure are still
            // shown.
            startHelp();
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 022", e);
        }
        // Only the first countHand entries are filled; entries past it stay null.
        for (int i = 0; i < countHand; i++)
            layout.addView(hands[i], new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Places each hand once the sizes are known, kept inside the screen.
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                for (int i = 0; i < countHand; i++) {
                    // Example: a frame 1080 pixels wide and a place of 50 give x = 540.
                    float x = (r - l) * places[i][0] / 100f;
                    float y = (b - t) * places[i][1] / 100f;
                    // The position is clamped so the whole hand stays on screen. With x at 100
                    // percent (1080) and a hand 200 wide, it is placed at 880; a hand wider than
                    // the frame goes to 0.
                    hands[i].setX(Math.max(0, Math.min(x, (r - l) - hands[i].getWidth())));
                    hands[i].setY(Math.max(0, Math.min(y, (b - t) - hands[i].getHeight())));
                }
            }
        });
        setContentView(layout);
    }

    public void startHelp() {
    }

    public void setCountHand(int count) {
        // Drops any hands added before and makes room for count new ones; without this call the
        // arrays have length 0 and addHand adds nothing.
        hands = new TextView[count];
        places = new int[count][];
        countHand = 0;
    }

    public void addHand(int x, int y, String text) {
        // Hands beyond the count given to setCountHand are ignored silently.
        if (countHand >= hands.length) return;
        TextView hand = new TextView(this);
        hand.setText("\u261D\n" + text);
        hand.setGravity(Gravity.CENTER_HORIZONTAL);
        hand.setTextColor(Color.WHITE);
        hand.setTextSize(18);
        hands[countHand] = hand;
        places[countHand] = new int[]{x, y};
        countHand++;
    }
}
