/*
 * Java bridge to a native H.264 encoder: every operation is a native method backed by a library
 * loaded when the class initializes.
 */
package com.drasarel.x264.encoder;

import java.nio.ByteBuffer;

import v5.EncoderHost;

public class JniX264 {
    static {
        // This runs before any native method is resolved, so a missing library fails class
        // loading.
        System.loadLibrary("x264-lib");
    }

    public JniX264(EncoderHost host) {
    }

    public native void encoderH264(ByteBuffer buf, int size, long pts);

    public native void encoderH264(byte[] buf, int size, long pts);

    public native void initX264Encode();

    public native void setParameter(int width, int height, int fps, int bps);

    public native void closeX264Encode();
}
