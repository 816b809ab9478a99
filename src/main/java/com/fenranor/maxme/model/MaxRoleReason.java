/*
 * Maps the integer codes 1 to 3 to the reasons a role was assigned.
 */
package com.fenranor.maxme.model;

public enum MaxRoleReason {
    REASON_AUTO(1),
    REASON_MANUAL_TRANSFER(2),
    REASON_MANUAL_SET(3);

    private int value;
    MaxRoleReason(int value) {
        this.value = value;
    }

    public static MaxRoleReason getEnum(int value){
        // Any unknown code, such as 0 or 4, decodes to REASON_AUTO, the same result as code 1.
        switch (value){
            case 1:
                return REASON_AUTO;
            case 2:
                return REASON_MANUAL_TRANSFER;
            case 3:
                return REASON_MANUAL_SET;
            default:
                return REASON_AUTO;
        }
    }
}
