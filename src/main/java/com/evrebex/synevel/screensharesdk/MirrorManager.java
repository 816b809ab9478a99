/*
 * Base class for screen mirroring. It keeps a MirrorStatus, a set of public Listener callbacks and
 * a MirrorProtocolService (mService) that this class never assigns itself. startMirror resets the
 * status, registers the inner MirrorListener with the service and starts it. The service then
 * reports back through MirrorListener, which updates the mirror status and the overall ScreenShare
 * status and passes each event to every registered Listener. When session audit is on, a
 * successful mirror triggers an audit lock and stopMirror triggers an unlock. Encoder start and
 * stop and the view-board statistics drive a float window that exists only when the ScreenShare
 * config has debug enabled.
 */
package com.evrebex.synevel.screensharesdk;

import android.text.TextUtils;

import com.evrebex.synevel.mobile.protocol.base.Mirror;
import com.evrebex.synevel.mobile.protocol.base.ViewBoardData;
import com.evrebex.synevel.mobile.protocol.newprotocol.mirror.MirrorProtocolService;
import com.evrebex.synevel.mobile.protocol.newprotocol.mirror.projection.DataControlerListener;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.codec.Resolution;
import com.evrebex.synevel.screensharesdk.common.utils.ListenerHandler;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.mirror.FloatWindow;
import com.evrebex.synevel.screensharesdk.mirror.MirrorHelper;
import com.evrebex.synevel.screensharesdk.mirror.MirrorService;
import com.evrebex.synevel.screensharesdk.status.ConnectStatus;
import com.evrebex.synevel.screensharesdk.status.MirrorStatus;

import java.util.List;

public abstract class MirrorManager implements DataControlerListener, IManager {

    private static final String TAG = "MirrorManager";
    /**
     * Must be set before startMirror has any effect. startMirror and stopMirror tolerate null, but
     * keepAspectRatio calls it directly and throws NullPointerException when it is null.
     */
    public MirrorProtocolService mService;
    private ListenerHandler<Listener> mListenerHandler = new ListenerHandler<>();
    /**
     * Created on the first startMirror and then reused, so the service receives the same callback
     * object on every start.
     */
    private MirrorListener mMirrorListener = null;
    /**
     * Only checkDebug creates this, and only when debug is enabled. destroy dismisses it and drops
     * the reference.
     */
    private FloatWindow mFloatWindow;

    /**
     * Transitions in this class: IDLE on startMirror and destroy, PREPARE_MIRROR on onStart, FAIL
     * on onMirrorFail, and SERVER_EXIT on a server exit while the connection is not IDLE.
     */
    public MirrorStatus mStatus = MirrorStatus.IDLE;


    private void checkDebug() {
        // The debug flag is consulted only while no window exists, so the window is created at
        // most once. If debug is off, the window stays null and each caller skips it.
        if (mFloatWindow == null) {
            if (ScreenShare.getInstance().getConfig().getDebug()) {
                mFloatWindow = new FloatWindow();
            }
        }
    }

    private List<Listener> getListener() {
        return mListenerHandler.getListeners();
    }


    private void onSuccessNotify() {
        List<Listener> list = getListener();
        for (Listener listener : list) {
            listener.onSuccess();
        }
    }

    public void mirrorSuccess() {
        // The audit lock is attempted before listeners hear onSuccess. Its boolean is only logged
        // and does not stop the notification.
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        if (sessionAuditManager.isSessionAuditOn()) {
            boolean isSuccess = sessionAuditManager.lock();
            RLog.i(TAG, "session audit do lock " + isSuccess);
        }
        onSuccessNotify();
    }

    public void addListener(Listener listener) {
        mListenerHandler.addListener(listener);
    }


    /**
     * 应用切换的时候（横竖屏，旋转角度等）， 不需要断开再去连接，直接重新去编码即可
     */
    public void applyMirrorChange() {
        // Does nothing when not mirroring. While mirroring, it clears any mute and restarts
        // encoding without reconnecting.
        if (isMirroring()) {
            //如果是mute了，则取消
            if (ScreenShare.getInstance().IsMirrorMute())
                ScreenShare.getInstance().setMirrorMute(false);
            //立即重新编码
            MirrorService.startMe(ScreenShare.getInstance().getContext());
        }
    }

    public abstract boolean isMirroring();

    @Override
    public void destroy() {
        // Only the status and the debug window are reset here. The mirror is not stopped, and
        // mService and the registered listeners are kept.
        mStatus = MirrorStatus.IDLE;
        if (mFloatWindow != null) {
            mFloatWindow.dismiss();
            mFloatWindow = null;
        }
    }

    public void destroyMirror() {
        RLog.d(TAG, "destroyMirror");
    }

    public MirrorStatus getMirrorStatus() {
        return mStatus;
    }

    public Resolution getRecorderRes() {
        return MirrorHelper.getInstance().getRecorderRes();
    }


    @Override
    public void onMirrorStartEncode() {
        checkDebug();
        if (mFloatWindow != null) {
            mFloatWindow.show(ScreenShare.getInstance().getContext());
        }
    }

    @Override
    public void onMirrorStopEncode() {
        checkDebug();
        if (mFloatWindow != null) {
            mFloatWindow.dismiss();
        }
    }

    @Override
    public void onViewBoardData(ViewBoardData data) {
        checkDebug();
        if (mFloatWindow != null) {
            // Each statistic is applied only when it is non-empty. For example, an update carrying
            // only fps leaves the previously shown speed and delay in place.
            String fps = data.getFps();
            String speed = data.getSpeed();
            String delay = data.getDelay();
            if (!TextUtils.isEmpty(fps)) {
                mFloatWindow.setFps(fps);
            }
            if (!TextUtils.isEmpty(speed)) {
                mFloatWindow.setSpeed(speed);
            }
            if (!TextUtils.isEmpty(delay)) {
                mFloatWindow.setDelay(delay);
            }
        }
    }


    public boolean isPrepareMirror() {
        boolean res = false;
        // True from the service's onStart until another transition in this class changes mStatus;
        // onMirrorSuccess itself leaves the status unchanged.
        if (mStatus == MirrorStatus.PREPARE_MIRROR) {
            res = true;
        }

        return res;
    }

    /**
     * 锁定原始比例
     *
     * @param isLock 是否锁定
     */
    public void keepAspectRatio(boolean isLock) {
        // Requires mService to be non-null; there is no guard here.
        mService.keepAspectRatio(isLock);
    }


    /**
     * 移除某个镜像监听
     *
     * @param listener
     */
    public void removeListener(Listener listener) {
        mListenerHandler.removeListener(listener);
    }

    /**
     * 移除所有镜像监听
     */
    public void removeAllListener() {
        mListenerHandler.removeAllListeners();
    }


    /**
     * 开启镜屏， 调用的前提是需要已经建立了连接
     */
    public void startMirror() {
        // With no argument, mirroring starts as TYPE_JOIN.
        startMirror(MirrorType.TYPE_JOIN);
    }

    /**
     * 以指定类型开启镜屏，type参考{@link MirrorType}
     */
    public void startMirror(MirrorType type) {
        // The status is reset before the service is checked, so even a call with a null service
        // clears an earlier FAIL or SERVER_EXIT.
        mStatus = MirrorStatus.IDLE;
        if (mService != null) {
            RLog.d(TAG, "startMirror, type: " + " " + type);
            if (mMirrorListener == null) {
                mMirrorListener = new MirrorListener();
            }
            // The callback is registered with the service before the start request, so onStart and
            // the later results have somewhere to go.
            mService.init(mMirrorListener);
            // The handler itself is passed, so the service works with the same live set of public
            // listeners.
            mService.startMirror(mListenerHandler, type);
        } else {
            RLog.d(TAG, "startMirror MirrorProtocolService is null");
        }
    }

    /**
     * 停止镜像，会调用{@link Listener#onExit()}
     */
    public void stopMirror() {
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        RLog.d(TAG, "stopMirror");
        // Order is: audit unlock first, then onExit to every listener, then the service stop.
        // Listeners are therefore told before the service is stopped.
        if (sessionAuditManager.isSessionAuditOn()) {
            boolean isSuccess = sessionAuditManager.unlock();
            RLog.i(TAG, "session audit do unlock " + isSuccess);

        }

        List<Listener> list = getListener();
        for (Listener listener : list) {
            listener.onExit();
        }

        // A null service still lets the unlock and onExit steps above run.
        if (mService != null)
            mService.stopMirror();
    }


    /**
     * The chosen value is handed to the service unchanged; TYPE_JOIN is the default used by
     * startMirror().
     */
    public enum MirrorType {
        TYPE_JOIN, TYPE_OCCUPY,
    }

    /**
     * 镜屏相关的状态回调
     */
    public interface Listener {

        /**
         * 错误时的操作
         */
        @Deprecated
        default void onError() {
        }

        /**
         * 错误时的操作
         */
        default void onError(String msg, int code) {
        }

        /**
         * 在界面上应该提示用户 "已关闭共享"
         */
        void onExit();

        /**
         * 服务端停止镜像时回调
         */
        void onMirrorExitByServer();


        /**
         * 客户端申请共享时，被服务端拒绝时回调
         */
        void onRequestDenied();

        /**
         * 镜像过程中会话审核锁定失败时回调
         */
        void onSessionAuditError();

        /**
         * 镜像成功
         */
        void onSuccess();

        /**
         * 通知tcp参数，此api已经弃用
         */
        @Deprecated
        default void onNotifyTcpInfo(int tcpInfo) {
        }

        /**
         * 响应超时
         */
        @Deprecated
        default void onOutOfRange() {
        }
    }

    /**
     * {@link Mirror.Listener} 仅供sdk内部使用
     */
    public class MirrorListener implements Mirror.Listener {

        private MirrorListener() {
        }

        @Override
        public void onStart() {
            // Marks the start phase that isPrepareMirror reports.
            mStatus = MirrorStatus.PREPARE_MIRROR;
        }


        @Override
        public void onMirrorSuccess() {
            RLog.i(TAG, "onMirrorSuccess ");
            mirrorSuccess();
        }

        @Override
        public void onMirrorFail(String errorString, int errorReason) {
            RLog.i(TAG, "onError: " + errorString + " " + errorReason);
            // The mirror status becomes FAIL while the overall ScreenShare status is set back to
            // CONNECTED rather than idle.
            mStatus = MirrorStatus.FAIL;
            ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTED);

            List<Listener> list = getListener();
            for (Listener listener : list) {
                // Both the deprecated form and the current form are invoked for every listener, so
                // an implementer overriding either one receives the failure. Both default to empty
                // bodies.
                listener.onError();
                listener.onError(errorString, errorReason);
            }
        }

        @Override
        public void onMirrorExitByServer() {
            RLog.i(TAG, "onMirrorExitByServer ");
            //仍处于连接状态时，才回到已连接状态
            if (ScreenShare.getInstance().getConnectManager().getConnectStatus() != ConnectStatus.IDLE) {
                ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTED);
                mStatus = MirrorStatus.SERVER_EXIT;
            }

            // Listeners are notified whether or not the status fields were changed above.
            List<Listener> list = getListener();
            for (Listener listener : list) {
                listener.onMirrorExitByServer();
            }
        }


        @Override
        public void onRequestDenied() {
            RLog.i(TAG, "apply to share is rejected");
            List<Listener> list = getListener();
            for (Listener listener : list) {
                listener.onRequestDenied();
            }
        }


        @Override
        public void onLocked(boolean isSuccess) {
            RLog.i(TAG, "session audit onLocked :" + isSuccess);
            // Only a failed lock while still mirroring has an effect: audit is switched off in
            // SessionAuditManager and listeners get onSessionAuditError. A successful lock, or a
            // failure when not mirroring, is only logged.
            if (!isSuccess) {
                if (isMirroring()) {
                    ScreenShare.getInstance().getSessionAuditManager().setSessionAuditStatus(false);
                    List<Listener> list = getListener();
                    for (Listener listener : list) {
                        listener.onSessionAuditError();
                    }
                }
            }
        }
    }
}
