/*
 * Why a participant left: getEnum treats only 1 as a kick and every other code as a normal leave.
 */
package com.fenranor.maxme.model;

public enum MaxLeaveReason {
    LEAVE_NORMAL(0), /** 正常离开 */
    LEAVE_BY_KICK(1); /** 被踢离开 */

    private int value = 0;
    private MaxLeaveReason(int value) {
        this.value = value;
    }

    public static MaxLeaveReason getEnum(int value) {
        switch (value) {
            case 1:
                return LEAVE_BY_KICK;
            default:
                return LEAVE_NORMAL;
        }
    }
};
