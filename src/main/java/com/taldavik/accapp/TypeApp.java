/*
 * Picks the app's mode from its Android package name at startup. After startTypeAppMain runs, the
 * package name is compared against a fixed list of identifiers. The first match sets three shared
 * static fields: modeApp, the default folder Const.defPathDef and base64PublicKey. A package name
 * that matches none of the listed branches leaves all three fields untouched.
 */
package com.taldavik.accapp;

import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;

public class TypeApp extends ArbDbTypeApp {

    /**
     * The activity passed in is used both for startTypeAppMain and as the source of the package
     * name that decides the mode.
     */
    public static void startTypeApp(AppCompatActivity activity){
        // This flag is cleared before startTypeAppMain runs.
        ArbPrinterBase.isShowMes = false;
        startTypeAppMain(activity);
        // These assignments run after startTypeAppMain, so the values they set are the ones left
        // in place.
        String packageName = activity.getPackageName();

        // Matching uses exact string equality in order. For example, "com.taldavik.pos" reaches
        // the fourth branch and sets ModeApp.POS with its own folder and key.
        if (packageName.equals("com.taldavik.account")) {
            modeApp = ModeApp.Account;
            Const.defPathDef = "//GoldenAccount//Account & POS//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_ACCOUNT";
        }
        else if (packageName.equals("com.taldavik.business")) {
            modeApp = ModeApp.Business1;
            Const.defPathDef = "//GoldenAccount//Business//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_BUSINESS";
        }
        else if (packageName.equals("com.taldavik.simplifiedacc")) {
            modeApp = ModeApp.Simplified;
            Const.defPathDef = "//GoldenAccount//Simplified//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_SIMPLIFIED";
        }
        else if (packageName.equals("com.taldavik.pos")) {
            modeApp = ModeApp.POS;
            Const.defPathDef = "//GoldenAccount//POS//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_POS";
        }
        else if (packageName.equals("com.taldavik.waiter")) {
            modeApp = ModeApp.Waiter;
            Const.defPathDef = "//GoldenAccount//Waiter//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_WAITER";
        }
        else if (packageName.equals("com.taldavik.admin")) {
            modeApp = ModeApp.Admin1;
            Const.defPathDef = "//GoldenAccount//Admin//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_ADMIN";
        }
        else if (packageName.equals("com.taldavik.distribution")) {
            modeApp = ModeApp.Distribution;
            Const.defPathDef = "//GoldenAccount//Distribution//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_DISTRIBUTION";
        }
        else if (packageName.equals("com.taldavik.menu")) {
            modeApp = ModeApp.Catalogue;
            Const.defPathDef = "//GoldenAccount//Catalogue//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_CATALOGUE";
        }
        else if (packageName.equals("com.taldavik.orders")) {
            // The orders package maps to ModeApp.Part and not to a separate mode.
            modeApp = ModeApp.Part;
            Const.defPathDef = "//GoldenAccount//Orders Screen//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_ORDERS";
        }
        else if (packageName.equals("com.taldavik.display")) {
            modeApp = ModeApp.Display;
            Const.defPathDef = "//GoldenAccount//Display Screen//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_DISPLAY";
        }
        else if (packageName.equals("com.taldavik.customer")) {
            modeApp = ModeApp.Customer;
            Const.defPathDef = "//GoldenAccount//Customer Screen//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_CUSTOMER";
        }
        else if (packageName.equals("com.taldavik.pocketmoney")) {
            modeApp = ModeApp.Pocket;
            Const.defPathDef = "//GoldenAccount//Pocket money//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_POCKET";
        }
        else if (packageName.equals("com.taldavik.hawsbh")) {
            // This is the only branch that sets isHawsbh1. It shares ModeApp.POS and the POS key
            // with the com.taldavik.pos branch but uses its own folder.
            isHawsbh1 = true;
            modeApp = ModeApp.POS;
            Const.defPathDef = "//GoldenAccount//HAWSBH//";
            base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_POS";
        }
        else {
            packageName.equals("com.taldavik.developer");
        }
    }
}
