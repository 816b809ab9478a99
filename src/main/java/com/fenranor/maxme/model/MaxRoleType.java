/*
 * Maps the integer codes 1 to 3 to the organizer, host and viewer roles.
 */
package com.fenranor.maxme.model;

public enum MaxRoleType {
    /**
     * 身份的类型
     * ROLE_ORGANIZER：组织者
     * ROLE_HOST：主持人
     * ROLE_VIEWER：观众
     */
    ROLE_ORGANIZER(1),
    ROLE_HOST(2),
    ROLE_VIEWER(3);

    private int value;

    MaxRoleType(int value) {
        this.value = value;
    }

    public static MaxRoleType getEnum(int value){
        // Only 1 and 2 are matched. Code 3 and every other value, such as 0 or 7, decode to
        // ROLE_VIEWER.
        switch (value){
            case 1:
                return ROLE_ORGANIZER;
            case 2:
                return ROLE_HOST;
            default:
                return ROLE_VIEWER;

        }
    }
}
