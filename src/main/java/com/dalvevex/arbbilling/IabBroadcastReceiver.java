/*
 * Forwards every broadcast it receives to the one listener set at construction, without looking at
 * the intent, so it reacts to whatever action it is registered for.
 */
package com.dalvevex.arbbilling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the store's "purchases updated" broadcast on to its listener, which then queries the
 * inventory again.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener turns the receiver into a no-op.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
