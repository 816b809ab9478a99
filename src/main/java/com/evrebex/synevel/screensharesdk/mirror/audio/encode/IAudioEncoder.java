package com.evrebex.synevel.screensharesdk.mirror.audio.encode;

/**
 * Encodes PCM from the recorder into packets for the mirror audio client.
 */
public interface IAudioEncoder {
    void setEncoderFormat(int sampleRate, int channelCount, int bitrate);

    boolean initEncoder();

    void setIAudioDataEncode(IAudioDataEncode callback);

    void receiveData(byte[] data);

    void startEncode();

    void stopEncode();

    void releaseEncode();

    interface IAudioDataEncode {
        void onAudioDataEncode(byte[] data, int dataSize, long index);
    }
}
