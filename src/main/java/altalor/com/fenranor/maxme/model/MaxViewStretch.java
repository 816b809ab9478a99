/*
 * Maps integer codes to how video is scaled into a view.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxViewStretch {
    VIEWSTRETCH_UNIFORM(0),
    VIEWSTRETCH_BOX(1),
    VIEWSTRETCH_UNIFORMTOFILL(2);

    private int value;

    private MaxViewStretch(int value){
        this.value = value;
    }

    public static MaxViewStretch getEnum(int value)
    {
        switch (value)
        {
            case 1: return VIEWSTRETCH_BOX;
            case 2: return VIEWSTRETCH_UNIFORMTOFILL;
            // 0 and unlisted codes such as 3 or -1 both give VIEWSTRETCH_UNIFORM.
            default: return VIEWSTRETCH_UNIFORM;
        }
    }
}
