/*
 * Maps integer codes to playback states of shared content.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxContentState {
    CONTENT_STATE_NONE(0),
    CONTENT_STATE_PLAY(1),
    CONTENT_STATE_PAUSE(2);

    private int value;

    private MaxContentState(int value){
        this.value = value;
    }

    public static MaxContentState getEnum(int value)
    {
        switch (value)
        {
            case 1: return CONTENT_STATE_PLAY;
            case 2: return CONTENT_STATE_PAUSE;
            // 0 and unlisted codes such as 4 or -1 all give CONTENT_STATE_NONE.
            default: return CONTENT_STATE_NONE;
        }
    }
}
