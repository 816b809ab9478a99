/*
 * Maps codes 1 to 3 to meeting roles; 1 organizer, 2 host.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxRoleType {
    ROLE_ORGANIZER(1),
    ROLE_HOST(2),
    ROLE_VIEWER(3);

    private int value;

    private MaxRoleType(int value){
        this.value = value;
    }

    public static MaxRoleType getEnum(int value)
    {
        switch (value)
        {
            case 1: return ROLE_ORGANIZER;
            case 2: return ROLE_HOST;
            // 3 and any other code, e.g. 0, give ROLE_VIEWER.
            default: return ROLE_VIEWER;
        }
    }
}
