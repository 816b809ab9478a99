/*
 * Runs a blocking connect to a screen-share receiver through the CRCP manager singleton, and later
 * closes that session. blockToConnectToServer resets the shared flags and starts a connection
 * through doConnect. It then polls every 50 ms while the CRCP callbacks, on another thread, change
 * those flags: a success releases the semaphore, a retryable failure asks for another attempt, and
 * any other failure ends the loop. The loop returns on success or cancel, and throws
 * SessionException once the deadline passes or a failure is final. cancelConnect and disconnect
 * may run on other threads; the atomic fields and the class lock carry state between them.
 */
package com.evrebex.synevel.screensharesdk.connection;

import com.evrebex.synevel.crcp.ConnectCallback;
import com.evrebex.synevel.crcp.ErrorCode;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.synevel.screensharesdk.SafeModeConnectCallback;
import com.evrebex.synevel.screensharesdk.common.exception.ErrorInfo;
import com.evrebex.synevel.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * @ClassName: ConnectSession
 * @Description: 会话管理类，负责建立和断开与服务端的连接
 */
public class ConnectSession {

    private static final int DENOMINATOR = 1000 * 1000;

    private static final String TAG = "SessionManager";

    public static final int TYPE_AP = 2;

    public static final int TYPE_LAN = 1;

    private static final int SAFEMODE_WAITING_TIME = 60;

    private static final int RECEIVER_API_PORT = 7434;

    private static final int SAFE_MODE_TIME_OUT = 65 * 1000;

    /**
     * IP of the last successful connect; the success callback sets it and any connect failure
     * empties it.
     */
    private String mConnectedIp;

    /**
     * Holds TYPE_AP or TYPE_LAN as passed in; only TYPE_AP changes behaviour, by selecting the AP
     * address.
     */
    private int mConnectIpType;

    /**
     * Callback from the latest blocking connect; when it is non-null, safe mode is requested and
     * safe-mode code prompts are sent to it.
     */
    private SafeModeConnectCallback mSafeModeConnectCallback;

    /**
     * 连接的服务信息
     */
    private ConnectionInfo mConnectionInfo;

    /**
     * 记录连接状态
     */
    private AtomicBoolean mIsConnected;

    /**
     * 用于通知连接状态的锁
     */
    private Semaphore mSessionWaiter;

    /**
     * 是否需要安全模式
     */
    private AtomicBoolean mIsSafeModeNeeded;

    /**
     * 是否已经取消
     */
    private AtomicBoolean mIsCancel;

    /**
     * 是否需要退出连接
     */
    private AtomicBoolean mIsNeedExitConnect;

    /**
     * 是否需要重新连接
     */
    private AtomicBoolean mDoConnectAgain;

    /**
     * 失败错误类型
     */
    private volatile ErrorInfo mErrorInfo;

    /**
     * 安全模式状态下，判断是否超时
     */
    private AtomicLong mMaxTimeoutMsPts;

    /**
     * Starts disconnected with no semaphore permits; resetStatus sets the per-attempt values again
     * on each blocking connect.
     */
    public ConnectSession() {
        RLog.d(TAG, "ConnectSession: " + hashCode());
        mIsConnected = new AtomicBoolean();
        mDoConnectAgain = new AtomicBoolean(false);
        mSessionWaiter = new Semaphore(0);
        mIsSafeModeNeeded = new AtomicBoolean(false);
        mIsCancel = new AtomicBoolean(false);
        mIsNeedExitConnect = new AtomicBoolean(false);
        mMaxTimeoutMsPts = new AtomicLong(0);
    }

    /**
     * 关闭连接
     */
    private void disConnectServer() {
        // Drops every listener on the shared EventManager and closes the CRCP session; used both
        // when a connect attempt fails and on disconnect.
        EventManager.getInstance().clearListener();
        CrcpManager.getInstance().closeSession();
    }

    /**
     * Starts one asynchronous CRCP connect; results come back only through the callback below,
     * which writes the fields that the polling loop in blockToConnectToServer reads.
     */
    private void doConnect(final String ip, int port) {
        RLog.d(TAG, "doConnect " + ip + "/" + NetworkUtil.getWifiIpString() + "/" + port);
        CrcpManager.getInstance().connectToServer(
                ip,
                port,
                new CrcpManager.OnCrcpConnectCallback() {
                    @Override
                    public boolean isSafeModeNeeded() {
                        RLog.d(TAG, "isSafeModeNeeded: " + mIsSafeModeNeeded.get());
                        // True exactly when blockToConnectToServer received a non-null
                        // SafeModeConnectCallback.
                        return mIsSafeModeNeeded.get();
                    }

                    @Override
                    public void onConnectFail(int errorCode) {
                        mConnectedIp = ""; //重置为空
                        RLog.d(TAG, "onConnectFail: " + errorCode);

                        // mErrorInfo is what onConnectToServerFailed throws if the loop ends after
                        // this failure.
                        mErrorInfo = getCrcpError(errorCode);
                        mErrorInfo.setErrorCode(errorCode);

                        // Retryable codes only set the retry flag, so the loop calls doConnect
                        // again on its next pass while the deadline holds. Other codes end the
                        // loop at its next condition check; for example, a wrong auth key fails at
                        // once instead of waiting out the timeout.
                        if (needTryAgain(errorCode)) {
                            mDoConnectAgain.set(true);
                        } else {
                            RLog.d(TAG, "Error code is " + errorCode + ", need to exit connect and throw error");
                            mDoConnectAgain.set(false);
                            mIsNeedExitConnect.set(true);
                        }
                    }

                    @Override
                    public void onConnectSuccess() {
                        mConnectedIp = ip; //连接成功后保存连接的IP
                        RLog.d(TAG, "onConnectSuccess");
                        mDoConnectAgain.set(false);
                        //释放锁,表示连接成功
                        mSessionWaiter.release();
                    }

                    @Override
                    public void requestSafeModeCode(ConnectCallback.SafeModeCodeChecker checker) {
                        // Moves the loop deadline to now plus 65 s, replacing the caller's
                        // deadline and possibly shortening it. For example, a request at monotonic
                        // 12,000 ms sets the deadline to 77,000 ms, whatever the earlier value
                        // was.
                        RLog.d(TAG, "requestSafeModeCode");
                        // 安全码超时时间是60s, 这个超时时间需要稍大一点，防止时序对不上
                        mMaxTimeoutMsPts.set(System.nanoTime() / 1000_000 + SAFE_MODE_TIME_OUT);
                        // Without a callback no code is submitted, yet the deadline has still been
                        // extended.
                        if (mSafeModeConnectCallback != null) {
                            //调用回调中传入的check(code) 方法来提交安全码
                            mSafeModeConnectCallback.requestSafeModeCode(code -> checker.check(code));
                        }
                    }
                });
    }

    /**
     * Maps a CRCP error code to its ErrorInfo constant; codes not listed fall to
     * CRCP_ERROR_UNKNOWN. The caller also stores the raw code on whichever constant is returned.
     */
    private ErrorInfo getCrcpError(int code) {
        ErrorInfo errorInfo;

        switch (code) {
            case -23: // UNKNOWN_NET_ERROR
                errorInfo = ErrorInfo.CRCP_UNKNOWN_NET_ERROR;
                break;
            case -22: // LOCAL_NET_ERROR
                errorInfo = ErrorInfo.CRCP_LOCAL_NET_ERROR;
                break;
            case ErrorCode.CRCP_SAFE_MODE_REQUEST_TIMEOUT:
                errorInfo = ErrorInfo.CRCP_SAFE_MODE_REQUEST_TIMEOUT;
                break;
            case ErrorCode.CRCP_NOT_SUPPORT_SAFE_MODE:
                errorInfo = ErrorInfo.CRCP_NOT_SUPPORT_SAFE_MODE;
                break;
            case ErrorCode.CRCP_RECEIVE_TIMEOUT:
                errorInfo = ErrorInfo.CRCP_RECEIVE_TIMEOUT;
                break;
            case ErrorCode.CRCP_CONNECT_TIMEOUT:
                errorInfo = ErrorInfo.CRCP_CONNECT_TIMEOUT;
                break;
            case ErrorCode.CRCP_ILLEGAL_MESSAGE:
                errorInfo = ErrorInfo.CRCP_ILLEGAL_MESSAGE;
                break;
            case ErrorCode.CRCP_CONNECT_ERROR:
                errorInfo = ErrorInfo.CRCP_CONNECT_ERROR;
                break;
            case ErrorCode.CRCP_WRONG_AUTH_KEY:
                errorInfo = ErrorInfo.CRCP_WRONG_AUTH_KEY;
                break;
            case ErrorCode.CRCP_IMCOMPATIBLE_VERSION:
                errorInfo = ErrorInfo.CRCP_IMCOMPATIBLE_VERSION;
                break;
            case ErrorCode.CRCP_BROKEN_CONNECTION:
                errorInfo = ErrorInfo.CRCP_BROKEN_CONNECTION;
                break;
            default: // CRCP_ERROR_UNKNOWN
                errorInfo = ErrorInfo.CRCP_ERROR_UNKNOWN;
                errorInfo.setErrorCode(code);
                break;

        }
        return errorInfo;
    }

    /**
     * Always throws: it closes the session and listeners, then raises the last stored error. That
     * error stays ERROR_CONNECT_TIMEOUT from resetStatus when no failure callback arrived before
     * the deadline.
     */
    private void onConnectToServerFailed() throws SessionException {
        RLog.w(TAG, "fail, throw error connect timeout");

        disConnectServer();

        // 抛出错误码对应的异常
        throw new SessionException(mErrorInfo);
    }

    private void onConnectToServerSuccess() {
        mIsConnected.set(true);
    }

    /**
     * Prepares a fresh attempt. Draining permits stops a release left over from an earlier success
     * from counting as this attempt's success. Setting the retry flag makes the first loop pass
     * call doConnect.
     */
    private void resetStatus() {
        mErrorInfo = ErrorInfo.ERROR_CONNECT_TIMEOUT;
        mSessionWaiter.drainPermits();
        mIsConnected.set(false);
        mIsSafeModeNeeded.set(false);
        mIsCancel.set(false);
        mDoConnectAgain.set(true);
        mIsNeedExitConnect.set(false);
    }

    /**
     * 阻塞连接服务（入口， 调用此方法会阻塞）
     *
     * @param connectionInfo       连接的服务信息
     * @param connectType          连接方式: lan（局域网连接） or ap（AP模式连接）
     * @param timeout              连接超时时间
     * @param safeModeConnectCallback 安全模式回调
     * @throws SessionException     连接异常信息
     * @throws InterruptedException 连接线程中断异常
     */
    public void blockToConnectToServer(ConnectionInfo connectionInfo,
                                       int connectType,
                                       int timeout,
                                       SafeModeConnectCallback safeModeConnectCallback)
            throws SessionException,
            InterruptedException {
        RLog.d(TAG, "blockToConnectToServer");
        // 如果已经连接，则不进行操作
        if (mIsConnected.get()) {
            RLog.d(TAG, "Already connect to Service");
            return;
        }
        resetStatus();

        mSafeModeConnectCallback = safeModeConnectCallback;
        mConnectIpType = connectType;

        // 是否需要安全模式
        if (mSafeModeConnectCallback != null) {
            mIsSafeModeNeeded.set(true);
        }

        // 连接信息会被两个线程同时访问，需要同步
        synchronized (ConnectSession.class) {
            mConnectionInfo = connectionInfo;
        }
        // timeout is in milliseconds and is added to a monotonic clock read in ms; for example,
        // timeout 10000 at 5,000 ms gives a deadline of 15,000 ms, which a safe-mode request can
        // later move.
        mMaxTimeoutMsPts.set(System.nanoTime() / 1000_000 + timeout);

        String connectIp;
        // 如果连接类型为AP，则使用AP地址
        if (mConnectIpType == TYPE_AP) {
            connectIp = connectionInfo.getApIp();
        } else {
            // Any connectType other than TYPE_AP, not only TYPE_LAN, uses the LAN IP.
            connectIp = connectionInfo.getIp();
        }

        //超时或需要退出前循环尝试连接
        while (System.nanoTime() / 1000_000 < mMaxTimeoutMsPts.get() && !mIsNeedExitConnect.get()) {

            //如果取消，则退出
            if (mIsCancel.get()) {
                RLog.d(TAG, "blockToConnectToServer is cancle");
                // A cancel returns without throwing and without closing the session; mIsConnected
                // stays false.
                return;
            }

            //建立会话 (自动建立的会话)
            if (mDoConnectAgain.get()) {
                // Cleared before connecting, so only a retryable failure callback triggers another
                // doConnect.
                mDoConnectAgain.set(false);

                doConnect(connectIp, connectionInfo.getPort());
            }

            //锁定线程一段时间，如果在这段时间内收到连接回调，则会退出
            if (mSessionWaiter.tryAcquire(50, TimeUnit.MILLISECONDS)) {
                // Success marks the session connected, which makes later blocking calls return
                // early and lets disconnect close it.
                onConnectToServerSuccess();
                return;
            }

        }

        // Reached when the deadline passes or a failure is non-retryable.
        onConnectToServerFailed();
    }

    /**
     * 取消连接
     */
    public void cancelConnect() {
        //标记取消，并通知CRCP取消连接
        mIsCancel.set(true);
        // The flag is only read between 50 ms waits, so the blocked thread returns on its next
        // pass; a cancel made before blockToConnectToServer is undone by resetStatus.
        CrcpManager.getInstance().cancelConnect();
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        RLog.d(TAG, "disconnect");

        // Does nothing unless a connection was completed; the flag is cleared first, so a disconnect
        // made meanwhile on another thread does not close (and report) the session again.
        if (!mIsConnected.getAndSet(false)) {
            RLog.d(TAG, "Already Disconnect from server!");
            return;
        }

        disConnectServer();
    }

    /**
     * Empty after a failed attempt, and null before any callback has run.
     */
    public String getConnectedIp() {
        return mConnectedIp;
    }

    public ConnectionInfo getConnectionInfo() {
        // Uses the same class-wide lock as the write in blockToConnectToServer, so another thread
        // sees the latest info; that lock is shared by all instances.
        synchronized (ConnectSession.class) {
            return mConnectionInfo;
        }
    }

    public boolean isConnected() {
        return mIsConnected.get();
    }

    /**
     * Only receive timeout, connect timeout and connect error are retried; every other code,
     * safe-mode timeout included, is final.
     */
    private boolean needTryAgain(int errorCode) {
        switch (errorCode) {
            case ErrorCode.CRCP_RECEIVE_TIMEOUT:
            case ErrorCode.CRCP_CONNECT_TIMEOUT:
            case ErrorCode.CRCP_CONNECT_ERROR:
                return true;
            default:
                return false;
        }
    }
}
