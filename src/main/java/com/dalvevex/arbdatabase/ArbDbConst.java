/*
 * Holds the storage folders and the licence limits used by the rest of the framework. The licence
 * file names are built at call time from ArbDbSecurity.getStartApp, so they follow whichever app
 * mode is current.
 */
package com.dalvevex.arbdatabase;

/**
 * Constants of the database framework; the app's Const extends it. Paths are relative to the
 * external storage directory and end in "//".
 */
public class ArbDbConst {
    // Folder of the app's files (images, logo, print, backups).
    public static String defPathDef = "//Accounting//";
    // Folder of the open company: defPathDef, or a sub folder per database (ArbDbGlobal.openConnection).
    public static String defPath = defPathDef;

    // Hidden folder of the licence files (bill count history, block flag).
    public static final String defSecurity = "//.accounting_sec//";

    // Number of bills a demo (unlicensed) install may hold.
    public static int maxBillsDemo() {
        return 100;
    }

    // Each app mode keeps its own licence files.
    public static String defSecurityFile() {
        return ArbDbSecurity.getStartApp() + "_bills";
    }

    /**
     * Uses the same prefix as defSecurityFile with a different suffix, so the two files never
     * share a name.
     */
    public static String defSecurityBlock() {
        return ArbDbSecurity.getStartApp() + "_block";
    }
}
