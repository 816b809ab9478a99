package com.fenranor.maxme.model;

/**
 * Network quality of a video stream, as reported through MaxVideoObserver.
 */
public enum MaxNetworkQuality {
    PERFECT,
    TYPICAL,
    STANDBY
}
