/*
 * Encodes frames drawn onto a MediaCodec input surface into H.264 and hands each encoded buffer to
 * a VideoEncodeListener. setEncoderParameter configures the codec, or resets and reconfigures it,
 * and registers an asynchronous callback; getSurface then creates the input surface, and start
 * begins encoding. That order follows MediaCodec's rule that the input surface is created after
 * configure and before start. Output arrives on the callback, which passes non-empty buffers to
 * encodeToVideoTrack. That method caches codec config data (SPS/PPS), re-sends it ahead of the
 * next key frame, and requests a new key frame when more than 20 seconds pass without one. pause
 * and resume suspend codec input without tearing the codec down.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.SystemUtil;
import com.evrebex.synevel.screensharesdk.mirror.MirrorHelper;
import com.evrebex.synevel.screensharesdk.mirror.video.MirrorVideoOption;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.FpsControlType;

import java.nio.ByteBuffer;

/**
 * 类描述：MediaCodec编码器
 */
public class MediaCodecVideoEncoder implements IVideoEncoder {
    private static final String TAG = "MediaCodecVideoEncoder";
    /**
     * Whole seconds (nanoTime / 1e9) at the last key frame seen; 0 means none yet, which turns off
     * the periodic key frame check. volatile because both start and the callback thread write it.
     */
    private volatile long mLastRequestKeyFrameTime = 0;
    /**
     * Key frame interval in seconds, set in the codec format.
     */
    private static final int I_FRAME_INTERVAL = 10;
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced
    /**
     * Format key that caps the rate of frames the codec accepts; it is set only under DEFAULT fps
     * control.
     */
    private static final String KEY_MAX_FPS_TO_ENCODER = "max-fps-to-encoder";
    private static final int REPEAT_FRAME_DELAY_US = 100_000; // repeat after 100ms
    private MirrorVideoOption mOption;
    /**
     * Copy target reused for every encoded frame, sized for one YUV 4:2:0 frame in
     * setEncoderParameter; only the first info.size bytes of a frame are valid.
     */
    private byte[] mOutData;
    private long mLastPresentationTimeUs = 0;
    private VideoEncodeListener mVideoEncodeListener;
    private MediaCodec mMediaCodec;
    /**
     * Set when a key frame is copied, and cleared once the cached SPS/PPS has been sent ahead of
     * it.
     */
    private boolean mIsKey = false;
    /**
     * Latest codec config buffer, kept so it can be re-sent before each key frame.
     */
    private byte[] mSps;
    private Handler mEnCodeHandler;
    private HandlerThread mEncodeThread;
    /**
     * Count of encoded non-config frames, incremented only in debug mode and used as the key into
     * the debug dispatch-time map.
     */
    public static int sCount = 0;

    public MediaCodecVideoEncoder() {
    }

    @Override
    public Surface getSurface() {
        if (mMediaCodec != null) {
            // Each call creates a new input surface; MediaCodec allows this only after configure
            // and before start.
            return mMediaCodec.createInputSurface();
        }
        return null;
    }

    @Override
    public void onDateUpdate() {

    }

    /**
     * 请求编码关键帧
     */
    @Override
    public void requestKeyFrame() {
        RLog.i(TAG, "onSendKeyFrame:");
        // Sends the request only on Android M and above; on older versions the method does nothing
        // beyond logging. If the codec is in the wrong state it throws IllegalStateException,
        // which is logged and swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Bundle param = new Bundle();
            param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            try {
                if (mMediaCodec != null) {
                    mMediaCodec.setParameters(param);
                }
            } catch (IllegalStateException e) {
                RLog.d(TAG, "requestKeyFrame,error: " + e.getMessage());
            }
        }
    }

    /**
     * 暂停视频编码
     */
    @Override
    public void pause() {
        suspendMediaCodec(true);
    }

    @Override
    public void release() {
        RLog.d(TAG, "MediaCodec encoder release");
        try {
            if (mMediaCodec != null) {
                try {
                    // Stop errors are logged so that release still runs and the fields are still
                    // cleared.
                    mMediaCodec.stop();
                } catch (IllegalStateException e) {
                    RLog.e(TAG, "stop mediacodec error: " + e);
                }
                mMediaCodec.release();
            }
            mMediaCodec = null;
            mOutData = null;
            mSps = null;
            // quitSafely lets callbacks already queued on the encode thread finish before the
            // looper ends.
            if (mEncodeThread != null)
                mEncodeThread.quitSafely();
            mEncodeThread = null;
            mEnCodeHandler = null;
        } catch (IllegalStateException e) {
            RLog.e(TAG, "stop mediacodec error: " + e);
        }
    }

    /**
     * 恢复视频编码
     */
    @Override
    public void resume() {
        suspendMediaCodec(false);
    }

    @Override
    public void setEncoderParameter(MirrorVideoOption option) {
        try {
            if (mMediaCodec != null) {
                // An existing codec is reset to its uninitialized state so that configure below
                // can run again with new settings.
                mMediaCodec.reset();
            }
            mOption = option;
            int encodeWidth = mOption.getEncodeRes().getWidth();
            int encodeHeight = mOption.getEncodeRes().getHeight();
            int encodeFps = mOption.getFps();
            // One 4:2:0 frame is width*height*1.5 bytes, e.g. 1280x720 gives 1,382,400. An encoded
            // frame larger than this makes the copy in encodeToVideoTrack throw, and
            // onOutputBufferAvailable catches and logs that.
            mOutData = new byte[(int) (encodeWidth * encodeHeight * 1.5)];
            RLog.i(TAG, "prepareEncoder: " + encodeWidth + ", " + encodeHeight + ", " + SystemUtil.getRealWidth() + ", " + SystemUtil.getRealHeight());
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, encodeWidth, encodeHeight);
            // The surface color format means input comes from the surface returned by getSurface,
            // not from input buffers, so onInputBufferAvailable carries no data.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mOption.getBitrate());
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, encodeFps);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            // Under DEFAULT fps control the codec paces frames itself: it repeats the last frame
            // after 100 ms without a new one and caps input at the configured fps.
            if (mOption.getFpsControlType() == FpsControlType.DEFAULT) {
                mediaFormat.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, REPEAT_FRAME_DELAY_US);
                mediaFormat.setFloat(KEY_MAX_FPS_TO_ENCODER, encodeFps);
            }

            if (mMediaCodec == null) {
                mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            }
            // Any exception from creating or configuring the codec lands in the catch below and is
            // reported through onPrepareEncoderFail.
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // From M onward, callbacks run on a dedicated "encode" HandlerThread that is created
            // once and reused across reconfigurations; older versions use the overload without a
            // Handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (mEncodeThread == null) {
                    mEncodeThread = new HandlerThread("encode");
                    mEncodeThread.start();
                }
                if (mEnCodeHandler == null) {
                    mEnCodeHandler = new Handler(mEncodeThread.getLooper());
                }
                mMediaCodec.setCallback(mCodecCallback, mEnCodeHandler);
            } else {
                mMediaCodec.setCallback(mCodecCallback);
            }
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            RLog.d(TAG, "setEncoderParameter error,error msg = " + errorMsg);
            if (mVideoEncodeListener != null) {
                mVideoEncodeListener.onPrepareEncoderFail(errorMsg);
            }
        }
    }


    @Override
    public void setVideoEncodeListener(VideoEncodeListener videoEncodeListener) {
        mVideoEncodeListener = videoEncodeListener;
    }

    @Override
    public void start() {
        // Resetting to 0 suspends the 20-second key frame check until the first key frame of this
        // run arrives. setEncoderParameter must already have created and configured the codec.
        mLastRequestKeyFrameTime = 0;
        mMediaCodec.start();
    }

    private MediaCodec.Callback mCodecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            RLog.d(TAG, "onInputBufferAvailable " + System.currentTimeMillis());
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            if (codec == null)
                return;
            try {
                // Every buffer, empty ones included, is released back to the codec; an exception
                // from copying or releasing is only logged.
                if (info.size > 0) {
                    encodeToVideoTrack(index, codec, info);
                } else {
                    RLog.e(TAG, "BufferInfo size is less than 0, info size: " + info.size);
                }
                codec.releaseOutputBuffer(index, info.presentationTimeUs);
            } catch (Exception e) {
                RLog.e(TAG, "onOutputBufferAvailable release error: " + e.getMessage());
            }
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            RLog.e(TAG, "onError: " + e.getMessage());
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            RLog.d(TAG, "onOutputFormatChanged");
            // Crop bounds are inclusive, so the visible width is right + 1 - left, e.g. left 0 and
            // right 1279 give 1280. Without crop keys the plain width and height are used. The
            // result is only logged.
            int cropWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            if (format.containsKey(MediaFormat.KEY_CROP_LEFT)
                    && format.containsKey(MediaFormat.KEY_CROP_RIGHT)) {
                cropWidth = format.getInteger(MediaFormat.KEY_CROP_RIGHT)
                        + 1 - format.getInteger(MediaFormat.KEY_CROP_LEFT);
            }
            int cropHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            if (format.containsKey(MediaFormat.KEY_CROP_TOP)
                    && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
                cropHeight = format.getInteger(MediaFormat.KEY_CROP_BOTTOM)
                        + 1 - format.getInteger(MediaFormat.KEY_CROP_TOP);
            }
            RLog.d(TAG, "onFormatChanged width: " + cropWidth + ", height: " + cropHeight);
        }
    };

    private synchronized void encodeToVideoTrack(int index, MediaCodec codec, MediaCodec.BufferInfo info) {
        ByteBuffer encodeData = codec.getOutputBuffer(index);
        // Flags are compared for equality, so a buffer counts as config only when
        // BUFFER_FLAG_CODEC_CONFIG is its sole flag; the key frame test below works the same way.
        if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {//SPS/PPS配置数据
            mSps = new byte[info.size];
            encodeData.get(mSps, 0, info.size);
            // Config data is cached rather than delivered; it goes out just before the next key
            // frame.
            info.size = 0;
            RLog.i(TAG, "encodeToVideoTrack,this is a SPS or PPS");
            RLog.i(TAG, "encode success: " + info.size);
            print("SPS", mSps.length, mSps);
            return;
        } else {
            encodeData.get(mOutData, 0, info.size);
            if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {//关键帧
                // Each key frame restarts the 20-second clock, counted in whole seconds from
                // nanoTime's arbitrary origin.
                mLastRequestKeyFrameTime = System.nanoTime() / 1000000000;
                RLog.i(TAG, "encodeToVideoTrack,this is a key frame");
                print("I", 20, mOutData);
                mIsKey = true;
            }
            if (mVideoEncodeListener != null) {
                // Repeated or out-of-order timestamps are only logged; the frame is still
                // delivered.
                if (info.presentationTimeUs <= mLastPresentationTimeUs) {
                    RLog.d(TAG, "encodeToVideoTrack: info.presentationTimeUs < mLastPresentationTimeUs");
                }
                // The SPS/PPS is sent first, with the key frame's own timestamp, so decoder config
                // comes before every key frame once a config buffer has been cached.
                if (mIsKey && mSps != null) {//关键帧前添加sps或pps帧
                    mIsKey = false;
                    RLog.d(TAG, "encodeToVideoTrack, send sps or pps first");
                    mVideoEncodeListener.onEncodeVideoData(mSps, mSps.length, info.presentationTimeUs);
                }
                mLastPresentationTimeUs = info.presentationTimeUs;
                // The listener receives the shared mOutData array, which the next frame
                // overwrites; only the first info.size bytes are valid.
                mVideoEncodeListener.onEncodeVideoData(mOutData, info.size, mLastPresentationTimeUs);
            }

            // If the last key frame is more than 20 seconds old, e.g. seen at second 100 and now
            // at 121, a key frame is requested and the clock restarts, so the request is not
            // repeated on every frame while it is pending.
            long requestKeyFrameElapse = System.nanoTime() / 1000000000;
            //每20秒生成一个I帧
            if (mLastRequestKeyFrameTime != 0 && (requestKeyFrameElapse - mLastRequestKeyFrameTime) > 20) {
                mLastRequestKeyFrameTime = System.nanoTime() / 1000000000;
                requestKeyFrame();
            }
            // Debug-only latency accounting: under OpenGL fps control, the dispatch time recorded
            // for this frame's count is looked up and the elapsed milliseconds are added to the
            // shared total.
            if (ScreenShare.getInstance().getDebug()) {
                sCount++;
                if (ScreenShare.getInstance().getConfig().getFpsControlType() == FpsControlType.OPENGL_CONTROL) {
                    Long dispatchTime = MirrorHelper.sEncodeTimeMap.get(sCount);
                    if (dispatchTime != null) {
                        MirrorHelper.sTotalEncodeDelay.set(MirrorHelper.sTotalEncodeDelay.get() + (System.currentTimeMillis() - dispatchTime));
                    }
                }
            }
        }
        // Reached only for non-config buffers, because the config branch returns early.
        encodeData.position(info.offset);
        encodeData.limit(info.offset + info.size);
    }

    /**
     * @param pause
     */
    private void suspendMediaCodec(boolean pause) {
        if (mMediaCodec != null) {
            Bundle bundle = new Bundle();
            // A suspend value of 1 makes the codec drop surface input and 0 resumes it. Nothing is
            // caught here, so an IllegalStateException reaches the caller of pause or resume.
            bundle.putInt(MediaCodec.PARAMETER_KEY_SUSPEND, pause ? 1 : 0);
            mMediaCodec.setParameters(bundle);
        }
    }

    /**
     * for debug
     */
    private void print(String label, int length, byte[] array) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("0x");
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF gives 0..255, and one-digit results are zero-padded, so the byte
            // 0x0A prints as "0a". length must not exceed the array's length.
            String temp = Integer.toHexString(array[i] & 0xFF);
            if (temp.length() < 2) {
                buffer.append(0);
            }
            buffer.append(temp + " ");
        }
        RLog.d(TAG, label + ": " + buffer);
    }

    private void flushMediacodec() {
        try {
            if (mMediaCodec != null) {
                // Flush errors are logged rather than thrown.
                mMediaCodec.flush();
            }
        } catch (Exception e) {
            RLog.e(TAG, "flushMediacodec error: " + e.getMessage());
        }
    }
}
