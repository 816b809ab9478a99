/*
 * Static network helpers: a background TCP reachability probe, Wi-Fi IP and SSID lookup, a coarse
 * network-type code, checks that the device shares a subnet (and optionally an SSID) with an
 * access point, and registration of one receiver for connectivity and Wi-Fi state changes. IP
 * helpers read the raw int from WifiManager through ScreenShare's context and format it octet by
 * octet. The AP checks build on those strings and on getWifiName. The class holds no state beyond
 * its log tag.
 */
package com.evrebex.synevel.screensharesdk.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrebex.synevel.screensharesdk.ScreenShare;

import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * Opens a plain TCP socket to ip:port on a cached thread and reports whether the connection
     * succeeded; the listener is called from the worker thread, and the onSuccess, onFail and
     * onCancel hooks do nothing.
     */
    public static void checkIp(String ip, int port, long maxBlockMs, CheckIpListener listener) {
        ThreadUtils.executeByCached(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean res = false;
                try {
                    InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
                    Socket socket = new Socket();
                    // The connect timeout is maxBlockMs minus 100 ms, e.g. 3000 gives 2900, so the
                    // attempt ends a little before maxBlockMs elapses.
                    socket.connect(socketAddress, (int) maxBlockMs - 100);
                    socket.close();
                    res = true;
                } catch (Exception e) {
                    RLog.e(TAG, "socket connect error: " + e.getMessage());
                    res = false;
                }
                RLog.d(TAG, "socket connect ip success: " + res);
                listener.onResult(res);
                return res;
            }

            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onFail(Throwable t) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public interface CheckIpListener{
        void onResult(boolean result);
    }

    /**
     * 获取本地IP
     *
     * @return
     */
    public static int getLocalIp() {
        // Returns the Wi-Fi address as the raw int from WifiInfo, 0 when Wi-Fi has no address; it
        // always uses ScreenShare's stored context, so that instance must already hold one.
        WifiManager wifimanager = (WifiManager) ScreenShare.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        int ipInt = wifiinfo.getIpAddress();
        if (ipInt == 0) {
            return 0;
        }
        return ipInt;
    }

    /**
     * Maps the active network to a code: 1 for Wi-Fi, 4 for LTE, 3 for the UMTS/HSPA/EVDO/eHRPD
     * subtypes, 2 for GPRS/EDGE/CDMA/iDEN, -1 for any other mobile subtype, and 0 when no network
     * is available or it is another type such as Ethernet.
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = networkInfo.getSubtype();
                if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                    netType = 4;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                    netType = 3;
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                        || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                        || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                        || nSubType == TelephonyManager.NETWORK_TYPE_IDEN) {
                    netType = 2;
                } else {
                    netType = -1;
                }

            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            }
        }
        return netType;
    }

    public static String getWifiIpString() {
        int nIp = getLocalIp();

        return (nIp & 0xff) + "." + ((nIp >> 8) & 0xff) + "." + ((nIp >> 16) & 0xff) + "." + ((nIp >> 24) & 0xff);
    }

    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Takes the WifiInfo SSID route when the app is a system app, below Android O, or when
     * location is on (on P and later also with a location permission); otherwise, or when that
     * route yields nothing, it uses the active NetworkInfo's extra info.
     */
    public static String getWifiName(Context context) {
        String name = "";

        if (SystemUtil.isSystemApp(context)) {
            // 系统签名的才可以使用这种方式获取
            name = getWifiNameWithLocation(context);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                name = getWifiNameWithLocation(context);
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                // 8.0(Android O) 8.1(Android O1)
                if (GpsUtils.isOpen(context)) {
                    name = getWifiNameWithLocation(context);
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                // 9.0
                if (GpsUtils.isOpen(context) && (GpsUtils.isOpenFineLocationPermission(context) || GpsUtils.isOpenFineLocationPermission(context))) {
                    name = getWifiNameWithLocation(context);
                }
            } else {
                // 9.0 以上
                if (GpsUtils.isOpen(context) && GpsUtils.isOpenLocationPermission(context)) {
                    name = getWifiNameWithLocation(context);
                }
            }
        }

        // This fallback also covers a WifiInfo route that ran but returned an empty string.
        if (TextUtils.isEmpty(name)) {
            name = getWifiNameNoLocation(context);
        }

        return name;
    }

    /**
     * [不需要打开Location服务]获取SSID，去除前后的引号
     *
     * @return ssid（已去除前后的引号）
     */
    private static String getWifiNameNoLocation(Context context) {
        // Returns "" when there is no active network, it is not available, or its extra info is
        // empty.
        String result = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            try {
                if (activeNetInfo.isAvailable()) {
                    String extraInfo = activeNetInfo.getExtraInfo();
                    // Extra info is taken to be quoted, so the first and last characters are
                    // dropped; a one-character value makes substring throw, which the empty catch
                    // turns into "".
                    if (!TextUtils.isEmpty(extraInfo))
                        result = extraInfo.substring(1, extraInfo.length() - 1);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * [需要打开Location服务]获取SSID，去除前后的引号
     *
     * @return ssid（已去除前后的引号）
     */
    private static String getWifiNameWithLocation(Context context) {
        String result = "";
        WifiInfo wifiInfo = getWifiManager(context).getConnectionInfo();
        result = wifiInfo.getSSID();
        // Drops the first and last characters, the surrounding quotes, e.g. "\"Office\"" becomes
        // "Office"; an empty SSID stays "".
        if (!TextUtils.isEmpty(result))
            result = result.substring(1, result.length() - 1);
        else
            result = "";
        return result;
    }

    /**
     * Same octet order as getWifiIpString, for an address supplied by the caller.
     */
    public static String intIpToString(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    public static boolean isConnectAp(String apIp) {
        String currentIpStr = NetworkUtil.getWifiIpString();
        if (!TextUtils.isEmpty(currentIpStr) && !TextUtils.isEmpty(apIp)) {
            String currentIpWithoutEnd = currentIpStr.substring(0, currentIpStr.lastIndexOf('.'));
            String apIpWithoutEnd = apIp.substring(0, apIp.lastIndexOf('.'));
            return !"0.0.0.0".equals(currentIpWithoutEnd) && currentIpWithoutEnd.equals(apIpWithoutEnd);
        } else
            return false;
    }

    /**
     * 判断网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Checks only isAvailable on the active network, not isConnected, and returns false when
        // there is no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    public static boolean isWifiEnabled(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    /**
     * The one receiver gets both connectivity changes and Wi-Fi enable/disable changes; pass the
     * same context and receiver to unRegisterNetworkChange to stop them.
     */
    public static void registerNetworkChange(Context context,
                                             BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public static void unRegisterNetworkChange(Context context,
                                               BroadcastReceiver receiver) {
        // A null receiver is skipped; a receiver that was never registered is passed to the
        // platform unchecked.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Requires both the three-octet prefix match and an exact SSID match; a malformed address that
     * throws StringIndexOutOfBoundsException is logged and yields false.
     */
    public static boolean isConnectAp(String apIp, String targetSSID) {
        try {
            String currentIpStr = NetworkUtil.getWifiIpString();
            String currentIpWithoutEnd = currentIpStr.substring(0, currentIpStr.lastIndexOf('.'));//eg"192.168.49"
            String apIpWithoutEnd = apIp.substring(0, apIp.lastIndexOf('.'));

            // The SSID comes through getWifiName, so its location and permission rules decide
            // whether a real SSID or a fallback value is compared against targetSSID.
            String currentSSID = NetworkUtil.getWifiName(ScreenShare.getInstance().getContext().getApplicationContext());
            return currentIpWithoutEnd.equals(apIpWithoutEnd) && currentSSID.equals(targetSSID);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            RLog.e(TAG, "ap获取有问题 apIp:" + apIp + "targetSSID: " + targetSSID);
        }
        return false;
    }

}
