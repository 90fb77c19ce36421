/*
 * Extends ArbEditBut with a barcode icon and a click action: execute records the screen and
 * request code, and clickButton starts the scan through ArbDbGlobal.openBarcode.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit field for a barcode: its button opens the scanner, and the scan comes back to the
 * activity's onActivityResult under the request code given to execute.
 */
public class ArbDbBarcodeEdit extends ArbEditBut {
    private ArbDbStyleActivity act;
    private int requestCode = 6;

    public ArbDbBarcodeEdit(Context context) {
        super(context);
    }

    public ArbDbBarcodeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbDbBarcodeEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before the button is used; without a request code the scan returns under 6.
     */
    public void execute(ArbDbStyleActivity activity) {
        execute(activity, 6);
    }

    public void execute(ArbDbStyleActivity activity, int requestCode) {
        act = activity;
        this.requestCode = requestCode;
    }

    public void reloadImage() {
        // Loaded once; an icon already set is kept.
        if (bmpButton == null)
            bmpButton = getResources().getDrawable(R.drawable.but_barcode);
    }

    public void clickButton() {
        // Before execute there is no screen, so the click does nothing.
        if (act != null)
            ArbDbGlobal.openBarcode(act, requestCode);
    }
}
