// Stand-in for the capture of other apps' playback (AudioRecord with an AudioPlaybackCaptureConfiguration), which Robolectric lacks.
package com.welrinor.airsdk.standin;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A playback-capture record is a plain record of the builder's format whose source is the phone's
 * playback: nothing plays under Robolectric, so it gives silence, as fast as the format's rate plays it.
 */
@Implements(AudioRecord.Builder.class)
public class ShadowAudioRecordBuilder {
    private static final Map<AudioRecord, Boolean> CAPTURES = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private AudioRecord.Builder real;

    @Implementation
    protected AudioRecord buildAudioPlaybackCaptureRecord() {
        AudioFormat format = ReflectionHelpers.getField(real, "mFormat");
        int size = ReflectionHelpers.getField(real, "mBufferSizeInBytes");
        AudioRecord record = new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(size).build();
        CAPTURES.put(record, true);
        ShadowAudioRecord.setSourceProvider(r -> CAPTURES.containsKey(r) ? new Playback(r) : new ShadowAudioRecord.AudioRecordSource() {
        });
        return record;
    }

    private static final class Playback implements ShadowAudioRecord.AudioRecordSource {
        private final long bytesPerSecond;

        Playback(AudioRecord record) {
            bytesPerSecond = (long) record.getSampleRate() * record.getChannelCount()
                    * (record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        }

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            try {
                Thread.sleep(sizeInBytes * 1000L / bytesPerSecond);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
            java.util.Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
            return sizeInBytes;
        }
    }
}
