/*
 * Tags which discovery channel reported a pin code, letting clears target one channel.
 */
package com.evrebex.synevel.screensharesdk.discover;

public enum DiscoverType {
    NSD, WIFI_P2P, BLE
}
