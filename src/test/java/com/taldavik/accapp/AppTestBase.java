package com.taldavik.accapp;

import org.robolectric.shadows.ShadowLooper;

/** What the app tests share: the app's start-up runs partly on worker threads. */
public abstract class AppTestBase {

    /** Runs the main looper until the worker threads' posts stop coming (at most 20 s). */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            ShadowLooper looper = ShadowLooper.shadowMainLooper();
            boolean busy = !looper.isIdle();
            looper.idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
