/*
 * Declares a recorder of playback audio that is configured with a sample format and a
 * MediaProjection, started and stopped on demand, and that hands each captured PCM chunk to a
 * registered callback.
 */
package com.evrebex.synevel.screensharesdk.mirror.audio.recoder;

import android.media.projection.MediaProjection;

/**
 * Records the phone's playback audio as 16-bit PCM.
 */
public interface IAudioRecorder {
    void setAudioFormat(int sampleRate, int channelCount);

    void prepare(MediaProjection mediaProjection);

    void setAudioDataCallback(AudioDataCallback callback);

    void startAudioRecord();

    void stopAudioRecord();

    void release();

    interface AudioDataCallback {
        void onAudioData(byte[] data, int dataSize);
    }
}
