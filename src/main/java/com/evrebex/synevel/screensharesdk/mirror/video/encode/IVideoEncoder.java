/*
 * Common contract for both video encoders: the caller applies parameters, draws frames into the
 * returned Surface, and gets encoded data or setup failures through VideoEncodeListener.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.encode;

import android.view.Surface;

import com.evrebex.synevel.screensharesdk.mirror.video.MirrorVideoOption;

/**
 * 类描述：视频编码器统一抽象接口
 */
public interface IVideoEncoder {

    Surface getSurface();

    void onDateUpdate();

    void requestKeyFrame();

    void pause();

    void release();

    void resume();

    void setEncoderParameter(MirrorVideoOption option);

    void setVideoEncodeListener(VideoEncodeListener videoEncodeListener);

    void start();

    interface VideoEncodeListener{

        /**
         * size is the count of valid bytes at the start of the array, which may be longer than
         * that; presentationTimeUs is in microseconds in both implementations.
         */
        void onEncodeVideoData(byte[] byteBuffer, int size, long presentationTimeUs);

        void onPrepareEncoderFail(String errorMsg);
    }

}
