/*
 * Lists camera devices, starts and stops watching the list, takes a change notifier, and creates a
 * source per device id.
 */
package com.evrebex.synevel.crcp.byod.server.camera;

import com.evrebex.synevel.crcp.byod.common.DeviceInfo;
import com.evrebex.synevel.crcp.byod.server.DeviceListChangedNotifier;

public interface ICameraSourceManager {
    DeviceInfo[] getDeviceList();
    void startMonitorDeviceList();
    void setDeviceListChangedHandler(DeviceListChangedNotifier notifier);
    ICameraSource createSource( long deviceId);
    void stopMonitorDeviceList();
}
