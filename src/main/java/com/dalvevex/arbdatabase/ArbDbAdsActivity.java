/*
 * Screens share one life cycle: after the layout is set, only ArbDbMainActivity runs the start
 * steps, and every screen gets wait-dialog, permission and closing helpers. The wait dialog lives
 * in the shared dialogWait field and is touched only on the UI thread, because showDialogWait and
 * closeDialogWait post their work with runOnUiThread. Ad requests reduce to starting billing, and
 * startSetting and openConnection are empty here for subclasses to override.
 */
package com.dalvevex.arbdatabase;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dalvevex.arbbilling.ArbBillingActivity;

/**
 * Base of every screen of the database framework: the wait dialog, permissions, the start of the
 * main screen (settings, language, connection) and closing the app. The ad service of the
 * original builds is not part of this project: no ad is ever shown. A screen that asks for ads
 * checks the purchase first (ArbBillingActivity).
 */
public class ArbDbAdsActivity extends ArbBillingActivity {
    /**
     * Request code sent with every permission request; the answer comes back to the activity's
     * permission callback under it.
     */
    private static final int requestPermission = 40;

    // Set by the main screen once a user may leave it only after a confirmation.
    public boolean isDoubleClose = false;
    public boolean isShowProgram = false;
    public ProgressDialog dialogWait;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The main screen starts once its layout is set: its views, the saved language, then the
        // company database.
        if (this instanceof ArbDbMainActivity) {
            // All three steps share one try, so a failure stops the rest: a failed language load
            // means no connection is opened.
            try {
                startSetting();
                reloadLanguageReg();
                openConnection();
            } catch (Exception e) {
                ArbDbGlobal.addError("0240", e);
            }
        }
    }

    // Messages of the screen go to the app's message log (a test screen shows them itself).
    public void addMes(String mes) {
        ArbDbGlobal.addMes(mes);
    }

    public void addError(String nbr, Exception e) {
        ArbDbGlobal.addError(nbr, e);
    }

    // No ad service: nothing is shown whatever the screen asks; the purchase is still checked.
    public void setEnableAds() {
        setEnableAds(true);
    }

    public void setEnableAds(boolean isEnable) {
        // Disabling does nothing; only enabling reaches startBilling.
        if (isEnable) startBilling();
    }

    // Screen set up after its layout is set; each screen wires its own views.
    public void startSetting() {
    }

    // Language saved on the device, in force until a database is open.
    public void reloadLanguageReg() {
        ArbDbGlobal.reloadLang(this, ArbDbSetting.indexLangDB);
    }

    // Settings of the opened database, kept in memory.
    public void reloadLanguageDB() {
        ArbDbSetting.reloadMemorySetting();
    }

    // Opens the company database; only the main screen does (ArbDbMainActivity).
    public boolean openConnection() {
        return false;
    }

    public void showProgram() {
        isShowProgram = true;
    }

    // Closes every screen of the app.
    public void closeAll() {
        isDoubleClose = false;
        try {
            // Finishes this screen and the ones below it in the task; a failure is logged and the
            // close goes on.
            finishAffinity();
        } catch (Exception e) {
            ArbDbGlobal.addError("0241", e);
        }
        // Runs even when finishAffinity failed, finishing this screen directly past any finish
        // override.
        quitFinish();
    }

    /**
     * True when the permission is granted; otherwise it is requested and false is returned.
     */
    public boolean checkPermission(String permission) {
        try {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
                return true;
            // The answer arrives later in the permission callback; until then, and on denial, the
            // caller sees false and must ask again.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestPermission);
        } catch (Exception e) {
            ArbDbGlobal.addError("0242", e);
        }
        // Also reached when the check throws, so an error counts as not granted.
        return false;
    }

    public void permissionBLUETOOTH() {
        checkPermission(android.Manifest.permission.BLUETOOTH);
    }

    // Wait dialog; may be called from worker threads.
    public void showDialogWait(int mes) {
        showDialogWait(null, mes);
    }

    /**
     * The view (a button) stays disabled until closeDialogWait, so it cannot start the work twice.
     */
    public void showDialogWait(final View view, final int mes) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (view != null) view.setEnabled(false);
                    // An earlier wait dialog is closed first, so two calls in a row leave one
                    // dialog, not two stacked.
                    if (dialogWait != null && dialogWait.isShowing()) dialogWait.dismiss();
                    // An indeterminate spinner with an empty title; the message is translated
                    // through the current language.
                    dialogWait = ProgressDialog.show(ArbDbAdsActivity.this, "", ArbDbGlobal.getLang(mes), true);
                } catch (Exception e) {
                    ArbDbGlobal.addError("0243", e);
                }
            }
        });
    }

    public void closeDialogWait() {
        closeDialogWait(null);
    }

    public void closeDialogWait(final View view) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (view != null) view.setEnabled(true);
                    if (dialogWait != null && dialogWait.isShowing()) dialogWait.dismiss();
                    // Cleared so a later close finds nothing to dismiss.
                    dialogWait = null;
                } catch (Exception e) {
                    ArbDbGlobal.addError("0244", e);
                }
            }
        });
    }
}
