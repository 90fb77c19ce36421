/*
 * Starts the Main activity of the app named by the "app" system property under Robolectric and
 * records its first screen. After the activity is set up and AppTestBase.settle runs, the visible
 * view tree of the window and of every showing dialog is written to views.txt. The last showing
 * dialog, or else the activity window, is then measured and laid out at 720 by 1280 pixels and
 * drawn into a bitmap saved as screen.png. Robolectric log output goes to log.txt for the whole
 * run.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts one app as a person would (README: mvn -B test -Dtest=AppLauncher -Dapp=pos) and leaves
 * what its first screen shows (the top dialog, where one is open) under target/app-&lt;app&gt;/: screen.png, views.txt (the view tree
 * with ids and texts) and log.txt. The normal test run leaves it out (pom.xml).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String app = System.getProperty("app", "pos");
        File dir = new File("target/app-" + app);
        dir.mkdirs();
        try (PrintStream log = new PrintStream(new File(dir, "log.txt"), "UTF-8")) {
            // Set before the activity is built so that logging during startup also lands in
            // log.txt.
            ShadowLog.stream = log;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> main = (Class<? extends Activity>) Class.forName("com.taldavik." + app + ".Main");
            Activity activity = Robolectric.buildActivity(main).setup().get();
            AppTestBase.settle();
            View root = activity.getWindow().getDecorView();
            try (PrintWriter out = new PrintWriter(new File(dir, "views.txt"), "UTF-8")) {
                dump(root, "", out);
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) {
                        out.println("Dialog:");
                        dump(dialog.getWindow().getDecorView(), "  ", out);
                        // When several dialogs are showing, the last one in the list is the one
                        // drawn.
                        root = dialog.getWindow().getDecorView();
                    }
                }
            }
            // EXACTLY specs force this size whatever the views ask for, so the layout matches the
            // bitmap drawn below.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
    }

    /**
     * Writes one line per view with class name, resource entry name and text, indenting children
     * two spaces more than their parent.
     */
    private static void dump(View view, String indent, PrintWriter out) {
        // Both INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                // Falls back to the numeric id when the id has no resource entry, such as ids
                // assigned at runtime.
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
