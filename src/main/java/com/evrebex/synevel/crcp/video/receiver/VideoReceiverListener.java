/*
 * Callback contract for MirrorReceiver events per remote; requestMirrorVideo carries a
 * ResponseMirror that the implementer answers through its one-shot notify.
 */
package com.evrebex.synevel.crcp.video.receiver;

public interface VideoReceiverListener {

    void showWindow(String remote);

    void hideWindow(String remote);

    void requestMirrorVideo(String remote, String caption, boolean playAudio,
                            int maxSize, ResponseMirror response);

    void onPlay(String remote);

    void onTeardown(String remote);

    void onError(String remote, int code, String message);
}
