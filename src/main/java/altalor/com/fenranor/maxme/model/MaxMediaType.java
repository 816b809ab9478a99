/*
 * Maps integer codes to media kinds: 1 audio, 2 content, and 0 or any unlisted code video.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxMediaType {
    TYPE_VIDEO(0),
    TYPE_AUDIO(1),
    TYPE_CONTENT(2);

    private int value;

    private MaxMediaType(int value){
        this.value = value;
    }

    public static MaxMediaType getEnum(int value)
    {
        switch (value)
        {
            case 1: return TYPE_AUDIO;
            case 2: return TYPE_CONTENT;
            default: return TYPE_VIDEO;
        }
    }
}
