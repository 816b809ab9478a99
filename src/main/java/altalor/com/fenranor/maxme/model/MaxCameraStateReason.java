/*
 * Maps integer codes to who toggled a camera; codes other than 0 and 1 give
 * TOGGLE_CAMERA_UNKNOWN_REASON, whose value is -1, so getEnum(getValue()) returns each constant
 * unchanged.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxCameraStateReason {
    TOGGLE_CAMERA_UNKNOWN_REASON(-1),
    TOGGLE_CAMERA_BY_OTHER(0),
    TOGGLE_CAMERA_BY_SELF(1);

    private int value;

    private MaxCameraStateReason(int value){
        this.value = value;
    }

    public static MaxCameraStateReason getEnum(int value)
    {
        switch (value)
        {
            case 0: return TOGGLE_CAMERA_BY_OTHER;
            case 1: return TOGGLE_CAMERA_BY_SELF;
            default: return TOGGLE_CAMERA_UNKNOWN_REASON;//unknown MaxCameraStateReason
        }
    }

    public int getValue() {
        return value;
    }
}
