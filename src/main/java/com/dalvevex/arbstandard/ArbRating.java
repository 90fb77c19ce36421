/*
 * Posts to the main looper and there builds an alert with the app name, a rating message and OK
 * and Cancel buttons. OK calls ArbInternet.reatingApp; Cancel only closes the alert.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user once to rate the app; OK opens the app's store page.
 */
public class ArbRating {

    public ArbRating(final Context context) {
        // Called from the start-up worker thread: the dialog is shown on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                show(context);
            }
        });
    }

    private void show(final Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.arb_rating);
            builder.setPositiveButton(R.string.acc_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ArbInternet.reatingApp(context);
                }
            });
            builder.setNegativeButton(R.string.acc_cancel, null);
            // A failure while building or showing is logged with ArbGlobal.addError and not
            // thrown, since nothing on the main looper would catch it.
            builder.show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 019", e);
        }
    }
}
