/*
 * Holds app-wide static settings: the current mode, a flag, ad and key strings that start empty,
 * and a startup helper that picks the text size by device.
 */
package com.dalvevex.arbdatabase;

import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbDbTypeApp {
    public static ModeApp modeApp = ModeApp.Account;

    public enum ModeApp {
        Account,
        Waiter,
        Pocket,
        Catalogue,
        Part,
        Manager,
        Distribution,
        Display,
        Customer,
        Admin1,
        POS,
        Business1,
        Simplified
    }

    // -----------------------------------------------------------------------------------------
    public static boolean isHawsbh1 = false;

    // -----------------------------------------------------------------------------------------
    public static String adsID = "";
    public static String adsInterstitialID = "";
    public static String base64PublicKey = "";

    // - بر اساس نوع گوشی، اندازه بزرگتر برای تبلت
    public static void startTypeAppMain(AppCompatActivity act) {

        // Tablets get the Medium text size and other devices Small, written into the shared
        // ArbDbSetting.
        if (ArbGlobal.isTab(act))
            ArbDbSetting.typeSize = ArbStyleActivity.TypeSize.Medium;
        else ArbDbSetting.typeSize = ArbStyleActivity.TypeSize.Small;
    }
}
