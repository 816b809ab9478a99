/*
 * Checked exception carrying the ErrorInfo for a failed Wi-Fi sync, thrown by SyncWifiTask when
 * connecting fails.
 */
package com.evrebex.synevel.screensharesdk.connection.connectwifistrategy;

import com.evrebex.synevel.screensharesdk.common.exception.ErrorInfo;

public class SyncWifiException extends Exception {
    private ErrorInfo mErrorInfo;

    public SyncWifiException(ErrorInfo errorInfo) {
        this.mErrorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return mErrorInfo;
    }
}
