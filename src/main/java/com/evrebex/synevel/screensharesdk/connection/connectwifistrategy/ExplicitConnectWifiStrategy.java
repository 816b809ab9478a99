/*
 * Connects to a Wi-Fi network through ConnectivityManager.requestNetwork with a
 * WifiNetworkSpecifier, on Android Q and later. connect first unregisters any earlier request. It
 * then asks for a Wi-Fi network with the exact SSID and WPA2 passphrase and without the internet
 * capability. The shared mNetworkCallback binds the whole process to that network once it is
 * available and reports success. If no network is found, it unregisters and reports failure.
 * cancel and unregister release the request and restore default routing by binding the process to
 * null.
 */
package com.evrebex.synevel.screensharesdk.connection.connectwifistrategy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;

public class ExplicitConnectWifiStrategy implements IConnectWifiStrategy {

    private static final String TAG = "ExplicitConnectWifiStrategy";


    private Context mContext;

    private ConnectivityManager mConnectivityManager;

    private WifiListener mListener;

    private ExplicitConnectWifiStrategy() {
    }

    public ExplicitConnectWifiStrategy(Context context) {
        this.mContext = context;
        mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * One callback instance is reused for every request, which lets unregister release whichever
     * request is outstanding.
     */
    public ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            // Routes this app's sockets over the requested network instead of the system default,
            // until unregister binds the process to null.
            mConnectivityManager.bindProcessToNetwork(network);
            if (mListener != null) {
                mListener.onSuccess();
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onUnavailable() {
            super.onUnavailable();
            // Releases the request and the process binding before the listener learns of the
            // failure.
            unregister();
            if (mListener != null) {
                mListener.onFail(null);
            }
        }
    };


    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void connect(ConnectionInfo connectionInfo, WifiListener listener) {
        //停止上一个
        unregister();

        String ssid = connectionInfo.getSsid();
        mListener = listener;
        String password = connectionInfo.getPassword();
        // Both SSID and password must be non-empty; otherwise failure is reported at once with a
        // null ErrorInfo and no request is made.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            if (mListener != null) {
                mListener.onFail(null);
            }
            return;
        }

        //连接对应的wifi
        WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_LITERAL))
                .setWpa2Passphrase(password)
                .build();
        NetworkRequest request =
                new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(specifier)
                        .build();
        mConnectivityManager.requestNetwork(request, mNetworkCallback);
    }

    @Override
    public void cancel() {
        // unregister needs API 23 (M); on older releases cancel does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            unregister();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void unregister() {
        //移除(连接成功中的)回调
        if (mConnectivityManager != null && mNetworkCallback != null) {
            try {
                // Throws when the callback is not registered, for example on the first connect;
                // the exception is only logged, so the process binding below is still cleared.
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (Exception e) {
                RLog.i(TAG,"unregisterNetworkCallback error ,error msg: "+e.getMessage());
            }
            mConnectivityManager.bindProcessToNetwork(null);
        }
    }
}
