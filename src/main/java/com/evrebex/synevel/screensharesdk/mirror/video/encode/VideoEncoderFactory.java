/*
 * Builds the IVideoEncoder that matches the option's encoder type and applies the option to it
 * before returning; a null option yields null.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.encode;

import com.evrebex.synevel.screensharesdk.mirror.video.MirrorVideoOption;

/**
 * 类描述：视频编码器工厂
 */
public class VideoEncoderFactory {

    public IVideoEncoder getVideoEncoder(MirrorVideoOption option) {
        if (option == null) {
            return null;
        } else {
            IVideoEncoder videoEncoder;
            EncoderType encoderType = option.getEncoderType();
            switch (encoderType) {
                case X264:
                    videoEncoder = new X264VideoEncoder();
                    break;
                case MEDIA_CODEC:
                // MEDIA_CODEC shares the default branch with any other value.
                default:
                    videoEncoder = new MediaCodecVideoEncoder();
                    break;
            }
            // Parameters are applied before the caller can register a listener, so a setup failure
            // here is logged but reaches no onPrepareEncoderFail.
            videoEncoder.setEncoderParameter(option);
            return videoEncoder;

        }
    }
}
