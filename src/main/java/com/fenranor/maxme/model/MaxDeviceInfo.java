/*
 * Plain holder of a device's guid, name, type and external and Bluetooth flags.
 */
package com.fenranor.maxme.model;

public class MaxDeviceInfo {
    public String guid;
    public String name;
    public MaxDeviceType type;

    public boolean external;
    public boolean bluetooth;
}
