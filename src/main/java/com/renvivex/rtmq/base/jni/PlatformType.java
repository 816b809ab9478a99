package com.renvivex.rtmq.base.jni;

public enum PlatformType {
    /**
     * Wire values: ALL 0, PC 1, ANDROID 2, IOS 3, WEB 4, SEEWOOS 5.
     */
    ALL(0), PC(1), ANDROID(2), IOS(3), WEB(4), SEEWOOS(5);

    private int value;

    PlatformType(int v) {
        value = v;
    }

    /**
     * Only 0 and 2 map to their own constants; every other value, including 1 and 3, returns ALL.
     */
    public static PlatformType getEnumFromValue(int value) {
        switch (value) {
            case 0:
                return ALL;
            case 2:
                return ANDROID;
            default:
                return ALL;
        }
    }

    public int getValue() {
        return value;
    }
}
