/*
 * Declares NFC control for an activity: whether the device has NFC and it is on, whether an intent
 * carries a tag, foreground dispatch on and off, and release.
 */
package com.welrinor.nfclib.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * NFC adapter state and foreground dispatch for an activity.
 */
public interface NdefNfcApi {
    void disableForegroundDispatch(Activity activity);

    void enableForegroundDispatch(Activity activity);

    boolean isEnable();

    boolean isIntentSupportNfc(Intent intent);

    boolean isSupportNfc();

    void makeActivityEnableForeground(Context context);

    void release();
}
