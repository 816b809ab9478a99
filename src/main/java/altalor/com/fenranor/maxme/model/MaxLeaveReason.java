/*
 * Maps codes to why a participant left: only 1 means kicked, any other code reads as a normal
 * leave.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxLeaveReason {
    LEAVE_NORMAL(0),
    LEAVE_BY_KICK(1);

    private int value;

    private MaxLeaveReason(int value){
        this.value = value;
    }

    public static MaxLeaveReason getEnum(int value)
    {
        switch (value)
        {
            case 1: return LEAVE_BY_KICK;
            default: return LEAVE_NORMAL;
        }
    }
}
