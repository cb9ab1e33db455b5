/*
 * A BroadcastReceiver that forwards one store action to a single listener given at construction,
 * with nothing else shared.
 */
package com.synetec.heroes.tpsdk.googleplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the store broadcasts that the purchases have changed.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action check ignores any other intent the receiver gets. A null listener makes every
        // broadcast a no-op.
        if (mListener != null && ACTION.equals(intent.getAction())) {
            mListener.receivedBroadcast();
        }
    }
}
