/*
 * Box adapter that WaitersEdit uses to list waiter records; it passes every argument unchanged to
 * ArbDbBoxAdapter and only sets its own icon.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class WaitersAdapter extends ArbDbBoxAdapter {
    public WaitersAdapter(ArbDbStyleActivity fa, Dialog d, ArbDbSQL con,
                        String id, boolean supportCodes, String codeName,
                        String fieldName, int id_label) {
        super(fa, d, con, id, supportCodes, codeName, fieldName, id_label);
        // Assigned after super() returns, so it replaces any value the base constructor set.
        imageID = R.drawable.waiter;
    }
}
