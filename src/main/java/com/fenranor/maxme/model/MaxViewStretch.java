/*
 * Maps the integer codes 0 to 2 to view stretch modes.
 */
package com.fenranor.maxme.model;

public enum MaxViewStretch {
    /**
     * 拉伸类型
     */
    VIEWSTRETCH_UNIFORM(0),
    VIEWSTRETCH_BOX(1),
    VIEWSTRETCH_UNIFORMTOFILL(2);

    private int value;

    MaxViewStretch(int value) {
        this.value = value;
    }

    public static MaxViewStretch getEnum(int value){
        // Only 1 and 2 are matched. Code 0 and any unknown value decode to VIEWSTRETCH_UNIFORM.
        switch (value) {
            case 1:
                return VIEWSTRETCH_BOX;
            case 2:
                return VIEWSTRETCH_UNIFORMTOFILL;
            default:
                return VIEWSTRETCH_UNIFORM;
        }
    }
}
