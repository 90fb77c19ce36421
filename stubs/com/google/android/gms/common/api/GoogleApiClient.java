// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient), which no
// reachable registry serves. Signing in needs no account service: connect() succeeds once the
// local folder that stands in for the user's Drive (files/drive in the app's data) exists, and the
// callbacks run on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new File(context.getFilesDir(), "drive"));
        }
    }

    private final File localFolder;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private volatile boolean connected;

    private GoogleApiClient(File localFolder) {
        this.localFolder = localFolder;
    }

    /** The stand-in's own: the folder that holds the Drive's files. */
    public File getLocalFolder() {
        return localFolder;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        // A listener registered twice is kept twice here and then called twice per connect, while
        // the library does not add a duplicate entry.
        callbacks.add(listener);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        // Every call posts a fresh attempt and calls the callbacks again, even when already
        // connected, where the library's connect does nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = localFolder.isDirectory() || localFolder.mkdirs();
                if (connected) {
                    for (ConnectionCallbacks listener : callbacks) {
                        listener.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR));
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }
}
