/*
 * Looks up resource ids by name in the app's resource package and copies files. copyFile opens the
 * source and hands the stream to copyFileStream, which makes the target's folder, copies the bytes
 * and closes both streams.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resource ids looked up by name, and file copies.
 */
public class ArbFile {

    public static int getRawID(Context context, String name) {
        return getID(context, name, "raw");
    }

    public static int getLayoutID(Context context, String name) {
        // This looks the name up among view ids (type "id"), not among layouts.
        return getID(context, name, "id");
    }

    public static int getDrawableID(Context context, String name) {
        return getID(context, name, "drawable");
    }

    /**
     * Looks the name up in the package that holds the app's resources, which stays the same when
     * the app runs under another package name. A missing name gives 0.
     */
    private static int getID(Context context, String name, String type) {
        try {
            Resources res = context.getResources();
            return res.getIdentifier(name, type, res.getResourcePackageName(R.string.app_name));
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 004", e);
            return 0;
        }
    }

    public static boolean copyFile(File source, File target, Context context) {
        try {
            // A missing source makes the FileInputStream throw, which is logged and gives false.
            // The opened stream is closed by copyFileStream.
            return copyFileStream(new FileInputStream(source), target);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 005", e);
            return false;
        }
    }

    /**
     * Writes the stream into target, creating its folder, and closes the stream.
     */
    public static boolean copyFileStream(InputStream in, File target) {
        try {
            File dir = target.getParentFile();
            // The result of mkdirs is not checked. If the folder cannot be made, the
            // FileOutputStream below throws and the method returns false.
            if (dir != null && !dir.exists()) dir.mkdirs();
            OutputStream out = new FileOutputStream(target);
            try {
                // The bytes are copied in 8 KB chunks until read signals the end of the stream.
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            } finally {
                // The finally block closes the output file, then the input stream, after a copy
                // that completed or one that failed partway.
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 006", e);
            return false;
        }
    }
}
