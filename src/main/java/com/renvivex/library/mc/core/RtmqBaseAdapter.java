/*
 * Wraps one native RtmqBase behind a lazily created singleton and relays its events to a single
 * RtmqBaseCallback. init stores that callback, registers the connection and data observers, then
 * starts the native side with the Android platform code. Connect, disconnect and native log events
 * are logged and forwarded, and received data goes on with its trace id and topic. bind and unbind
 * report native result codes through the callback, while the other calls log and return the native
 * value. Until init stores a callback, nothing is forwarded.
 */
package com.renvivex.library.mc.core;

import com.renvivex.library.mc.common.MCLog;
import com.renvivex.library.mc.common.RenvivexMessageCenterConstants;
import com.renvivex.rtmq.base.jni.IBaseObserver;
import com.renvivex.rtmq.base.jni.IDataObserver;
import com.renvivex.rtmq.base.jni.PlatformType;
import com.renvivex.rtmq.base.jni.RtmqBase;
import com.renvivex.rtmq.base.jni.RtmqContext;

/**
 * 处理Rtmq JNI库的被观察逻辑
 */
class RtmqBaseAdapter {

    /**
     * Native setHeartbeat returns this code on success; setHeartbeat maps any other code to false.
     */
    private static final int JNI_OPERATION_SUCCESS = 0;
    /**
     * volatile lets the double-checked lock in getInstance hand out a fully constructed adapter.
     */
    private static volatile RtmqBaseAdapter sInstance;
    private IDataObserver mDataObserver = new IDataObserver() {

        @Override
        public void recvCallback(byte[] msg, RtmqContext context) {
            // Data is dropped silently when no callback is set, since this observer does not log.
            if (mRtmqBaseCallback != null) {
                mRtmqBaseCallback.onDataReceived(msg, context.traceId, context.topic);
            }
        }
    };
    private IBaseObserver mBaseObserver = new IBaseObserver() {
        @Override
        public void onConnectCallback(String cid, String token) {
            // The token is masked in the log but passed unmasked to the callback.
            String connectedMsg = "cid=" + cid + ", token=***";
            MCLog.i(connectedMsg);
            if (mRtmqBaseCallback != null) {
                mRtmqBaseCallback.onConnected(cid, token);
                mRtmqBaseCallback.onJNILogReceived(RenvivexMessageCenterConstants.JNI_LOG_LEVEL_INFO, connectedMsg);
            }
        }

        @Override
        public void onDisconnectCallback(int code, String msg) {
            String disconnectMsg = "errorCode=" + code + ", message=" + msg;
            MCLog.i(disconnectMsg);
            if (mRtmqBaseCallback != null) {
                mRtmqBaseCallback.onDisconnected();
                mRtmqBaseCallback.onJNILogReceived(RenvivexMessageCenterConstants.JNI_LOG_LEVEL_INFO, disconnectMsg);
            }
        }

        @Override
        public void onLogCallback(String thread, int line, String file, int logLevel, String msg) {
            // Builds strings such as "conn.cc(42):timeout". The thread name is ignored, and the
            // native level reaches only the callback, because the local log is always info.
            String logMsg = file + "(" + line + "):" + msg;
            MCLog.i(logMsg);
            if (mRtmqBaseCallback != null) {
                mRtmqBaseCallback.onJNILogReceived(logLevel, logMsg);
            }
        }
    };
    private RtmqBase mRtmqBase;
    /**
     * Written only by init; it is null before that, so every forward is skipped.
     */
    private RtmqBaseCallback mRtmqBaseCallback;

    private RtmqBaseAdapter() {
        mRtmqBase = new RtmqBase();
    }

    public static RtmqBaseAdapter getInstance() {
        if (sInstance == null) {
            synchronized (RtmqBaseAdapter.class) {
                if (sInstance == null) {
                    sInstance = new RtmqBaseAdapter();
                }
            }
        }
        return sInstance;
    }

    public void bind(String uid, String pwd, String auth) {
        int bindResult = mRtmqBase.Bind(uid, pwd, auth);
        MCLog.i("JNI bind with uid: " + uid + ", pwd: ***, auth: ***, result: " + bindResult);
        if (mRtmqBaseCallback != null) {
            mRtmqBaseCallback.onBind(bindResult);
        }
    }

    public void exit() {
        mRtmqBase.exit();
        MCLog.i("JNI exit");
    }

    public int getHeartbeat() {
        int heartbeat = mRtmqBase.getHeartbeat();
        MCLog.i("JNI getHeartbeat: " + heartbeat);
        return heartbeat;
    }

    public void init(String domain, String appid, String deviceId, String uid, String token, String initExt, RtmqBaseCallback callback) {
        // Stored before the observers are attached and native init starts, so events raised during
        // init can already reach it.
        mRtmqBaseCallback = callback;

        mRtmqBase.setBaseObserver(mBaseObserver);
        mRtmqBase.setDataObserver(mDataObserver);
        // ANDROID's ordinal is 2, the same as its declared value, so either one would send 2 here.
        mRtmqBase.init(domain, appid, deviceId, uid, token, PlatformType.ANDROID.ordinal(), initExt);

        MCLog.i("JNI init, domain: " + domain + ", appId: " + appid + ", did: " + deviceId + ", uid: " + uid + ", token: ***"
                + ", data: " + initExt);
    }

    public boolean isConnected() {
        boolean isConnected = mRtmqBase.isConnected();
        MCLog.i("JNI isConnected: " + isConnected);
        return isConnected;
    }

    public void reconnect() {
        mRtmqBase.reconnect();
        MCLog.i("JNI reconnect");
    }

    public boolean setHeartbeat(int seconds) {
        int result = mRtmqBase.setHeartbeat(seconds);
        MCLog.i("JNI setHeartbeat in second: " + seconds + ", result: " + result);
        // For example, a native result of 0 gives true, and any other code gives false.
        return result == JNI_OPERATION_SUCCESS;
    }

    public void unbind(String uid) {
        int unbindResult = mRtmqBase.Unbind(uid);
        MCLog.i("JNI unbind with uid: " + uid + ", result: " + unbindResult);
        if (mRtmqBaseCallback != null) {
            mRtmqBaseCallback.onUnbind(unbindResult);
        }
    }

    public interface RtmqBaseCallback {

        void onBind(int result);

        void onConnected(String clientId, String token);

        void onDataReceived(byte[] msg, String traceId, String topic);

        void onDisconnected();

        void onJNILogReceived(int logLevel, String logMessage);

        void onUnbind(int result);
    }
}
