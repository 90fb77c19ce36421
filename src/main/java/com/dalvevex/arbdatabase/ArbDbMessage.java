/*
 * Shows a one-off message dialog with a title, a text, an OK button and an optional share button.
 * The constructor posts the work to the UI thread through show, so an instance can be created from
 * any thread. show can also be called directly when the caller is already on the UI thread. Any
 * failure while the dialog is being built is logged under code 0183 and not thrown.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbInternet;

@SuppressWarnings("all")
public class ArbDbMessage {

    /**
     * Creating the object is what shows the dialog, and the instance keeps no state.
     */
    public ArbDbMessage(final ArbDbStyleActivity activity, final boolean isShare, final String title, final String mes) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                show(activity, isShare, title, mes);
            }
        });
    }

    public void show(final ArbDbStyleActivity activity, final boolean isShare, final String title, final String mes) {
        try {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_db_message);
            ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
            ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);
            ((TextView) dialog.findViewById(R.id.textTitle)).setText(title);
            ((TextView) dialog.findViewById(R.id.textMessage)).setText(mes);
            ((Button) dialog.findViewById(R.id.butOk)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Share passes the same title and message to ArbInternet.shareText and then closes the
            // dialog.
            final Button butShare = (Button) dialog.findViewById(R.id.butShare);
            butShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArbInternet.shareText(activity, title, mes);
                    dialog.dismiss();
                }
            });
            // The share button is always wired up and is hidden only afterwards. GONE also removes
            // the space it would take in the layout.
            if (!isShare)
                butShare.setVisibility(Button.GONE);

            // A touch outside does not close the dialog, so the user must use OK, share or the
            // back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0183", ex);
        }
    }
}
