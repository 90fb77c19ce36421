/*
 * Starts other apps through intents for web links, store pages, text and file sharing and file
 * viewing. All of them go through start, which adds the new-task flag when the context is not an
 * activity. The class also reports whether a network is connected and whether a TCP port answers.
 * Failures are logged under a code rather than thrown, and checkOpenPort reports them as false.
 */
package com.dalvevex.arbstandard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Links, sharing, the store page and network checks.
 */
public class ArbInternet {

    /**
     * The package name is appended to this web store prefix.
     */
    private static final String storeURL = "https://play.google.com/store/apps/details?id=";

    public static void openURL(Context context, String url) {
        try {
            // Uri.parse does not validate the text. If no app handles the link, the exception is
            // logged.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 010", e);
        }
    }

    /**
     * Opens the app's page in the store app, or on the web when no store app is installed.
     */
    public static void openApp(Context context, String packageName) {
        try {
            // The market scheme is handled by a store app when one is installed.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Only a missing store app falls back to the web page; other failures are logged.
            openURL(context, storeURL + packageName);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 011", e);
        }
    }

    public static void reatingApp(Context context) {
        // This opens the store page of the running app's own package.
        openApp(context, context.getPackageName());
    }

    public static void shareApp(Context context) {
        // The web link is shared rather than the market scheme, so any receiving app or browser
        // can open it.
        shareText(context, context.getString(R.string.app_name), storeURL + context.getPackageName());
    }

    public static void shareText(Context context, String title, String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // The chooser appears every time, with the title as its heading.
            start(context, Intent.createChooser(intent, title));
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 012", e);
        }
    }

    public static void shareFile(Context context, File file, String type) {
        // The absolute path is passed with isFullPath set, and the title is empty.
        shareFile(context, file.getAbsolutePath(), type, "", true);
    }

    /**
     * type is an extension ("csv", ".gbak") or a mime type. Unless isFullPath, fileName is
     * relative to the external storage root, as ArbDbConst.defPath is.
     */
    public static void shareFile(Context context, String fileName, String type, String title, boolean isFullPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(getMime(type));
            intent.putExtra(Intent.EXTRA_STREAM, getUri(fileName, isFullPath));
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // The flag grants the receiving app read access to the passed uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            start(context, Intent.createChooser(intent, title));
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 013", e);
        }
    }

    public static void openFile(Context context, String fileName, String type, boolean isFullPath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The uri and the mime type are set together in one call, so setting one does not
            // clear the other.
            intent.setDataAndType(getUri(fileName, isFullPath), getMime(type));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            start(context, intent);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 014", e);
        }
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context requires a new task, or startActivity
        // throws.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static String getMime(String type) {
        if (type.indexOf('/') > 0) return type;
        String ext = type.startsWith(".") ? type.substring(1) : type;
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return (mime == null) ? "*/*" : mime;
    }

    // The app has no file provider, so a plain file uri is passed; the VM policy that would stop
    // it is relaxed first.
    private static Uri getUri(String fileName, boolean isFullPath) {
        // The policy is replaced for the whole process, not just for this call.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        File file = isFullPath ? new File(fileName) : new File(Environment.getExternalStorageDirectory(), fileName);
        return Uri.fromFile(file);
    }

    public static boolean isInternet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // There is no active network info when no network is up, which gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 015", e);
            return false;
        }
    }

    /**
     * True when a TCP connection to ip:port opens within half a second.
     */
    public static boolean checkOpenPort(Context context, String ip, int port) {
        Socket socket = new Socket();
        try {
            // The connection attempt has a timeout of 500 milliseconds.
            socket.connect(new InetSocketAddress(ip, port), 500);
            return true;
        } catch (Exception e) {
            // A refused connection, a timeout or a host that cannot be resolved all give false.
            return false;
        } finally {
            try {
                // The socket is closed after both a successful and a failed attempt.
                socket.close();
            } catch (Exception e) {
                ArbGlobal.addError("ArbStandard 016", e);
            }
        }
    }
}
