/*
 * Joins the device to a given Wi-Fi network and reports the outcome through an
 * IConnectWifiListener. connect returns early when the device is already on the target SSID;
 * otherwise it stores the request and runs a ConnectRunnable on a two-thread pool. That runnable
 * reuses or adds a network configuration, enables it, and schedules a check on a dedicated
 * HandlerThread. The check polls the current SSID every 300 ms up to ten times, then removes the
 * network and starts another attempt, at most twice, before reporting a timeout. A connectivity
 * broadcast receiver can report success earlier, and cancel tears down the handler, the pool and
 * the receiver.
 */
package com.evrebex.synevel.screensharesdk.connection.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;
import com.evrebex.synevel.screensharesdk.status.WifiStatus;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class WifiConnector {

    private static final String TAG = "WifiConnector";

    /**
     * Code passed to onFail once every attempt has run out of checks.
     */
    private static final int TIME_OUT = 220;
    /**
     * Code passed to onFail when a ConnectRunnable throws.
     */
    private static final int UNKNOWN = 223;
    /**
     * Delay in ms between checks. Because tryCount is reset to 0 for each attempt and the give-up
     * branch runs when it reaches 10, one attempt is checked at 300, 600 … 3000 ms after
     * enableNetwork.
     */
    private static final int WAIT_WIFI_CONNECT_TIME = 300;
    private static final int MSG_WAIT_WIFI = 1;
    private static final int WAIT_MAX_COUNT = 10;
    private WifiManager wifiManager;
    private BroadcastReceiver mWifiReceiver;
    private Handler mHandler;
    private HandlerThread mWifiHandlerThread;
    private IConnectWifiListener mConnectWifiListener;
    private ConnectionInfo mConnectionInfo;
    /**
     * Number of failed checks in the current attempt; each ConnectRunnable constructor sets it
     * back to 0.
     */
    private int tryCount = 0;
    /**
     * Id of the configuration the last runnable enabled; -1 means none has been chosen yet.
     */
    private int netId = -1;
    /**
     * Retry budget, reset to 2 by connect. Trace: first timeout sees 2 and retries (1 left),
     * second sees 1 and retries (0 left), third sees 0 and fails, so one call makes three
     * attempts.
     */
    private AtomicInteger needTryAgain = new AtomicInteger(2);
    /**
     * connect creates a new pool if cancel has shut this one down.
     */
    private ExecutorService mExecutors = Executors.newFixedThreadPool(2);
    private boolean isConnectSuccess = false;

    /**
     * Runs on the "wifi connect" handler thread and handles only MSG_WAIT_WIFI checks scheduled by
     * ConnectRunnable or by itself.
     */
    private Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_WAIT_WIFI) {
                if (mConnectionInfo != null) {
                    final String curWifiName = NetworkUtil.getWifiName(ScreenShare.getInstance().getContext());
                    RLog.i(TAG, "check cur wifi: " + curWifiName);
                    // 当前 wifi 已切换为目标 wifi 时，直接回调连接成功
                    if (curWifiName.equals(mConnectionInfo.getSsid())) {
                        if (mConnectWifiListener != null) {
                            RLog.i(TAG, "connect success ");
                            isConnectSuccess = true;
                            unRegisterBroadcast();
                            mConnectWifiListener.onSuccess(curWifiName);
                        }
                    } else {
                        // Not on the target yet: count this check and reschedule until
                        // WAIT_MAX_COUNT is reached.
                        tryCount++;
                        RLog.i(TAG, "wait count: " + tryCount);
                        if (tryCount < WAIT_MAX_COUNT) {
                            // After cancel the handler is null, so polling stops here instead of
                            // rescheduling.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI, WAIT_WIFI_CONNECT_TIME);
                            }
                        } else {
                            if (mConnectWifiListener != null) {
                                RLog.i(TAG, "netId: " + netId);
                                // When removal succeeds, the retry's isExsits lookup no longer
                                // finds the entry, so the retry adds a new configuration from the
                                // SSID and password.
                                if (netId != -1) {
                                    if (wifiManager != null) {
                                        boolean result = wifiManager.removeNetwork(netId);
                                        RLog.i(TAG, "removeNetwork: " + result);
                                    }
                                }
                                RLog.i(TAG, "needTryAgain: " + needTryAgain);
                                if (needTryAgain.get() == 0 || mConnectionInfo == null) {
                                    isConnectSuccess = false;
                                    unRegisterBroadcast();
                                    mConnectWifiListener.onFail(TIME_OUT, "time out");
                                } else {
                                    // The retry builds a WPA configuration, the same type connect
                                    // uses for the first attempt.
                                    mExecutors.execute(new ConnectRunnable(mConnectionInfo.getSsid(),
                                            mConnectionInfo.getPassword(), WifiCipherType.WIFICIPHER_WPA));
                                    needTryAgain.decrementAndGet();
                                }
                            }

                        }

                    }

                }


            }
            // Returning true marks every message as handled by this callback.
            return true;
        }
    };

    /**
     * Stops the current join without notifying the listener. It unregisters the receiver, drops
     * pending checks, shuts the pool down with interrupts and quits the handler thread. Because
     * the thread field is nulled and the pool is shut down, the next connect creates both again.
     */
    public void cancel() {
        if (mWifiReceiver != null) {
            unRegisterBroadcast();
        }
        try {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_WAIT_WIFI);
            }
            if (!mExecutors.isShutdown()) {
                mExecutors.shutdownNow();
            }
            if(mWifiHandlerThread!=null){
                mWifiHandlerThread.quit();
                mWifiHandlerThread = null;
            }
            mHandler = null;

        } catch (Exception e) {
            // Any error during teardown is only printed, so cancel never throws to its caller.
            e.printStackTrace();
        }

    }

    /**
     * 连接Wifi
     *
     * @param connectionInfo 连接信息
     * @param wifiManager    wifi管理器
     * @param listener       连接结果的回调
     */
    public void connect(ConnectionInfo connectionInfo, WifiManager wifiManager, IConnectWifiListener listener) {
        // A null request is reported at once through onFail and leaves all stored state untouched;
        // listener must not be null here.
        if (connectionInfo == null) {
            listener.onFail(-97531, "ConnectionInfo cannot be null");
            return;
        }

        String ssid = connectionInfo.getSsid();

        // Already on the target network: success is reported directly, with no handler, pool or
        // receiver involved. An empty SSID skips this shortcut.
        if (!TextUtils.isEmpty(ssid) && ssid.equals(NetworkUtil.getWifiName(ScreenShare.getInstance().getContext()))) {
            listener.onSuccess(connectionInfo.getSsid());
            return;
        }

        // Each call gets a fresh budget of two retries.
        needTryAgain.set(2);
        isConnectSuccess = false;
        this.wifiManager = wifiManager;
        this.mConnectWifiListener = listener;
        this.mConnectionInfo = connectionInfo;
        // The handler thread is created once and reused by later calls until cancel quits it.
        if (mWifiHandlerThread == null) {
            mWifiHandlerThread = new HandlerThread("wifi connect");
            mWifiHandlerThread.start();
            mHandler = new Handler(mWifiHandlerThread.getLooper(), mHandlerCallback);
        }
        // Drops checks still pending from an earlier call so they cannot count against, or retry,
        // this request.
        mHandler.removeMessages(MSG_WAIT_WIFI);
        if (mExecutors.isShutdown()) {
            mExecutors = Executors.newFixedThreadPool(2);
        }
        // The first attempt always uses a WPA configuration, whatever the network's real security.
        mExecutors.execute(new ConnectRunnable(connectionInfo.getSsid(), connectionInfo.getPassword(), WifiCipherType.WIFICIPHER_WPA));
    }

    /**
     * Builds a new configuration for the given cipher type. The SSID is wrapped in double quotes,
     * and hiddenSSID makes the system probe for it even if it does not broadcast.
     * WIFICIPHER_INVALID gets only these common settings.
     */
    public WifiConfiguration createWifiInfo(String ssid, String password, WifiCipherType type) {
        RLog.i(TAG, "createWifiInfo: " + ssid);
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.hiddenSSID = true;
        config.SSID = "\"" + ssid + "\"";

        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiCipherType.WIFICIPHER_WEP) {
            if (!TextUtils.isEmpty(password)) {
                // Keys of 10, 26 or 58 hex digits (40, 104 or 232 bits) are stored bare; any other
                // key is quoted as ASCII text, so abc becomes "abc".
                if (isHexWepKey(password)) {
                    config.wepKeys[0] = password;
                } else {
                    config.wepKeys[0] = "\"" + password + "\"";
                }
            }
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (type == WifiCipherType.WIFICIPHER_WPA) {
            // The passphrase is always quoted as ASCII text, and both TKIP and CCMP are allowed
            // under WPA and RSN.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    public void deleteWifi() {
        // The running join is cancelled first, so no check or retry adds the network again.
        cancel();
        // netId is set only by a runnable that ran after connect stored wifiManager, so the
        // manager is present whenever this branch runs.
        if (netId != -1) {
            wifiManager.removeNetwork(netId);
        }
    }

    /**
     * Returns the first saved configuration whose quoted SSID matches, or null if none matches.
     */
    public WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Compares names only after the supplicant reports COMPLETED, so a network still
     * authenticating does not count as joined.
     */
    private boolean isConnectedToSsid(String ssid) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            String curSsid = NetworkUtil.getWifiName(ScreenShare.getInstance().getContext());
            return curSsid.equals(ssid);
        }
        return false;
    }

    private boolean isCurrentIpValid() {
        String ip = NetworkUtil.getWifiIpString();
        if (TextUtils.isEmpty(ip) || ip.equals("0.0.0.0")) {
            return false;
        }
        return true;

    }

    /**
     * Counts the device as joined only when both the SSID matches and the interface has an
     * address.
     */
    private boolean isConnectedToWifi(String ssid) {
        return isConnectedToSsid(ssid) && isCurrentIpValid();
    }


    public enum WifiCipherType {
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_NOPASS,
        WIFICIPHER_INVALID
    }

    /**
     * Performs one join attempt. The constructor runs on the calling thread, resetting tryCount
     * and registering a fresh receiver before the task is queued, so broadcasts fired during the
     * join are seen.
     */
    public class ConnectRunnable implements Runnable {

        private String ssid;

        private String password;

        private WifiCipherType type;

        public ConnectRunnable(String ssid, String password, WifiCipherType type) {
            tryCount = 0;
            this.ssid = ssid;
            this.password = password;
            this.type = type;
            registerBroadcast();
        }

        @Override
        public void run() {
            try {
                WifiConfiguration tempConfig = isExsits(ssid);
                isConnectSuccess = false;
                // Already joined with a valid address: success is reported without touching any
                // saved configuration.
                if (isConnectedToWifi(mConnectionInfo.getSsid())) {
                    if (mConnectWifiListener != null) {
                        unRegisterBroadcast();
                        mConnectWifiListener.onSuccess(mConnectionInfo.getSsid());
                    }
                    return;
                }
                // 强制使用新的 AP 配置时，不复用已有配置，使用新的 SSID 和密码新建配置
                boolean forceUseNewApConfig = ScreenShare.getInstance().getConfig().isForceUseNewApConfig();
                // Reuses a saved configuration unless none exists, its id is -1, or the global
                // config forces a new one.
                if (tempConfig != null && tempConfig.networkId != -1 && !forceUseNewApConfig) {
                    WifiConnector.this.netId = tempConfig.networkId;
                } else {
                    WifiConfiguration wifiConfig = createWifiInfo(ssid, password, type);
                    WifiConnector.this.netId = wifiManager.addNetwork(wifiConfig);
                }

                // Passing true asks the system to disable other networks so it tries this one.
                boolean enableNetwork = wifiManager.enableNetwork(WifiConnector.this.netId, true);
                RLog.i(TAG, "addNetwork: " + WifiConnector.this.netId + " " + enableNetwork);
                if (enableNetwork) {
                    RLog.d(TAG, "add wifi " + ssid + " success,wait system connect");
                } else {
                    boolean b = wifiManager.removeNetwork(WifiConnector.this.netId);
                    unRegisterBroadcast();
                    RLog.i(TAG, "add wifi : " + ssid + " fail,try again: " + b);
                }
                // Removing first keeps at most one check pending at a time.
                mHandler.removeMessages(MSG_WAIT_WIFI);
                mHandler.sendEmptyMessageDelayed(MSG_WAIT_WIFI, WAIT_WIFI_CONNECT_TIME);
            } catch (Exception e) {
                // Any exception ends this request with UNKNOWN and no retry.
                e.printStackTrace();
                unRegisterBroadcast();
                mConnectWifiListener.onFail(UNKNOWN, "add wifi: " + ssid + " fail: " + e);
            }


        }

    }


    /**
     * Checks every character from the end; an empty string passes, but isHexWepKey only calls it
     * for lengths 10, 26 or 58.
     */
    private boolean isHex(String key) {
        for (int i = key.length() - 1; i >= 0; i--) {
            char c = key.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
            } else {
                return false;
            }
        }

        return true;
    }

    private boolean isHexWepKey(String wepKey) {
        final int len = wepKey.length();
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }
        return isHex(wepKey);
    }

    /**
     * Maps every connectivity broadcast to a WifiStatus and forwards it through onWifiChange;
     * DISCONNECTING is reported as CONNECTING, and any state not listed stays DISCONNECTED.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {

        private WifiBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkInfo mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = mNetworkInfo.getState();
            WifiStatus wifiStatus = WifiStatus.DISCONNECTED;
            switch (state) {
                case DISCONNECTED:
                    break;
                case CONNECTING:
                case DISCONNECTING:
                    wifiStatus = WifiStatus.CONNECTING;
                    break;
                case CONNECTED:
                    wifiStatus = WifiStatus.CONNECTED;
                    WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
                    // The system may return the SSID with or without quotes, so a target of MyAp
                    // matches both MyAp and "MyAp".
                    if (mConnectionInfo != null && mConnectionInfo.getSsid() != null &&
                            (mConnectionInfo.getSsid().equals(mWifiInfo.getSSID())
                                    || ("\"" + mConnectionInfo.getSsid() + "\"").equals(mWifiInfo.getSSID()))) {
                        // Cancels pending checks so the handler cannot also report success, or
                        // start a retry, for this join.
                        mHandler.removeMessages(MSG_WAIT_WIFI);
                        isConnectSuccess = true;
                        RLog.i(TAG, "connect success ");
                        unRegisterBroadcast();
                        mConnectWifiListener.onSuccess(mConnectionInfo.getSsid());
                    }
                    break;
                default:
                    break;
            }
            RLog.i(TAG, "onReceive: " + state);
            // Runs after onSuccess as well, so a successful join delivers onSuccess first and then
            // onWifiChange(CONNECTED).
            if (mConnectWifiListener != null) {
                mConnectWifiListener.onWifiChange(wifiStatus);
            }
        }
    }

    /**
     * Each call unregisters the previous receiver and registers a new one; a registration error is
     * only printed.
     */
    private void registerBroadcast() {
        // The filter listens for CONNECTIVITY_ACTION, whose NetworkInfo extra the receiver reads.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            unRegisterBroadcast();
            mWifiReceiver = new WifiBroadcastReceiver();
            ScreenShare.getInstance().getContext().registerReceiver(mWifiReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nulls the field after unregistering, so the many repeated calls on success and failure paths
     * do nothing after the first; errors are only printed.
     */
    private void unRegisterBroadcast() {
        try {
            if (mWifiReceiver != null) {
                ScreenShare.getInstance().getContext().unregisterReceiver(mWifiReceiver);
                mWifiReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
