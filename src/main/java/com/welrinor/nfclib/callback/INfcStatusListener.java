package com.welrinor.nfclib.callback;

/**
 * Told when the NFC adapter is turned on or off.
 */
public interface INfcStatusListener {
    void onNfcStatus(boolean enable);
}
