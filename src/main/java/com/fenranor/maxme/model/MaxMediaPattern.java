/*
 * Viewing modes with integer codes: getEnum maps 0 and 1 to video and content share, and any other
 * code, for example 2 or 5, to PATTERN_WHITEBOARD. getValue returns the code.
 */
package com.fenranor.maxme.model;

public enum MaxMediaPattern {

    /** 看视频 */
    PATTERN_VIEW(0),

    /** 看共享 */
    PATTERN_CONTENT_SHARE(1),

    /** 看白板 */
    PATTERN_WHITEBOARD(2);

    private int value = 0;
    private MaxMediaPattern(int value) {
        this.value = value;
    }

    public static MaxMediaPattern getEnum(int value) {
        switch (value) {
            case 0:
                return PATTERN_VIEW;
            case 1:
                return PATTERN_CONTENT_SHARE;
            default:
                return PATTERN_WHITEBOARD;
        }
    }

    public int getValue() {
        return this.value;
    }

};
