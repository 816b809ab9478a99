package com.fenranor.maxme.model;

/**
 * What the device lacks when MaxRoomObserver.onDevicePerformancePoor is called.
 */
public enum MaxPerformanceType {
    CPU
}
