/*
 * Uplink video restriction codes: getEnum maps 1 to 3 to the resolution, frame-rate and bit-rate
 * limits, and 0 or any other code, for example 4, to MEET_NULL, meaning no restriction.
 */
package com.fenranor.maxme.model;

/**
 * 上行视频分辨率请求控制：最高/大/中/小分辨率
 */
public enum MaxMeetVideoCtrl {

    /** 无相关抗干扰控制 */
    MEET_NULL(0),

    /** 二路最高清晰上行限制 */
    MEET_SG_MAX_RESOLUTION(1),

    /** 二路帧率上行限制   */
    MEET_SG_FRAME_RATE(2),

    /** 二路码率上行限制   */
    MEET_SG_BIT_RATE(3);

    private int value = 0;
    private MaxMeetVideoCtrl(int value) {
        this.value = value;
    }

    public static MaxMeetVideoCtrl getEnum(int value) {
        switch (value) {
            case 1:
                return MEET_SG_MAX_RESOLUTION;
            case 2:
                return MEET_SG_FRAME_RATE;
            case 3:
                return MEET_SG_BIT_RATE;
            default:
                return MEET_NULL;
        }
    }
};
