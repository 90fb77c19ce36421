/*
 * Activity base that builds titled sections of buttons or check boxes from parallel arrays of
 * GUIDs and labels, and routes button taps. restartButtonMain sets up fixed tables of 255 button
 * records and 255 check boxes and resets both counters. Each getPartMain call then appends to
 * those tables, so all sections built between two restarts share one numbering. A button's tag is
 * its table index, which button_clicker uses to pass the matching record to clickPart, and check
 * boxes are found later by their label through getCheckBoxPart.
 */
package com.dalvevex.arbdatabase;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings("all")
public class ArbDbPartActivity extends ArbDbStyleActivity {
    /**
     * Both counters hold the last slot used. -1 means empty, and each new control raises its
     * counter before using the slot.
     */
    private int indexButton = -1;
    private int indexCheck = -1;
    private CheckBox[] checkBox;
    private TButton[] buttons;

    /**
     * Record for one button, holding the GUID and label that getPartMain stores for it.
     */
    public class TButton {
        public int num = 0;
        public String guid = "";
        public String name = "";
    }

    public class ButtonPart {
        public int count = 0;

        public String guid[];
        public String name[];
        public int icon[];
    }

    /**
     * Must run before any getPartMain call. Each table holds at most 255 entries until the next
     * restart. One more control would index past the end, and that error is caught and logged.
     */
    public void restartButtonMain() {
        try {
            indexCheck = -1;
            indexButton = -1;
            buttons = new TButton[255];
            checkBox = new CheckBox[255];
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new TButton();
                buttons[i].num = 0;
                buttons[i].guid = "";
                buttons[i].name = "";
            }
            for (int i = 0; i < checkBox.length; i++) {
                checkBox[i] = null;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0093", ex);
        }
    }

    /**
     * A label of exactly "-" gives a separator button from its own layout, and any other label
     * gives an ArbDbButton with an optional icon. Both carry index as their tag and share the
     * click handler, so a tap on either reaches clickPart.
     */
    public View getButtonMain(String name, int index, int icon) {
        try {
            if (name.equals("-")) {
                View viewBorder = this.getLayoutInflater().inflate(R.layout.arb_db_main_border, null);
                Button button = viewBorder.findViewById(R.id.arb_db_button_border);
                button.setText(name);
                button.setTag(index);
                button.setOnClickListener(new button_clicker());
                return viewBorder;
            } else {
                View view = this.getLayoutInflater().inflate(R.layout.arb_db_main_button, null);
                ArbDbButton arbButton = view.findViewById(R.id.arb_db_button_main);
                arbButton.setText(name);
                arbButton.setTag(index);
                arbButton.setOnClickListener(new button_clicker());
                // An icon is drawn only when the setting allows icons and icon is non-zero, so 0
                // means no icon.
                if (ArbDbSetting.isShowIcon) {
                    if (icon != 0)
                        arbButton.setImage(this, icon);
                }
                return view;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0094", ex);
        }
        return null;
    }

    /**
     * Writes to slot indexCheck, which the caller must already have raised. The GUID goes into the
     * tag, and every box starts ticked.
     */
    private View getCheckMain(String guid, String name) {
        try {
            View viewCheck = this.getLayoutInflater().inflate(R.layout.arb_db_main_check, null);
            checkBox[indexCheck] = viewCheck.findViewById(R.id.arb_db_check_main);
            checkBox[indexCheck].setText(name);
            checkBox[indexCheck].setTag(guid);
            checkBox[indexCheck].setChecked(true);
            return viewCheck;
        } catch (Exception ex) {
            ArbDbGlobal.addError("0095", ex);
        }
        return null;
    }

    /**
     * True when at least one entry is neither empty nor "-". For example, {"", "-", "X"} gives
     * true and {"", "-"} gives false.
     */
    public boolean checkPartMain(String guid[]) {
        try {
            for (int i = 0; i < guid.length; i++) {
                if (!guid[i].equals("") && !guid[i].equals("-"))
                    return true;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0096", ex);
        }
        return false;
    }

    /**
     * Overloads without an icon array fill one with zeros, and those without isButton build
     * buttons.
     */
    public View getPartMain(String name, String[] guid, String[] view) {
        try {
            int icon[] = new int[guid.length];
            for (int i = 0; i < icon.length; i++)
                icon[i] = 0;
            return getPartMain(name, guid, view, true, icon);
        } catch (Exception ex) {
            ArbDbGlobal.addError("0097", ex);
        }
        return null;
    }

    public View getPartMain(String name, String[] guid, String[] view, int icon[]) {
        try {
            return getPartMain(name, guid, view, true, icon);
        } catch (Exception ex) {
            ArbDbGlobal.addError("0098", ex);
        }
        return null;
    }

    public LinearLayout getPartMain(String name, String[] guid, String[] view, boolean isButton) {
        try {
            int icon[] = new int[guid.length];
            for (int i = 0; i < icon.length; i++)
                icon[i] = 0;
            return (LinearLayout) getPartMain(name, guid, view, isButton, icon);
        } catch (Exception ex) {
            ArbDbGlobal.addError("0099", ex);
        }
        return null;
    }

    /**
     * Entries with an empty GUID are skipped and use no slot, so the indexes count only real
     * controls. Example: guid {"A", "", "B"} right after a restart gives buttons in slots 0 and 1,
     * labelled from view[0] and view[2]. The label and icon arrays must be at least as long as
     * guid.
     */
    public View getPartMain(String name, String[] guid, String[] view, boolean isButton, int[] icon) {
        try {
            View viewMain = this.getLayoutInflater().inflate(R.layout.arb_db_main_part, null);
            ((TextView) viewMain.findViewById(R.id.arb_db_text_part)).setText(name.toUpperCase());
            LinearLayout partLine = viewMain.findViewById(R.id.arb_db_layout_part);
            // Zero width with weight 1 lets the part line take its share of its parent's width by
            // weight, not by its content.
            LinearLayout.LayoutParams partLine_layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            partLine_layout.weight = 1;
            partLine.setLayoutParams(partLine_layout);
            for (int i = 0; i < guid.length; i++) {
                if (isButton) {
                    if (!guid[i].equals("")) {
                        LinearLayout layoutButton = (LinearLayout) viewMain.findViewById(R.id.layout_button);
                        indexButton++;
                        View v = getButtonMain(view[i], indexButton, icon[i]);
                        layoutButton.addView(v);
                        // The record is filled after the view is made, and the button's tag
                        // already points at this slot.
                        buttons[indexButton].guid = guid[i];
                        buttons[indexButton].name = view[i];
                    }
                } else {
                    if (!guid[i].equals("")) {
                        LinearLayout layoutButton = (LinearLayout) viewMain.findViewById(R.id.layout_button);
                        indexCheck++;
                        View v = getCheckMain(guid[i], view[i]);
                        // A box that failed to build is left out of the layout, but its slot has
                        // still been used.
                        if (v != null)
                            layoutButton.addView(v);
                    }
                }
            }
            return viewMain;
        } catch (Exception ex) {
            ArbDbGlobal.addError("0109", ex);
        }
        return null;
    }

    /**
     * Compares labels without regard to case and returns the first match, so a repeated label
     * always finds the earlier box. Returns null when nothing matches or the table is not set up.
     */
    public CheckBox getCheckBoxPart(String text) {
        try {
            for (int i = 0; i < checkBox.length; i++) {
                if (checkBox[i] != null && checkBox[i].getText().toString().toLowerCase().equals(text.toLowerCase()))
                    return checkBox[i];
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0101", ex);
        }
        return null;
    }

    /**
     * The default action only shows the tapped index. Because the method is public, a subclass can
     * override it to act on button.guid.
     */
    public void clickPart(TButton button, int index) {
        try {
            showMes(Integer.toString(index));
        } catch (Exception ex) {
            ArbDbGlobal.addError("0103", ex);
        }
    }

    public void startPart() {
    }

    private class button_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The tag was set as an int in getButtonMain and is unboxed here to find the
                // matching record.
                int index = (int) view.getTag();
                clickPart(buttons[index], index);
            } catch (Exception ex) {
                ArbDbGlobal.addError("0102", ex);
            }
        }
    }


}
