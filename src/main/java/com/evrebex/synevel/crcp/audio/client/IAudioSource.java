/*
 * Client-side audio producer: it reports sample rate, channels and frames per packet, starts and
 * stops, and sends data through an attached Output.
 */
package com.evrebex.synevel.crcp.audio.client;

import com.evrebex.synevel.common.NativeObject;

public interface IAudioSource {
    int getSampleRate();
    int getChannelCount();
    int getFrameCountPerPacket();
    void start();
    void stop();
    void setOutput(Output output);

    class Output extends NativeObject {

        public Output(long handle) {
            super(handle);
        }

        @Override
        public long createNativeInstance(Object... args) {
            // Unboxes args[0]; a null throws NullPointerException and a non-Long throws
            // ClassCastException.
            return (Long)args[0];
        }
        @Override
        public native void releaseNativeInstance();
        public native void send(byte[]data, int size, long timestamp);
    }
}
