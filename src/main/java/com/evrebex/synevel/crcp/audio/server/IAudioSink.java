/*
 * Server-side audio output that is started, stopped and fed timestamped buffers.
 */
package com.evrebex.synevel.crcp.audio.server;

import java.nio.ByteBuffer;

public interface IAudioSink {
    void Start();
    void Stop();
    void Enqueue(ByteBuffer byteBuffer, long timestamp);
    boolean isStarted();
}
