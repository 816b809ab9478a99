package com.evrebex.synevel.screensharesdk.mirror.audio.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;

import java.nio.ByteBuffer;

/**
 * Opus encoder on the platform's MediaCodec. Each PCM block goes in with the next presentation
 * time; each encoded packet comes out to the callback with a running index.
 */
public class MediaCodecAudioEncoder implements IAudioEncoder {
    private static final String TAG = "MediaCodecAudioEncoder";
    private static final long TIMEOUT_US = 10_000;

    protected MediaCodec mMediaCodec;
    private int mSampleRate;
    private int mChannelCount;
    private int mBitrate;
    private IAudioDataEncode mCallback;
    private volatile boolean mIsEncoding = false;
    private long mPresentationTimeUs = 0;
    private long mIndex = 0;

    @Override
    public void setEncoderFormat(int sampleRate, int channelCount, int bitrate) {
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
        mBitrate = bitrate;
    }

    protected MediaCodec createCodec() throws Exception {
        return MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
    }

    @Override
    public boolean initEncoder() {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, mSampleRate, mChannelCount);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            mMediaCodec = createCodec();
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (Exception e) {
            RLog.e(TAG, "initEncoder: " + e);
            mMediaCodec = null;
            return false;
        }
    }

    @Override
    public void setIAudioDataEncode(IAudioDataEncode callback) {
        mCallback = callback;
    }

    @Override
    public synchronized void receiveData(byte[] data) {
        if (!mIsEncoding || mMediaCodec == null) {
            return;
        }
        int in = mMediaCodec.dequeueInputBuffer(TIMEOUT_US);
        if (in >= 0) {
            ByteBuffer buffer = mMediaCodec.getInputBuffer(in);
            buffer.clear();
            int size = Math.min(data.length, buffer.remaining());
            buffer.put(data, 0, size);
            mMediaCodec.queueInputBuffer(in, 0, size, mPresentationTimeUs, 0);
            // 16-bit samples: bytes / (2 * channels) frames at the sample rate.
            mPresentationTimeUs += size * 1_000_000L / (2L * mChannelCount * mSampleRate);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int out;
        while ((out = mMediaCodec.dequeueOutputBuffer(info, 0)) >= 0) {
            if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mCallback != null) {
                byte[] packet = new byte[info.size];
                ByteBuffer buffer = mMediaCodec.getOutputBuffer(out);
                buffer.position(info.offset);
                buffer.get(packet, 0, info.size);
                mCallback.onAudioDataEncode(packet, info.size, mIndex++);
            }
            mMediaCodec.releaseOutputBuffer(out, false);
        }
    }

    @Override
    public synchronized void startEncode() {
        if (mMediaCodec != null && !mIsEncoding) {
            mMediaCodec.start();
            mIsEncoding = true;
        }
    }

    @Override
    public synchronized void stopEncode() {
        if (mMediaCodec != null && mIsEncoding) {
            mIsEncoding = false;
            mMediaCodec.stop();
        }
    }

    @Override
    public synchronized void releaseEncode() {
        if (mMediaCodec != null) {
            mMediaCodec.release();
            mMediaCodec = null;
        }
    }
}
