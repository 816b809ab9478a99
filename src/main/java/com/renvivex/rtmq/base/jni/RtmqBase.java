package com.renvivex.rtmq.base.jni;

/**
 * JNI binding of the rtmq base library, which holds the connection to the message center.
 */
public class RtmqBase {

    static {
        System.loadLibrary("rtmq_base");
    }

    public native void setBaseObserver(IBaseObserver observer);

    public native void setDataObserver(IDataObserver observer);

    public native int init(String domain, String appid, String deviceId, String uid, String token, int platform, String initExt);

    public native boolean isConnected();

    public native void reconnect();

    public native void exit();

    public native int Bind(String uid, String pwd, String auth);

    public native int Unbind(String uid);

    public native int getHeartbeat();

    public native int setHeartbeat(int seconds);
}
