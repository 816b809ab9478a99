/*
 * Routes virtual display frames through a GlVideoRender sized to the given resolution. The
 * renderer draws onto the output surface, and the listener is given the renderer's decode surface
 * for the virtual display. The renderer's callback forwards each frame to onDataUpdate, and the
 * renderer also controls the frame rate. initVirtualDisplay must run before recordVirtualDisplay,
 * because start needs the renderer.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.framecontrol;

import android.view.Surface;

import com.evrebex.synevel.screensharesdk.common.codec.Resolution;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;

public class OpenGlFpsControlStrategy implements IFpsControlStrategy{

    private static final String TAG = "OpenGlFpsControlStrategy";

    private FpsControlListener mFpsControlListener;

    private GlVideoRender mVideoRender;

    @Override
    public void initVirtualDisplay(Surface surface, Resolution resolution, FpsControlListener listener) {
        mFpsControlListener = listener;
        mVideoRender = new GlVideoRender(resolution.getWidth(),resolution.getHeight());
        mVideoRender.init(surface);
        mVideoRender.setCallBack(()->{
            if(mFpsControlListener != null){
                mFpsControlListener.onDataUpdate();
            }
        });
        mFpsControlListener.onCreateVirtualDisplay(mVideoRender.getDecodeSurface());
    }

    @Override
    public void recordVirtualDisplay() {
        mVideoRender.start();
    }

    @Override
    public void release() {
        if(mVideoRender != null) {
            mVideoRender.release();
            // Clearing the field makes a second release do nothing and makes later setFrameRate
            // calls log instead of failing.
            mVideoRender = null;
        }
    }

    @Override
    public void setFrameRate(int fps) {
        if(mVideoRender != null){
            mVideoRender.setFps(fps);
        }else{
            RLog.d(TAG,"setFrameRate mVideoRender not init,ignore");
        }
    }
}
