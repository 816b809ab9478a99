/*
 * Maps codes to what a view shows; getValue returns the code.
 */
package altalor.com.fenranor.maxme.model;

@SuppressWarnings("unused")
public enum MaxMediaPattern {
    PATTERN_VIEW(0),
    PATTERN_CONTENT_SHARE(1),
    PATTERN_WHITEBOARD(2);

    private int value;

    private MaxMediaPattern(int value){
        this.value = value;
    }

    public static MaxMediaPattern getEnum(int value)
    {
        switch (value)
        {
            case 0: return PATTERN_VIEW;
            case 1: return PATTERN_CONTENT_SHARE;
            // 2 and any unknown code, e.g. 9, land here, so getValue then gives 2, not 9.
            default: return PATTERN_WHITEBOARD;
        }
    }

    public int getValue() {
        return value;
    }

}
