/*
 * Media kinds with integer codes: getEnum maps 1 to audio, 2 to content, and 0 or any unknown
 * code, such as -1, to TYPE_VIDEO.
 */
package com.fenranor.maxme.model;

public enum MaxMediaType {

    // 对应map的本地标识位为 "local"，服务器广播为 "camera"
    TYPE_VIDEO(0),

    // 对应map的本地标识位为 "audio"，服务器广播为 "microphone"
    TYPE_AUDIO(1),

    // 对应map的本地标识位为 "share"，服务器广播为 "share"
    TYPE_CONTENT(2);

    private int value = 0;
    private MaxMediaType(int value) {
        this.value = value;
    }

    public static MaxMediaType getEnum(int value) {
        switch (value) {
            case 1:
                return TYPE_AUDIO;
            case 2:
                return TYPE_CONTENT;
            default:
                return TYPE_VIDEO;
        }
    }
};
