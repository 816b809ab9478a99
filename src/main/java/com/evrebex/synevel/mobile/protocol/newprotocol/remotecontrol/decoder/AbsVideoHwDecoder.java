/*
 * Defines the contract for hardware video decoders and forwards decoder events to one registered
 * listener. Subclasses implement the lifecycle and feeding methods. When their codec reports a
 * first frame, a new output format or a suspected stalled input, they call the helper methods
 * here. Each helper does nothing while no event listener is set.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder;

import android.media.MediaFormat;
import android.view.Surface;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;

public abstract class AbsVideoHwDecoder {
    public interface OnDecoderPreparedListener {
        void onDecoderPrepared();
    }

    private static final String TAG = "VideoHDecoder";

    public OnDecoderPreparedListener mOnDecoderPreparedListener;

    public DecoderEventListener mEventListener;

    /**
     * Used in the shown subclass only to tag log lines.
     */
    public String mUserId;

    public void onFirstFrameCome() {
        if (mEventListener != null) {
            mEventListener.onFirstFrameCome();
        }
    }

    /**
     * Reports the visible size rather than the coded size. Crop bounds are inclusive, so crop-left
     * 0 and crop-right 1919 give a width of 1919 + 1 - 0 = 1920. A 1088-row buffer with crop-top 0
     * and crop-bottom 1079 gives a height of 1080. Without crop keys, the raw width and height are
     * used.
     */
    public void onFormatChanged(MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        if (format.containsKey(MediaFormat.KEY_CROP_LEFT) && format.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
            width = format.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 - format.getInteger(MediaFormat.KEY_CROP_LEFT);
        }
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey(MediaFormat.KEY_CROP_TOP) && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
            height = format.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP);
        }

        RLog.d(TAG, "onFormatChanged width: " + width + ", height: " + height);

        if (mEventListener != null) {
            mEventListener.onContentSizeChanged(width, height);
        }
    }

    public void onInputStreamMayErr() {
        if (mEventListener != null) {
            mEventListener.onInputStreamMayErr();
        }
    }

    public abstract void start(OnDecoderPreparedListener listener);

    public abstract void stop();

    public abstract void pauseRender();

    public abstract void resumeRender();

    public abstract void release();

    public abstract void addVideoFrame(VideoFrame videoFrame);

    public abstract void initWithSurface(Surface surface, int width, int height);

    /**
     * Replaces any earlier listener; passing null silences all three event helpers.
     */
    public void setEventListener(DecoderEventListener listener) {
        this.mEventListener = listener;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public interface DecoderEventListener {
        void onFirstFrameCome();

        void onContentSizeChanged(int width, int height);

        void onInputStreamMayErr();
    }

}
