/*
 * Receives pin-code events from a discovery source; clears can target one DiscoverType.
 */
package com.evrebex.synevel.screensharesdk.discover;

import com.evrebex.synevel.screensharesdk.discover.pincode.PinCodeWrapper;

public interface DiscoverPinCodeListener {

    void onPinCodeFound(PinCodeWrapper pinCodeWrapper);

    void onPinCodeLost(PinCodeWrapper pinCodeWrapper);

    void onClearByType(DiscoverType type);

}
