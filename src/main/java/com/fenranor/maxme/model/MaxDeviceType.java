package com.fenranor.maxme.model;

/**
 * Kind of a media device reported through MaxDeviceObserver.
 */
public enum MaxDeviceType {
    DEVICE_TYPE_CAMERA
}
