/*
 * Builds and shows a titled list dialog of text rows that scrolls. The constructor calls
 * startMenu, where a subclass sets menu and calls addRow. It then calls show, which makes one
 * TextView per row in the order the rows were added. Tapping a row closes the dialog and passes
 * that row's id to clickMenu. Errors in either step are logged through ArbGlobal.addError and are
 * not thrown.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A menu dialog. A subclass names it (menu), adds its rows in startMenu and acts on the chosen
 * row in clickMenu; the dialog opens as soon as the menu is made.
 */
public class ArbMenu {

    /**
     * The dialog title. show reads it during construction, before the subclass's own field
     * initialisers have run, so a subclass must set it inside startMenu.
     */
    public String menu = "";
    private final Activity activity;
    /**
     * Parallel lists: entry i of rowID and entry i of rowText describe the same row, and addRow
     * keeps them aligned by adding to both.
     */
    private final ArrayList<Integer> rowID = new ArrayList<>();
    private final ArrayList<String> rowText = new ArrayList<>();

    public ArbMenu(Activity activity) {
        this.activity = activity;
        try {
            startMenu();
            show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 020", e);
        }
    }

    public void startMenu() {
    }

    public void clickMenu(int menuID) {
    }

    /**
     * Sizes the text of each row; the subclass applies the app's text size.
     */
    public void setSizeTextView(TextView v) {
    }

    public void addRow(int menuID, String text) {
        rowID.add(menuID);
        rowText.add(text);
    }

    private void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Padding of 12 dp, converted to pixels with the screen density.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(menu);
        title.setPadding(pad, pad, pad, pad);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        setSizeTextView(title);
        layout.addView(title);

        for (int i = 0; i < rowID.size(); i++) {
            final int id = rowID.get(i);
            TextView row = new TextView(activity);
            row.setText(rowText.get(i));
            row.setPadding(pad, pad, pad, pad);
            setSizeTextView(row);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog closes before clickMenu runs, so a click handler that throws
                    // still leaves it closed.
                    dialog.dismiss();
                    try {
                        clickMenu(id);
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbStandard 021", e);
                    }
                }
            });
            layout.addView(row);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(layout);
        dialog.setContentView(scroll);
        dialog.show();
    }
}
