/*
 * Two content experience modes keyed by integer codes, 0 for quality and 1 for speed; getEnum
 * turns a received code back into a constant, defaulting toward quality.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxContentExperience {
    CONTENT_QUALITY_EXPERIENC(0),
    CONTENT_SPEED_EXPERIENCE(1);


    private int value;

    private MaxContentExperience(int value){
        this.value = value;
    }

    /**
     * Input 1 returns CONTENT_SPEED_EXPERIENCE; every other number returns
     * CONTENT_QUALITY_EXPERIENC.
     */
    public static MaxContentExperience getEnum(int value)
    {
        switch (value)
        {
            case 1: return CONTENT_SPEED_EXPERIENCE;
            default: return CONTENT_QUALITY_EXPERIENC;
        }
    }
}
