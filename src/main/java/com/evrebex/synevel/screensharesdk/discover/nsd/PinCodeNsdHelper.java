/*
 * Turns NSD events into pin-code events for a single DiscoverPinCodeListener. A resolved service
 * that carries a pin-code attribute becomes a PinCodeWrapper keyed by service name plus host. It
 * is reported as lost when its close attribute reads true, and as found otherwise. Losing any NSD
 * service clears every NSD-sourced pin code. Events are dropped while no listener is set.
 */
package com.evrebex.synevel.screensharesdk.discover.nsd;

import android.content.Context;
import android.net.nsd.NsdServiceInfo;

import androidx.annotation.NonNull;

import com.evrebex.synevel.mobile.modules.devices.pinCode.AbsNsdHelper;
import com.evrebex.synevel.screensharesdk.common.base.Constants;
import com.evrebex.synevel.screensharesdk.common.utils.NsdUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.discover.DiscoverPinCodeListener;
import com.evrebex.synevel.screensharesdk.discover.DiscoverType;
import com.evrebex.synevel.screensharesdk.discover.pincode.PinCodeWrapper;

/**
 * @description: 基于NSD的设备探测者
 */
public class PinCodeNsdHelper extends AbsNsdHelper {
    private static final String TAG = "PinCodeNsdHelper";
    private DiscoverPinCodeListener mDiscoverPinCodeListener;

    public PinCodeNsdHelper(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onNsdServiceLost(@NonNull NsdServiceInfo nsdServiceInfo) {
        RLog.i(TAG + "[DISCOVER]", "--onNsdServiceLost  " + nsdServiceInfo);
        if (mDiscoverPinCodeListener != null) {
            // This clears all pin codes tagged NSD, not only the one from this service.
            mDiscoverPinCodeListener.onClearByType(DiscoverType.NSD);
        }
    }

    @Override
    public void onNsdServiceResolved(@NonNull NsdServiceInfo nsdServiceInfo) {
        if (nsdServiceInfo == null) {
            return;
        }

        // Failures while parsing, such as a null host or a failing decrypt, are logged and
        // swallowed, so one bad service does not break discovery.
        try {
            String host = nsdServiceInfo.getHost().getHostAddress();
            String serviceName = nsdServiceInfo.getServiceName();

            byte[] pinCodeBytes = nsdServiceInfo.getAttributes().get(Constants.PIN_CODE);
            byte[] nsdCloseBytes = nsdServiceInfo.getAttributes().get(Constants.NSD_IS_CLOSE);
            // Services without a pin-code attribute are ignored.
            if (pinCodeBytes != null) {
                String pinCode = NsdUtil.decryptPincode(new String(pinCodeBytes));
                // The id joins service name and host text, for example "Room" plus host "h1" gives
                // "Room1h1"; the same device therefore matches across found and lost events.
                PinCodeWrapper pinCodeWrapper = new PinCodeWrapper(serviceName + host, serviceName, pinCode, DiscoverType.NSD);
                if (mDiscoverPinCodeListener == null) {
                    return;
                }
                //解析设备报活广播，得到是否关闭状态判断设备是在线还是离线
                if (nsdCloseBytes != null && Boolean.parseBoolean(new String(nsdCloseBytes))) {
                    RLog.i(TAG + "[DISCOVER]", "Pincode[" + pinCode + "] lost in nsd");
                    mDiscoverPinCodeListener.onPinCodeLost(pinCodeWrapper);
                } else {
                    RLog.i(TAG + "[DISCOVER]", "Found pincode[" + pinCode + "] by nsd");
                    mDiscoverPinCodeListener.onPinCodeFound(pinCodeWrapper);
                }
            }
        } catch (Exception e) {
            RLog.e(TAG + "[DISCOVER]", "parsing pincode ex" + nsdServiceInfo);
        }
    }

    public void setDiscoverPinCodeListener(DiscoverPinCodeListener listener) {
        mDiscoverPinCodeListener = listener;
    }
}
