/*
 * Bridges a mirroring session's video and touch channels to a RemoteControl.Listener. Incoming
 * remote-control events are dispatched by id to listener callbacks, while sendKeyEvent and
 * requestSetSysVolume send events back through the EventManager, and touch gestures go out through
 * a TouchEncoder fetched per session. onStartShow starts mirror playback, installs touch callbacks
 * and may start touch, and onStopShow tears the mirror down. The ReceiverListener answers mirror
 * requests with the DecoderController and the stored resolution, and the DecoderController wraps
 * each received buffer as a VideoFrame for the listener. mFeatureControl and mIsRequestingControl
 * are shared state that decide when touch starts and how event 212 is reported.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol;

import com.evrebex.synevel.crcp.input.client.ITouchClientListener;
import com.evrebex.synevel.crcp.input.client.RemoteTouchClient;
import com.evrebex.synevel.crcp.input.client.TouchEncoder;
import com.evrebex.synevel.crcp.video.receiver.IDecoderController;
import com.evrebex.synevel.crcp.video.receiver.MirrorReceiver;
import com.evrebex.synevel.crcp.video.receiver.ResponseMirror;
import com.evrebex.synevel.crcp.video.receiver.VideoReceiverListener;
import com.evrebex.synevel.mobile.protocol.base.RemoteControl;
import com.evrebex.synevel.mobile.protocol.base.ViewBoardData;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.mobile.protocol.newprotocol.event.Event;
import com.evrebex.synevel.mobile.protocol.newprotocol.event.EventConstant;
import com.evrebex.synevel.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder.VideoFrame;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.FileUtils;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RemoteControlService {

    private static final String TAG = "RemoteControlService";
    private static final int RESPONSE_SUCCESS = 0; // 镜像请求响应成功
    /**
     * Only events of type 1 go to parseRemoteControlEvent. Outgoing events here are built with
     * version 2 and type 1.
     */
    private EventManager.OnEventListener mOnEventListener =
            event -> {
                if (event.getType() == EventConstant.TYPE_REMOTE_CONTROL) {
                    parseRemoteControlEvent(event);
                }
            };
    private RemoteTouchClient mRemoteTouchClient; // 远程控制管理类
    private MirrorReceiver mMirrorReceiver; // 镜像对接管理类
    private DecoderController mDecoderController; // 控制接收镜像
    private TouchEncoder mTouchEncoder; // 远程触控编码
    private RemoteControl.Listener mListener; // 远程控制监听
    /**
     * Resolution offered to the mirror sender; setResolution overwrites it, and requestMirrorVideo
     * forces it back to 1280x720 when either side is at or below that default.
     */
    private int mScreenWidth = 1280;
    private int mScreenHeight = 720;
    /**
     * When true, touch is not started at show time but only after a control-success event, and it
     * is stopped on a control replace or when the flag is set.
     */
    private boolean mFeatureControl = false;
    /**
     * Set by sending CONTROL_REQUEST and cleared by success, failure or event 212, so that 212 can
     * be reported as a failed request rather than as touch being disabled.
     */
    private boolean mIsRequestingControl = false;

    /**
     * Depends on CrcpManager already holding the receiver, touch client and session id. The
     * encoder fetched here is fetched again in onStartShow for the session current at that time,
     * and events reach this instance from construction on.
     */
    public RemoteControlService() {
        mRemoteTouchClient = CrcpManager.getInstance().getRemoteTouchClient();
        mMirrorReceiver = CrcpManager.getInstance().getMirrorReceiver();
        mMirrorReceiver.setListener(new ReceiverListener());
        mDecoderController = new DecoderController();
        mTouchEncoder = mRemoteTouchClient.getEncoder(CrcpManager.getInstance().getSessionId());
        EventManager.getInstance().registerListener(mOnEventListener);
    }

    /**
     * 兼容老版本，老版本需要先申请远程控制
     */
    private void compatNewRemoteControl() {
        // Older peers need an explicit control request before touch works; the request is only
        // sent while the connection is up.
        if (CrcpManager.getInstance().isOldVersionRemote(CrcpManager.getInstance().getSessionId())) {
            if (!ScreenShare.getInstance().getConnectManager().isConnected()) {
                return;
            }
            sendKeyEvent(RemoteKey.CONTROL_REQUEST);
        }

    }

    private void onStartTouchResult(int code) {
        if (mListener != null) {
            mListener.onOpenTouchResult(code);
        }
    }

    /**
     * Maps each remote-control event id to one listener callback. Listener calls are skipped until
     * init sets a listener, but state changes such as clearing mIsRequestingControl still happen;
     * unknown ids are ignored.
     */
    private void parseRemoteControlEvent(Event event) {
        RLog.i(TAG, "parseRemoteControlEvent : " + event.toString());
        switch (event.getId()) {
            case EventConstant.ID_REMOTE_CONTROL_SUCCESS: // 远程控制
                mIsRequestingControl = false;
                if (mFeatureControl) {
                    enableTouch(true);
                }
                if (mListener != null) {
                    mListener.onRemoteControlSuccess();
                }
                break;
            case EventConstant.ID_REMOTE_CONTROL_OCCUPIED:
                if (mListener != null) {
                    mListener.onRemoteControlOccupied(event.getBody());
                }
                break;
            case EventConstant.ID_REMOTE_CONTROL_REPLACE: // 控制权被替换
                if (mListener != null) {
                    // The encoder is reset before the listener hears of the replacement, and only
                    // when a listener is set.
                    if (mTouchEncoder != null) {
                        mTouchEncoder.reset();
                    }
                    mListener.onRemoteControlReplace(event.getBody());
                }
                if (mFeatureControl) {
                    enableTouch(false);
                }
                break;
            case EventConstant.ID_REMOTE_CONTROL_FAILED: // 控制异常结果
                mIsRequestingControl = false;
                if (mListener != null) {
                    mListener.onRemoteControlFail("REMOTE_CONTROL_FAILED", EventConstant.ID_REMOTE_CONTROL_FAILED);
                }
                break;
            case EventConstant.ID_REMOTE_CONTROL_FEATURES_RESPONSE:
                if (mListener != null) {
                    mListener.onRemoteControlFeatures(event.getBody());
                }
                break;
            // While a control request is pending this id is reported as a failed request;
            // otherwise it is reported as touch being disabled. Either way the pending flag is
            // cleared.
            case 212:
                if (mListener != null) {
                    if (mIsRequestingControl) {
                        mListener.onRemoteControlFail("REMOTE_CONTROL_FAILED", 212);
                    } else {
                        mListener.onTouchEnabled(false);
                    }
                }
                mIsRequestingControl = false;
                break;
            case 213:
                if (mListener != null) {
                    mListener.onTouchEnabled(true);
                }
                break;
            case EventConstant.ID_DOUBLE_CHECK_SUCCESS:
                if (mListener != null) {
                    mListener.onDoubleCheckResult(true);
                }
                break;
            case EventConstant.ID_DOUBLE_CHECK_FAIL:
                if (mListener != null) {
                    mListener.onDoubleCheckResult(false);
                }
                break;
            case EventConstant.ID_REMOTE_INFO_RETURN_VOLUME:
                if (mListener != null) {
                    mListener.onVolumeResult(event.getBody());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化监听
     *
     * @param listener 远程控制监听
     */
    public void init(RemoteControl.Listener listener) {
        this.mListener = listener;
    }

    /**
     * 开始展示
     */
    public void onStartShow() {
        // The id is read once for playback and the encoder, while enableTouch reads it again, so
        // both use the manager's current session.
        String sessionId = CrcpManager.getInstance().getSessionId();
        RLog.i(TAG, "mirror play from " + sessionId);
        mMirrorReceiver.playFrom(sessionId, 0);
        mTouchEncoder = mRemoteTouchClient.getEncoder(sessionId);

        // 远程触控引擎监听器
        mRemoteTouchClient.setListener(new ITouchClientListener() {
            @Override
            public void onError(String sessionId, int code, String message) {
                RLog.i(TAG, "remote touch error code: " + code + ", message: " + message);
                if (mFeatureControl) {
                    mListener.onRemoteControlFail(sessionId, code);
                }
                onStartTouchResult(EventConstant.REMOTE_CONTROL_OPEN_TOUCH_RESULT_ERROR);
            }

            @Override
            public void onStart(String sessionId, boolean isSucceed) {
                RLog.i(TAG, "remote touch has started : isSucceed" + isSucceed);
                onStartTouchResult(EventConstant.REMOTE_CONTROL_OPEN_TOUCH_RESULT_START);
            }

            @Override
            public void onStop(String sessionId) {
                RLog.i(TAG, "remote touch has stopped");
                onStartTouchResult(EventConstant.REMOTE_CONTROL_OPEN_TOUCH_RESULT_STOP);
            }
        });

        // Without the feature flag touch starts as soon as the mirror is shown; with it, touch
        // waits for ID_REMOTE_CONTROL_SUCCESS. Old-version peers then get a control request.
        if (!mFeatureControl) {
            enableTouch(true);
        }
        compatNewRemoteControl();
    }

    /**
     * 停止展示
     */
    public void onStopShow() {
        RLog.i(TAG, "mirror tear down from " + CrcpManager.getInstance().getSessionId());
        mMirrorReceiver.teardownFrom(CrcpManager.getInstance().getSessionId());
    }

    /**
     * Translates a key into an event id and sends an event with no body. -2 is the sentinel for no
     * id, so CONTROL_VOL_SET sends nothing here; volume is set through requestSetSysVolume
     * instead.
     */
    public void sendKeyEvent(RemoteKey remoteKey) {
        int eventId = -2;
        switch (remoteKey) {
            case BACK:
                eventId = EventConstant.ID_REMOTE_CONTROL_BACK;
                break;
            case HOME:
                eventId = EventConstant.ID_REMOTE_CONTROL_HOME;
                break;
            case PROCESS:
                eventId = EventConstant.ID_REMOTE_CONTROL_PROGRESS;
                break;
            case MARK:
                eventId = EventConstant.ID_REMOTE_CONTROL_MARK;
                break;
            case SIDEBAR:
                eventId = EventConstant.ID_REMOTE_CONTROL_SIDEBAR;
                break;
            case EXIT:
                eventId = EventConstant.ID_REMOTE_CONTROL_EXIT;
                break;
            case CONTROL_REQUEST:
                eventId = EventConstant.ID_REMOTE_CONTROL_REQUEST;
                // Marks a request as pending so a later event 212 is reported as a failed request.
                mIsRequestingControl = true;
                break;
            case CONTROL_FORCE:
                eventId = EventConstant.ID_REMOTE_CONTROL_FORCE;
                break;
            case CONTROL_REQUEST_FEATURES:
                eventId = EventConstant.ID_REMOTE_CONTROL_FEATURES_REQUEST;
                break;
            case CONTROL_VOL_GET:
                eventId = EventConstant.ID_REMOTE_CONTROL_VOL_GET;
                break;
            case CONTROL_VOL_SET:
                break;
            case DOUBLE_CHECK:
                eventId = EventConstant.ID_REMOTE_CONTROL_DOUBLE_CHECK;
                break;
            case STOP_DOUBLE_CHECK:
                eventId = EventConstant.ID_REMOTE_CONTROL_STOP_DOUBLE_CHECK;
                break;
            default:
                break;
        }
        if (eventId != -2) {
            Event event = new Event(EventConstant.EVENT_VERSION, EventConstant.TYPE_REMOTE_CONTROL, eventId, null);
            RLog.d(TAG, "onRemoteControlFeatures " + event.toString() + " / " + remoteKey.name());
            EventManager.getInstance().sendEvent(event);
        }
    }

    /**
     * 设置系统音量
     *
     * @param volume 音量
     */
    public void requestSetSysVolume(int volume) {
        // The body is a JSON object, so volume 30 is sent as {"volume":30}; the value is not
        // range-checked here.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("volume", volume);
        String volumeStr = jsonObject.toString();
        RLog.i(TAG, "requestSetSysVolume volumeStr " + volumeStr);
        Event event =
                new Event(
                        EventConstant.EVENT_VERSION,
                        EventConstant.TYPE_REMOTE_CONTROL,
                        EventConstant.ID_REMOTE_CONTROL_VOL_SET,
                        volumeStr);
        EventManager.getInstance().sendEvent(event);
    }

    /**
     * Does nothing until an encoder exists. x and y go to the encoder's absolute multi-touch calls
     * as given, and finger identifies the pointer so several fingers can be tracked together.
     */
    public void sendPoint(RemotePointStatus status, float x, float y, int finger) {
        if (mTouchEncoder == null) {
            return;
        }
        switch (status) {
            case DOWN:
                mTouchEncoder.absPointDownMT(x, y, finger);
                break;
            case MOVE:
                mTouchEncoder.absPointMoveMT(x, y, finger);
                break;
            case UP:
                mTouchEncoder.absPointUpMT(x, y, finger);
                break;
            default:
                break;
        }
    }

    /**
     * Starts or stops the touch client for the manager's current session; the touch listener
     * installed in onStartShow turns the start and stop callbacks into open-touch results.
     */
    public void enableTouch(boolean enable) {
        if (enable) {
            RLog.i(TAG, "start remote touch" + CrcpManager.getInstance().getSessionId());
            mRemoteTouchClient.start(CrcpManager.getInstance().getSessionId());
        } else {
            RLog.i(TAG, "stop remote touch" + CrcpManager.getInstance().getSessionId());
            mRemoteTouchClient.stop(CrcpManager.getInstance().getSessionId());
        }
    }

    public void setResolution(int width, int height) {
        this.mScreenWidth = width;
        this.mScreenHeight = height;
    }

    /**
     * Setting true stops touch at once; setting false does not restart touch by itself.
     */
    public void setFeatureControl(boolean hasFeature) {
        this.mFeatureControl = hasFeature;
        if (mFeatureControl) {
            RLog.d(TAG, "setFeatureControl: This is new protocol,close touch");
            // 这个新协议，关闭远程触控
            enableTouch(false);
        }
    }

    /**
     * Mirror-receiver callbacks; the private constructor leaves creation to this service, which
     * installs one in its constructor.
     */
    public class ReceiverListener implements VideoReceiverListener {

        private ReceiverListener() {
        }

        @Override
        public void requestMirrorVideo(String sessionId,
                                       String encoderName,
                                       boolean showFaceDetectInfo,
                                       int mirrorResolution,
                                       ResponseMirror responseMirror) {
            RLog.i(TAG, "requestMirrorVideo: sessionId=" + sessionId
                    + ", encoderName" + encoderName
                    + ", isKeepAspectRatio=" + showFaceDetectInfo
                    + ", mode=" + mirrorResolution + ", responsMirror="
                    + responseMirror.toString());
            // 宽或高不超过默认值时，使用默认分辨率
            if (mScreenWidth <= 1280
                    || mScreenHeight <= 720) {
                mScreenWidth = 1280;
                mScreenHeight = 720;
            }
            // 返回结果，通知解码器以及画面的宽高
            responseMirror.notify(RESPONSE_SUCCESS,
                    mDecoderController, mScreenWidth,
                    mScreenHeight);
        }

        @Override
        public void onPlay(String sessionId) {
            RLog.i(TAG, "rec onPlay: " + sessionId);
            // A key frame is requested on play so decoding can begin without waiting for the next
            // one.
            mMirrorReceiver.requestKeyFrameFrom(CrcpManager.getInstance().getSessionId());
        }

        @Override
        public void showWindow(String sessionId) {
            RLog.i(TAG, "rec showWindow: " + sessionId);
        }

        @Override
        public void hideWindow(String sessionId) {
            RLog.i(TAG, "rec hideWindow: " + sessionId);
        }

        @Override
        public void onTeardown(String sessionId) {
            RLog.i(TAG, "rec onTeardown: " + sessionId);
            // Touch is stopped when the mirror ends, so input does not outlive the video.
            enableTouch(false);
        }

        @Override
        public void onError(String sessionId, int code, String message) {
            RLog.i(TAG, "receive onError sessionId: " + sessionId + ", code: " + code + ", message: " + message);
            mListener.onRemoteControlFail(sessionId, code);
        }
    }

    /**
     * Receives mirror data callbacks and forwards frames to the listener; in debug mode it also
     * gathers per-window frame and byte counts for a stats overlay.
     */
    public class DecoderController extends IDecoderController {

        private static final String TAG = "DecoderController";

        private static final int KB = 1024;
        /**
         * Start of the current stats window; 0 means the first debug frame closes an empty window
         * at once and starts timing.
         */
        private long mLastCollectTime = 0;
        /**
         * Bytes received in the current window, turned into KB only at report time.
         */
        private int mTotalSpeed = 0;
        private long mTotalFps = 0;
        private int mAverageDelay = 0;

        private DecoderController() {
        }

        @Override
        public void onNotifyTcpInfo(int quality) {
            mListener.onNotifyTcpInfo(quality);
        }

        @Override
        public void feedCursorData(
                ByteBuffer byteBuffer,
                long pts,
                int flag,
                int roiLeft,
                int roiTop,
                int roiWidth,
                int roiHeight,
                int cursorBitmapWidth,
                int cursorBitmapHeight) {

        }

        @Override
        public void teardown() {
            RLog.i(TAG, "teardown: ");
        }

        @Override
        public void receiveData(ByteBuffer byteBuffer, long pts) {
            // Null buffers are logged and dropped before any counting or forwarding.
            if (byteBuffer == null) {
                RLog.i(TAG, "receiveData: null");
                return;
            }
            if (ScreenShare.getInstance().getDebug()) {
                long currentTime = System.currentTimeMillis();
                long diffTime = currentTime - mLastCollectTime;
                // A window closes on the first frame more than a second after it opened, and that
                // frame is counted in neither window. Example: 30 frames of 512000 bytes in total
                // over 1200 ms report 30, 500 kb/s and 40 ms.
                if (diffTime > 1000) { // 1s 统计下帧数和吞吐率
                    // Without a listener nothing is reported and, once a second has passed,
                    // nothing is counted either, because the window never resets.
                    if (mListener != null) {
                        mTotalSpeed = mTotalSpeed / KB;
                        if (mTotalFps <= 0) {
                            mAverageDelay = 0;
                        } else {
                            long duration = System.currentTimeMillis() - mLastCollectTime;
                            mAverageDelay = (int) (duration / mTotalFps);
                        }
                        ViewBoardData data = new ViewBoardData.Builder()
                                .setFpsText("接收帧率: " + mTotalFps)
                                .setSpeedText("接收速率: " + mTotalSpeed + "kb/s")
                                .setDelayText("接收延时: " + mAverageDelay + "ms")
                                .build();
                        mListener.onViewBoardData(data);
                        mLastCollectTime = System.currentTimeMillis();
                        mTotalSpeed = 0;
                        mTotalFps = 0;
                    }
                } else {
                    mTotalFps++;
                    mTotalSpeed += byteBuffer.limit();
                }
            }

            // Every non-null buffer is forwarded, in debug mode or not; the frame gets the buffer,
            // its limit as length and pts as timestamp.
            VideoFrame videoFrame = new VideoFrame();
            videoFrame.setLength(byteBuffer.limit());
            videoFrame.setData(byteBuffer);
            videoFrame.setTimeStamp(pts);
            mListener.onReceiveData(videoFrame);
        }

        @Override
        public void keepAspectRatio(boolean keepAspectRatio) {
            RLog.i(TAG, "keepAspectRatio: " + keepAspectRatio);
        }
    }

    /**
     * 录制视频
     */
    private void recordVideo(byte[] buf, int len, String fileName) {
        boolean ret;

        // Appends the first len bytes of buf to fileName, opening and closing a stream on each
        // call; a failure to create, open, write or close ends the call without an error reaching
        // the caller.
        ret = FileUtils.createOrExistsFile(fileName);
        if (!ret) {
            RLog.d(TAG, "recordVideo, create file failed");
            return;
        }

        File file = new File(fileName);

        FileOutputStream outputStream = null;
        try {

            if (!file.exists() && !file.createNewFile()) {
                return;
            }
            // true opens the file in append mode, so successive calls add to one file.
            outputStream = new FileOutputStream(file, true);
            outputStream.write(buf, 0, len);
        } catch (IOException e) {
            // 创建或写入失败时忽略
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // 关闭失败时忽略
            }
        }
    }

}
