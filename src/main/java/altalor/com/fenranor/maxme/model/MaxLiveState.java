/*
 * Maps integer codes to live stream states, 0 to 2 covering none, start and stop.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxLiveState {
    LIVE_STATE_UNDEF(-1),
    LIVE_STATE_NONE(0),
    LIVE_STATE_START(1),
    LIVE_STATE_STOP(2);

    private int value;

    private MaxLiveState(int value){
        this.value = value;
    }

    public static MaxLiveState getEnum(int value)
    {
        switch (value)
        {
            case 0: return LIVE_STATE_NONE;
            case 1: return LIVE_STATE_START;
            case 2: return LIVE_STATE_STOP;
            // -1 and any unlisted code, e.g. 3, give LIVE_STATE_UNDEF.
            default: return LIVE_STATE_UNDEF;
        }
    }
}
