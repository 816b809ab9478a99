/*
 * Callback that receives the uppercased pin codes matching the current auto-fill prefix.
 */
package com.evrebex.synevel.screensharesdk.discover.pincode;

import java.util.List;

public interface AutoPinCodeListener {
    void onPinCodeAutoFilled(List<String> pinCodeList);
}
