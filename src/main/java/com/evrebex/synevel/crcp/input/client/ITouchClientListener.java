/*
 * Callbacks for touch sessions: start result, stop, and errors with code and message.
 */
package com.evrebex.synevel.crcp.input.client;

public interface ITouchClientListener {
    void onError(String sessionId, int code, String message);

    void onStart(String sessionId, boolean isSucceed);

    void onStop(String sessionId);
}
