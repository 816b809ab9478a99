package com.evrebex.synevel.screensharesdk.mirror.video.framecontrol;

import android.view.Surface;

/**
 * Sits between the virtual display and the encoder's input surface and decides how often frames
 * reach the encoder.
 */
public interface IFpsControl {

    /**
     * Binds to the encoder's input surface. The listener is told which surface the virtual display
     * must draw into, and each time a frame has gone to the encoder.
     */
    void initSurface(Surface encoderSurface, FpsControlListener listener);

    void setFrameRate(int fps);

    void release();

    interface FpsControlListener {
        void onCreateVirtualDisplay(Surface surface);

        void onDataUpdate();
    }
}
