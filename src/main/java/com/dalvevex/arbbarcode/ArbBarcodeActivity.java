/*
 * Hosts a barcode scanner screen built on the journeyapps CaptureManager and DecoratedBarcodeView.
 * onCreate inflates the layout, registers a torch listener, may turn the torch on from an intent
 * extra, then starts decoding. After that, the lifecycle callbacks, permission results and key
 * presses are forwarded to the capture manager or the scanner view. The torch flag is written only
 * by the listener callbacks, which also swap the visible on/off controls. Each method catches its
 * own exceptions and logs them via ArbGlobal.addError with its own tag.
 */
package com.dalvevex.arbbarcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.dalvevex.arbstandard.ArbGlobal;

@SuppressWarnings("ALL")
public class ArbBarcodeActivity extends Activity
{
    private CaptureManager capture;

    private DecoratedBarcodeView barcodeScannerView;

    /**
     * Error tags passed to ArbGlobal.addError, one per method, so a logged failure shows where it
     * occurred.
     */
    public final String Mes001="Barcode001";
    public final String Mes002="Barcode002";
    public final String Mes003="Barcode003";
    public final String Mes004="Barcode004";
    public final String Mes005="Barcode005";
    public final String Mes006="Barcode006";
    public final String Mes007="Barcode007";
    public final String Mes008="Barcode008";
    public final String Mes009="Barcode009";

    /**
     * Mirrors the torch state as reported through the scanner view's listener; toggleFlash and
     * updateView read it.
     */
    private boolean cameraFlashOn=false;

    private View turnflashOn;
    private View turnflashOff;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            // The listener is registered before the intent extra may turn the torch on, so the
            // torch callback can record the state; updateView is also called directly afterwards.
            barcodeScannerView = initializeContent();
            TorchEventListener torchEventListener = new TorchEventListener(this);
            barcodeScannerView.setTorchListener(torchEventListener);
            turnflashOn =findViewById(R.id.switch_flashlight_on);
            turnflashOff =findViewById(R.id.switch_flashlight_off);

            Intent intent = getIntent();
            if ((intent.hasExtra(CAMERA_FLASH_ON)) && (intent.getBooleanExtra(CAMERA_FLASH_ON, false))) {
                barcodeScannerView.setTorchOn();
                updateView();
            }

            // If anything above throws, capture stays null, and each later forwarding call then
            // fails with an exception that its own catch logs.
            capture = new CaptureManager(this, barcodeScannerView);
            capture.initializeFromIntent(getIntent(), savedInstanceState);
            capture.decode();
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes001,e);
        }
    }

    /**
     * Can be overridden to supply another layout, which must contain a DecoratedBarcodeView with
     * the zxing_barcode_scanner id; otherwise the cast or the setTorchListener call in onCreate
     * fails.
     */
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.arb_barcode);
        return (DecoratedBarcodeView)findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            capture.onResume();
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes002,e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            capture.onPause();
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes003,e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            capture.onDestroy();
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes004,e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            capture.onSaveInstanceState(outState);
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes005,e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        try {
            capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes006,e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            // The scanner view gets the key first, and only keys it does not consume reach the
            // default handling. After an exception the key is reported as unhandled.
            return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes007,e);
        }

        return false;
    }

    /**
     * Picks the opposite of the recorded state but does not change cameraFlashOn itself; the flag
     * and the control visibility are updated by the TorchEventListener callbacks.
     */
    public void toggleFlash(View view)
    {
        try {
            if (cameraFlashOn)
                barcodeScannerView.setTorchOff();
            else
                barcodeScannerView.setTorchOn();
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes008,e);
        }
    }

    /**
     * Shows exactly one of the two controls: the off control while the torch is on, the on control
     * while it is off.
     */
    public void updateView()
    {
        try {
            if (cameraFlashOn) {
                turnflashOn.setVisibility(View.GONE);
                turnflashOff.setVisibility(View.VISIBLE);
            } else {
                turnflashOn.setVisibility(View.VISIBLE);
                turnflashOff.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError(Mes009,e);
        }
    }

    /**
     * Carries torch events back into the activity's flag and view through the activity reference
     * it is given.
     */
    private class TorchEventListener implements DecoratedBarcodeView.TorchListener {

        private ArbBarcodeActivity activity;

        TorchEventListener(ArbBarcodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTorchOn() {
            activity.cameraFlashOn = true;
            activity.updateView();
        }

        @Override
        public void onTorchOff() {
            activity.cameraFlashOn = false;
            activity.updateView();
        }
    }

    /**
     * Intent extra key read in onCreate, where a true value starts the scan with the torch lit.
     * Instance fields are set during construction, so this one is ready before onCreate runs even
     * though it is declared last.
     */
    public final String CAMERA_FLASH_ON = "CAMERA_FLASH_ON";
}
