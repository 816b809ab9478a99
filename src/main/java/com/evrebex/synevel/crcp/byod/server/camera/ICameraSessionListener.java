/*
 * Camera session callbacks: an error code, started, stopped.
 */
package com.evrebex.synevel.crcp.byod.server.camera;

public interface ICameraSessionListener {
    void onError(int code);
    void onStarted();
    void onStopped();
}
