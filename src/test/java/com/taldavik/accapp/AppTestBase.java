/*
 * Drives the app under Robolectric the way a user would, and waits for its background work before
 * each check. startAndLogin builds the flavour's Main and clicks through the first-start dialogs.
 * Every click goes through settle, which runs the main looper until no app thread or progress
 * dialog has been busy for several rounds in a row. findText walks a screen's or the top dialog's
 * view tree by shown text, and describe prints that tree when a lookup fails. NetworkPrinter
 * stands in for a receipt printer: a background accept loop gathers every byte sent to it, for the
 * test to wait on and search.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

/** What the app tests share: starting an app as its user does, and finding and clicking views. */
public abstract class AppTestBase {

    /**
     * Runs the main looper until the app's worker threads are done and their posts stop coming
     * (at most 60 s).
     */
    public static void settle() {
        // Deadline of 60 s; when it passes, the method returns even if the app is still busy, and
        // the next assertion is left to fail.
        long end = System.currentTimeMillis() + 60000;
        // Counts rounds in a row with nothing to do. Five are needed, at least 250 ms of calm,
        // because a worker may pause between posts and a single idle check would return too early.
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            ShadowLooper looper = ShadowLooper.shadowMainLooper();
            // Busy is judged before idle() runs the queue, so a round that found pending messages
            // or a working thread resets the count to zero and never counts as quiet.
            boolean busy = !looper.isIdle() || workerRunning();
            looper.idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and stops waiting at once.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * A thread that the app started (new Thread(), AsyncTask) is working or pausing, not waiting
     * on I/O, or a progress dialog of the app is still showing.
     */
    private static boolean workerRunning() {
        // While the app shows a progress dialog it counts as busy until the dialog is dismissed,
        // whatever its threads are doing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            String name = entry.getKey().getName();
            Thread.State state = entry.getKey().getState();
            StackTraceElement[] stack = entry.getValue();
            // An empty stack gives an empty top frame, which matches none of the I/O words below.
            String top = stack.length == 0 ? "" : stack[0].getClassName() + "." + stack[0].getMethodName();
            // Only threads with the default new Thread() names or AsyncTask names count. A
            // runnable thread sitting in accept, read or poll is waiting on I/O, so
            // NetworkPrinter's own threads, which also get Thread- names, never keep settle busy.
            // A thread blocked on a lock or sleeping is mid-work and does; WAITING threads are
            // ignored.
            if ((name.startsWith("Thread-") || name.startsWith("AsyncTask"))
                    && (state == Thread.State.RUNNABLE && !top.contains("accept") && !top.contains("read") && !top.contains("poll")
                    || state == Thread.State.BLOCKED
                    || state == Thread.State.TIMED_WAITING && top.endsWith("Thread.sleep"))) {
                return true;
            }
        }
        return false;
    }

    /** A new database is made with its restaurant option ticked. */
    protected boolean restaurant = false;

    /**
     * Starts the app that this test runs as (its Main), picks English on first start, logs in as
     * the admin with no password and, on a new database, takes the trial (demo) data.
     */
    protected Activity startAndLogin() throws Exception {
        return startAndLogin("English", "Trial", "OK");
    }

    /** The same in the language whose button reads language, where the buttons read trial and ok. */
    protected Activity startAndLogin(String language, String trial, String ok) throws Exception {
        // Each flavour's Main sits in the package of the application under test, so one base
        // serves every app the runner loads.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(
                RuntimeEnvironment.getApplication().getPackageName() + ".Main");
        ShadowLog.stream = System.out;
        // The device's storage: the app warns at every start when less than 500 MB are free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        // setup() runs create, start and resume; settle then lets the start-up work bring up the
        // language dialog that the next click answers.
        Activity activity = Robolectric.buildActivity(main).setup().get();
        settle();
        click(find(topDialogView(), language));
        // The login and, on a new database, the choice of its data come up; the one on top first.
        for (int i = 0; i < 4 && topDialogView() != null; i++) {
            View top = topDialogView();
            // The restaurant box is ticked in the same dialog before its trial button is pressed,
            // since that click closes it.
            if (restaurant && findText(top, "Restaurant") != null) {
                click(findText(top, "Restaurant"));
            }
            View next = findText(top, trial) != null ? findText(top, trial) : findText(top, ok);
            if (next == null) {
                break;
            }
            click(next);
        }
        return activity;
    }

    /** The content of the dialog shown last that is still showing, or null. */
    protected static View topDialogView() {
        // The shown dialogs are walked in order and the last one still showing wins, so a dialog
        // that was closed later does not hide the one underneath.
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top == null ? null : top.getWindow().getDecorView();
    }

    /** The visible view under root whose text is the given text. */
    protected static View find(View root, String text) {
        View found = findText(root, text);
        // The failure message carries the whole visible tree under root, so a changed label shows
        // what the screen held instead.
        assertNotNull("no view shows \"" + text + "\" in\n" + describe(root), found);
        return found;
    }

    /**
     * Depth-first search that returns the first visible TextView whose trimmed text equals text,
     * ignoring case. A hidden view hides its whole subtree, and a null root gives null.
     */
    private static View findText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    /** The view tree under root, a view a line with its id and text: failure messages show it. */
    protected static String describe(View root) {
        StringBuilder out = new StringBuilder();
        describe(root, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        // Only views with a positive id are labelled. The entry name is used where the resources
        // know it; otherwise the bare number is shown.
        if (view.getId() > 0) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /**
     * A printer on the network (ESC/POS on port 9100, the port the printer code dials), played by
     * a listening socket on a loopback address of its own, so that printers of tests running at
     * once do not clash; a subclass points the printer's record at {@link #host}.
     */
    protected static class NetworkPrinter implements AutoCloseable {
        protected final String host = "127.0.0." + (2 + (int) (Math.random() * 250));
        /**
         * Bound in the field initializer, so the socket is already listening when a subclass
         * constructor stores host. An address already in use makes the constructor throw. Up to
         * five connections may wait in the backlog.
         */
        private final ServerSocket server = new ServerSocket(9100, 5, InetAddress.getByName(host));
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        protected NetworkPrinter() throws Exception {
            // The accept loop runs until close() makes accept throw. Each connection gets its own
            // reader thread, so several prints can arrive at once.
            Thread thread = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        new Thread(() -> read(socket)).start();
                    }
                } catch (Exception e) {
                    // closed by the test
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        private void read(Socket socket) {
            try (InputStream in = socket.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Reader threads write while the test thread calls size() and text(), so every
                    // access to received holds its lock.
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (Exception e) {
                // closed by the test
            }
        }

        /** Bytes received so far, after waiting up to 10 s for some. */
        public int bytes() throws InterruptedException {
            return bytes(1, 10);
        }

        /** Bytes received so far, after waiting up to the given seconds for at least that many. */
        public int bytes(int atLeast, int seconds) throws InterruptedException {
            await(() -> size() >= atLeast, seconds);
            return size();
        }

        /** What was received so far as text, after waiting up to 10 s for it to hold the given text. */
        public String text(String expected) throws InterruptedException {
            await(() -> text().contains(expected), 10);
            return text();
        }

        private void await(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
            // Runs seconds * 10 rounds of 100 ms, but each round also calls settle, which takes at
            // least 250 ms, so the real wait can run longer. It returns as soon as done holds, and
            // returns quietly if it never does, leaving the caller's assertion to fail.
            for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
                settle();
                Thread.sleep(100);
            }
        }

        private int size() {
            synchronized (received) {
                return received.size();
            }
        }

        private String text() {
            synchronized (received) {
                // ISO-8859-1 maps every byte to one character, so any print data decodes without
                // loss and ASCII text in it can be searched.
                return new String(received.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
            }
        }

        @Override
        public void close() throws Exception {
            // Closing the server ends the accept loop; reader threads end when their own
            // connections close.
            server.close();
        }
    }
}
