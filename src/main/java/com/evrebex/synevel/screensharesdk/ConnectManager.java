/*
 * Connects this device to a screen-share receiver, starting from a QR payload, an air code, a link
 * code or a ready ConnectionInfo. Each route ends either in connectToServerInternal, which runs a
 * blocking ConnectSession connect on a SimpleRxTask, or in showConnectFail or showConnectSuccess.
 * Those two set both the local mStatus and the global ScreenShare status, then notify the callback
 * and the link-code listener. On a failed attempt, onError may make one fallback attempt over the
 * LAN or over the receiver's access point after WifiConnector switches Wi-Fi; shouldTryAgain and
 * mIsKeepConnectWhenFail steer this. A CONNECTING mStatus makes each connect entry point return
 * early, and the cancel and disconnect methods set it back to IDLE.
 */
package com.evrebex.synevel.screensharesdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrebex.synevel.aircode.AirCodeManager;
import com.evrebex.synevel.aircode.AirParseResult;
import com.evrebex.synevel.aircode.QrcodeContent;
import com.evrebex.synevel.crcp.info.DeviceInfo;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.base.NetInfo;
import com.evrebex.synevel.screensharesdk.common.bean.LinkCodeInfo;
import com.evrebex.synevel.screensharesdk.common.config.Config;
import com.evrebex.synevel.screensharesdk.common.exception.ErrorInfo;
import com.evrebex.synevel.screensharesdk.common.task.SimpleRxTask;
import com.evrebex.synevel.screensharesdk.common.utils.GpsUtils;
import com.evrebex.synevel.screensharesdk.common.utils.GsonUtil;
import com.evrebex.synevel.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.SystemUtil;
import com.evrebex.synevel.screensharesdk.config.FunConfig;
import com.evrebex.synevel.screensharesdk.config.FunSupport;
import com.evrebex.synevel.screensharesdk.connection.ConnectSession;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;
import com.evrebex.synevel.screensharesdk.connection.PinCodeInfo;
import com.evrebex.synevel.screensharesdk.connection.SessionException;
import com.evrebex.synevel.screensharesdk.connection.linkcode.IAirConnectListener;
import com.evrebex.synevel.screensharesdk.connection.linkcode.LinkCodeParse;
import com.evrebex.synevel.screensharesdk.connection.linkcode.LinkCodeParseResult;
import com.evrebex.synevel.screensharesdk.connection.wifi.IConnectWifiListener;
import com.evrebex.synevel.screensharesdk.connection.wifi.WifiConnector;
import com.evrebex.synevel.screensharesdk.status.ConnectStatus;
import com.evrebex.synevel.screensharesdk.status.WifiStatus;

/**
 * 负责连接服务端
 *
 * @attention 同步Wifi的过程是异步的
 * @attention connect 方法不支持重复调用（即通过Callback通知成功/失败之前）
 * @attention 连接过程只是尝试连接服务端, 并不保证一定能连上（结果以Callback中为准）
 */
public class ConnectManager implements IManager {

    private static final String TAG = "ConnectManager";
    private ConnectionInfo mInfo;       // 连接信息
    /**
     * Task of the current attempt; each connectToServerInternal call replaces it, and
     * cancelConnectingTask clears it only when it cancels a running task.
     */
    private SimpleRxTask mSimpleRxTask; // 连接任务
    /**
     * Receives every result; when it is a SafeModeConnectCallback the session is asked to enter
     * safe mode and the keep-alive retry in onError is skipped.
     */
    private ServerConnectCallback mCallback;
    /**
     * Local connection state. It usually follows the ScreenShare status, but an
     * ERROR_WIFI_NO_INTERNET failure sets this to IDLE while leaving the global status unchanged.
     */
    private ConnectStatus mStatus = ConnectStatus.IDLE; // 连接状态
    /**
     * 是否可以再次尝试连接。
     * <p>
     * 默认只能尝试一次。例如：ip连接失败，改用ap连接。
     */
    private volatile boolean shouldTryAgain = true;
    /**
     * Set to true only after WifiConnector has joined the receiver's network. While it stays true,
     * onError keeps starting new AP attempts as long as this device is still on that network.
     */
    private boolean mIsKeepConnectWhenFail = false; // 是否在失败的过程中，保持 Wifi 连接并继续尝试连接
    private WifiConnector mWifiConnector = new WifiConnector();
    /**
     * Read once when the object is built, so the ScreenShare context must already be set by then.
     */
    private WifiManager mWifiManager = NetworkUtil.getWifiManager(ScreenShare.getInstance().getContext());
    /**
     * Error last passed to showConnectFail; null until the first failure.
     */
    private ErrorInfo mLastErrorInfo;

    /**
     * Single session reused by every attempt; the task's onCancelled and disconnect both act on
     * this same object.
     */
    private ConnectSession mConnectSession = new ConnectSession();

    private FunSupport mFunSupport = new FunSupport();

    /**
     * Info handed to the error callbacks; set by each connect route and also by
     * getScanConnectionInfo.
     */
    private ConnectionInfo mConnectionInfo;

    /**
     * Cleared at the start of each connect call and set only by the link-code parse result, so it
     * is non-null only for link-code attempts.
     */
    private LinkCodeInfo mLinkInfo;


    /**
     * Acts only on a task that is running and not yet cancelled; a finished task stays referenced.
     * Cancelling runs the task's onCancelled, which aborts the blocking session connect.
     */
    private void cancelConnectingTask() {
        if (mSimpleRxTask != null && !mSimpleRxTask.isCancelled() && mSimpleRxTask.isRunning()) {
            RLog.i(TAG, "取消之前的连接");
            mSimpleRxTask.cancel();
            mSimpleRxTask = null;
        }
    }

    /**
     * Stops a Wi-Fi switch started by syncWifiToApAndConnectOnAp; cancelConnectingSession calls it
     * only when the config enables AP connection.
     */
    private void cancelSyncWifiTask() {
        if (mWifiConnector != null) {
            mWifiConnector.cancel();
        }
    }

    /**
     * channel selects the AP or LAN path of the session, and syncApWhenFail picks the fallback
     * onError uses. Any previous task is cancelled first, so only one task drives mConnectSession
     * at a time.
     */
    private void connectToServerInternal(final ConnectionInfo info, int channel, final int timeoutInMs,
                                         final boolean syncApWhenFail) {
        cancelConnectingTask();
        ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTING);
        mStatus = ConnectStatus.CONNECTING;

        mSimpleRxTask = new SimpleRxTask<Integer, ConnectionInfo>() {

            @Override
            public void onCancelled() {
                RLog.w(TAG, "取消连接服务");
                mConnectSession.cancelConnect();
            }

            @Override
            public ConnectionInfo doInBackground() throws Exception {
                ConnectSession connectSession = mConnectSession;
                // Without a callback nobody could receive the result, so the task fails at once
                // and control goes to onError with a SessionException.
                if (mCallback == null) {
                    throw new SessionException(ErrorInfo.genConnectFailError(ErrorInfo.ERROR_CONNECT_FAIL));
                }
                //检查请求接收端是否要进入安全模式
                boolean safe = mCallback instanceof SafeModeConnectCallback;
                // The safe-mode callback is passed into the blocking call so the session can
                // request safe mode; a plain callback passes null.
                if (safe) {
                    //请求进入安全模式
                    connectSession.blockToConnectToServer(info, channel, timeoutInMs, ((SafeModeConnectCallback) mCallback));
                } else {
                    //普通连接
                    connectSession.blockToConnectToServer(info, channel, timeoutInMs, null);
                }
                // Returns the same info object, which onSuccess then passes on to
                // showConnectSuccess.
                return info;
            }

            //仅连接失败才会走这里
            @Override
            public void onError(Throwable throwable) {
                // Stays null for throwables that are not a SessionException; that case is reported
                // as ERROR_UNKNOWN below.
                ErrorInfo error = null;
                boolean isSessionException = (throwable instanceof SessionException);
                if (isSessionException) {
                    error = ((SessionException) throwable).getErrorInfo();
                    if (null == error) {
                        error = ErrorInfo.ERROR_UNKNOWN;
                    }
                    // A safe-mode request timeout turns off the fallback, so this failure goes
                    // straight to reporting.
                    if (ErrorInfo.CRCP_SAFE_MODE_REQUEST_TIMEOUT == error) {
                        shouldTryAgain = false;
                    }
                }
                // One fallback per attempt. Example: an ip and an apIp are both set and the LAN
                // attempt fails with syncApWhenFail true, so Wi-Fi switches to the AP. Because the
                // flag is cleared just after, a second failure is reported.
                if (shouldTryAgain) {
                    RLog.w(TAG, "连接异常!");
                    if (syncApWhenFail) {
                        syncWifiToApAndConnectOnAp(info);
                    } else {
                        connectToServerOnLan(info, false);
                    }
                    // The fallback starts asynchronously, so clearing the flag here still comes
                    // before the fallback's own onError.
                    shouldTryAgain = false;
                } else {
                    mStatus = ConnectStatus.IDLE;
                    RLog.e(TAG, "连接异常!", throwable);

                    // Without 5 GHz support this error replaces the real cause, whatever the
                    // exception was.
                    if (!mWifiManager.is5GHzBandSupported()) {
                        mIsKeepConnectWhenFail = false;
                        showConnectFail(ErrorInfo.ERROR_WIFI_NOT_SUPPORT_5G);
                    } else if (isSessionException) {
                        //之前是否连上 SSID
                        boolean isConnectOnSsid = (null != info && !TextUtils.isEmpty(info.getSsid()));
                        //安全模式不需要重试 内部自动重连
                        boolean isSafeModeCrcpConnect = (mCallback instanceof SafeModeConnectCallback);
                        // Keep-alive retry: it needs AP sync to have succeeded, no safe mode, a
                        // known SSID, and this device still on that SSID or connected to the AP
                        // ip. It reports ERROR_WIFI_NO_INTERNET, restores CONNECTING and starts
                        // another AP attempt with the same timeout, repeating until a condition
                        // fails or a cancel clears mIsKeepConnectWhenFail.
                        if (mIsKeepConnectWhenFail //是否允许尝试补救
                                && !isSafeModeCrcpConnect //安全模式不重新连接
                                && isConnectOnSsid //必须已经成功连上 ssid
                                && (info.getSsid().equals(NetworkUtil.getWifiName(ScreenShare.getInstance().getContext()))
                                || NetworkUtil.isConnectAp(info.getApIp()))//wifi 已连接目标 ssid ap 热点也算
                                ) {
                            showConnectFail(ErrorInfo.ERROR_WIFI_NO_INTERNET);
                            ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTING);
                            mStatus = ConnectStatus.CONNECTING;
                            connectToServerInternal(info, ConnectSession.TYPE_AP, timeoutInMs, syncApWhenFail);
                            RLog.i(TAG, "onError crcp 连接失败，继续尝试");
                        } else {
                            // Retry conditions not met, so the keep-alive mode ends and the
                            // session's own error is reported.
                            mIsKeepConnectWhenFail = false;
                            showConnectFail(error);
                        }
                    } else {
                        mIsKeepConnectWhenFail = false;
                        showConnectFail(ErrorInfo.ERROR_UNKNOWN);
                    }
                }
            }

            @Override
            public void onSuccess(ConnectionInfo result) {
                RLog.i(TAG, "服务连接成功 info : " + result);
                // Reports success; for the retry paths this runs only when the last attempt
                // succeeds.
                showConnectSuccess(result);
            }
        };
        mSimpleRxTask.start();
    }

    /**
     * AP channel with the local-IP timeout and no AP-sync fallback; if retry is still allowed, a
     * failure falls back to LAN.
     */
    private void connectToServerOnAp(ConnectionInfo info) {
        RLog.d(TAG, "connectToServerOnAp info:" + info);
        connectToServerInternal(info, ConnectSession.TYPE_AP, Config.MAX_LOCAL_IP_CONNECT_TIMEOUT, false);
    }

    /**
     * LAN channel. syncApWhenFail decides whether a retry switches Wi-Fi to the AP or tries the
     * LAN again.
     */
    private void connectToServerOnLan(ConnectionInfo info, boolean syncApWhenFail) {
        RLog.d(TAG, "connectToServerOnLan info:" + info);
        connectToServerInternal(info, ConnectSession.TYPE_LAN, Config.MAX_LOCAL_IP_CONNECT_TIMEOUT, syncApWhenFail);
    }

    /**
     * Reports the failure itself, so callers only need to return when this gives false.
     */
    private boolean ensureWifiEnabled() {
        boolean wifiEnabled = NetworkUtil.isWifiEnabled(ScreenShare.getInstance().getContext());
        if (!wifiEnabled) {
            showConnectFail(ErrorInfo.ERROR_WIFI_NOT_ENABLEED);
            return false;
        }
        return true;
    }

    /**
     * 检测应用是否可以自行连接 Wifi
     *
     * @return true:可以连接 false:不可以连接
     */
    private boolean isNeedConnectWifi() {
        // System apps always qualify. Other apps qualify only on devices below Android 10 or with
        // a target SDK below it. Example: a non-system app targeting Android 10 on Android 10 gets
        // false, and the AP sync fails with ERROR_ANDROID_Q_NOT_SUPPORT.
        Context context = ScreenShare.getInstance().getContext();
        boolean isSystemApp = SystemUtil.isSystemApp(context);
        if (isSystemApp) {
            return true;
        } else {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || SystemUtil.getAppTargetSdkVersion(context) < Build.VERSION_CODES.Q;
        }
    }

    private boolean isValidAirParseResult(AirParseResult airParseResult) {
        if (airParseResult != null && !TextUtils.isEmpty(airParseResult.getIp())) {
            String ip = airParseResult.getIp();
            if ("0".equals(ip) || "0.0.0.0".equals(ip) || airParseResult.getPort() == 0) {
                ip = null;
            }
            return !TextUtils.isEmpty(ip);
        }
        return false;
    }

    private void parseAirCodeAndConnect(String airCode) {
        // A fresh object is set first, so a parse failure reports an empty info instead of one
        // left over from an earlier attempt.
        mConnectionInfo = new ConnectionInfo();
        // Checked again because this method also receives codes extracted from link codes, which
        // connectByAirCode has not checked.
        if (AirCodeManager.checkPin(airCode)) {
            RLog.i("ConnectManager[PINCODE_CONNECT]", "AirCodeManager.checkPin(second time) result:true.");
            AirParseResult airParseResult = AirCodeManager.parsePinCode(airCode);
            if (isValidAirParseResult(airParseResult)) {
                RLog.i("ConnectManager[PINCODE_CONNECT]", "PinCode parse success:"
                        + airCode + "/result:" + airParseResult.getIp() + ":" + airParseResult.getPort());
                // The assignment inside the argument keeps mConnectionInfo equal to the info being
                // connected, so later error callbacks report it.
                connectToServerOnLan(mConnectionInfo = ConnectionInfo.transformAirCodeContent(airParseResult),
                        false);
            } else {
                RLog.i("ConnectManager[PINCODE_CONNECT]",
                        "AirCodeManager.checkPin(second time) result:false." +
                                " Show connect fail dialog");
                showConnectFail(ErrorInfo.ERROR_PARSE_PIN_CODE);
            }
        } else {
            RLog.i("ConnectManager[PINCODE_CONNECT]",
                    "AirCodeManager.checkPin(second time) result:false." +
                            " Show connect fail dialog");
            showConnectFail(ErrorInfo.ERROR_PARSE_PIN_CODE);
        }
    }

    private void showConnectFail(ErrorInfo error) {
        mStatus = ConnectStatus.IDLE;
        /*
         * 特殊处理
         * 连接失败，暂时不释放状态，等用户操作后再释放。
         */
        if (error.getId() != ErrorInfo.ERROR_WIFI_NO_INTERNET.getId()) {
            ScreenShare.getInstance().setStatus(ScreenShareStatus.IDLE);
            mStatus = ConnectStatus.IDLE;
        }
        // The description is resolved through the app context, so the text follows the device's
        // locale resources.
        String errorDescription = error.getDescription(ScreenShare.getInstance().getContext());
        int errorCode = error.getId();
        // A zero error code counts as unset and is filled with the id on the passed object itself.
        // The callbacks below get the id in any case, because errorCode was read from getId.
        if (error.getErrorCode() == 0) {
            error.setErrorCode(error.getId());
        }
        RLog.e(TAG, "连接失败: " + errorDescription + " " + error.getErrorCode());

        // The link-code listener hears of the failure before the callback; mLinkInfo is null
        // unless the attempt came from a link code.
        if (getLinkCodeListener() != null) {
            getLinkCodeListener().onConnectFail(mLinkInfo, errorDescription, errorCode);
        }
        mLastErrorInfo = error;
        // All four onError overloads are called in turn, so an implementation handles whichever
        // form it needs.
        if (mCallback != null) {
            mCallback.onError(errorDescription, errorCode);
            mCallback.onError(mConnectionInfo, errorDescription, errorCode);
            mCallback.onError(error);
            mCallback.onError(mConnectionInfo, error);
        }
    }

    private void showConnectSuccess(ConnectionInfo info) {
        // Clears keep-alive mode, so a later failure cannot trigger automatic AP retries from an
        // old sync.
        mStatus = ConnectStatus.CONNECTED;
        mIsKeepConnectWhenFail = false;
        ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTED);
        // 投屏通道创建成功
        String deviceName = info.getSsid();
        // Without an SSID, getDeviceName supplies the name: the receiver's reported name, or else
        // the current Wi-Fi name.
        if (null == deviceName) {
            deviceName = getDeviceName();
        }
        if (getLinkCodeListener() != null) {
            getLinkCodeListener().onSuccess(deviceName);
        }
        RLog.i(TAG, "showConnectSuccess");
        // The CRCP listener is added only after the global status is CONNECTED.
        ScreenShare.getInstance().addCrcpListener();
        if (mCallback != null) {
            mCallback.onSuccess(deviceName);
            mCallback.onSuccess(info);
        }
    }

    /**
     * Non-system apps must pass location checks first. Above Android 7.1 location (GPS) must be
     * on, on Android 9 coarse or fine location permission is needed, and general location
     * permission is always checked. Then isNeedConnectWifi must allow the app to change Wi-Fi.
     */
    private void syncWifiToApAndConnectOnAp(final ConnectionInfo info) {
        RLog.i(TAG, "syncWifiToApAndConnectOnAp info:" + info);
        Context context = ScreenShare.getInstance().getContext();
        boolean isSystemApp = SystemUtil.isSystemApp(context);
        if (!isSystemApp) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && !GpsUtils.isOpen(context)) {
                // 版本大于7.1并且没有打开GPS
                showConnectFail(ErrorInfo.ERROR_GPS_NOT_OPEN);
                return;
            }
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P &&
                    !GpsUtils.isOpenCoaresLocationPermission(context) &&
                    !GpsUtils.isOpenFineLocationPermission(context)) {
                // 版本为9.0并且未申请粗略权限,以及细致权限
                showConnectFail(ErrorInfo.ERROR_GPS_NO_PERMISSION);
                return;
            }
            if (!GpsUtils.isOpenLocationPermission(context)) {
                showConnectFail(ErrorInfo.ERROR_GPS_NO_PERMISSION);
                return;
            }
        }
        if (!isNeedConnectWifi()) {
            showConnectFail(ErrorInfo.ERROR_ANDROID_Q_NOT_SUPPORT);
            return;
        }
        // Callbacks arrive asynchronously. onSuccess starts the AP connection with the Wi-Fi sync
        // timeout and no further AP-sync fallback.
        mWifiConnector.connect(info, mWifiManager, new IConnectWifiListener() {
            @Override
            public void onStart(String msg) {
                RLog.i(TAG, "SyncWifiTask onStart: " + msg);
            }

            @Override
            public void onFail(int code, String msg) {
                RLog.i(TAG, "SyncWifiTask onStart: " + msg);
                // Wi-Fi switching failed, so keep-alive mode is cleared; the error reported
                // depends only on 5 GHz support.
                mIsKeepConnectWhenFail = false;
                if (!mWifiManager.is5GHzBandSupported()) {
                    showConnectFail(ErrorInfo.ERROR_WIFI_NOT_SUPPORT_5G);
                } else {
                    showConnectFail(ErrorInfo.ERROR_WIFI_CONFIG_CHANGED);
                }
            }

            @Override
            public void onSuccess(String ssid) {
                RLog.i(TAG, "SyncWifiTask onStart: " + ssid);
                // Turns on keep-alive mode, so onError may keep retrying over the AP while Wi-Fi
                // stays on this network.
                mIsKeepConnectWhenFail = true;
                connectToServerInternal(info, ConnectSession.TYPE_AP,
                        Config.MAX_SYNC_WIFI_TIMEOUT, false);
            }

            @Override
            public void onWifiChange(WifiStatus wifiStatus) {
                // Wi-Fi state changes during the sync go straight to the callback, when one is
                // set.
                if (mCallback != null) {
                    mCallback.onWifiChange(wifiStatus);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Implements IManager teardown by clearing keep-alive mode and releasing the session
        // through disconnect.
        mIsKeepConnectWhenFail = false;
        disconnect();
    }

    /**
     * 连接通道是否可用
     *
     * @return true：可用; false:不可用
     */
    public boolean isConnected() {
        // Based on the local state, not the global ScreenShare status.
        return mStatus == ConnectStatus.CONNECTED;
    }

    /**
     * 扫二维码连接
     */
    public synchronized void connect(String content, boolean useApConnect, ServerConnectCallback callback) {
        // The guard comes before mCallback is replaced, so a call during an attempt cannot take
        // over the running attempt's callback.
        if (mStatus == ConnectStatus.CONNECTING) {
            RLog.d(TAG, "connect, Already in the connection!!!");
            return;
        }
        mLinkInfo = null;
        mCallback = callback;
        // A payload that passes checkQrcode but does not parse is told apart as either a legal QR
        // code with an unsupported protocol or an illegal QR code.
        if (!TextUtils.isEmpty(content) && AirCodeManager.checkQrcode(content)) {
            // 合法的二维码信息
            QrcodeContent qrcodeContent = AirCodeManager.parseQrcodeContent(content);
            if (qrcodeContent == null) {
                RLog.i(TAG, "qrcode 内容为空!");
                if (AirCodeManager.isLegalQrcode(content)) {
                    ErrorInfo error = ErrorInfo.ERROR_UNSUPPORT_PROTOCOL;
                    RLog.i(TAG, "二维码错误,不支持协议:" + error);
                    showConnectFail(error);
                } else {
                    ErrorInfo error = ErrorInfo.ERROR_ILLEGAL_QRCODE;
                    RLog.i(TAG, "二维码不合法! " + error);
                    showConnectFail(error);
                }
                return;
            }
            RLog.i(TAG, "qrcode 内容:" + qrcodeContent.toString());
            // QR and ConnectionInfo connections use this fixed auth key, while the air-code route
            // uses the code itself.
            CrcpManager.getInstance().setAuthKey("SYNEVEL");
            mConnectionInfo = ConnectionInfo.transformQrcodeContent(qrcodeContent);
            // Delegates to the ConnectionInfo overload; mStatus is still not CONNECTING here, so
            // its guard lets the call through.
            connect(mConnectionInfo, useApConnect, callback);
        } else {
            showConnectFail(ErrorInfo.ERROR_ILLEGAL_QRCODE);
        }

    }

    /**
     * 连接接收端设备, 完成跨设备连接
     *
     * @param connectionInfo 连接信息
     * @param useApConnect   是否使用Ap连接
     * @param callback       服务端连接过程回调
     */
    public synchronized void connect(ConnectionInfo connectionInfo, boolean useApConnect,
                                     ServerConnectCallback callback) {
        // The CONNECTING guard is the only protection against repeated calls. The QR overload
        // checks the same guard before it replaces mCallback and mConnectionInfo.
        if (mStatus == ConnectStatus.CONNECTING) {
            RLog.d(TAG, "connect, Already in the connection!!!");
            return;
        }
        mLinkInfo = null;

        // Status becomes CONNECTING before the checks below, and every failing check resets it
        // through showConnectFail.
        mConnectionInfo = connectionInfo;
        ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTING);
        mStatus = ConnectStatus.CONNECTING;
        mCallback = callback;

        mInfo = connectionInfo;
        if (!ensureWifiEnabled()) {
            return;
        }
        // Read before any Wi-Fi switch, to decide whether this device is already on the receiver's
        // SSID.
        String currentWifiName = NetworkUtil.getWifiName(ScreenShare.getInstance().getContext());

        RLog.d(TAG, "连接信息: " + connectionInfo);
        // Reset for each attempt and then narrowed. Example: ip, apIp and SSID all set keeps the
        // retry. If ip is empty, ip takes the apIp value, the retry is off, and the AP is used
        // when an SSID exists.
        shouldTryAgain = true;
        if (TextUtils.isEmpty(connectionInfo.getIp()) && TextUtils.isEmpty(connectionInfo.getApIp())) {
            showConnectFail(ErrorInfo.ERROR_NO_CONNECT_IP);
            return;
        }
        // 只有同时带有 ip/ap 时才可以重试
        if (TextUtils.isEmpty(connectionInfo.getApIp()) || TextUtils.isEmpty(connectionInfo.getIp())) {
            shouldTryAgain = false;
        }
        // 没 ip 连接设备只能使用 ap
        if (TextUtils.isEmpty(connectionInfo.getIp())) {
            // Changes the caller's ConnectionInfo in place.
            connectionInfo.setIp(connectionInfo.getApIp());
            useApConnect = true;
        }
        // 没有 SSID 不使用 ap 连接
        if (TextUtils.isEmpty(connectionInfo.getSsid())) {
            useApConnect = false;
        }
        // 无 Ap 信息没必要同步 wifi
        if (TextUtils.isEmpty(connectionInfo.getApIp())) {
            shouldTryAgain = false;
            useApConnect = false;
        }
        CrcpManager.getInstance().setAuthKey("SYNEVEL");
        Context context = ScreenShare.getInstance().getContext();
        if (useApConnect) {
            // Already on the target SSID, so it connects over the AP with no Wi-Fi switch; if
            // retry is allowed, a failure falls back to LAN.
            if (!TextUtils.isEmpty(connectionInfo.getSsid()) && connectionInfo.getSsid().equals(currentWifiName)) {
                connectToServerOnAp(connectionInfo);
            } else {
                // The config forbids switching Wi-Fi, so only a single LAN attempt with no retry
                // is made.
                if (ScreenShare.getInstance().getConfig().isUseApConnect()) {
                    syncWifiToApAndConnectOnAp(connectionInfo);
                } else {
                    shouldTryAgain = false;
                    connectToServerOnLan(connectionInfo, false);
                }
            }
        } else {
            // 非系统应用且 targetSdk 为 10.0 及以上时不能重试
            boolean isSystemApp = SystemUtil.isSystemApp(context);
            // Such apps cannot switch Wi-Fi, so the LAN attempt gets no fallback.
            if (!isSystemApp && SystemUtil.getAppTargetSdkVersion(context) >= Build.VERSION_CODES.Q) {
                shouldTryAgain = false;
            }
            // LAN comes first. On failure with retry allowed, Wi-Fi switches to the AP if the
            // config enables it, otherwise the LAN is tried again.
            connectToServerOnLan(connectionInfo, ScreenShare.getInstance().getConfig().isUseApConnect());
        }
    }

    /**
     * 根据取码连接
     *
     * @param airCode  取码
     * @param callback 连接回调
     */
    public synchronized void connectByAirCode(String airCode, ServerConnectCallback callback) {
        RLog.i("ConnectManager[PINCODE_CONNECT]", "Connect by AirCode[" + airCode + "]");
        if (TextUtils.isEmpty(airCode)) {
            // Thrown before any state changes, so an empty code leaves the manager untouched.
            throw new NullPointerException("pinCode can not be null or empty");
        }

        if (mStatus == ConnectStatus.CONNECTING) {
            RLog.d("ConnectManager[PINCODE_CONNECT]", "connectByAirCode, Already in the connection!!!");
            return;
        }
        mLinkInfo = null;

        ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTING);
        mStatus = ConnectStatus.CONNECTING;
        mCallback = callback;

        // Air-code connections never fall back to another path.
        shouldTryAgain = false;

        // 取码登录，认证码直接就是取码
        CrcpManager.getInstance().setAuthKey(airCode);

        // A code accepted by checkPin is parsed directly; any other code is treated as a link code
        // that has to be resolved into an air code first.
        if (AirCodeManager.checkPin(airCode)) {
            RLog.i("ConnectManager[PINCODE_CONNECT]", "AirCodeManager.checkPin result:true.Use crcp parse AirCode");
            parseAirCodeAndConnect(airCode);
        } else {
            RLog.i("ConnectManager[PINCODE_CONNECT]", "AirCodeManager.checkPin result:false. Use LinkCode parse AirCode");
            // 用灵波码解析出取码
            LinkCodeParse.parse(airCode, (success, linkInfo, message) -> {
                // Stored so that failure reports from this attempt carry the link info.
                mLinkInfo = linkInfo;
                String airCodeFromLinkCode = linkInfo.getPriAirCode();
                RLog.i("ConnectManager[PINCODE_CONNECT]", "LinkCode parse AirCode result:" + success
                        + ",AirCode from LinkCode is:" + airCodeFromLinkCode);
                // Parsing must succeed and yield a non-empty air code; anything else reports a PIN
                // parse error.
                if (success && !TextUtils.isEmpty(airCodeFromLinkCode)) {
                    parseAirCodeAndConnect(airCodeFromLinkCode);
                } else {
                    showConnectFail(ErrorInfo.ERROR_PARSE_PIN_CODE);
                }
            });
        }
    }

    /**
     * 取消正在连接的服务, 启用 Ap 连接时同时取消同步wifi
     */
    public void cancelConnectingSession() {
        // The link-code parse is cancelled and keep-alive mode cleared even when no attempt is
        // running; the rest runs only while CONNECTING.
        LinkCodeParse.cancel();
        mIsKeepConnectWhenFail = false;
        RLog.i(TAG, "cancelConnectingSession: " + ScreenShare.getInstance().getStatus() + ", connectStatus: " + mStatus);
        if (mStatus != ConnectStatus.CONNECTING) {
            return;
        }

        mStatus = ConnectStatus.IDLE;
        ScreenShare.getInstance().setStatus(ScreenShareStatus.IDLE);
        cancelConnectingTask();
        // A Wi-Fi sync is only ever started when the config enables AP connection, so only then is
        // there one to cancel.
        if (ScreenShare.getInstance().getConfig().isUseApConnect()) {
            cancelSyncWifiTask();
        }
    }

    /**
     * 取消取码的解析过程。
     */
    public void cancelLinkCodeParse() {
        RLog.d(TAG, "cancelLinkCodeParse");
        LinkCodeParse.cancel();
    }

    /**
     * Empty input gives false without reaching AirCodeManager.
     */
    public boolean checkPin(String pinCode) {
        if (TextUtils.isEmpty(pinCode)) {
            return false;
        }
        return AirCodeManager.checkPin(pinCode);
    }

    /**
     * 取消连接任务并移除网络
     */
    public void cancelConnectTaskAndRemoveNet() {
        // Unlike cancelConnectingSession, this also tells the connector to delete its Wi-Fi
        // network and leaves link-code parsing and keep-alive mode alone; it does nothing unless
        // CONNECTING.
        if (mStatus == ConnectStatus.CONNECTING) {
            mStatus = ConnectStatus.IDLE;
            ScreenShare.getInstance().setStatus(ScreenShareStatus.IDLE);
            cancelConnectingTask();
            if (null != mWifiConnector) {
                mWifiConnector.deleteWifi();
            }
        }
    }

    /**
     * 释放投屏通道资源
     */
    public void disconnect() {
        // Cancels any attempt, sets both states to IDLE even when not connecting, then tears down
        // the shared session.
        cancelConnectingSession();
        mStatus = ConnectStatus.IDLE;
        ScreenShare.getInstance().setStatus(ScreenShareStatus.IDLE);
        getConnectSession().disconnect();
    }

    /**
     * Checks the global ScreenShare status, whereas getConnectedIp checks the local mStatus; the
     * two can disagree.
     */
    public String getConnectIp() {
        return ScreenShare.getInstance().isConnected() ?
                mConnectSession.getConnectedIp() : "";
    }

    public ConnectSession getConnectSession() {
        return mConnectSession;
    }

    public ConnectStatus getConnectStatus() {
        return mStatus;
    }

    public String getConnectedIp() {
        if (isConnected()) {
            return mConnectSession.getConnectedIp();
        }
        return "";
    }

    public String getDeviceName() {
        // Looks up the receiver's device info for the current CRCP session and falls back to this
        // device's Wi-Fi name.
        DeviceInfo deviceInfo = CrcpManager.getInstance().getDeviceInfoOffer()
                .getDeviceInfo(CrcpManager.getInstance().getSessionId());
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceName())) {
            return deviceInfo.getDeviceName();
        }
        return NetworkUtil.getWifiName(ScreenShare.getInstance().getContext());
    }

    @Nullable
    public ErrorInfo getLastErrorInfo() {
        return mLastErrorInfo;
    }

    public IAirConnectListener getLinkCodeListener() {
        return ScreenShare.getInstance().getIAirConnectListener();
    }

    /**
     * Reads the receiver's "NetInfo" property as JSON. It returns null when not connected, when
     * the property is empty, or when reading or parsing throws, which is only logged.
     */
    public NetInfo getReceiverNetInfo() {
        if (ScreenShare.getInstance().isConnected()) {
            try {
                String property = CrcpManager.getInstance().getDeviceInfoOffer()
                        .getProperty(CrcpManager.getInstance().getSessionId(), "NetInfo");
                if (!TextUtils.isEmpty(property)) {
                    NetInfo netInfo = GsonUtil.GsonToBean(property, NetInfo.class);
                    RLog.i(TAG, "getReceiverNetInfo: " + netInfo);
                    return netInfo;
                }
            } catch (Exception e) {
                RLog.i(TAG, "getReceiverNetInfo: " + e.toString());
                e.printStackTrace();
            }
        }
        return null;
    }

    @Nullable
    public FunConfig getReceiverSupportConfig() {
        return mFunSupport.getShareConfig(ScreenShare.getInstance().getDeviceInfoManager());
    }

    /**
     * Same parsing as the QR connect, but nothing is connected or reported: an invalid payload
     * just returns null. A valid one also becomes mConnectionInfo.
     */
    public ConnectionInfo getScanConnectionInfo(String content) {
        if (TextUtils.isEmpty(content)) {
            throw new NullPointerException("qrCode can not be null or empty");
        }

        if (!AirCodeManager.checkQrcode(content)) {
            return null;
        }

        QrcodeContent qrcodeContent = AirCodeManager.parseQrcodeContent(content);
        if (qrcodeContent == null) {
            RLog.i(TAG, "qrcode 内容为空!");
            if (AirCodeManager.isLegalQrcode(content)) {
                ErrorInfo error = ErrorInfo.ERROR_UNSUPPORT_PROTOCOL;
                RLog.i(TAG, "二维码错误,不支持协议:" + error);
            } else {
                ErrorInfo error = ErrorInfo.ERROR_ILLEGAL_QRCODE;
                RLog.i(TAG, "二维码不合法! " + error);
            }
            return null;
        }

        RLog.i(TAG, "qrcode 内容:" + qrcodeContent.toString());
        mConnectionInfo = ConnectionInfo.transformQrcodeContent(qrcodeContent);
        return mConnectionInfo;
    }

    /**
     * The capability queries below pass through to FunSupport, some with this manager and some
     * with the ScreenShare device info manager.
     */
    public boolean isSupportAppManager() {
        return mFunSupport.isSupportAppManager(this, ScreenShare.getInstance().getDeviceInfoManager());
    }

    public boolean isSupportCamera() {
        return mFunSupport.isSupportCamera(ScreenShare.getInstance().getDeviceInfoManager());
    }

    public boolean isSupportFileTransfer() {
        return mFunSupport.isSupportFileTransfer(this);
    }

    public boolean isSupportMedia() {
        return mFunSupport.isSupportMedia(this);
    }

    public boolean isSupportMirror() {
        return mFunSupport.isSupportMirror(this);
    }

    public boolean isSupportPhoto() {
        return mFunSupport.isSupportPhoto(this);
    }

    public boolean isSupportRemoteController() {
        return mFunSupport.isSupportRemoteController(this);
    }

    /**
     * 对端是否tv设备
     *
     * @return 是否tv设备
     */
    public boolean isTvReceiver() {
        return mFunSupport.isTvReceiver(ScreenShare.getInstance().getDeviceInfoManager());
    }

    /**
     * 解析灵波码
     *
     * @param linkCode 灵波码
     * @param result 回调用于拿到解析的结果
     */
    public void parseLinkCode(@NonNull String linkCode, @NonNull LinkCodeParseResult result) {
        // Uses the same LinkCodeParse as connectByAirCode, so cancelLinkCodeParse and
        // cancelConnectingSession also stop this parse.
        LinkCodeParse.parse(linkCode, result);
    }

    /**
     * 解析取码
     * @param airCode 取码字符串
     * @return 解析结果
     */
    public PinCodeInfo parsePinCode(String airCode) {
        PinCodeInfo info = new PinCodeInfo();
        // Codes shorter than six characters, or rejected by checkPin, give a default PinCodeInfo;
        // unlike isValidAirParseResult, the parsed ip and port are not checked.
        if (!TextUtils.isEmpty(airCode) && airCode.length() >= 6) {
            // 判断取码是否合法 合法查询取码信息
            boolean isValidPin = AirCodeManager.checkPin(airCode);
            if (isValidPin) {
                AirParseResult result = AirCodeManager.parsePinCode(airCode);
                info = new PinCodeInfo(result.getIp(), result.getPort());

            }
        }
        return info;
    }


}
