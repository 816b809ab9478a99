/*
 * Reads and sets the STREAM_MUSIC volume through the system AudioManager, in that stream's own
 * index units.
 */
package com.evrebex.synevel.screensharesdk.common.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Media (music stream) volume of this phone.
 */
public class AudioUtil {

    public static int getMediaVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setMediaVolume(Context context, int volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0: no volume panel is shown and no sound played.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
