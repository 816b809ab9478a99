/*
 * Camera source that takes a sender and error notifier and can be started, size-capped, asked for
 * key frames and stopped.
 */
package com.evrebex.synevel.crcp.byod.server.camera;

import com.evrebex.synevel.crcp.byod.server.ErrorNotifier;

public interface ICameraSource {
    void setSender(CameraDataSender sender);
    void setErrorNotifier(ErrorNotifier errorNotifier);
    boolean start();
    void requestKeyFrame();
    void setMaxOutputSize(int max_width, int max_height);
    void stop();
}
