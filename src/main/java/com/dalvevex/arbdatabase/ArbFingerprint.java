/*
 * Wraps one fingerprint reading with FingerprintManager. excute checks the reader, the permission
 * and the enrolled prints in that order, and stops with a failed result at the first one missing;
 * otherwise it starts authenticate and keeps a CancellationSignal. Hints and failed tries go to
 * the message listener while the reading goes on, and setResult ends the reading, cancelling the
 * signal before it tells the result listener.
 */
package com.dalvevex.arbdatabase;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Reads one fingerprint with the device's reader (Android 6.0 and later). Progress texts go to
 * OnSetMes; the end of the reading, accepted or not, goes to OnSetFingerprint. Both run on the UI
 * thread.
 */
public class ArbFingerprint {
    private OnSetMes mOnSetMes;
    private OnSetFingerprint mOnSetFingerprint;
    /**
     * Non-null only while a reading is running; setResult clears it.
     */
    private CancellationSignal cancellationSignal;

    public interface OnSetMes {
        void onSetMes(String mes);
    }

    public interface OnSetFingerprint {
        void onSetFingerprint(boolean result, String mes);
    }

    /**
     * The listeners are read at each callback, so they can be set before excute; any that are
     * unset are skipped.
     */
    public void setOnSettMes(OnSetMes onSetMes) {
        mOnSetMes = onSetMes;
    }

    public void setOnSettFingerprint(OnSetFingerprint onSetFingerprint) {
        mOnSetFingerprint = onSetFingerprint;
    }

    @SuppressWarnings("deprecation")
    public void excute(Activity activity) {
        try {
            FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
            if (manager == null || !manager.isHardwareDetected()) {
                setResult(false, ArbDbGlobal.getLang("The device has no fingerprint reader"));
                return;
            }
            // checkSelfPermission exists only from API 23, which matches the reader's minimum.
            if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                setResult(false, ArbDbGlobal.getLang("Fingerprint permission is not granted"));
                return;
            }
            if (!manager.hasEnrolledFingerprints()) {
                setResult(false, ArbDbGlobal.getLang("No fingerprint is registered on the device"));
                return;
            }
            setMes(ArbDbGlobal.getLang(R.string.mes_please_press_fingerprint_button));
            cancellationSignal = new CancellationSignal();
            // With no crypto object and flags 0, the result only says that a registered print
            // matched. A null handler delivers the callbacks on the main thread.
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    setResult(false, errString.toString());
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    setMes(helpString.toString());
                }

                @Override
                public void onAuthenticationFailed() {
                    // A wrong finger does not end the reading; only an error or a match does.
                    setMes(ArbDbGlobal.getLang("Fingerprint not recognized, try again"));
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    setResult(true, ArbDbGlobal.getLang("Fingerprint recognized"));
                }
            }, null);
        } catch (Exception e) {
            ArbDbGlobal.addError("0247", e);
            // The exception message may be null, and it is passed on as it is.
            setResult(false, e.getMessage());
        }
    }

    private void setMes(String mes) {
        if (mOnSetMes != null) mOnSetMes.onSetMes(mes);
    }

    private void setResult(boolean result, String mes) {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        if (mOnSetFingerprint != null) mOnSetFingerprint.onSetFingerprint(result, mes);
    }
}
