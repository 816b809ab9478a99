/*
 * Lists supported codecs and builds an audio sink from a local id, a codec and its stream format.
 */
package com.evrebex.synevel.crcp.audio.server;

public interface IAudioSinkFactory {
    String[] getCodecList();
    IAudioSink createAudioSink(String local_id, String codec, int sampleRate, int channelCount, int frameCountPerPacket, int bitsPerSample);
}
