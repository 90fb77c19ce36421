/*
 * Builds a title-less dialog from the layout in layoutID, fills its version text and wires its
 * share button, then shows it unless told not to. The constructor always shows it; execute can run
 * again with isShow false to rebuild the dialog, which the caller can then show through the dialog
 * field. Any failure in building or showing it is logged under "ArbAboutGeneral" instead of
 * thrown.
 */
package com.dalvevex.arbabout;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.R;

/**
 * The about dialog: the layout given in layoutID, with the app's version; it opens as soon as
 * it is made.
 */
public class ArbAboutGeneral {

    public int layoutID;
    public Dialog dialog;

    public ArbAboutGeneral(Context context) {
        execute(context, true);
    }

    public void execute(final Context context, boolean isShow) {
        try {
            // Each call makes a new dialog and replaces the one in the field; an earlier dialog is
            // not dismissed here.
            dialog = new Dialog(context);
            // The title feature must be requested before setContentView, or the window refuses it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layoutID);
            TextView textVersion = (TextView) dialog.findViewById(R.id.textVersion);
            // Layouts without a version view are allowed: the text is set only when the view
            // exists.
            if (textVersion != null) textVersion.setText(ArbGlobal.getVersionName(context));
            buttonShare(context, dialog);
            if (isShow) dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbAboutGeneral", e);
        }
    }

    /**
     * Wires the dialog's buttons; here the share button, when the layout has one.
     */
    public void buttonShare(final Context context, Dialog dialog) {
        View share = dialog.findViewById(R.id.imageShare);
        if (share != null) share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArbInternet.shareApp(context);
            }
        });
    }
}
