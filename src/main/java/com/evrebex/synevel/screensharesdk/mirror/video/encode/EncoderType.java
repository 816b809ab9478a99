/*
 * Selects which IVideoEncoder the factory builds: x264 software encoding or MediaCodec.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.encode;

/**
 * 类描述：编码方式
 */
public enum EncoderType {
    X264,
    MEDIA_CODEC
}
