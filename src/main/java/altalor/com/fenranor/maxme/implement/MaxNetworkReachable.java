/*
 * Tracks the device's active network and reports what kind it is to one listener. start registers
 * this object for connectivity-change broadcasts on the stored context, and stop unregisters it.
 * Each broadcast it receives is mapped to one of the REACHABLE_TYPE codes and passed to the
 * listener along with the code held before it. The mIsMonitor flag stops repeated start or stop
 * calls from registering or unregistering twice.
 */
package altalor.com.fenranor.maxme.implement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MaxNetworkReachable extends BroadcastReceiver {
    public static final int REACHABLE_TYPE_UNKNOWN = -2;
    public static final int REACHABLE_TYPE_NONE = -1;
    public static final int REACHABLE_TYPE_MOBILE = 0;
    public static final int REACHABLE_TYPE_WIFI = 1;
    public static final int REACHABLE_TYPE_WIRED = 2;

    private Context mContext;
    private boolean mIsMonitor = false;
    /**
     * Starts as UNKNOWN, so the first callback after creation reports -2 as the old type.
     */
    private int mReachableType = REACHABLE_TYPE_UNKNOWN;
    private IReachableListener mReachableListener;

    public MaxNetworkReachable(Context context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        int previousType = mReachableType;
        // If there is no active network, or it is not available, the type becomes NONE (-1).
        if (info == null || !info.isAvailable()) {
            mReachableType = REACHABLE_TYPE_NONE;
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    mReachableType = REACHABLE_TYPE_WIFI;
                    break;

                case ConnectivityManager.TYPE_MOBILE:
                    mReachableType = REACHABLE_TYPE_MOBILE;
                    break;

                case ConnectivityManager.TYPE_ETHERNET:
                    mReachableType = REACHABLE_TYPE_WIRED;
                    break;

                // Any network type other than Wi-Fi, mobile or Ethernet is also reported as NONE.
                default:
                    mReachableType = REACHABLE_TYPE_NONE;
                    break;
            }
        }

        // The listener is called on every broadcast, even when the type did not change; for
        // example, Wi-Fi to Wi-Fi gives (1, 1).
        if (mReachableListener != null) {
            mReachableListener.onReachableChanged(mReachableType, previousType);
        }
    }

    public interface IReachableListener {
        void onReachableChanged(int nowReachableType, int oldReachableType);
    }

    public void setOnReachableListener(IReachableListener reachableListener) {
        mReachableListener = reachableListener;
    }

    public void start() {
        if (mIsMonitor) return;
        mIsMonitor = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, filter);
    }

    public void stop() {
        if (!mIsMonitor) return;
        mIsMonitor = false;

        mContext.unregisterReceiver(this);
    }
}
