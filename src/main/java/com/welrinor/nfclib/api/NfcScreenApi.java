package com.welrinor.nfclib.api;

import android.content.Intent;

import com.welrinor.nfclib.bean.NfcBean;
import com.welrinor.nfclib.callback.INfcWriteListener;

/**
 * Reads and writes a receiver's connection info on an NDEF tag.
 */
public interface NfcScreenApi extends NdefNfcApi {
    NfcScreenApi config(String url, String pkgName, String custom);

    NfcScreenApi enableFormat(boolean enableFormat);

    void readNfc(Intent intent, NfcReadListener listener);

    void writeNfc(Intent intent, NfcBean bean, INfcWriteListener listener);
}
