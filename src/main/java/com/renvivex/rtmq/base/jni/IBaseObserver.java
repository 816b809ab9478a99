package com.renvivex.rtmq.base.jni;

/**
 * Connection events of the base library.
 */
public interface IBaseObserver {

    void onConnectCallback(String cid, String token);

    void onDisconnectCallback(int code, String msg);

    void onLogCallback(String thread, int line, String file, int logLevel, String msg);
}
