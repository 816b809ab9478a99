/*
 * Maps codes to why a role changed.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxRoleReason {
    REASON_AUTO(1),
    REASON_MANUAL_TRANSFER(2),
    REASON_MANUAL_SET(3);

    private int value;

    private MaxRoleReason(int value){
        this.value = value;
    }

    public static MaxRoleReason getEnum(int value)
    {
        switch (value)
        {
            case 2: return REASON_MANUAL_TRANSFER;
            case 3: return REASON_MANUAL_SET;
            // No constant has 0, yet 0 and unknown codes map to REASON_AUTO, whose value is 1.
            default: return REASON_AUTO;
        }
    }
}
