/*
 * Starts and stops a screen mirror session and passes its outcome to a Mirror.Listener.
 * startMirror records the mirror type. When session audit is supported, it first applies for
 * permission and starts only once the audit listener reports the request allowed; otherwise it
 * starts at once. A start marks the shared status as preparing, attaches callbacks to the sender
 * from CrcpManager and asks it to play. init must supply the listener before a start, or the start
 * sends nothing.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.mirror;

import com.evrebex.synevel.crcp.video.sender.MirrorSender;
import com.evrebex.synevel.crcp.video.sender.VideoSenderListener;
import com.evrebex.synevel.mobile.protocol.base.Mirror;
import com.evrebex.synevel.mobile.protocol.base.SessionAudit;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.mobile.protocol.newprotocol.mirror.projection.DataControlerListener;
import com.evrebex.synevel.mobile.protocol.newprotocol.mirror.projection.DataSource;
import com.evrebex.synevel.screensharesdk.MirrorManager;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.ScreenShareStatus;
import com.evrebex.synevel.screensharesdk.SessionAuditManager;
import com.evrebex.synevel.screensharesdk.common.utils.ListenerHandler;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;

public class MirrorProtocolService {
    private static final String TAG = "NewMirrorService";

    /**
     * Read only when multi-mirror is off, to choose the cast type; it stays TYPE_JOIN until
     * startMirror stores another type.
     */
    private MirrorManager.MirrorType mMirrorType = MirrorManager.MirrorType.TYPE_JOIN;

    /**
     * Volatile so the listener set by init is seen by audit and sender callbacks that may run on
     * other threads; every callback checks it for null before use.
     */
    private volatile Mirror.Listener mListener;

    /**
     * Null until the first start reaches sendStartMirror, so keepAspectRatio and stopMirror do
     * nothing before then.
     */
    private MirrorSender mVideoSender;

    /**
     * Registered with the session audit manager only in startMirror. An allowed request is the one
     * path that starts mirroring under audit, while a denial is only passed on and no sender is
     * touched.
     */
    private SessionAudit.Listener mSessionAuditListener = new SessionAudit.Listener() {
        @Override
        public void onLocked(boolean locked) {
            RLog.i(TAG, "session audit onLocked :" + locked);
            if (mListener != null) {
                mListener.onLocked(locked);
            }
        }

        @Override
        public void onUnlocked(boolean unlocked) {
            RLog.i(TAG, "session audit onUnlocked :" + unlocked);
        }

        @Override
        public void onRequestAllowed() {
            RLog.i(TAG, "apply to share is allowed");
            doStartMirror();
        }

        @Override
        public void onRequestDenied() {
            RLog.i(TAG, "apply to share is rejected");
            if (mListener != null) {
                mListener.onRequestDenied();
            }
        }
    };

    /**
     * Puts the listener on the controller held by the DataSource singleton, so it is shared, and a
     * later instance of this service replaces the one set here.
     */
    public MirrorProtocolService(DataControlerListener listener) {
        DataSource.getInstance().setDataControllerListener(listener);
    }

    /**
     * Calls onStart before the play request and reads the multi-mirror flag from the shared config
     * on each start, so a config change takes effect on the next start.
     */
    private void doStartMirror() {
        ScreenShare.getInstance().setStatus(ScreenShareStatus.PREPARE_MIRROR);
        if (mListener != null) {
            mListener.onStart();
            boolean multiMirrorFeature = ScreenShare.getInstance().getConfig().isEnableMultiMirror();
            sendStartMirror(multiMirrorFeature);
        } else {
            RLog.d(TAG, "doStartMirror(), mirror listener is null, not start mirror");
        }
    }

    private void sendStartMirror(boolean isEnableMultiMirror) {
        RLog.d(TAG, "sendStartMirror, multi: " + isEnableMultiMirror);
        // A fresh callback object is handed to the sender on every start, and its methods read
        // mListener only when they fire.
        mVideoSender = CrcpManager.getInstance().getMirrorSender();
        mVideoSender.setListener(new VideoSenderListener() {
            @Override
            public void onPlay(String sessionId) {
                RLog.i(TAG, "onPlay: " + sessionId);
                if (mListener != null) {
                    mListener.onMirrorSuccess();
                }
            }

            @Override
            public void onResume(String sessionId) {
                RLog.i(TAG, "onResume: " + sessionId);
            }

            @Override
            public void onTeardown(String sessionId) {
                RLog.i(TAG, "onTeardown: " + sessionId);
                if (mListener != null) {
                    mListener.onMirrorExitByServer();
                }
            }

            @Override
            public void onPause(String sessionId) {
                RLog.i(TAG, "onPause: " + sessionId);
            }

            // An error puts the shared status back to CONNECTED before the failure is passed on
            // with the session id and code.
            @Override
            public void onError(String sessionId, int code, String msg) {
                RLog.i(TAG, "onError, sessionId: " +sessionId + ", code: " + code + ", message: " + msg);
                ScreenShare.getInstance().setStatus(ScreenShareStatus.CONNECTED);
                if (mListener != null) {
                    mListener.onMirrorFail(sessionId, code);
                }
            }
        });

        RLog.i(TAG , "sendMirror,is Multi: " + isEnableMultiMirror);

        // Multi-mirror enables multicast and plays to every session id from CrcpManager with cast
        // type 0. Single mirror plays to one session, with cast type 1 only for TYPE_OCCUPY, so
        // TYPE_JOIN gives 0.
        if (isEnableMultiMirror) {
            mVideoSender.enableMultiCast();
            mVideoSender.play(CrcpManager.getInstance().getSessionIds(), 0);
        } else {
            int castType = 0;
            if (mMirrorType == MirrorManager.MirrorType.TYPE_OCCUPY) {
                castType = 1;
            }
            mVideoSender.play(CrcpManager.getInstance().getSessionId(), castType);
        }
    }

    public void init(Mirror.Listener listener) {
        RLog.d(TAG, "init listener" + listener);
        mListener = listener;
    }

    public void keepAspectRatio(boolean keep) {
        RLog.i(TAG, "video sender keepAspectRatio ");
        if (mVideoSender != null) {
            mVideoSender.keepAspectRatio(keep);
        }
    }

    /**
     * The type is stored before either branch because the audit path starts later from a callback,
     * and sendStartMirror reads the type then.
     */
    public void startMirror(ListenerHandler<MirrorManager.Listener> listener, MirrorManager.MirrorType type) {
        mMirrorType = type;
        SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
        if (sessionAuditManager.supportSessionAudit()) {
            sessionAuditManager.setListener(mSessionAuditListener);
            sessionAuditManager.applyForShare();
        } else {
            doStartMirror();
        }
    }

    /**
     * Only tears down the sender; status and listener are left unchanged. It does nothing if no
     * start has yet reached sendStartMirror.
     */
    public void stopMirror() {
        RLog.i(TAG, "stopMirror");
        if (mVideoSender != null) {
            mVideoSender.teardown();
        }
    }
}
