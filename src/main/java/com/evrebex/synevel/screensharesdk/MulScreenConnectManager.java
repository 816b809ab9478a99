/*
 * Connects to several receivers one after another and relies on CrcpManager's session list for
 * results. connect hands the list to a single-thread executor. For each entry, it starts a
 * connection and waits up to 15 seconds on a latch released by success, failure or a safe-mode
 * request. Afterwards it reports overall failure when no session id exists and success otherwise.
 * A successful connection registers a listener that reports onAllDisConnect once no session ids
 * remain, and checkAudit merges per-session share replies into one allowed or denied result.
 */
package com.evrebex.synevel.screensharesdk;

import com.evrebex.synevel.crcp.ConnectCallback;
import com.evrebex.synevel.crcp.audit.client.IAuditClientListener;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;
import com.evrebex.synevel.screensharesdk.status.MulStatus;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 多屏连接管理器
 */
public class MulScreenConnectManager implements IManager {

    private static final String TAG = MulConnectListener.class.getSimpleName();
    /**
     * The first allowed reply reports onAllowed and later ones are ignored. Both fields are reset
     * at the start of each checkAudit call.
     */
    private boolean mAuditAllowed = false;
    /**
     * Counts denials within one checkAudit call. onDenied fires when the count equals that call's
     * session count; with three sessions, the third denial reports it.
     */
    private int mAuditFailCount = 0;

    private MulConnectListener mListener;
    /**
     * A single thread means device connections run strictly one after another. destroy stops it
     * with shutdownNow.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public MulScreenConnectManager() {
        if (!ScreenShare.getInstance().getConfig().isEnableMultiMirror()) {
            // Precondition: multi-mirror must already be enabled in the config, or construction
            // throws RuntimeException.
            throw new RuntimeException("you need use ScreenShare.getInstance().getParameters().enableMultiMirror(true) first");
        }
    }

    public interface MulConnectListener {
        void onDevConnectStatus(int index, boolean isSuccess, String errorMessage, ConnectionInfo info);

        void onOneOfThenSuccess();

        void onAllDisConnect();

        void onFail(MulStatus status, String errMessage);
    }

    public interface MulAuditListener {
        void onAllowed();

        void onDenied();
    }


    /**
     * 是否允许发起新的连接
     */
    private AtomicBoolean isCanConnect = new AtomicBoolean(true);


    /**
     * 连接task
     *
     * @param index      index
     * @param info       连接info
     * @param countDown  countDown判断
     * @param mulConnectListener listener
     */
    private synchronized void connectTask(int index, ConnectionInfo info, CountDownLatch countDown, MulConnectListener mulConnectListener) {
        // The task is synchronized on this manager, and the thread holds the lock while it waits.
        // It returns when the latch is released or after 15 seconds, whichever comes first.
        try {
            RLog.d(TAG, "connectTask() called with: index = [" + index + "], info = [" + info + "]");

            CrcpManager.getInstance()
                    .connectToServer(info.getIp(), info.getPort(), new CrcpManager.OnCrcpConnectCallback() {
                        @Override
                        public void onConnectFail(int error) {
                            RLog.i(TAG, "onConnectFail: " + info.getSsid() + " " + error);
                            // The numeric error is passed as the message text; for example, error
                            // 3 becomes the string "3".
                            mulConnectListener.onDevConnectStatus(index, false, "" + error, info);
                            countDown.countDown();
                        }

                        @Override
                        public void onConnectSuccess() {
                            RLog.i(TAG, "onConnectSuccess: " + info.getSsid());
                            mulConnectListener.onDevConnectStatus(index, true, info.getSsid(), info);
                            countDown.countDown();

                            // The disconnect listener is added only after a success, so
                            // onAllDisConnect can only follow a connection that existed. Each
                            // success calls add again.
                            CrcpManager.getInstance().addCrcpManagerListener(mCrcpConnectListener);
                        }

                        @Override
                        public void requestSafeModeCode(ConnectCallback.SafeModeCodeChecker safeModeCodeChecker) {
                            // A safe-mode code request counts as a failed device. isSafeModeNeeded
                            // returns false and the checker is never used, so no code is supplied.
                            mulConnectListener.onDevConnectStatus(index, false, "requestSafeModeCode", info);
                            countDown.countDown();
                        }

                        @Override
                        public boolean isSafeModeNeeded() {
                            return false;
                        }
                    });

            // The await result is ignored. A device that stays silent for 15 seconds gets no
            // onDevConnectStatus, and the loop moves on.
            countDown.await(15, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            // An interrupt, such as shutdownNow from destroy, reports UNKNOWN. The interrupt flag
            // is restored, so the loop stops before the next device.
            Thread.currentThread().interrupt();
            countDown.countDown();
            e.printStackTrace();
            mulConnectListener.onFail(MulStatus.UNKNOWN, "connect fail: " + e.toString());
            RLog.i(TAG, "connectTask fail: " + e);
        }
    }

    private CrcpManager.OnCrcpManagerListener mCrcpConnectListener = new CrcpManager.OnCrcpManagerListener() {
        @Override
        public void onDisconnected(String sessionId) {
            // The sessionId argument is unused; the decision rests only on how many session ids
            // remain. onError below applies the same rule.
            String[] sessionIds = CrcpManager.getInstance().getSessionIds();
            if (sessionIds == null || sessionIds.length == 0) {
                if (mListener != null) {
                    mListener.onAllDisConnect();
                }
            }
        }

        @Override
        public void onError(String sessionId, int code) {
            String[] sessionIds = CrcpManager.getInstance().getSessionIds();
            if (sessionIds == null || sessionIds.length == 0) {
                if (mListener != null) {
                    mListener.onAllDisConnect();
                }
            }
        }

    };


    /**
     * 开始进行连接操作
     */
    public void connect(List<ConnectionInfo> infos, MulConnectListener mulConnectListener) {
        // Empty or null input fails at once on the caller's thread, leaving mListener and
        // isCanConnect untouched.
        if (infos == null || infos.isEmpty()) {
            mulConnectListener.onFail(MulStatus.FAIL_INFO_EMPTY, "infos is null or empty");
            return;
        }

        // The listener is replaced even when a run is in progress and this call is otherwise
        // ignored, so later onAllDisConnect reports go to the newest listener.
        this.mListener = mulConnectListener;
        // While a run is active, the call returns without any callback.
        if (isCanConnect.get()) {
            isCanConnect.set(false);

            mExecutorService.execute(() -> {
                int size = infos.size();
                for (int i = 0; i < size && !Thread.currentThread().isInterrupted(); i++) {
                    // Each device needs a fresh latch, because a CountDownLatch cannot be reset
                    // after reaching zero.
                    CountDownLatch countDown = new CountDownLatch(1);
                    ConnectionInfo info = infos.get(i);
                    connectTask(i, info, countDown, mulConnectListener);
                }

                // The outcome reflects every session CrcpManager holds at this point, not a count
                // of successes within this run.
                String[] sessionIds = CrcpManager.getInstance().getSessionIds();
                if (sessionIds == null || sessionIds.length == 0) {
                    mulConnectListener.onFail(MulStatus.ALL_CONNECT_FAIL, "all connect fail");
                } else {
                    mulConnectListener.onOneOfThenSuccess();
                }

                // Re-enabled only at the end of the run, including after an interrupted loop, so a
                // new connect can start.
                isCanConnect.set(true);
            });
        }
    }

    public int getConnectedCount() {
        String[] sessionIds = CrcpManager.getInstance().getSessionIds();
        // A null id array is treated as zero connections.
        if (sessionIds == null) {
            return 0;
        } else {
            return sessionIds.length;
        }
    }

    /**
     * 推送审核
     */
    public void checkAudit(MulAuditListener listener) {
        String[] sessionIds = CrcpManager.getInstance().getSessionIds();
        // The counters are reset before any request is sent, so replies from this call start from
        // zero.
        mAuditAllowed = false;
        mAuditFailCount = 0;


        // A null or empty id array reports onAllowed at once.
        if (sessionIds != null && sessionIds.length > 0) {

            for (String sessionId : sessionIds) {
                // Each pass installs a listener on the audit client returned by CrcpManager and
                // then applies for that session. All these listeners share the two counter fields.
                CrcpManager.getInstance().getSessionAuditClient().setListener(new IAuditClientListener() {

                    @Override
                    public void onRequestAllowed(String sessionId) {
                        if (!mAuditAllowed) {
                            listener.onAllowed();
                        }
                        mAuditAllowed = true;
                    }

                    @Override
                    public void onRequestDenied(String ip) {
                        mAuditFailCount++;
                        // The target is the length of this call's id array; for example, with two
                        // sessions, one allowed reply and one denial, onAllowed fires and onDenied
                        // never does.
                        if (mAuditFailCount == sessionIds.length) {
                            listener.onDenied();
                        }
                    }

                    @Override
                    public void onLocked(String ip, boolean first) {

                    }

                    @Override
                    public void onUnlocked(String ip, boolean all) {

                    }
                });

                // The boolean result is ignored, so a request that returns false is not counted as
                // a denial.
                CrcpManager.getInstance().getSessionAuditClient().applyForShare(sessionId);

            }


        } else {
            // With no sessions, approval is reported at once, synchronously on the caller's
            // thread.
            listener.onAllowed();
        }

    }

    /**
     * 断开连接
     */
    public void disConnect() {
        // Event listeners are cleared before the sessions are closed.
        EventManager.getInstance().clearListener();
        CrcpManager.getInstance().closeSession();
    }

    @Override
    public void destroy() {
        if (mExecutorService != null) {
            // This interrupts a running connect loop so it stops after the current device. After
            // shutdown, execute throws RejectedExecutionException, so connect must not be called
            // again.
            mExecutorService.shutdownNow();
        }
    }
}
