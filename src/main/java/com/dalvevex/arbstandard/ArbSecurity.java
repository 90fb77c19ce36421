/*
 * Reads device identifiers for licence checks: the Android id from secure settings and, for older
 * licences, the telephony IMEI. Both pass through ArbConvert.GetStr before they are returned, and
 * isDeveloper is fixed to false.
 */
package com.dalvevex.arbstandard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device's id, on which the licence key is built, and the maker's developer check.
 */
public class ArbSecurity {

    /**
     * The device's Android id; "" when the device gives none.
     */
    public static String getIMEI(Context context) {
        // Read fresh from Settings.Secure through the caller's content resolver on every call.
        return ArbConvert.GetStr(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * The phone's IMEI, the id that older licences were built on. Needs READ_PHONE_STATE; without
     * it a SecurityException is thrown, which the callers catch.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI_old(Context context) {
        // The telephony service is looked up on every call; no value is cached.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return ArbConvert.GetStr(tm.getDeviceId());
    }

    /**
     * Marks the maker's own test devices. No device is registered for it in this build, so it
     * answers false on every device.
     */
    public static boolean isDeveloper(Context context) {
        return false;
    }
}
