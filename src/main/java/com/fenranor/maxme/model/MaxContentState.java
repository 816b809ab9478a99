/*
 * Playback states of the shared content stream: getEnum maps 1 to play, 2 to pause, and 0 or any
 * unknown code, for example -1, to CONTENT_STATE_NONE.
 */
package com.fenranor.maxme.model;

public enum MaxContentState {

    /**
     * 共享媒体停止状态:请求share订阅时为“停止”，回调结果可能是“停止”或“播放”.
     */
    CONTENT_STATE_NONE(0),

    /**
     * 共享媒体播放状态:请求时为“播放”，回调为“播放”
     */
    CONTENT_STATE_PLAY(1),

    /**
     * 共享媒体暂停状态:订阅时无暂停状态，不可能请求share订阅时为“暂停”，回调结果可能是“暂停”或“播放”
     */
    CONTENT_STATE_PAUSE(2);

    private int value = 0;
    private MaxContentState(int value) {
        this.value = value;
    }

    public static MaxContentState getEnum(int value) {
        switch (value) {
            case 1:
                return CONTENT_STATE_PLAY;
            case 2:
                return CONTENT_STATE_PAUSE;
            default:
                return CONTENT_STATE_NONE;
        }
    }
}
