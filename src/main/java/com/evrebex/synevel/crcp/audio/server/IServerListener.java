/*
 * Server callbacks keyed by remote id; requestStart supplies a Response to answer.
 */
package com.evrebex.synevel.crcp.audio.server;

public interface IServerListener {
    void requestStart(String remote_id, int mode, Response response);
    void onError(String remote_id, int error, String ip);
    void onStarted(String remote_id);
    void onStopped(String remote_id);
}
