/*
 * Drives remote control of the receiver: requesting control, sending key and touch events, and
 * showing the receiver's screen in a Surface through a hardware video decoder. Most public calls
 * return silently when not connected and otherwise pass one command to the protocol service. The
 * inner listener takes the service's replies and keeps mIsInControl in step with success and
 * replacement. It also hands incoming frames to the decoder, passes debug readings to a float
 * window, and forwards the rest to the app listener. setOnRemoteControlListener asks the receiver
 * for its features, and requestStartShow must run before setDecoderEventListener.
 */
package com.evrebex.synevel.screensharesdk.remotecontrol;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.evrebex.synevel.mobile.protocol.base.RemoteControl;
import com.evrebex.synevel.mobile.protocol.base.ViewBoardData;
import com.evrebex.synevel.mobile.protocol.newprotocol.event.Event;
import com.evrebex.synevel.mobile.protocol.newprotocol.event.EventConstant;
import com.evrebex.synevel.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.RemoteControlService;
import com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.RemoteKey;
import com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.RemotePointStatus;
import com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder.AbsVideoHwDecoder;
import com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder.AsyncVideoHwDecoder;
import com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder.VideoFrame;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.mirror.FloatWindow;
import com.evrebex.synevel.screensharesdk.remotecontrol.bean.RemoteControlFeature;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 远程控制管理类
 */
public class RemoteControlManager implements IManager {
    private static final String TAG = "RemoteControlManager[REMOTE_CONTROL]";

    /**
     * Each callback reads the outer fields when it runs, so a null app listener drops the event
     * after any state update.
     */
    public class RemoteListener implements RemoteControl.Listener {

        private RemoteListener() {
        }

        @Override
        public void onDoubleCheckResult(boolean isReceive) {
            RLog.i(TAG + "[REMOTE_CONTROL]", "Double check result:" + isReceive);
            if (mOnRemoteControlListener != null) {
                mOnRemoteControlListener.onDoubleCheckResult(isReceive);
            }
        }

        @Override
        public void onNotifyTcpInfo(int type) {
            if (mOnRemoteControlListener != null) {
                mOnRemoteControlListener.onNotifyTcpInfo(type);
            }
        }

        @Override
        public void onOpenTouchResult(int code) {
            if (mOnRemoteControlListener != null) {
                mOnRemoteControlListener.onOpenTouchResult(code);
            }
        }

        @Override
        public void onReceiveData(VideoFrame videoFrame) {
            // Frames that arrive before requestStartShow has created a decoder are dropped.
            if (mVideoHwDecoder != null) {
                mVideoHwDecoder.addVideoFrame(videoFrame);
            }
        }

        @Override
        public void onRemoteControlFail(String body, int errorCode) {
            if (mOnRemoteControlListener != null) {
                mOnRemoteControlListener.onRemoteControlFail(body, errorCode);
            }
        }

        @Override
        public void onRemoteControlFeatures(String body) {
            // The body is parsed only when an app listener is set. The app is told first, and the
            // service's feature flag is then set from the parsed value, so a parse error leaves
            // the flag at the false that setOnRemoteControlListener set.
            if (mOnRemoteControlListener != null) {
                try {
                    RLog.d(TAG, "onRemoteControlFeatures  " + body);
                    RemoteControlFeature remoteControlFeature = new Gson().fromJson(body, RemoteControlFeature.class);
                    mOnRemoteControlListener.onRemoteControlFeatures(remoteControlFeature);
                    mService.setFeatureControl(remoteControlFeature.isFeatureControl());
                } catch (Exception e) {
                    RLog.d(TAG, "onRemoteControlFeatures error " + e);
                }

            }
        }

        @Override
        public void onRemoteControlOccupied(String body) {
            if (mOnRemoteControlListener != null) {
                mOnRemoteControlListener.onRemoteControlOccupied(body);
            }
        }

        @Override
        public void onRemoteControlReplace(String body) {
            // Control was taken over by another sender, so isInControl reads false from now on.
            mIsInControl = false;
            if (mOnRemoteControlListener != null) {
                mOnRemoteControlListener.onRemoteControlReplace(body);
            }
        }

        @Override
        public void onRemoteControlSuccess() {
            mIsInControl = true;
            if (mOnRemoteControlListener != null) {
                mOnRemoteControlListener.onRemoteControlSuccess();
            }
        }

        @Override
        public void onTouchEnabled(boolean isReceive) {
            if (mOnRemoteControlListener != null) {
                mOnRemoteControlListener.onTouchEnabled(isReceive);
            }
        }

        @Override
        public void onViewBoardData(ViewBoardData data) {
            // Creates the window on first use when the config's debug flag is on; otherwise the
            // window stays null and the readings are ignored.
            checkDebug();
            if (mDataShowWindow != null) {
                String fps = data.getFps();
                String speed = data.getSpeed();
                String delay = data.getDelay();

                // An empty reading keeps the value the window already shows rather than blanking
                // it.
                if (!TextUtils.isEmpty(fps)) {
                    mDataShowWindow.setFps(fps);
                }
                if (!TextUtils.isEmpty(speed)) {
                    mDataShowWindow.setSpeed(speed);
                }
                if (!TextUtils.isEmpty(delay)) {
                    mDataShowWindow.setDelay(delay);
                }
            }
        }

        //获取音量回调
        @Override
        public void onVolumeResult(String body) {
            if (mOnRemoteControlListener != null) {
                // Falls back to 0 when the body is not JSON or lacks an int volume, and still
                // reports it; e.g. {"volume":35} gives 35, while an empty body gives 0.
                int volume = 0;
                try {
                    JSONObject json = new JSONObject(body);
                    volume = json.getInt("volume");
                } catch (Exception e) {
                    e.printStackTrace();
                    RLog.d(TAG, "onVolumeResult error " + e.toString() + " body " + body);
                }
                mOnRemoteControlListener.onVolumeResult(volume);
            }
        }
    }

    private final RemoteControlService mService;
    private FloatWindow mDataShowWindow;
    private AbsVideoHwDecoder mVideoHwDecoder;
    private OnRemoteControlListener mOnRemoteControlListener;

    /**
     * 是否正在远程控制
     */
    private Boolean mIsInControl = false;

    /**
     * 是否已设置监听并请求端能力信息
     */
    private Boolean mIsInit = false;

    public RemoteControlManager() {
        mService = new RemoteControlService();
        mService.init(new RemoteListener());
    }

    /**
     * Creates the window at most once and only when the config's debug flag is on, so callers must
     * still check it for null.
     */
    private void checkDebug() {
        if (mDataShowWindow == null) {
            if (ScreenShare.getInstance().getConfig().getDebug()) {
                mDataShowWindow = new FloatWindow();
            }
        }
    }

    /**
     * Clamps a normalized coordinate into 0..1, so a touch dragged past the view edge is sent at
     * the edge; e.g. 1.2 becomes 1 and -0.1 becomes 0.
     */
    private float getReasonableScale(float scale) {
        return Math.max(0, Math.min(1, scale));
    }

    private boolean isConnected() {
        return ScreenShare.getInstance().getConnectManager().isConnected();
    }

    /**
     * 关闭触控，正常业务中请保持开启状态
     */
    public void closeTouch() {
        if (!isConnected()) {
            return;
        }
        RLog.i(TAG, "closeTouch");
        mService.enableTouch(false);
    }

    @Override
    public void destroy() {
        // The exit request returns early when disconnected; the stop request still releases the
        // decoder and debug window. The state below is reset either way.
        // setOnRemoteControlListener(null) sets mIsInit to true, so mIsInit must be reset after
        // it.
        requestExitRemoteControl();
        requestStopShow();
        setOnRemoteControlListener(null);
        mIsInControl = false;
        mIsInit = false;
    }

    /**
     * 当前是否正在远程控制
     *
     * @return true：是，false：否
     */
    public Boolean isInControl() {
        return mIsInControl;
    }

    /**
     * 是否已设置监听并请求端能力信息
     *
     * @return true：是，false：否
     */
    public Boolean isInit() {
        return mIsInit;
    }

    public void onTouchEvent(View view, MotionEvent event) {
        if (!isConnected()) {
            return;
        }
        // Coordinates are sent as fractions of the view's measured size; e.g. x = 270 in a
        // 1080-wide view gives 0.25.
        float fx = event.getX() / view.getMeasuredWidth();
        float fy = event.getY() / view.getMeasuredHeight();
        fx = getReasonableScale(fx);
        fy = getReasonableScale(fy);
        int pointDownId = event.getPointerId(event.getActionIndex());
        // Only the first pointer down and the final up or cancel are sent, as DOWN and UP. Other
        // pointer down and up actions reach the default branch and are only logged, while MOVE
        // sends every active pointer.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                RLog.d(TAG, "MotionEvent: " + MotionEvent.actionToString(event.getAction()) + "pointDownId:" + pointDownId);
                sendPointUp(fx, fy, event.getPointerId(event.getActionIndex()));
                break;
            case MotionEvent.ACTION_DOWN:
                sendPointDown(fx, fy, pointDownId);
                RLog.d(TAG, "MotionEvent: " + MotionEvent.actionToString(event.getAction()) + "pointDownId:" + pointDownId);
                break;
            case MotionEvent.ACTION_MOVE:
                RLog.d(TAG, "MotionEvent: " + MotionEvent.actionToString(event.getAction()) + ", X: " + fx + ", y: " + fy);
                for (int i = 0; i < event.getPointerCount(); i++) {
                    // Each pointer uses its own coordinates and id, not the fx and fy computed
                    // above for the action pointer.
                    sendPointMove(getReasonableScale(event.getX(i) / view.getMeasuredWidth()),
                            getReasonableScale(event.getY(i) / view.getMeasuredHeight()), event.getPointerId(i));

                }
                break;
            default:
                RLog.w(TAG, "MotionEvent: " + "未知事件" + MotionEvent.actionToString(event.getAction()));
        }
    }

    /**
     * 开启触控，该接口在需要接收远程传来的触控点时调用，一般是进入远程控制界面
     */
    public void openTouch() {
        if (!isConnected()) {
            return;
        }
        RLog.i(TAG, "openTouch");
        mService.enableTouch(true);
    }

    /**
     * 请求是否是双触控
     */
    public void requestDoubleCheck() {
        RLog.i(TAG, "Call request double check");
        if (!isConnected()) {
            return;
        }
        mService.sendKeyEvent(RemoteKey.DOUBLE_CHECK);
    }

    /**
     * 退出远程控制
     */
    public void requestExitRemoteControl() {
        // Cleared before the connection check so local state resets even when the exit command
        // cannot be sent.
        mIsInControl = false;
        if (!isConnected()) {
            return;
        }
        mService.sendKeyEvent(RemoteKey.EXIT);
    }

    /**
     * 强制模式
     */
    public void requestForceRemoteControl() {
        RLog.i(TAG, "Call request force remote control");
        if (!isConnected()) {
            return;
        }
        mService.sendKeyEvent(RemoteKey.CONTROL_FORCE);
    }

    /**
     * 请求远程控制权
     */
    public void requestRemoteControl() {
        RLog.i(TAG, "Call request remote control");
        if (!isConnected()) {
            return;
        }
        mService.sendKeyEvent(RemoteKey.CONTROL_REQUEST);
    }

    /**
     * 标注
     */
    public void requestRemoteDoAnnotation() {
        if (!isConnected()) {
            return;
        }
        mService.sendKeyEvent(RemoteKey.MARK);
    }

    /**
     * 后退
     */
    public void requestRemoteDoBack() {
        if (!isConnected()) {
            return;
        }
        mService.sendKeyEvent(RemoteKey.BACK);
    }

    /**
     * 回到桌面
     */
    public void requestRemoteDoHome() {
        if (!isConnected()) {
            return;
        }
        mService.sendKeyEvent(RemoteKey.HOME);
    }

    /**
     * 展开控制中心
     */
    public void requestRemoteDoSidebar() {
        if (!isConnected()) {
            return;
        }
        mService.sendKeyEvent(RemoteKey.SIDEBAR);
    }

    /**
     * 任务中心
     */
    public void requestRemoteDoTask() {
        if (!isConnected()) {
            return;
        }
        mService.sendKeyEvent(RemoteKey.PROCESS);
    }

    /**
     * 设置系统音量远程控制
     *
     * @param volume 音量大小
     */
    public void requestSetSystemVolume(int volume) {
        if (!isConnected()) {
            return;
        }
        mService.requestSetSysVolume(volume);
    }

    /**
     * 请求开始帧数据
     */
    public void requestStartShow(Surface surface, int width, int height) {
        if (!isConnected()) {
            return;
        }
        checkDebug();
        if (mDataShowWindow != null) {
            mDataShowWindow.show(ScreenShare.getInstance().getContext());
        }
        // If either side is below 1280x720, both are replaced; e.g. 1920x600 becomes 1280x720,
        // while 1920x1080 is kept.
        if (width < 1280 || height < 720) {
            width = 1280;
            height = 720;
        }
        mService.setResolution(width, height);
        // A new decoder is made on each call, and onStartShow is sent only from its start
        // callback, after initWithSurface has bound it to the surface.
        mVideoHwDecoder = new AsyncVideoHwDecoder();
        mVideoHwDecoder.initWithSurface(surface, width, height);

        mVideoHwDecoder.start(() -> {
            mService.onStartShow();
        });
    }

    /**
     * 请求停止帧接收
     */
    public void requestStopShow() {
        checkDebug();
        if (mDataShowWindow != null) {
            mDataShowWindow.dismiss();
        }
        // The decoder is stopped and released but the field keeps it. The window and decoder are
        // torn down even when disconnected, but the stop command is sent only while connected.
        if (mVideoHwDecoder != null) {
            mVideoHwDecoder.stop();
            mVideoHwDecoder.release();
        }
        if (isConnected()) {
            mService.onStopShow();
        }
    }

    /**
     * 请求系统音量，进入远程控制界面时调用，以让端同步发出其当前音量
     */
    public void requestSystemVolume() {
        if (!isConnected()) {
            return;
        }
        // Sent through EventManager rather than the service; the reply comes back as
        // onVolumeResult.
        Event volumeRequest = new Event(EventConstant.EVENT_VERSION, EventConstant.TYPE_REMOTE_CONTROL,
                EventConstant.ID_REMOTE_CONTROL_VOL_GET, null);
        EventManager.getInstance().sendEvent(volumeRequest);
    }

    /**
     * 按下事件
     *
     * @param fx
     * @param fy
     */
    public void sendPointDown(float fx, float fy, int pointDownId) {
        if (!isConnected()) {
            return;
        }
        mService.sendPoint(RemotePointStatus.DOWN, fx, fy, pointDownId);
    }

    /**
     * 滑动事件
     *
     * @param fx
     * @param fy
     */
    public void sendPointMove(float fx, float fy, int id) {
        if (!isConnected()) {
            return;
        }
        mService.sendPoint(RemotePointStatus.MOVE, fx, fy, id);
    }

    /**
     * 抬起事件
     *
     * @param fx
     * @param fy
     * @param pointerId
     */
    public void sendPointUp(float fx, float fy, int pointerId) {
        if (!isConnected()) {
            return;
        }
        mService.sendPoint(RemotePointStatus.UP, fx, fy, pointerId);
    }

    public void setDecoderEventListener(AbsVideoHwDecoder.DecoderEventListener decoderEventListener) {
        // Requires requestStartShow to have created the decoder first. The listener goes to the
        // current decoder only, so after another requestStartShow it must be set again.
        mVideoHwDecoder.setEventListener(decoderEventListener);
    }

    public void setOnRemoteControlListener(OnRemoteControlListener onRemoteControlListener) {
        mOnRemoteControlListener = onRemoteControlListener;
        // The feature flag stays false until a features reply sets it. A non-null listener asks
        // the receiver for its features without a connection check, while null dismisses the debug
        // window.
        mService.setFeatureControl(false);
        mIsInit = true;
        if (mOnRemoteControlListener != null) {
            mService.sendKeyEvent(RemoteKey.CONTROL_REQUEST_FEATURES);
        } else {
            checkDebug();
            if (mDataShowWindow != null) {
                mDataShowWindow.dismiss();
            }
        }
    }

    public void stopDoubleCheck() {
        RLog.i(TAG, "Call stop double check");
        if (!isConnected()) {
            return;
        }
        mService.sendKeyEvent(RemoteKey.STOP_DOUBLE_CHECK);
    }
}
