/*
 * Per-session notifications: heartbeat loss in seconds, disconnection, and errors with code and
 * message.
 */
package com.evrebex.synevel.crcp;

public interface ICrcpListener {
    void onHeartBeatLostDurationChanged(String sessionId, int second);
    void onDisconnected(String sessionId);
    void onError(String sessionId, int errorCode, String errorMessage);
}
