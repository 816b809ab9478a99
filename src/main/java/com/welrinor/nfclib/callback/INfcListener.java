package com.welrinor.nfclib.callback;

/**
 * Receives the log lines of an NFC operation.
 */
public interface INfcListener {
    void onLog(String msg);
}
