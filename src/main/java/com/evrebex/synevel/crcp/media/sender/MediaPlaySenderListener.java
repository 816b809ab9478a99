/*
 * Playback feedback for MediaPlaySender: success or failure, play and pause, play time,
 * out-of-range and server exit.
 */
package com.evrebex.synevel.crcp.media.sender;

public interface MediaPlaySenderListener {
    void onExitMediaByServer(int reason);

    void onMediaFail();

    void onMediaPause();

    void onMediaPlay();

    void onMediaPlayTime(int time);

    void onMediaSuccess();

    void onOutOfRange(int range);
}
