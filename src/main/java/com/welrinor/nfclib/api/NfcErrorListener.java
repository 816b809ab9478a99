package com.welrinor.nfclib.api;

import com.welrinor.nfclib.callback.INfcListener;
import com.welrinor.nfclib.status.NfcErrorCode;

/**
 * Start, log and failure callbacks of an NFC operation.
 */
public interface NfcErrorListener extends INfcListener {
    void onFail(NfcErrorCode errorCode, String message);

    default void onStart() {
    }

    @Override
    default void onLog(String log) {
    }
}
