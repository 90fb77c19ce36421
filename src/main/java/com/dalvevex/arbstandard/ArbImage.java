/*
 * Loads, shows, saves, resizes and frees bitmaps stored as files. The loaders build the file name
 * from a path, a folder and a GUID, and return null when there is no readable image. saveBitmap
 * writes under the external storage root and picks JPEG or PNG from the file name. The ImageView
 * overload changes the view only when a bitmap was loaded.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps kept as files under a folder relative to the external storage root: each record's
 * image is folder + "images//" + its GUID (the full-size one under "logo//").
 */
public class ArbImage {

    public static Bitmap loadImage(Context context, String path, String guid, boolean isStorage) {
        // The record images live in the "images" folder by default.
        return loadImage(context, path, guid, "images", isStorage);
    }

    /**
     * Returns null when the file is missing or unreadable. With isStorage the path is taken from
     * the external storage root, otherwise as given.
     */
    public static Bitmap loadImage(Context context, String path, String guid, String folder, boolean isStorage) {
        try {
            // path has to end with a separator, or the folder name is glued onto the last part of
            // the path. File collapses the doubled slash before the GUID.
            File file = new File(path + folder + "//" + guid);
            // The same relative path is re-rooted under the external storage root.
            if (isStorage) file = new File(Environment.getExternalStorageDirectory(), file.getPath());
            if (!file.isFile()) return null;
            // decodeFile can still return null when the file exists but is not a readable image.
            return decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 017", e);
            return null;
        }
    }

    /**
     * Shows the record's image in the view; false (and the view left as it was) when there is
     * none.
     */
    public static boolean loadImage(Context context, ImageView view, String path, String guid, boolean isStorage) {
        Bitmap bmp = loadImage(context, path, guid, isStorage);
        if (bmp == null) return false;
        view.setImageBitmap(bmp);
        return true;
    }

    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap to path + type under the external storage root, creating the folder. A
     * ".jpg" name is written as JPEG, any other as PNG.
     */
    public static boolean saveBitmap(Bitmap bmp, String path, String type) {
        try {
            // type is the ending of the file name, such as ".jpg". It is appended to the path, not
            // used as a separate extension.
            File file = new File(Environment.getExternalStorageDirectory(), path + type);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The check ignores case, so a name ending in ".JPG" is also written as JPEG, at
                // quality 90.
                if (file.getName().toLowerCase().endsWith(".jpg"))
                    return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The return value of compress is computed before the finally block runs, so the
                // file is closed on every path.
                out.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 018", e);
            return false;
        }
    }

    /**
     * Scales to exactly newWidth by newHeight.
     */
    public static Bitmap getResizedBitmap(Bitmap bmp, float newWidth, float newHeight) {
        // Both sizes are rounded to whole pixels and the aspect ratio is not kept; filtering
        // smooths the result.
        return Bitmap.createScaledBitmap(bmp, Math.round(newWidth), Math.round(newHeight), true);
    }

    public static void freeBitmap(Bitmap bmp) {
        // The null and already-recycled checks make repeated calls harmless.
        if (bmp != null && !bmp.isRecycled()) bmp.recycle();
    }
}
