/*
 * Callback contract for MirrorSender, reporting per remote the play, teardown, pause and resume
 * events, and errors with a code and reason.
 */
package com.evrebex.synevel.crcp.video.sender;

public interface VideoSenderListener {

    void onPlay(String remote);

    void onTeardown(String remote);

    void onError(String remote, int error, String reason);

    void onPause(String remote);

    void onResume(String remote);
}
