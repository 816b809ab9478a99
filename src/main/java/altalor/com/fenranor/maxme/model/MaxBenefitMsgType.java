/*
 * Maps codes 0 to 2 to benefit message kinds; getEnum returns COUNT for every other code, e.g. 3
 * or -1, so COUNT doubles as unknown.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxBenefitMsgType {
    INVITATION_FAILED(0),
    EXPIRED(1),
    WILL_EXPIRED(2),
    COUNT(3);

    private int value;

    private MaxBenefitMsgType(int value){
        this.value = value;
    }

    public static MaxBenefitMsgType getEnum(int value)
    {
        switch (value)
        {
            case 0: return INVITATION_FAILED;
            case 1: return EXPIRED;
            case 2: return WILL_EXPIRED;
            default: return COUNT;//unknown MaxBenefitMsgType
        }
    }
}
