/*
 * A two-entry menu for ArbDbCardActivity: startMenu sets a localized title and adds refresh and
 * exit rows under IDs 0 and 1. clickMenu maps those IDs back to reloading all cards or finishing
 * the activity, and ignores any other ID.
 */
package com.dalvevex.arbdatabase;

import android.widget.TextView;

import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuBill extends ArbMenu{
    public ArbDbCardActivity act;
    private final int refreshID = 0;
    private final int exitID = 1;

    public AppMenuBill(ArbDbCardActivity act) {
        super(act);
        this.act = act;
    }

    public void startMenu() {
        menu = ArbDbGlobal.lang.getLang("menu");
        addRow(refreshID, ArbDbGlobal.lang.getLang(R.string.acc_refresh));
        addRow(exitID, ArbDbGlobal.lang.getLang(R.string.acc_exit));
    }

    public void clickMenu(int id) {
        if (id == refreshID) {
            act.reloadCardAll();
        } else if (id == exitID) {
            act.finish();
        }
    }

    public void setSizeTextView(TextView v) {
        ArbDbGlobal.setSizeTextView(act, v);
    }
}
