/*
 * Joins a hotspot through the legacy WifiManager path. connect runs a SyncWifiTask that adds or
 * enables the network. On success, it either reports at once or, when ApSyncHelper asks for
 * polling, waits for the system to switch networks. A CONNECTIVITY_ACTION receiver registered in
 * the constructor and a main-looper timeout both call isConnectNet, which confirms success by
 * matching the SSID or by reaching the hotspot IP. When the timeout passes without a match, the
 * configuration is removed and failure is reported.
 */
package com.evrebex.synevel.screensharesdk.connection.connectwifistrategy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.exception.ErrorInfo;
import com.evrebex.synevel.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;

public class ImplicitConnectWifiStrategy implements IConnectWifiStrategy {


    /**
     * 连接超时检查消息
     */
    private static final int MSG_TIME_OUT = 0x10;

    /**
     * 等待系统连接wifi的超时时间(ms)
     */
    private static final int TIME_OUT = 5000;

    private static final String TAG = "ImplicitConnectWifiStrategy";

    private WifiManager mWifiManager;

    private SyncWifiTask mSyncWifiTask;

    private WifiListener mListener;

    private ConnectionInfo mConnectionInfo;

    private NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * 连接失败计数
     */
    private int mFailCount = 1;

    //超时后检查是否已连接到目标网络
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Runs on the main looper when MSG_TIME_OUT fires; if isConnectNet succeeds it has
            // already notified the listener, so nothing more is done here.
            if (!isConnectNet()) {
                RLog.i(TAG, "切网失败,请重试: " + mFailCount);
                // mFailCount starts at 1, so the first failed check raises it to 2 and takes the
                // failure branch; it is reset to 1 there and in deleteConfig.
                mFailCount++;
                //达到失败次数后注销配置并回调失败
                if (mFailCount >= 2) {
                    mFailCount = 1;
                    if (mSyncWifiTask != null) {
                        // Removes the network the task added or enabled and disconnects, before
                        // the listener hears of the failure.
                        mSyncWifiTask.deleteConfig();
                    }
                    if (mListener != null) {
                        mListener.onFail(ErrorInfo.ERROR_WIFI_CHANGE_FAIL);
                    }
                }
            }
        }
    };

    private boolean isConnectNet() {
        // Checks only while polling is on and the attempt was not cancelled, and returns false
        // otherwise; mConnectionInfo and mListener must already be set by connect.
        if (ApSyncHelper.getInstance().isNeedCircleCheck() && !ApSyncHelper.getInstance().isCancel()) {
            String wifiName = NetworkUtil.getWifiName(ScreenShare.getInstance().getContext());
            // Compares the target SSID with the name NetworkUtil reports for the current Wi-Fi;
            // each success branch notifies the listener and drops the pending timeout, so no late
            // failure follows.
            if (mConnectionInfo.getSsid().equals(wifiName)) {
                RLog.i(TAG, "连接成功");
                mListener.onSuccess();
                mHandler.removeMessages(MSG_TIME_OUT);
                return true;
            } else {
                //ssid不一致时,额外通过热点ip判断
                RLog.i(TAG, " 是否连接到热点: " + NetworkUtil.isConnectAp(mConnectionInfo.getApIp()) + " " + mConnectionInfo.getApIp());
                // Fallback when the names differ: NetworkUtil.isConnectAp with the hotspot IP
                // decides.
                if (NetworkUtil.isConnectAp(mConnectionInfo.getApIp())) {
                    mListener.onSuccess();
                    mHandler.removeMessages(MSG_TIME_OUT);
                    return true;
                }
            }
        }
        return false;
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {

        private NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while polling is needed; without polling, the task's success callback has
            // already reported.
            if (ApSyncHelper.getInstance().isNeedCircleCheck()) {
                NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (netInfo != null) {
                    NetworkInfo.State wifiState = netInfo.getState();
                    RLog.d(TAG, "state: " + wifiState);
                    if (wifiState == NetworkInfo.State.CONNECTED) {
                        // Unregisters on the first CONNECTED broadcast, so later changes are not
                        // observed and the delayed handler check decides the outcome.
                        unregisterReceiver();
                        if (!isConnectNet()) {
                            // Removing before sending keeps at most one MSG_TIME_OUT pending, so a
                            // timeout already started in onSuccess is restarted, not doubled.
                            mHandler.removeMessages(MSG_TIME_OUT);
                            //延迟发送消息
                            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
                        }
                    }
                }
            }
        }
    }

    private void unregisterReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
        // registered; that is caught and printed.
        try {
            if (mNetworkChangeReceiver != null) {
                ScreenShare.getInstance().getContext().unregisterReceiver(mNetworkChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ImplicitConnectWifiStrategy() {
    }

    public ImplicitConnectWifiStrategy(WifiManager wifiManager) {
        mWifiManager = wifiManager;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkChangeReceiver = new NetworkChangeReceiver();
        // Registration happens only here, so after unregisterReceiver runs, later connect calls on
        // this instance rely on the handler timeout alone.
        ScreenShare.getInstance().getContext().registerReceiver(mNetworkChangeReceiver, intentFilter);
    }

    @Override
    public void connect(ConnectionInfo connectionInfo, WifiListener listener) {
        mListener = listener;
        mConnectionInfo = connectionInfo;
        RLog.i(TAG, "connect");
        // Each call creates a new task and replaces mSyncWifiTask, which cancel and deleteConfig
        // then act on.
        ImplicitConnectWifiStrategy.this.mSyncWifiTask = new SyncWifiTask(connectionInfo, mWifiManager) {
            @Override
            public void onCancelled() {
                RLog.i(TAG, "cancel connect wifi");
                unregisterReceiver();
            }

            @Override
            public void onError(Throwable throwable) {
                RLog.i(TAG, "onError: " + throwable.toString());
                if (ImplicitConnectWifiStrategy.this.mListener != null) {
                    // Any error the task reports reaches the listener as a failure with a null
                    // ErrorInfo.
                    ImplicitConnectWifiStrategy.this.mListener.onFail(null);
                }
            }

            @Override
            public void onPrepare() {
                super.onPrepare();
                // Clears a cancellation left from an earlier attempt before this one proceeds.
                ApSyncHelper.getInstance().setCancel(false);
            }

            @Override
            public void onSuccess(@NonNull Boolean result) {
                super.onSuccess(result);
                // A cancel set through ApSyncHelper after the task started suppresses any report.
                if (ApSyncHelper.getInstance().isCancel()) {
                    return;
                }
                RLog.i(TAG, "add network success,waiting system connect wifi ");
                //需要轮询检查时,延迟检查是否连接到目标网络
                if (ApSyncHelper.getInstance().isNeedCircleCheck()) {
                    // Restarts the single pending timeout; the receiver or the handler then
                    // decides success.
                    ImplicitConnectWifiStrategy.this.mHandler.removeMessages(MSG_TIME_OUT);
                    //延迟发送消息
                    ImplicitConnectWifiStrategy.this.mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
                } else {
                    // Without polling, a successful task result counts as connected.
                    ImplicitConnectWifiStrategy.this.mListener.onSuccess();
                }
            }
        };
        mSyncWifiTask.start();
    }

    @Override
    public boolean deleteConfig() {
        //需要轮询检查时注销临时配置
        if (ApSyncHelper.getInstance().isNeedCircleCheck()) {
            mSyncWifiTask.deleteConfig();
        }
        mFailCount = 1;
        return false;
    }

    @Override
    public void cancel() {
        // Drops the pending timeout first, so no failure is reported after cancel.
        mHandler.removeMessages(MSG_TIME_OUT);
        // Only a task that is running and not already cancelled is cancelled.
        if (mSyncWifiTask != null && !mSyncWifiTask.isCancelled() && mSyncWifiTask.isRunning()) {
            mSyncWifiTask.cancel();
        }
        unregisterReceiver();
    }
}
