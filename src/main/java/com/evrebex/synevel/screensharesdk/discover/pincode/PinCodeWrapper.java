/*
 * Mutable holder for one discovered pin code. Its id keys the helper's map, and its type decides
 * replacement and which entries a network change clears.
 */
package com.evrebex.synevel.screensharesdk.discover.pincode;

import com.evrebex.synevel.screensharesdk.discover.DiscoverType;

public class PinCodeWrapper {

    public String pinCodeId;
    public String deviceName;
    public String pinCode;
    public DiscoverType type;

    public PinCodeWrapper(String pinCodeId, String deviceName, String pinCode, DiscoverType type) {
        this.pinCodeId = pinCodeId;
        this.deviceName = deviceName;
        this.pinCode = pinCode;
        this.type = type;
    }
}
