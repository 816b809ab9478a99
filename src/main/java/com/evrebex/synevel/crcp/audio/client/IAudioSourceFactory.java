/*
 * Reports the codec names it supports and creates an audio source for a chosen codec.
 */
package com.evrebex.synevel.crcp.audio.client;

public interface IAudioSourceFactory {
    String[] getCodecList();
    IAudioSource createAudioSource(String codec);
}
