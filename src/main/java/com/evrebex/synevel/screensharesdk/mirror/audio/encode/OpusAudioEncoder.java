package com.evrebex.synevel.screensharesdk.mirror.audio.encode;

import android.media.MediaCodec;

/**
 * The default audio encoder: the platform's software Opus codec, by name, so that no vendor
 * hardware codec is picked.
 */
public class OpusAudioEncoder extends MediaCodecAudioEncoder {
    private static final String SOFTWARE_OPUS = "c2.android.opus.encoder";

    @Override
    protected MediaCodec createCodec() throws Exception {
        try {
            return MediaCodec.createByCodecName(SOFTWARE_OPUS);
        } catch (Exception e) {
            return super.createCodec();
        }
    }
}
