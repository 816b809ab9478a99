/*
 * Live upstream states for codes 0 to 2: getEnum maps those to NONE, START and STOP, and any other
 * code, such as 3, to LIVE_STATE_UNDEF, which also holds -1.
 */
package com.fenranor.maxme.model;

/**
 * kIdleOSLiveUpstream    = 0
 * kOSLiveUpstreamStarts  = 1
 * kOSLiveUpstreamStops   = 2
 */
public enum MaxLiveState {
    LIVE_STATE_UNDEF(-1),
    LIVE_STATE_NONE(0),  /** 未通知 */
    LIVE_STATE_START(1), /** 会议开始通知 */
    LIVE_STATE_STOP(2);  /** 会议结束通知 */

    private int value = 0;
    private MaxLiveState(int value) {
        this.value = value;
    }

    public static MaxLiveState getEnum(int value) {
        switch (value) {
            case 0:
                return LIVE_STATE_NONE;
            case 1:
                return LIVE_STATE_START;
            case 2:
                return LIVE_STATE_STOP;
            default:
                return LIVE_STATE_UNDEF;
        }
    }
}
