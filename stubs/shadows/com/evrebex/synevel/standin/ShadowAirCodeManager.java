// Stand-in for the natives of com.evrebex.synevel.aircode.AirCodeManager (libcrcp_bundle), over AirCodes.
package com.evrebex.synevel.standin;

import com.evrebex.synevel.aircode.AirCodeManager;
import com.evrebex.synevel.aircode.AirParseResult;
import com.evrebex.synevel.aircode.QrcodeContent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AirCodeManager.class)
public class ShadowAirCodeManager {

    @Implementation
    protected static boolean checkPin(String pin) {
        return AirCodes.checkPin(pin);
    }

    @Implementation
    protected static AirParseResult parsePinCode(String content) {
        return AirCodes.parsePin(content);
    }

    @Implementation
    protected static boolean checkQrcode(String qrcodeContent) {
        return AirCodes.checkQrcode(qrcodeContent);
    }

    @Implementation
    protected static QrcodeContent parseQrcodeContent(String qrcodeContent) {
        return AirCodes.parseQrcode(qrcodeContent);
    }
}
