/*
 * Reason codes for a camera toggle, which can be converted both ways through getEnum and getValue.
 */
package com.fenranor.maxme.model;

public enum MaxCameraStateReason {

    TOGGLE_CAMERA_UNKNOWN_REASON(-1),

    /**
     * 请求关闭摄像头
     */
    TOGGLE_CAMERA_BY_OTHER(0),

    /**
     * 回复关闭摄像头结果
     */
    TOGGLE_CAMERA_BY_SELF(1);

    private int value = 0;
    private MaxCameraStateReason(int value) {
        this.value = value;
    }

    /**
     * Codes 0 and 1 map to their own constants; -1 and any unknown code give
     * TOGGLE_CAMERA_UNKNOWN_REASON, whose getValue is -1.
     */
    public static MaxCameraStateReason getEnum(int value) {
        switch (value) {
            case 0:
                return TOGGLE_CAMERA_BY_OTHER;
            case 1:
                return TOGGLE_CAMERA_BY_SELF;
            default:
                return TOGGLE_CAMERA_UNKNOWN_REASON;
        }
    }

    public int getValue() {
        return this.value;
    }
};
