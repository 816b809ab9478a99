// Stand-in for the camera library's hardware H.264 encoder: a MediaCodec AVC encoder fed by the camera.
package com.tdcq.cameralib.codec.hard;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.tdcq.cameralib.codec.IEncodeListener;

/**
 * Configures a MediaCodec AVC encoder but never feeds or drains it, so the listener never gets
 * data, unlike the library's encoder; a failed setup leaves codec null, making start and stop do
 * nothing.
 */
public class HardEncoder {
    final IEncodeListener listener;
    private MediaCodec codec;

    public HardEncoder(IEncodeListener listener) {
        this.listener = listener;
    }

    public void initEncoder(int width, int height) {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, getEncoderSupportColorFormat());
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            codec = null;
        }
    }

    public int getEncoderSupportColorFormat() {
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    }

    public void start() {
        if (codec != null) {
            codec.start();
        }
    }

    public void stop() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }
}
