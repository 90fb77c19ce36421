/*
 * Two static system helpers: one relaxes the calling thread's StrictMode policy, the other tests
 * whether a package is installed.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;

public class ArbSystem {

    /**
     * Since Android 4 network calls on the UI thread are refused; the app's connections (web
     * database, printers, other devices) make such calls, so the thread policy allows them.
     */
    public static void enableWeb4() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is what produces false. Flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
