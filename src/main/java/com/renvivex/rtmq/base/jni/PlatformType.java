/*
 * Enumerates client platforms with explicit integer wire values that equal their ordinals.
 * getEnumFromValue maps an integer back to a constant, and getValue returns the stored integer.
 */
package com.renvivex.rtmq.base.jni;

public enum PlatformType {
    ALL(0), PC(1), ANDROID(2), IOS(3), WEB(4), SEEWOOS(5);

    /**
     * Set once per constant by the constructor and never reassigned inside this enum.
     */
    private int value;

    PlatformType(int v) {
        value = v;
    }

    /**
     * Each wire value maps to its own constant; an unknown value returns ALL.
     */
    public static PlatformType getEnumFromValue(int value) {
        switch (value) {
            case 0:
                return ALL;
            case 1:
                return PC;
            case 2:
                return ANDROID;
            case 3:
                return IOS;
            case 4:
                return WEB;
            case 5:
                return SEEWOOS;
            default:
                return ALL;
        }
    }

    public int getValue() {
        return value;
    }
}
