/*
 * Holds the mirroring session settings the SDK reads: output size, frame rate, bit rate, encoder
 * and frame-control choice, audio, orientation, notification and connection flags. Setters return
 * this so calls can be chained, and the numeric setters clamp their input to the
 * MirrorQualityControl limits before storing it. Most fields belong to the instance, but the
 * default orientation and the Bluetooth switch are static and so are shared by every
 * ScreenRequest. The quality level is not stored; it is derived from the current bit rate each
 * time it is read.
 */
package com.evrebex.synevel.screensharesdk.config;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.evrebex.synevel.screensharesdk.ConnectListener;
import com.evrebex.synevel.screensharesdk.MirrorQualityControl;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.MacUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.EncoderType;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.FpsControlType;
import com.evrebex.synevel.screensharesdk.notification.NotificationHelper;

public class ScreenRequest {
    private final String TAG = ScreenRequest.class.getSimpleName();
    private ConnectListener mConnectListener;
    private boolean mIsShowNotification = true;
    private Class<?> mNotificationActivity;
    /**
     * Longest side of the encoded output in pixels; width and height are not kept separately, see
     * setOutResolution.
     */
    private volatile int mMaxLineLength = 1280;
    private volatile int mFps = 30;
    private volatile int mBitRate = 3200000;
    private volatile boolean isForceEncodeAudioByMediaCodec = false;
    private volatile boolean mEnableMultiMirror = false;
    private volatile boolean isFixedOrientation = false;
    private volatile boolean isKillWhenTaskRemove = true;
    private volatile FpsControlType mFpsControlType = FpsControlType.OPENGL_CONTROL;
    private volatile EncoderType mEncoderType = EncoderType.MEDIA_CODEC;
    private volatile boolean isNeedRecordAudio = true;
    private boolean mDebug = false;
    private boolean isMirrorMute = true;
    private boolean useApConnect = true;
    private boolean forceUseNewApConfig = false;
    /**
     * Static, so setting it through one request changes what every ScreenRequest reports; being
     * public, it can also be written directly, bypassing the modulo in setScreenDefaultOration.
     */
    public volatile static int sScreenDefaultOration;
    /**
     * Static like the orientation, so the Bluetooth switch is process-wide rather than per
     * request.
     */
    public volatile static boolean sEnableBluetooth;

    public boolean IsMirrorMute() {
        RLog.d(TAG, "IsMirrorMute: " + isMirrorMute);
        return isMirrorMute;
    }

    public ScreenRequest enableMultiMirror(boolean enable) {
        RLog.d(TAG, "Set Multi Mirror: " + enable);
        mEnableMultiMirror = enable;
        return this;
    }

    public ScreenRequest enableRecordAudio(boolean enable) {
        RLog.d(TAG, "setNeedRecordAudio: " + enable);
        isNeedRecordAudio = enable;
        return this;
    }

    public int getBitRate() {
        int bitrate = mBitRate;
        RLog.d(TAG, "getBitRate: " + bitrate);
        return bitrate;
    }

    public boolean getDebug() {
        return mDebug;
    }

    public boolean getForceFixedOrientation() {
        RLog.d(TAG, "getForceFixedOrientation: " + isFixedOrientation);
        return isFixedOrientation;
    }

    public int getFps() {
        return mFps;
    }

    public FpsControlType getFpsControlType() {
        return mFpsControlType;
    }

    public boolean getIsKillServiceWhenTaskRemove() {
        RLog.d(TAG, "getIsKillServiceWhenTaskRemove: " + isKillWhenTaskRemove);
        return isKillWhenTaskRemove;
    }

    public EncoderType getMirrorEncodeType() {
        RLog.d(TAG, "getMirrorEncodeType, encoder type: " + mEncoderType);
        return mEncoderType;
    }

    /**
     * Bands by bit rate alone and ignores resolution: at or below the 480P bit rate gives
     * LEVEL_480P, at or above the 1080P bit rate gives LEVEL_1080P, and anything between gives
     * LEVEL_720P. A bit rate set with setBitRate after setMirrorQualityLevel therefore changes the
     * reported level even though the stored resolution stays the same.
     */
    public MirrorQualityControl.Level getMirrorQualityLevel() {
        int bitRate = getBitRate();
        MirrorQualityControl.Level level;
        if (bitRate <= MirrorQualityControl.Level480P.BITRATE) {
            level = MirrorQualityControl.Level.LEVEL_480P;
        } else if (bitRate >= MirrorQualityControl.Level1080P.BITRATE) {
            level = MirrorQualityControl.Level.LEVEL_1080P;
        } else {
            level = MirrorQualityControl.Level.LEVEL_720P;
        }
        RLog.d(TAG, "getMirrorQualityLevel: " + level);
        return level;
    }

    public Class<?> getNotificationActivity() {
        return mNotificationActivity;
    }

    public int getOutLength() {
        int outmaxLen = mMaxLineLength;
        RLog.d(TAG, "getOutLength: " + outmaxLen);
        return outmaxLen;
    }

    public int getScreenDefaultOration() {
        RLog.d(TAG, "getScreenDefaultOration: " + sScreenDefaultOration);
        return sScreenDefaultOration;
    }

    public boolean isEnableBluetooth() {
        return sEnableBluetooth;
    }

    public boolean isEnableMultiMirror() {
        boolean enableMultiMirror = mEnableMultiMirror;
        RLog.d(TAG, "Get Multi Mirror : " + enableMultiMirror);
        return enableMultiMirror;
    }

    public synchronized boolean isForceEncodeAudioByMediaCodec() {
        return isForceEncodeAudioByMediaCodec;
    }

    public boolean isForceUseNewApConfig() {
        return forceUseNewApConfig;
    }

    public boolean isNeedRecordAudio() {
        RLog.d(TAG, "getNeedRecordAudio: " + isNeedRecordAudio);
        return isNeedRecordAudio;
    }

    /**
     * 接收端是否支持蓝牙：1、接收端需要支持收取蓝牙mac地址；2、发起端必须打开蓝牙
     */
    public boolean isReceiverSupportBluetooth() {
        // The checks run in order: an active connection, the static Bluetooth switch, a local
        // adapter, and finally a well-formed MAC reported by the receiver; any failing check
        // yields false.
        if (!ScreenShare.getInstance().getConnectManager().isConnected()) {
            RLog.e(TAG, "Currently there is no device connection, please connect after use isReceiverSupportBluetooth");
            return false;
        }
        // Fetched before the Bluetooth switch is tested, so the property lookup happens even when
        // the switch then forces false.
        String macProperty = ScreenShare.getInstance().getDeviceInfoManager().getProperty("BluetoothMacAddress");
        if (!isEnableBluetooth()) {
            return false;
        }
        boolean supportBluetooth = false;
        boolean validMac = !TextUtils.isEmpty(macProperty) && MacUtil.isValidMac(macProperty);
        // Without a local adapter the result stays false, whatever the receiver reports.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            RLog.d(TAG, "This device is not support bluetooth");
        } else {
            supportBluetooth = validMac;
        }
        RLog.d(TAG, "Not support bluetooth: " + supportBluetooth);
        return supportBluetooth;
    }

    public boolean isShowNotification() {
        return mIsShowNotification;
    }

    public boolean isUseApConnect() {
        return useApConnect;
    }

    public ScreenRequest setBitRate(int bitRate) {
        RLog.d(TAG, "setBitRate: " + bitRate);
        // Logged before clamping, so the log shows the requested value; for example, a request
        // below MIN_BITRATE is stored as MIN_BITRATE.
        if (bitRate < MirrorQualityControl.MIN_BITRATE) {
            bitRate = MirrorQualityControl.MIN_BITRATE;
        } else if (bitRate > MirrorQualityControl.MAX_BITRATE) {
            bitRate = MirrorQualityControl.MAX_BITRATE;
        }
        mBitRate = bitRate;
        return this;
    }

    public ScreenRequest setDebug(boolean debug) {
        RLog.d(TAG, "setDebug: " + debug);
        mDebug = debug;
        return this;
    }

    public ScreenRequest setEnableBluetooth(boolean enableBluetooth) {
        RLog.d(TAG, "setEnableBluetooth: " + enableBluetooth);
        sEnableBluetooth = enableBluetooth;
        return this;
    }

    /**
     * Both accessors of this flag are synchronized on the instance, so a reader never sees it
     * between another caller's read and write.
     */
    public synchronized ScreenRequest setForceEncodeAudioByMediaCodec(boolean enable) {
        isForceEncodeAudioByMediaCodec = enable;
        return this;
    }

    public ScreenRequest setForceFixedOrientation(boolean fixedOrientation) {
        RLog.d(TAG, "setForceFixedOrientation: " + fixedOrientation);
        isFixedOrientation = fixedOrientation;
        return this;
    }

    /**
     * 设置是否使用新的ap配网结构
     */
    public void setForceUseNewApConfig(boolean forceUseNewApConfig) {
        this.forceUseNewApConfig = forceUseNewApConfig;
    }

    public ScreenRequest setFps(int fps) {
        // Clamped before the log line, unlike setBitRate, so the logged fps is the stored one.
        if (fps < MirrorQualityControl.MIN_FPS) {
            fps = MirrorQualityControl.MIN_FPS;
        } else if (fps > MirrorQualityControl.MAX_FPS) {
            fps = MirrorQualityControl.MAX_FPS;
        }
        RLog.d(TAG, "setFps: " + fps);
        mFps = fps;
        return this;
    }

    public ScreenRequest setFpsControlType(FpsControlType fpsControlType) {
        RLog.d(TAG, "setFpsControlType: " + fpsControlType);
        mFpsControlType = fpsControlType;
        return this;
    }

    public ScreenRequest setIsKillServiceWhenTaskRemove(boolean kill) {
        RLog.d(TAG, "setIsKillServiceWhenTaskRemove: " + kill);
        isKillWhenTaskRemove = kill;
        return this;
    }

    public ScreenRequest setMirrorEncodeType(EncoderType encoderType) {
        RLog.d(TAG, "setMirrorEncodeType, type: " + encoderType);
        mEncoderType = encoderType;
        return this;
    }

    public ScreenRequest setMirrorMute(boolean isMute) {
        RLog.d(TAG, "setMirrorMute: " + isMute);
        isMirrorMute = isMute;
        return this;
    }

    public ScreenRequest setMirrorQualityLevel(MirrorQualityControl.Level level) {
        RLog.d(TAG, "setMirrorQualityLevel: " + level);
        // Sets resolution and bit rate together through the clamping setters, so stored values can
        // differ from the level constants if those fall outside the MIN/MAX limits; a null level
        // makes the switch throw NullPointerException.
        switch (level) {
            case LEVEL_480P:
                setOutResolution(MirrorQualityControl.Level480P.WIDTH, MirrorQualityControl.Level480P.HEIGHT);
                setBitRate(MirrorQualityControl.Level480P.BITRATE);
                break;
            case LEVEL_720P:
                setOutResolution(MirrorQualityControl.Level720P.WIDTH, MirrorQualityControl.Level720P.HEIGHT);
                setBitRate(MirrorQualityControl.Level720P.BITRATE);
                break;
            case LEVEL_1080P:
                setOutResolution(MirrorQualityControl.Level1080P.WIDTH, MirrorQualityControl.Level1080P.HEIGHT);
                setBitRate(MirrorQualityControl.Level1080P.BITRATE);
                break;
            default:
                break;
        }
        return this;
    }

    public ScreenRequest setNotificationEnable(boolean enable) {
        // Leaves the notification activity unchanged; setShowNotification sets both values.
        mIsShowNotification = enable;
        return this;
    }

    public ScreenRequest setNotificationListener(NotificationHelper.NotificationListener listener) {
        // The listener goes to the NotificationHelper singleton, so it is shared across requests
        // rather than stored in this object.
        NotificationHelper.getInstance().setNotificationListener(listener);
        return this;
    }

    public ScreenRequest setOutResolution(int width, int height) {
        RLog.d(TAG, "setOutResolution, width: " + width + ", height: " + height);
        // Only the longer side is kept, then clamped to MIN_LINE_LENGTH and MAX_LINE_LENGTH; for
        // example, 1920 by 1080 and 1080 by 1920 both store 1920 if that lies within the limits,
        // so argument order does not matter.
        int outLength = Math.max(width, height);
        if (outLength < MirrorQualityControl.MIN_LINE_LENGTH) {
            outLength = MirrorQualityControl.MIN_LINE_LENGTH;
        }
        if (outLength > MirrorQualityControl.MAX_LINE_LENGTH) {
            outLength = MirrorQualityControl.MAX_LINE_LENGTH;
        }
        mMaxLineLength = outLength;
        return this;
    }

    public ScreenRequest setScreenDefaultOration(int orientation) {
        RLog.d(TAG, "setScreenDefaultOration: " + orientation);
        // Java's remainder keeps the sign, so 5 becomes 1 and 4 becomes 0, but -1 stays -1; only
        // non-negative input ends up in the range 0 to 3.
        orientation = orientation % 4;
        sScreenDefaultOration = orientation;
        return this;
    }

    public ScreenRequest setShowNotification(boolean enable, Class<?> notificationActivity) {
        mIsShowNotification = enable;
        mNotificationActivity = notificationActivity;
        return this;
    }

    public void setUseApConnect(boolean useApConnect) {
        this.useApConnect = useApConnect;
    }
}
