package com.evrebex.synevel.screensharesdk.media;

/**
 * Playback state of a photo or media cast.
 */
public enum MediaStatus {
    IDLE,
    PLAYING,
    PAUSE,
    END
}
