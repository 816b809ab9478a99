package com.welrinor.nfclib.api;

import com.welrinor.nfclib.bean.NfcBean;
import com.welrinor.nfclib.bean.ScreenNfcInfo;
import com.welrinor.nfclib.status.NfcErrorCode;

/**
 * Callbacks of reading a tag: what the tag holds, then the decrypted info or the failure.
 */
public interface NfcReadListener {
    void onSuccess(NfcBean nfcBean);

    void onFail(NfcErrorCode errorCode, String errorMsg);

    default void onStart() {
    }

    default void onLog(String log) {
    }

    default void onScreenNfcInfo(ScreenNfcInfo screenNfcInfo) {
    }
}
