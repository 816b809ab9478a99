/*
 * Converts integer mute-reason codes into enum constants, each constant carrying its own code.
 */
package com.fenranor.maxme.model;

public enum MaxMuteReason {
    CONFERENCE_ACTION(0),
    PEER_ACTION(1);

    /**
     * getEnum matches literal codes and does not read this field.
     */
    private int value;

    private MaxMuteReason(int value){
        this.value = value;
    }

    /**
     * Any number other than 1 maps to CONFERENCE_ACTION.
     */
    public static MaxMuteReason getEnum(int value)
    {
        switch (value)
        {
            case 1: return PEER_ACTION;
            default: return CONFERENCE_ACTION;
        }
    }
}
