/*
 * Tracks the device's active connection type by listening for connectivity broadcasts and mapping
 * the platform type onto its own small set of codes. start registers this receiver with the stored
 * context and stop unregisters it; a flag guards each, so repeated calls do nothing. Each
 * broadcast recomputes the type and passes the new and previous codes to the listener, even when
 * they are equal.
 */
package com.fenranor.maxme.implement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MaxNetworkReachable extends BroadcastReceiver {
    public static final int REACHABLE_TYPE_NONE = -1;
    public static final int REACHABLE_TYPE_MOBILE = 0;
    public static final int REACHABLE_TYPE_WIFI = 1;
    public static final int REACHABLE_TYPE_WIRED = 2;
    public static final int REACHABLE_TYPE_UNKNOWN = -2;

    /**
     * This starts as UNKNOWN (-2), so the first report's previous type is -2 rather than a real
     * network state.
     */
    private int mReachableType = REACHABLE_TYPE_UNKNOWN;
    private IReachableListener mReachableListener;

    private boolean mIsMonitor = false;
    private Context mContext;

    public MaxNetworkReachable(Context context) {
        mContext = context;
    }

    public interface IReachableListener {
        void onReachableChanged(int currentType, int previousType);
    }

    public void onReceive (Context context, Intent intent) {
        // This uses the context given at construction, not the one passed in with the broadcast.
        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        int previousType = mReachableType;
        // A missing or unavailable network maps to NONE (-1).
        if (info == null || !info.isAvailable()) {
            mReachableType = REACHABLE_TYPE_NONE;
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    mReachableType = REACHABLE_TYPE_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    mReachableType = REACHABLE_TYPE_WIFI;
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    mReachableType = REACHABLE_TYPE_WIRED;
                    break;
                // Any other platform connection type is also reported as NONE, not UNKNOWN.
                default:
                    mReachableType = REACHABLE_TYPE_NONE;
                    break;
            }
        }
        // Without a listener the new type is still stored, so the next report's previous type
        // stays accurate.
        if (mReachableListener != null) {
            mReachableListener.onReachableChanged(mReachableType, previousType);
        }
    }

    public void setOnReachableListener(IReachableListener listener) {
        mReachableListener = listener;
    }

    public void start () {
        if (mIsMonitor) {
            return;
        }
        mIsMonitor = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, filter);
    }

    public void stop () {
        // The guard avoids unregistering a receiver that is not registered, which the platform
        // rejects with an exception.
        if (!mIsMonitor) {
            return;
        }
        mIsMonitor = false;
        mContext.unregisterReceiver(this);
    }
}
