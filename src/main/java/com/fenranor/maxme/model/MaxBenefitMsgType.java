/*
 * Maps integer benefit message codes 0 to 2 to named types; getEnum returns COUNT for any other
 * code, for example 5 or -1.
 */
package com.fenranor.maxme.model;

public enum MaxBenefitMsgType {
    INVITATION_FAILED(0), //被阈值拦截，不能登入云会议
    EXPIRED(1), //阈值到达
    WILL_EXPIRED(2), //阈值将到达
    COUNT(3);

    private int value = 0;
    private MaxBenefitMsgType(int value) {
        this.value = value;
    }

    public static MaxBenefitMsgType getEnum(int value) {
        switch (value) {
            case 0:
                return INVITATION_FAILED;
            case 1:
                return EXPIRED;
            case 2:
                return WILL_EXPIRED;
            default:
                return COUNT;
        }
    }
}
