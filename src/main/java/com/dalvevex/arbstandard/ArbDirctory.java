/*
 * Ensures that a folder, given relative to the external storage root, exists.
 */
package com.dalvevex.arbstandard;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders. Paths such as ArbDbConst.defPath are relative to the external storage
 * root, as everywhere else in the app.
 */
public class ArbDirctory {

    public static boolean createDir(String path) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), path);
            // The result is true when the folder already existed or was just made. mkdirs also
            // creates any missing parent folders.
            return dir.isDirectory() || dir.mkdirs();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 007", e);
            return false;
        }
    }
}
