/*
 * Paces frame updates for a virtual display that draws straight onto the given surface.
 * initVirtualDisplay stores the listener and passes the surface to it unchanged. Each
 * recordVirtualDisplay call then either forwards to onDataUpdate at once for the MEDIA_CODEC
 * encoder type, or rate-limits updates to mFps. setEncodeType must be called before recording;
 * while mEncoderType is null, the rate-limited branch runs.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.framecontrol;

import android.view.Surface;

import com.evrebex.synevel.screensharesdk.common.codec.Resolution;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.EncoderType;

public class DefaultFpsControlStrategy implements IFpsControlStrategy {

    private FpsControlListener mFpsControlListener;

    private EncoderType mEncoderType;

    private long mLastRecordTime = 0;
    private int mFps = 30;

    @Override
    public void initVirtualDisplay(Surface surface, Resolution resolution, FpsControlListener listener) {
        mFpsControlListener = listener;
        mFpsControlListener.onCreateVirtualDisplay(surface);
    }

    @Override
    public void recordVirtualDisplay() {
        if (mFpsControlListener != null){
            if (mEncoderType == EncoderType.MEDIA_CODEC){
                //硬编使用MediaCodec,此处不做额外帧率控制
                mFpsControlListener.onDataUpdate();
            } else {
                //其他编码方式在此处进行帧率控制
                if ((System.nanoTime() - mLastRecordTime)/1000000 > 1000 / mFps){
                    // Runs only when more than 1000 / mFps whole milliseconds have passed. At 30
                    // fps, integer division gives 33, so an update fires once 34 ms have elapsed.
                    mFpsControlListener.onDataUpdate();
                    // The time is taken after onDataUpdate returns, so time spent in the listener
                    // does not count toward the next interval.
                    mLastRecordTime = System.nanoTime();
                } else {
                    try {
                        //未到下一帧时间，短暂睡眠
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setEncodeType(EncoderType encoderType){
        this.mEncoderType = encoderType;
    }

    @Override
    public void setFrameRate(int fps) {
        mFps = fps;
    }

    @Override
    public void release() {
        //do nothing
    }
}
