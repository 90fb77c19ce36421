/*
 * Builds a full-screen dialog holding one ImageView whose picture is placed by a single Matrix
 * kept in this object. The first layout fits the bitmap centred. After that, the scale detector
 * and one-finger drags change that same matrix, and each change is handed to the view with
 * setImageMatrix.
 */
package com.dalvevex.arbimagezoom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dalvevex.arbstandard.ArbGlobal;

/**
 * Shows a bitmap full screen in a dialog, fitted at first, zoomed with two fingers and moved with one; the back
 * key closes it.
 */
public class ArbImageZoom {

    /**
     * The one transform used for fitting, zooming and dragging; identity means not yet fitted.
     */
    private final Matrix matrix = new Matrix();
    private float lastX, lastY;

    public void Execute(Activity activity, Bitmap bitmap) {
        try {
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final ImageView image = new ImageView(activity);
            image.setImageBitmap(bitmap);
            // The MATRIX scale type is what makes setImageMatrix control the placement.
            image.setScaleType(ImageView.ScaleType.MATRIX);
            final RectF source = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Starts with the whole bitmap fitted in the middle of the screen.
            image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // Fits only once, so a later layout, such as after a rotation, keeps the
                    // current zoom and position.
                    if (!matrix.isIdentity()) return;
                    // CENTER keeps the aspect ratio: a 2000x1000 bitmap in a 1000x1500 view is
                    // scaled by 0.5 to 1000x500 and moved 500 down.
                    matrix.setRectToRect(source, new RectF(0, 0, r - l, b - t), Matrix.ScaleToFit.CENTER);
                    image.setImageMatrix(matrix);
                }
            });

            final ScaleGestureDetector scale = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scaling about the focus point keeps the spot between the fingers still.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    image.setImageMatrix(matrix);
                    return true;
                }
            });
            image.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    scale.onTouchEvent(event);
                    int action = event.getActionMasked();
                    // A drag follows one finger; when the finger count changes it starts again.
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
                        // When the first finger lifts, the finger left is at index 1 of this
                        // event; otherwise index 0 is used, so the next move does not jump.
                        int index = (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
                        lastX = event.getX(index);
                        lastY = event.getY(index);
                    } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scale.isInProgress()) {
                        // Runs only with a single finger and no pinch under way; getX() here is
                        // the first pointer, the same one lastX was taken from.
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        image.setImageMatrix(matrix);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    // Consuming every event keeps the rest of the gesture coming to this view.
                    return true;
                }
            });
            dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbImageZoom", e);
        }
    }
}
