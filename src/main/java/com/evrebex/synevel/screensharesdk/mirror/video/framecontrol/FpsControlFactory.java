package com.evrebex.synevel.screensharesdk.mirror.video.framecontrol;

import android.view.Surface;

import com.evrebex.synevel.screensharesdk.mirror.video.MirrorVideoOption;

/**
 * OPENGL_CONTROL paces frames through OpenGlFpsControl. DEFAULT lets the virtual display draw
 * straight into the encoder, which then repeats frames by itself.
 */
public class FpsControlFactory {

    public IFpsControl getFpsControl(MirrorVideoOption option) {
        if (option.getFpsControlType() == FpsControlType.OPENGL_CONTROL) {
            return new OpenGlFpsControl(option);
        }
        return new IFpsControl() {
            @Override
            public void initSurface(Surface encoderSurface, FpsControlListener listener) {
                listener.onCreateVirtualDisplay(encoderSurface);
            }

            @Override
            public void setFrameRate(int fps) {
            }

            @Override
            public void release() {
            }
        };
    }
}
