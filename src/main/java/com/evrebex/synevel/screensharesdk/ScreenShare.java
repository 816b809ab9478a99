/*
 * Process-wide singleton and main entry point of the SDK. init records the context once. Feature
 * managers are fetched from the FunConfigManager registry, and many getters first ask CrcpManager
 * whether the module's classes are present, throwing RuntimeException if not; ConnectManager and
 * ScreenMirrorManager are created and registered on first use. Settings live in a lazily created
 * ScreenRequest, and most deprecated setters and getters simply delegate to it.
 * mCrcpManagerListener, once registered through addCrcpListener, tears down shared services on
 * disconnect or error and notifies the connect listener once. destroy disconnects and then
 * releases the whole registry.
 */
package com.evrebex.synevel.screensharesdk;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrebex.synevel.aircode.AirCodeManager;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.bluetooth.BTManager;
import com.evrebex.synevel.screensharesdk.common.codec.CodecLimit;
import com.evrebex.synevel.screensharesdk.common.utils.AssetsUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.config.FunConfigManager;
import com.evrebex.synevel.screensharesdk.config.ScreenRequest;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;
import com.evrebex.synevel.screensharesdk.connection.linkcode.IAirConnectListener;
import com.evrebex.synevel.screensharesdk.connection.linkcode.LinkCodeEnv;
import com.evrebex.synevel.screensharesdk.connection.linkcode.LinkCodeParse;
import com.evrebex.synevel.screensharesdk.device.DeviceInfoManager;
import com.evrebex.synevel.screensharesdk.discover.DiscoverManager;
import com.evrebex.synevel.screensharesdk.fileshare.FileTransferReceiverManager;
import com.evrebex.synevel.screensharesdk.fileshare.FileTransferSenderManager;
import com.evrebex.synevel.screensharesdk.httpserver.HttpServerManager;
import com.evrebex.synevel.screensharesdk.media.MediaCastManager;
import com.evrebex.synevel.screensharesdk.mirror.MirrorService;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.EncoderType;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.FpsControlType;
import com.evrebex.synevel.screensharesdk.notification.NotificationHelper;
import com.evrebex.synevel.screensharesdk.photo.PhotoCastManager;
import com.evrebex.synevel.screensharesdk.remotecontrol.RemoteControlManager;
import com.evrebex.synevel.screensharesdk.verify.VerifyManager;

/**
 * 串流SDK调用入口
 */
public class ScreenShare {

    private static final String TAG = "ScreenShare";
    /**
     * Volatile so the double-checked locking in getInstance() publishes a fully constructed
     * instance.
     */
    private static volatile ScreenShare sInstance;
    private Context mContext;
    /**
     * Deprecated status value, written through setStatus, including from ScreenMirrorManager's
     * mirror callbacks.
     */
    private ScreenShareStatus mStatus = ScreenShareStatus.IDLE;
    /**
     * Set by the first init call. destroy() does not clear it, so init after destroy only logs an
     * error and keeps the old context.
     */
    private boolean mIsInit = false;
    private ScreenRequest mScreenShareConfig;
    /**
     * Single-use listener: cleared after the first disconnect or error callback delivered to it.
     */
    private ConnectListener mConnectListener;
    /**
     * Stored by registerAirListener; only read back through getIAirConnectListener in this class.
     */
    private IAirConnectListener mIAirConnectListener;
    /**
     * Registered by addCrcpListener and removed again inside destroyManager. After one disconnect
     * or error it receives nothing more until addCrcpListener is called again.
     */
    public CrcpManager.OnCrcpManagerListener mCrcpManagerListener = new CrcpManager.OnCrcpManagerListener() {
        @Override
        public void onDisconnected(String sessionId) {
            // Shared services are torn down outside the lock, before the connect listener is
            // notified.
            destroyManager();
            RLog.d(TAG, "onDisconnected,current status: " + mStatus + ", " + Thread.currentThread());
            // Locks the ScreenShare instance, the same monitor used by the synchronized methods
            // such as disconnect() and setStatus().
            synchronized (ScreenShare.this) {
                // Connection info is read before notifying. getConnectManager creates and
                // registers a new manager if none is registered.
                com.evrebex.synevel.screensharesdk.connection.ConnectionInfo connectionInfo =
                    getConnectManager().getConnectSession().getConnectionInfo();
                if (mConnectListener != null) {
                    mConnectListener.onDisconnect(connectionInfo);
                    mConnectListener = null;
                }
            }
        }

        @Override
        public void onError(String sessionId, int code) {
            // Same teardown as onDisconnected, but the listener gets the session id and error code
            // instead of connection info.
            destroyManager();
            RLog.d(TAG, "onError,current status: " + mStatus + ", " + Thread.currentThread());
            synchronized (ScreenShare.this) {
                if (mConnectListener != null) {
                    mConnectListener.onError(sessionId, code);
                    mConnectListener = null;
                }
            }
        }
    };

    private ScreenShare() {
    }

    /**
     * The HTTP server is stopped only when the connection supports photos and the server is alive.
     * The CRCP listener is then removed, FunConfigManager disconnects, and MirrorService is
     * stopped with the stored context.
     */
    private void destroyManager() {
        if (getConnectManager().isSupportPhoto() && HttpServerManager.getInstance()
            .isServerAlive()) {
            HttpServerManager.getInstance().stopServer();
        }
        CrcpManager.getInstance().removeCrcpManagerListener(mCrcpManagerListener);
        FunConfigManager.getInstance().disConnect();
        MirrorService.stopMe(mContext);
    }

    public static ScreenShare getInstance() {
        // Double-checked locking: the unsynchronized first check avoids taking the lock once the
        // instance exists.
        if (sInstance == null) {
            synchronized (ScreenShare.class) {
                if (sInstance == null) {
                    sInstance = new ScreenShare();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must be called for disconnect or error callbacks to arrive. Because destroyManager removes
     * the listener, it has to be called again for each new connection.
     */
    public void addCrcpListener() {
        CrcpManager.getInstance().addCrcpManagerListener(mCrcpManagerListener);
    }

    /**
     * 连接远端设备
     */
    @Deprecated
    public void connect(String content, boolean useApConnect, ServerConnectCallback callback) {
        // isFirstVersion() always returns false, so this fixed auth key is always set before
        // connecting.
        if (!isFirstVersion()) {
            CrcpManager.getInstance().setAuthKey("SYNEVEL");
        }
        getConnectManager().connect(content, useApConnect, callback);
    }

    @Deprecated
    public void connectByAirCode(String airCode, ServerConnectCallback callback) {
        if (!isFirstVersion()) {
            // For air-code connections the air code itself becomes the auth key.
            CrcpManager.getInstance().setAuthKey(airCode);
        }
        getConnectManager().connectByAirCode(airCode, callback);
    }

    @SuppressLint("MissingPermission")
    public BTManager getBtManager() {
        // Looked up in the registry only; unlike ConnectManager, nothing is created here.
        return FunConfigManager.getInstance().get(BTManager.class);
    }

    /**
     * 获取连接管理器，不存在时创建
     */
    public @Nullable
    ConnectManager getConnectManager() {
        // Creates a ConnectManager on first use and registers it under the class's simple name for
        // later lookups.
        ConnectManager connectManager = FunConfigManager.getInstance().get(ConnectManager.class);
        if (null == connectManager) {
            connectManager = new ConnectManager();
            FunConfigManager.getInstance().put(ConnectManager.class.getSimpleName(), connectManager);
        }
        return connectManager;
    }

    public @NonNull
    ConnectionInfo getScanConnectionInfo(String scanQrcode) {
        return getConnectManager().getScanConnectionInfo(scanQrcode);
    }

    public boolean isLegalQrcode(String code) {
        return AirCodeManager.checkQrcode(code);
    }

    public void registerAirListener(LinkCodeEnv env, IAirConnectListener listener) {
        // Configures LinkCodeParse with the environment, then stores the listener, replacing any
        // earlier one.
        LinkCodeParse.config(env);
        mIAirConnectListener = listener;
    }

    public IAirConnectListener getIAirConnectListener() {
        return mIAirConnectListener;
    }

    public @NonNull
    ScreenMirrorManager getScreenMirrorManager() {
        // Throws RuntimeException when CrcpManager reports the mirror module's classes are
        // missing. The later feature getters follow the same pattern with their own module check.
        if (!CrcpManager.getInstance().isCrcpHasMirrorClass()) {
            throw new RuntimeException("module:mirror_video_sender not found，please check "
                + "dependencies{} in build.gradle  or remove this function");
        }
        ScreenMirrorManager mirrorManager = FunConfigManager.getInstance().get(
            ScreenMirrorManager.class);
        // Created and registered on first use, in the same way as ConnectManager.
        if (mirrorManager == null) {
            mirrorManager = new ScreenMirrorManager();
            FunConfigManager.getInstance().put(ScreenMirrorManager.class.getSimpleName(), mirrorManager);
        }
        return mirrorManager;
    }

    public @NonNull
    CameraMirrorManager getCameraMirrorManager() {
        if (!CrcpManager.getInstance().isCrcpHasMirrorClass()) {
            throw new RuntimeException("module:mirror_video_sender not found，please check "
                + "dependencies{} in build.gradle  or remove this function");
        }
        // No lazy creation: returns whatever the registry holds for this class.
        return FunConfigManager.getInstance().get(CameraMirrorManager.class);
    }

    public @NonNull
    FileTransferSenderManager getFileTransferSenderManager() {
        if (!CrcpManager.getInstance().isCrcpHasFileTransferClass()) {
            throw new RuntimeException("module:fileTransfer not found，please check "
                + "dependencies{} in build.gradle  or remove this function");
        }
        return FunConfigManager.getInstance().get(FileTransferSenderManager.class);
    }

    public @NonNull
    FileTransferReceiverManager getFileTransferReceiverManager() {
        if (!CrcpManager.getInstance().isCrcpHasFileTransferClass()) {
            throw new RuntimeException("module:fileTransfer not found，please check "
                + "dependencies{} in build.gradle  or remove this function");
        }
        return FunConfigManager.getInstance().get(FileTransferReceiverManager.class);
    }

    public @NonNull
    VerifyManager getVerifyManager() {
        if (!CrcpManager.getInstance().isCrcpHasVerifyClass()) {
            throw new RuntimeException("module:verify not found，please check "
                + "dependencies{} in build.gradle  or remove this function");
        }
        return FunConfigManager.getInstance().get(VerifyManager.class);
    }

    public @NonNull
    PhotoCastManager getPhotoCastManager() {
        if (!CrcpManager.getInstance().isCrcpHasPhotoClass()) {
            throw new RuntimeException("module:PhotoCast not found，please check "
                + "dependencies{} in build.gradle  or remove this function");
        }
        return FunConfigManager.getInstance().get(PhotoCastManager.class);
    }

    public @NonNull
    MediaCastManager getMediaCastManager() {
        // Media casting is gated by the same photo-class check as getPhotoCastManager.
        if (!CrcpManager.getInstance().isCrcpHasPhotoClass()) {
            throw new RuntimeException("module:filesender not found，please check "
                + "dependencies{} in build.gradle  or remove this function");
        }
        return FunConfigManager.getInstance().get(MediaCastManager.class);
    }

    public @NonNull
    DiscoverManager getDiscoverManager() {
        return FunConfigManager.getInstance().get(DiscoverManager.class);
    }

    /**
     * 获取远端设备信息
     */
    public @NonNull
    DeviceInfoManager getDeviceInfoManager() {
        return FunConfigManager.getInstance().get(DeviceInfoManager.class);
    }

    /**
     * 获取观众端协议库
     */
    public @NonNull
    SessionAuditManager getSessionAuditManager() {
        return FunConfigManager.getInstance().get(SessionAuditManager.class);
    }

    public @NonNull
    RemoteControlManager getRemoteControlManager() {
        if (!CrcpManager.getInstance().isCrcpHasRemoteClass()) {
            throw new RuntimeException(
                "module:[eventnotifysender|eventnotifyreceiver|mirror_video_receiver|remote_touch_client] not found，please check "
                    + "dependencies{} in build.gradle  or remove this function");
        }
        return FunConfigManager.getInstance().get(RemoteControlManager.class);
    }

    public @NonNull
    MulScreenConnectManager getMulConnectManager() {
        return FunConfigManager.getInstance().get(MulScreenConnectManager.class);
    }

    /**
     * 检查当前是否连接了远端服务器
     *
     * @return Connected: true, Disconnected: false
     */
    @Deprecated
    public boolean isConnected() {
        return getConnectManager().isConnected();
    }

    /**
     * 断开连接
     */
    public synchronized void disconnect() {
        // The connection is closed only when a context has been set through init or setContext.
        // The registry is queried directly, so no new ConnectManager is created just to
        // disconnect.
        if (mContext != null) {
            ConnectManager connectManager = FunConfigManager
                .getInstance().get(ConnectManager.class);
            if (connectManager != null) {
                connectManager.disconnect();
            }
        }
        // The multi-screen disconnect does not depend on the context. getConfig() creates a
        // default config if none was set.
        if (getInstance().getConfig().isEnableMultiMirror()) {
            MulScreenConnectManager mulScreen = getMulConnectManager();
            if (mulScreen != null) {
                mulScreen.disConnect();
            }
        }
    }

    /**
     * sdk初始化
     * <p>
     * 注意：
     * 1. 这里建议使用ApplicationContext，尽量不要使用界面的 Context，避免内存溢出
     * 2. 根据手机型号限制了编解码器、编码分辨率
     *
     * @param context              context
     * @param notificationActivity 未使用
     */
    public void init(Context context, Class<?> notificationActivity) {
        // The notification activity argument is ignored.
        init(context);
    }

    /**
     * 设置连接状态回调
     *
     * @param connectListener 远端服务器连接状态的回调接口
     */
    public void setConnectListener(ConnectListener connectListener) {
        // The listener is cleared after its first disconnect or error, so it must be set again
        // before each new connection to keep getting those callbacks.
        mConnectListener = connectListener;
    }

    public ScreenShare init(Context context) {
        // Only the first call takes effect. It stores the context exactly as passed, whereas
        // setContext stores the application context.
        if (!mIsInit) {
            RLog.init(context);
            RLog.d(TAG, "screenShare init");
            this.mContext = context;
            // The photo cache is cleared both at init and in destroy().
            PhotoCastManager.deleteCache();
            CodecLimit.initCodecLimit();
            RLog.d(TAG, "Sdk version: " + AssetsUtil.getString(context, "version"));
            mIsInit = true;
        } else {
            RLog.e(TAG, "ScreenShare SDK is already initialized！！！");
        }
        return this;
    }


    /**
     * 是否有投影、视频、文件、遥控业务正在进行
     *
     * @return true is business performed
     */
    public boolean isAnyCast() {
        ConnectManager connectManager = getConnectManager();
        // Returns false whenever there is no live connection. Otherwise the checks short-circuit
        // at the first active feature, and each getter throws RuntimeException if its module is
        // missing.
        if (connectManager == null || !connectManager.isConnected()) {
            return false;
        }
        if ((getScreenMirrorManager().isMirroring())
            || (getCameraMirrorManager().isCameraMirroring())
            || getMediaCastManager().isPlaying() || getPhotoCastManager().isPlaying()
            || getRemoteControlManager().isInit()) {
            return true;
        }
        return false;
    }

    public void destroy() {
        // Disconnects while the managers are still registered, then releases the registry. mIsInit
        // stays true.
        disconnect();
        FunConfigManager.getInstance().release();
        // 移除图片缓存目录
        PhotoCastManager.deleteCache();
    }

    public ScreenRequest getConfig() {
        // Lazily creates a default config. After setConfig(null), the next call creates a new
        // default.
        if (mScreenShareConfig == null) {
            mScreenShareConfig = new ScreenRequest();
        }
        return mScreenShareConfig;
    }

    public void setConfig(ScreenRequest config) {
        mScreenShareConfig = config;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        // Stores the application context, so a passed Activity is not held.
        this.mContext = context.getApplicationContext();
        RLog.d(TAG, "set Context");
    }

    public ConnectionInfo getConnectionInfo() {
        // Creates and registers a ConnectManager if none exists.
        return getConnectManager().getConnectSession().getConnectionInfo();
    }

    /**
     * 判断串流时声音是否是静音模式
     *
     * @return true: 静音; false: 有声音
     */
    @Deprecated
    public boolean IsMirrorMute() {
        return getConfig().IsMirrorMute();
    }

    /**
     * 设置当前的串流状态
     */
    @Deprecated
    public synchronized void setStatus(ScreenShareStatus status) {
        // Synchronized on the same monitor as the CRCP listener's callbacks and disconnect().
        this.mStatus = status;
    }

    @Deprecated
    public void setBitRate(int bitRate) {
        getConfig().setBitRate(bitRate);
    }

    @Deprecated
    public ScreenShare setDebug(boolean debug) {
        getConfig().setDebug(debug);
        return this;
    }

    @Deprecated
    public synchronized ScreenShare setForceEncodeAudioByMediaCodec(boolean forceEncoder) {
        getConfig().setForceEncodeAudioByMediaCodec(forceEncoder);
        return this;
    }

    @Deprecated
    public ScreenShare setOutResolution(int width, int height) {
        getConfig().setOutResolution(width, height);
        return this;
    }

    @Deprecated
    public ScreenShare setFps(int fps) {
        getConfig().setFps(fps);
        return this;
    }

    @Deprecated
    public ScreenShare setFpsControlType(FpsControlType fpsControlType) {
        getConfig().setFpsControlType(fpsControlType);
        return this;
    }

    @Deprecated
    public ScreenShare setIsKillServiceWhenTaskRemove(boolean isKillServiceWhenTaskRemove) {
        getConfig().setIsKillServiceWhenTaskRemove(isKillServiceWhenTaskRemove);
        return this;
    }

    @Deprecated
    public void setMirrorEncodeType(EncoderType encoderType) {
        getConfig().setMirrorEncodeType(encoderType);
    }

    @Deprecated
    public void setMirrorQualityLevel(MirrorQualityControl.Level mirrorQualityLevel) {
        getConfig().setMirrorQualityLevel(mirrorQualityLevel);
    }

    @Deprecated
    public void setNotificationEnable(boolean isEnable) {
        getConfig().setNotificationEnable(isEnable);
    }

    @Deprecated
    public void setNotificationListener(NotificationHelper.NotificationListener notificationListener) {
        getConfig().setNotificationListener(notificationListener);
    }

    @Deprecated
    public ScreenShare setScreenDefaultOration(int defaultOration) {
        getConfig().setScreenDefaultOration(defaultOration);
        return this;
    }

    @Deprecated
    public ScreenShare setEnableBluetooth(boolean enableBluetooth) {
        getConfig().setEnableBluetooth(enableBluetooth);
        return this;
    }

    @Deprecated
    public void setShowNotification(boolean isShow, Class<?> cls) {
        getConfig().setShowNotification(isShow, cls);
    }

    @Deprecated
    public ScreenShare setMirrorMute(boolean isMute) {
        getConfig().setMirrorMute(isMute);
        return this;
    }

    @Deprecated
    public ScreenShare enableRecordAudio(boolean isRecordAudio) {
        getConfig().enableRecordAudio(isRecordAudio);
        return this;
    }

    @Deprecated
    public void enableMultiMirror(boolean enable) {
        getConfig().enableMultiMirror(enable);
    }

    @Deprecated
    public boolean isEnableMultiMirror() {
        return getConfig().isEnableMultiMirror();
    }

    @Deprecated
    public void connect(ConnectionInfo connectionInfo, boolean useApConnect,
                        ServerConnectCallback callback) {
        // Same fixed auth key as the other connect overload, because isFirstVersion() is constant
        // false.
        if (!isFirstVersion()) {
            CrcpManager.getInstance().setAuthKey("SYNEVEL");
        }
        getConnectManager().connect(connectionInfo, useApConnect, callback);
    }

    @Deprecated
    public @NonNull
    ScreenShareStatus getStatus() {
        return mStatus;
    }

    @Deprecated
    public boolean isEnableBluetooth() {
        return getConfig().isEnableBluetooth();
    }

    @Deprecated
    public boolean getDebug() {
        return getConfig().getDebug();
    }

    @Deprecated
    public int getFps() {
        return getConfig().getFps();
    }

    @Deprecated
    public FpsControlType getFpsControlType() {
        return getConfig().getFpsControlType();
    }

    @Deprecated
    public EncoderType getMirrorEncodeType() {
        return getConfig().getMirrorEncodeType();
    }

    @Deprecated
    public ScreenShare setForceFixedOrientation(boolean fixed) {
        getConfig().setForceFixedOrientation(fixed);
        return this;
    }

    @Deprecated
    public boolean getForceFixedOrientation() {
        return getConfig().getForceFixedOrientation();
    }

    @Deprecated
    public boolean isFirstVersion() {
        // Constant false, so every auth-key branch guarded by !isFirstVersion() always runs.
        return false;
    }

    @Deprecated
    public Class<?> getNotificationActivity() {
        return getConfig().getNotificationActivity();
    }

    @Deprecated
    public int getBitRate() {
        return getConfig().getBitRate();
    }

    @Deprecated
    public synchronized boolean isForceEncodeAudioByMediaCodec() {
        return getConfig().isForceEncodeAudioByMediaCodec();
    }

    @Deprecated
    public boolean isSupportFileTransfer() {
        // The support queries below ask the ConnectManager, creating one if none is registered.
        return getConnectManager().isSupportFileTransfer();
    }

    @Deprecated
    public boolean isSupportPhoto() {
        return getConnectManager().isSupportPhoto();
    }

    @Deprecated
    public boolean isSupportMirror() {
        return getConnectManager().isSupportMirror();
    }

    @Deprecated
    public boolean isSupportRemoteControl() {
        return getConnectManager().isSupportRemoteController();
    }

    @Deprecated
    public boolean isSupportMedia() {
        return getConnectManager().isSupportMedia();
    }

    @Deprecated
    public boolean isNeedRecordAudio() {
        return getConfig().isNeedRecordAudio();
    }

    @Deprecated
    public boolean isShowNotification() {
        return getConfig().isShowNotification();
    }

    @Deprecated
    public boolean isReceiverSupportBluetooth() {
        return getConfig().isReceiverSupportBluetooth();
    }

    @Deprecated
    public MirrorQualityControl.Level getMirrorQualityLevel() {
        return getConfig().getMirrorQualityLevel();
    }

    @Deprecated
    public int getScreenDefaultOration() {
        return getConfig().getScreenDefaultOration();
    }

    @Deprecated
    public boolean getIsKillServiceWhenTaskRemove() {
        return getConfig().getIsKillServiceWhenTaskRemove();
    }

    @Deprecated
    public int getOutLength() {
        return getConfig().getOutLength();
    }
}
