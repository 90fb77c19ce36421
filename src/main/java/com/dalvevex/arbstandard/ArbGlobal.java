/*
 * Holds helpers that every part of the app shares. addMes and addError append to a bounded text
 * log that the processor screen reads. Toasts are posted to the UI thread when an activity is
 * given. There is also a sleep that keeps the interrupt flag, and queries for screen size and the
 * installed version.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * General helpers shared by every part: the message log, toasts and device facts.
 */
public class ArbGlobal {

    /**
     * Every system log line written here uses this single tag.
     */
    private static final String TAG = "ArbGlobal";

    /**
     * The running log of messages and errors; the processor screen shows it and clears it.
     */
    public static String messageMain = "";
    public static boolean isDeveloperApp = false;

    /**
     * Appends one line to messageMain and to the system log. Only the newest
     * ArbConst.maxMessage characters are kept.
     */
    public static synchronized void addMes(String mes) {
        // A null message is logged as the text "null", so neither the log nor Log.d ever receives
        // null.
        if (mes == null) mes = "null";
        Log.d(TAG, mes);
        messageMain = messageMain + mes + "\n";
        // Trimming cuts from the front, so with a limit of 10 and 14 characters the first 4 are
        // dropped. The cut can fall in the middle of a line.
        if (messageMain.length() > ArbConst.maxMessage)
            messageMain = messageMain.substring(messageMain.length() - ArbConst.maxMessage);
    }

    public static void addError(String code, Exception e) {
        // The system log gets the full stack trace, while messageMain gets only the exception's
        // toString.
        Log.e(TAG, "Error " + code, e);
        addMes("Error " + code + ": " + (e == null ? "" : e.toString()));
    }

    public static void sleepThread(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // sleep clears the interrupt flag when it throws, so the flag is set again for code
            // further up the stack. The sleep ends early in that case.
            Thread.currentThread().interrupt();
        }
    }

    public static void showMes(Context context, int id) {
        showMes(context, context.getString(id));
    }

    public static void showMes(Context context, String mes) {
        showToast(context, mes, false);
    }

    /**
     * Same as showMes, with the message in the middle of the screen.
     */
    public static void showMesC(Context context, int id) {
        showMesC(context, context.getString(id));
    }

    public static void showMesC(Context context, String mes) {
        showToast(context, mes, true);
    }

    // Toasts must be made on the UI thread, so an activity posts it there.
    private static void showToast(final Context context, final String mes, final boolean isCenter) {
        Runnable run = new Runnable() {
            public void run() {
                try {
                    Toast toast = Toast.makeText(context, mes, Toast.LENGTH_LONG);
                    if (isCenter) toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {
                    addError("ArbStandard 001", e);
                }
            }
        };
        // A context that is not an activity runs the toast on the calling thread. If that thread
        // has no looper, the failure is caught and logged above.
        if (context instanceof Activity) ((Activity) context).runOnUiThread(run);
        else run.run();
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public static boolean isTab(Context context) {
        // The mask keeps only the size bits. Sizes are ordered small, normal, large, xlarge, so
        // the comparison accepts both large and xlarge.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getVersionCode(Context context) {
        try {
            // If the package lookup fails, the error is logged and 0 is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            addError("ArbStandard 002", e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            // If the package lookup fails, the error is logged and an empty text is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            addError("ArbStandard 003", e);
            return "";
        }
    }
}
