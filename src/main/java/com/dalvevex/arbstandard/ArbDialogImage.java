/*
 * Opens a title-less dialog holding one ImageView that scales the bitmap to fit the screen; a
 * click on the image dismisses the dialog.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows a bitmap on its own in a dialog, fitted to the screen; a touch closes it.
 */
public class ArbDialogImage {

    public void Execute(Activity activity, Bitmap bitmap) {
        try {
            final Dialog dialog = new Dialog(activity);
            // requestWindowFeature has to come before setContentView, which is why it runs first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ImageView image = new ImageView(activity);
            // Adjusting the view bounds makes the view take the bitmap's aspect ratio, so the
            // dialog does not show empty bands.
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(bitmap);
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(image);
            dialog.show();
        } catch (Exception e) {
            // A failure is only logged; the dialog is not shown.
            ArbGlobal.addError("ArbStandard 022", e);
        }
    }
}
