/*
 * Keeps a concurrent map of discovered pin codes keyed by id and reports to a listener the ones
 * whose code starts with a prefix the user typed, ignoring case. autoFillPinCode stores the
 * prefix, clears the found flag and returns the current matches. After that, addPinCode pushes
 * matches to the listener only until one has been found, while removals and clears push a fresh
 * list whenever a listener is set. The constructor registers a network-change receiver that drops
 * NSD entries on every broadcast after the first. destroy clears the map, drops the listener and
 * unregisters that receiver.
 */
package com.evrebex.synevel.screensharesdk.discover.pincode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.discover.DiscoverType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AutoPinCodeHelper {

    private static final String TAG = "AutoPinCodeHelper";

    private AutoPinCodeListener mAutoPinCodeListener;
    /**
     * Set by any match in autoFillPinCodeInternal and cleared only by autoFillPinCode. It is
     * volatile because network broadcasts and callers may touch it from different threads.
     */
    private volatile boolean hasFoundPinCode;
    private boolean isFirstReceiveNetworkChange = true;

    /**
     * Raw prefix from the last non-empty autoFillPinCode call. While it is null or empty,
     * addPinCode never notifies.
     */
    private String mPinCodePrefixCache;

    /**
     * ConcurrentHashMap lets clearPinCodesByType remove entries while iterating, and lets the
     * receiver thread and callers share the map.
     */
    private Map<String, PinCodeWrapper> mPinCodes = new ConcurrentHashMap<>();

    private BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast after registration is ignored, and only later network changes
            // drop NSD entries.
            if (!isFirstReceiveNetworkChange) {
                RLog.i(TAG + "[DISCOVER]", "Network changed, clear pinCodes");
                clearPinCodesByType(DiscoverType.NSD);
            }
            isFirstReceiveNetworkChange = false;
        }
    };

    public AutoPinCodeHelper() {
        NetworkUtil.registerNetworkChange(ScreenShare.getInstance().getContext(), mNetworkChangeReceiver);
    }

    public void addPinCode(PinCodeWrapper pinCodeWrapper) {
        PinCodeWrapper oldPinCode = mPinCodes.get(pinCodeWrapper.pinCodeId);
        if (oldPinCode == null) {
            mPinCodes.put(pinCodeWrapper.pinCodeId, pinCodeWrapper);
            // An unknown id is stored and the method returns here, so only re-adding an existing
            // id can reach the listener notification below.
            return;
        } else if (pinCodeWrapper.type.compareTo(oldPinCode.type) > 0) {
            if (!pinCodeWrapper.pinCode.equalsIgnoreCase(oldPinCode.pinCode)) {
                mPinCodes.put(pinCodeWrapper.pinCodeId, pinCodeWrapper);
            }
        } else {
            mPinCodes.put(pinCodeWrapper.pinCodeId, pinCodeWrapper);
        }
        // Notify only while no match has been found for the current prefix, a listener exists and
        // a prefix has been set.
        if (hasFoundPinCode || mAutoPinCodeListener == null || TextUtils.isEmpty(this.mPinCodePrefixCache)) {
            return;
        }
        List<String> pinCodes = autoFillPinCodeInternal();
        mAutoPinCodeListener.onPinCodeAutoFilled(pinCodes);
    }

    public void removePinCode(PinCodeWrapper pinCodeWrapper) {
        mPinCodes.remove(pinCodeWrapper.pinCodeId);
        updateAutoFill();
    }

    private void updateAutoFill() {
        if (mAutoPinCodeListener != null) {
            List<String> pinCodes = autoFillPinCodeInternal();
            mAutoPinCodeListener.onPinCodeAutoFilled(pinCodes);
        }
    }

    public void clearPinCodes() {
        mPinCodes.clear();
        updateAutoFill();
    }

    public void clearPinCodesByType(DiscoverType type) {
        // The iterator on a ConcurrentHashMap tolerates these removals, so matching entries are
        // dropped in a single pass.
        for (Map.Entry<String, PinCodeWrapper> entry : mPinCodes.entrySet()) {
            if (entry.getValue().type == type) {
                mPinCodes.remove(entry.getKey());
            }
        }
        updateAutoFill();
    }

    public void setAutoPinCodeListener(AutoPinCodeListener listener) {
        this.mAutoPinCodeListener = listener;
    }

    private List<String> autoFillPinCodeInternal() {
        Collection<PinCodeWrapper> allValues = mPinCodes.values();
        // 未设置前缀时使用一个不会匹配任何 pin 码的占位前缀
        String pinCodePrefix = "jkafjdksjdfa@ttt";
        // Both the prefix and each code are uppercased, so prefix "ab" matches "AB34" and "ab99",
        // and both are returned in uppercase.
        if (!TextUtils.isEmpty(this.mPinCodePrefixCache)) {
            pinCodePrefix = this.mPinCodePrefixCache.toUpperCase();
        }
        List<String> result = new ArrayList<>();
        for (PinCodeWrapper pinCodeWrapper: allValues) {
            String pinCode = pinCodeWrapper.pinCode.toUpperCase();
            if (pinCode.startsWith(pinCodePrefix)) {
                result.add(pinCode);
                // One match is enough to stop addPinCode from notifying again until
                // autoFillPinCode is called with a new prefix.
                hasFoundPinCode = true;
                RLog.i(TAG + "[AUTO_FILL_PINCODE]", "Found pincode:" + pinCode);
            }
        }
        return result;
    }

    public List<String> autoFillPinCode(String prefix) {
        // A null or empty prefix returns an empty list and leaves the cached prefix and found flag
        // unchanged.
        if (TextUtils.isEmpty(prefix)) {
            RLog.i(TAG + "[AUTO_FILL_PINCODE]");
            return new ArrayList<>();
        }
        // The flag is reset before matching, so a new prefix can notify from addPinCode again if
        // it finds nothing now.
        hasFoundPinCode = false;
        this.mPinCodePrefixCache = prefix;
        return autoFillPinCodeInternal();
    }

    public void destroy() {
        mPinCodes.clear();
        mAutoPinCodeListener = null;
        NetworkUtil.unRegisterNetworkChange(ScreenShare.getInstance().getContext(), mNetworkChangeReceiver);
    }
}
