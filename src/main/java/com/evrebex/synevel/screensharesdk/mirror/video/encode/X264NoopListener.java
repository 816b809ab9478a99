/*
 * Encoder host for JniX264 that declares no members and ignores the encoder passed in.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.encode;

import v5.EncoderHost;

/**
 * 类描述：x264编码器的空实现监听
 */
public final class X264NoopListener implements EncoderHost {

    public X264NoopListener(X264VideoEncoder encoder) {
    }
}
