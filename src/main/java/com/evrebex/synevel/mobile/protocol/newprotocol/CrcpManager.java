/*
 * Holds one process-wide Crcp protocol instance and the service objects registered on it, all
 * built once in the private constructor. A session id is read from shared preferences (or
 * generated and saved), the native library is loaded, the Crcp is created, and then the
 * device-info offer, audit client and feature services are added to it. connectToServer records
 * the services the server advertises and reports the outcome to an OnCrcpConnectCallback.
 * Disconnect and error events are passed to registered OnCrcpManagerListener instances on a
 * background task, after which the listener list is emptied, so listeners must register again for
 * every connection.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol;

import android.text.TextUtils;

import com.evrebex.synevel.crcp.ConnectCallback;
import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.ICrcpListener;
import com.evrebex.synevel.crcp.audit.client.SessionAuditClient;
import com.evrebex.synevel.crcp.info.DeviceInfoOffer;
import com.evrebex.synevel.crcp.input.client.RemoteTouchClient;
import com.evrebex.synevel.crcp.media.sender.MediaPlaySender;
import com.evrebex.synevel.crcp.notify.receiver.EventNotifyReceiver;
import com.evrebex.synevel.crcp.notify.sender.EventNotifySender;
import com.evrebex.synevel.crcp.photo.sender.PhotoBrowseSender;
import com.evrebex.synevel.crcp.transfer.receiver.FileTransferReceiver;
import com.evrebex.synevel.crcp.transfer.sender.FileTransferSender;
import com.evrebex.synevel.crcp.verify.client.CodeVerifyClient;
import com.evrebex.synevel.crcp.video.receiver.MirrorReceiver;
import com.evrebex.synevel.crcp.video.sender.MirrorSender;
import com.evrebex.synevel.mobile.protocol.helpers.SharedPreferenceHelper;
import com.evrebex.synevel.mobile.protocol.newprotocol.event.EventManager;
import com.evrebex.synevel.mobile.protocol.newprotocol.mirror.projection.DataSource;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.SystemUtil;
import com.evrebex.synevel.screensharesdk.common.utils.ThreadUtils;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;
import com.evrebex.synevel.screensharesdk.fileshare.FileReaderFactory;
import com.evrebex.synevel.screensharesdk.mirror.audio.MirrorAudioManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrcpManager {

    private static final String TAG = "CrcpManager";
    private static final String PROPERTY_KEY_DEVICE_NAME = "deviceName";
    private static final String PROPERTY_KEY_USER_NAME = "userName";
    private static final String PROPERTY_KEY_AGENT_NAME = "agentName";
    /**
     * Copy-on-write, so the background dispatch loops can iterate while other threads add or
     * remove listeners. Every outcome of a disconnect or error task clears it.
     */
    private CopyOnWriteArrayList<OnCrcpManagerListener> mOnCrcpManagerListeners;

    private FileTransferSender mFileTransferSender;
    private FileTransferReceiver mFileTransferReceiver;
    private MediaPlaySender mMediaPlaySender;
    private MirrorReceiver mMirrorReceiver;
    private MirrorSender mMirrorSender;
    private PhotoBrowseSender mPhotoBrowseSender;
    private RemoteTouchClient mRemoteTouchClient;
    private EventNotifyReceiver mEventNotifyReceiver;
    private EventNotifySender mEventNotifySender;
    /**
     * Service names from the most recent onConnected. They are replaced on each successful
     * connect, and getServerServices returns this same live list.
     */
    private CopyOnWriteArrayList<String> mServerServices;
    private SessionAuditClient mSessionAuditClient;
    private CodeVerifyClient mCodeVerifyClient;
    private Crcp mCrcp;
    private DeviceInfoOffer mDeviceInfoOffer;

    /**
     * Volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a half-constructed manager.
     */
    private static volatile CrcpManager sInstance;

    /**
     * True from the moment an error is reported until its dispatch task ends, by success, failure
     * or cancel. While it is set, onDisconnected returns early, so listeners are not told about
     * the same failure twice.
     */
    private volatile boolean mIsCallingErrorCallback = false;

    /**
     * The first call constructs the Crcp and every service, and reads the application context from
     * ScreenShare. It therefore runs only once ScreenShare can supply a context. Later calls skip
     * the lock once the field is set.
     */
    public static CrcpManager getInstance() {
        if (sInstance == null) {
            synchronized (CrcpManager.class) {
                if (sInstance == null) {
                    sInstance = new CrcpManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * initCrcp must run first because initClientServices registers everything on mCrcp.
     */
    private CrcpManager() {
        initCrcp();
        initClientServices();
        mOnCrcpManagerListeners = new CopyOnWriteArrayList<>();
        mServerServices = new CopyOnWriteArrayList<>();
    }

    private void initClientServices() {
        // mCrcpListener is a field initializer, and Java runs those before the constructor body,
        // so it is already non-null here.
        mCrcp.setListener(mCrcpListener);

        mDeviceInfoOffer = new DeviceInfoOffer(mCrcp);
        mDeviceInfoOffer.setProperty(PROPERTY_KEY_DEVICE_NAME, SystemUtil.getDeviceName());
        // The user-name property reuses the device name; only the agent name differs, taking the
        // host app's package name.
        mDeviceInfoOffer.setProperty(PROPERTY_KEY_USER_NAME, SystemUtil.getDeviceName());
        mDeviceInfoOffer.setProperty(PROPERTY_KEY_AGENT_NAME, ScreenShare.getInstance().getContext().getPackageName());
        mCrcp.addService(mDeviceInfoOffer);

        mSessionAuditClient = new SessionAuditClient(mCrcp);
        mCrcp.addService(mSessionAuditClient);

        // All the isCrcpHas* checks return true, so each of these blocks always runs and none of
        // the getters returns null after construction.
        if (isCrcpHasMirrorClass()) {
            mMirrorSender = new MirrorSender(mCrcp, DataSource.getInstance());
            if (ScreenShare.getInstance().getConfig().isEnableMultiMirror()) {
                // 开启多播
                mMirrorSender.enableMultiCast();
            }
            mCrcp.addService(mMirrorSender);
        }

        if (isCrcpHasPhotoClass()) {
            mPhotoBrowseSender = new PhotoBrowseSender(mCrcp);
            mMediaPlaySender = new MediaPlaySender(mCrcp);
            mCrcp.addService(mPhotoBrowseSender);
            mCrcp.addService(mMediaPlaySender);
        }

        if (isCrcpHasRemoteClass()) {
            mRemoteTouchClient = new RemoteTouchClient(mCrcp);
            mEventNotifySender = new EventNotifySender(mCrcp);
            mEventNotifyReceiver = new EventNotifyReceiver(mCrcp);
            // This receiver is built with DataSource.ENCODE_ARRAY, while the sender above takes
            // the DataSource singleton.
            mMirrorReceiver = new MirrorReceiver(mCrcp, DataSource.ENCODE_ARRAY);
            mCrcp.addService(mRemoteTouchClient);
            mCrcp.addService(mMirrorReceiver);
            mCrcp.addService(mEventNotifySender);
            mCrcp.addService(mEventNotifyReceiver);
        }

        if (isCrcpHasFileTransferClass()) {
            RLog.d("CrcpManager[FILE_SHARE]", "Init file transfer service.");
            mFileTransferSender = new FileTransferSender(mCrcp, new FileReaderFactory());
            mFileTransferReceiver = new FileTransferReceiver(mCrcp);
            mCrcp.addService(mFileTransferSender);
            mCrcp.addService(mFileTransferReceiver);
        }

        if (isCrcpHasVerifyClass()) {
            RLog.i("CrcpManager[VERIFY]", "Init verify service.");
            mCodeVerifyClient = new CodeVerifyClient(mCrcp);
            mCrcp.addService(mCodeVerifyClient);
        }

        // Audio capture is attached to the same Crcp only when MirrorAudioManager reports that
        // recording is needed.
        if (MirrorAudioManager.isNeedRecordAudio()) {
            MirrorAudioManager.getInstance().registerServer(mCrcp);
        }
    }

    /**
     * The id stays stable across launches: a random UUID is generated only when none is stored,
     * then saved and reused afterwards. Crcp.Load() has to run before the constructor.
     */
    private void initCrcp() {
        // 创建Crcp
        String sessionId = SharedPreferenceHelper.getUUID(ScreenShare.getInstance().getContext());
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
            SharedPreferenceHelper.saveUUID(ScreenShare.getInstance().getContext(), sessionId);
        }
        Crcp.Load();
        mCrcp = new Crcp(sessionId);
        RLog.d(TAG, "sessionId: " + sessionId);
    }

    public void addCrcpManagerListener(OnCrcpManagerListener listener) {
        // The contains check keeps a listener from being registered twice and so notified twice.
        if (!mOnCrcpManagerListeners.contains(listener)) {
            mOnCrcpManagerListeners.add(listener);
        }
    }

    public void cancelConnect() {
        if (mCrcp != null) {
            RLog.d(TAG, "cancel crcp connect");
            mCrcp.cancel();
        }
    }

    /**
     * Closes every session the Crcp reports.
     */
    public void closeSession() {
        String[] sessionIds = mCrcp.getAllSessions();
        if (sessionIds != null && sessionIds.length != 0) {
            for (String sessionId : sessionIds) {
                RLog.d(TAG, "close session:" + sessionId);
                mCrcp.closeSession(sessionId);
            }
        } else {
            // 获取不到sessionId时，在此处模拟断开
            if (mCrcpListener != null) {
                mCrcpListener.onDisconnected("");
            }
        }
    }

    /**
     * An empty ip or a port of zero or less fails at once with -100, and no connection is
     * attempted. Otherwise the heartbeat timeout is set to 13 * 1000 = 13000 before each connect.
     */
    public void connectToServer(String ip, int port, OnCrcpConnectCallback connectCallback) {
        RLog.d(TAG, "start connect，ip:" + ip + ",port:" + port);
        if (TextUtils.isEmpty(ip) || port <= 0) {
            connectCallback.onConnectFail(-100);
            return;
        }
        mCrcp.setHeartBeatTimeout(13 * 1000);
        // 开始连接设备
        mCrcp.connect(ip, port, new ConnectCallback() {

            @Override
            public boolean isSafeModeNeeded() {
                // With no callback, safe mode is reported as not needed.
                if (connectCallback == null) {
                    return false;
                } else {
                    return connectCallback.isSafeModeNeeded();
                }
            }

            @Override
            public void onConnected(String sessionId, String[] services) {
                // Cleared first so the list holds only the services of the server that just
                // connected.
                mServerServices.clear();
                RLog.d(TAG, "[CONNECT]crcp callback connect succuess, session id:" + sessionId + ",support service:");
                for (String service : services) {
                    RLog.d(TAG, "service:" + service);
                    mServerServices.add(service);
                }
                // EventManager is initialised before onConnectSuccess, so callers reacting to
                // success find it ready.
                EventManager.getInstance().init();
                if (connectCallback != null) {
                    connectCallback.onConnectSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                RLog.e(TAG, "crcp callback connect error, code:" + errorCode + ", msg: " + errorMessage);
                if (connectCallback != null) {
                    connectCallback.onConnectFail(errorCode);
                }
            }

            @Override
            public void requestSafeModeCode(SafeModeCodeChecker safeModeCodeChecker) {
                if (connectCallback != null) {
                    connectCallback.requestSafeModeCode(safeModeCodeChecker);
                }

            }
        });
    }

    /**
     * When there is no session, a one-element array is substituted whose only entry is null. The
     * Crcp is then asked for the services of a null id rather than indexing an empty array.
     */
    public String[] getAvailableServices() {
        String[] sessionIds = mCrcp.getAllSessions();
        if (sessionIds == null || sessionIds.length == 0) {
            sessionIds = new String[1];
        }
        return mCrcp.getAvailableServices(sessionIds[0]);
    }

    public CodeVerifyClient getCodeVerifyClient() {
        return mCodeVerifyClient;
    }

    public DeviceInfoOffer getDeviceInfoOffer() {
        return mDeviceInfoOffer;
    }

    public EventNotifyReceiver getEventNotifyReceiver() {
        return mEventNotifyReceiver;
    }

    public EventNotifySender getEventNotifySender() {
        return mEventNotifySender;
    }

    public FileTransferReceiver getFileTransferReceiver() {
        return mFileTransferReceiver;
    }

    public FileTransferSender getFileTransferSender() {
        return mFileTransferSender;
    }

    public MediaPlaySender getMediaPlaySender() {
        return mMediaPlaySender;
    }

    public MirrorReceiver getMirrorReceiver() {
        return mMirrorReceiver;
    }

    public MirrorSender getMirrorSender() {
        return mMirrorSender;
    }

    public PhotoBrowseSender getPhotoBrowseSender() {
        return mPhotoBrowseSender;
    }

    public RemoteTouchClient getRemoteTouchClient() {
        return mRemoteTouchClient;
    }

    public List<String> getServerServices() {
        return mServerServices;
    }

    public SessionAuditClient getSessionAuditClient() {
        return mSessionAuditClient;
    }

    /**
     * Same fallback as getAvailableServices. With no sessions, sessionIds[0] is null, so this logs
     * and returns null. With several sessions, only the first is returned.
     */
    public String getSessionId() {
        String[] sessionIds = mCrcp.getAllSessions();
        if (sessionIds == null || sessionIds.length == 0) {
            sessionIds = new String[1];
        }
        RLog.d(TAG, "mSessionId =" + sessionIds[0]);
        return sessionIds[0];
    }

    public String[] getSessionIds() {
        return mCrcp.getAllSessions();
    }

    public boolean isOldVersionRemote(String sessionId){
        // Delegates to the remote touch client, which initClientServices always creates.
        return mRemoteTouchClient.isOldVersionRemote(sessionId);
    }

    public void removeCrcpManagerListener(OnCrcpManagerListener listener) {
        mOnCrcpManagerListeners.remove(listener);
    }

    public void setAuthKey(String authKey) {
        // A null or empty key is ignored, so any key set earlier stays in force.
        if (TextUtils.isEmpty(authKey)) {
            return;
        }
        mCrcp.setAuthKey(authKey);
    }

    /**
     * Constant true, which makes the matching block in initClientServices unconditional; the same
     * holds for the four checks below.
     */
    public boolean isCrcpHasFileTransferClass() {
        return true;
    }

    public boolean isCrcpHasMirrorClass() {
        return true;
    }

    public boolean isCrcpHasPhotoClass() {
        return true;
    }

    public boolean isCrcpHasRemoteClass() {
        return true;
    }

    public boolean isCrcpHasVerifyClass() {
        return true;
    }

    /**
     * Registered on the Crcp in initClientServices. Its callbacks come from the protocol layer,
     * and each one hands the work to a cached thread pool.
     */
    private ICrcpListener mCrcpListener = new ICrcpListener() {

        @Override
        public void onDisconnected(String sessionId) {
            RLog.d(TAG, "crcp has disconnected:" + sessionId);
            if (mIsCallingErrorCallback) {
                RLog.d(TAG, "onDisconnected, is call error callback now!!!");
                return;
            }
            // The host's IAirConnectListener is notified first, and only when connection info
            // exists. Then each manager listener receives the session id. The list is cleared on
            // success, failure and cancel alike, so one bad listener still leaves it empty.
            ThreadUtils.executeByCached(new ThreadUtils.Task<Boolean>() {
                @Override
                public void onCancel() {
                    mOnCrcpManagerListeners.clear();
                }

                @Override
                public void onFail(Throwable throwable) {
                    mOnCrcpManagerListeners.clear();
                    RLog.d(TAG, "onDisconnected onFail: " + throwable.toString());
                }

                @Override
                public Boolean doInBackground() {
                    ConnectionInfo connectionInfo = ScreenShare.getInstance().getConnectionInfo();
                    if (connectionInfo != null && ScreenShare.getInstance().getIAirConnectListener() != null) {
                        ScreenShare.getInstance().getIAirConnectListener().onDisConnect(connectionInfo);
                    }
                    for (OnCrcpManagerListener listener : mOnCrcpManagerListeners) {
                        listener.onDisconnected(sessionId);
                        RLog.d(TAG, "onDisconnected, doInBackground");
                    }
                    return true;
                }

                @Override
                public void onSuccess(Boolean result) {
                    mOnCrcpManagerListeners.clear();
                }
            });
        }

        @Override
        public void onError(final String sessionId, final int code, String message) {
            RLog.e(TAG, "crcp has error:" + sessionId + ", code:" + code + ", message: " + message);
            // Set before the task is scheduled, so a disconnect that follows right behind this
            // error is suppressed even before the background work starts.
            mIsCallingErrorCallback = true;
            ThreadUtils.executeByCached(new ThreadUtils.Task<Boolean>() {
                @Override
                public void onCancel() {
                    mIsCallingErrorCallback = false;
                    mOnCrcpManagerListeners.clear();
                }

                @Override
                public void onFail(Throwable throwable) {
                    mIsCallingErrorCallback = false;
                    mOnCrcpManagerListeners.clear();
                    RLog.d(TAG, "onError onFail: " + throwable.toString());
                }

                @Override
                public Boolean doInBackground() {
                    // Unlike the disconnect path, this does not require connection info before
                    // notifying the host listener.
                    if (ScreenShare.getInstance().getIAirConnectListener() != null) {
                        ScreenShare.getInstance().getIAirConnectListener().onError(sessionId, code);
                    }
                    for (OnCrcpManagerListener listener : mOnCrcpManagerListeners) {
                        listener.onError(sessionId, code);
                        RLog.d(TAG, "onError, doInBackground");
                    }
                    return true;
                }

                @Override
                public void onSuccess(Boolean result) {
                    // Reset in every outcome callback. Otherwise a finished error would keep
                    // blocking later disconnect notifications.
                    mIsCallingErrorCallback = false;
                    mOnCrcpManagerListeners.clear();
                }
            });
        }

        @Override
        public void onHeartBeatLostDurationChanged(String remoteId, int duration) {
            RLog.d(TAG, "onHeartBeatLostDurationChanged, deviceId: " + remoteId + ", duration: " + duration + "ms");
        }
    };

    /**
     * Supplied to connectToServer. isSafeModeNeeded and requestSafeModeCode are forwarded to the
     * Crcp's ConnectCallback, and onConnectFail also receives -100 for invalid input.
     */
    public interface OnCrcpConnectCallback {
        boolean isSafeModeNeeded();

        void onConnectSuccess();

        void onConnectFail(int errorCode);

        void requestSafeModeCode(ConnectCallback.SafeModeCodeChecker safeModeCodeChecker);
    }

    /**
     * Registrations last only until the next disconnect or error has been dispatched.
     */
    public interface OnCrcpManagerListener {
        void onDisconnected(String sessionId);

        void onError(String sessionId, int code);
    }
}
