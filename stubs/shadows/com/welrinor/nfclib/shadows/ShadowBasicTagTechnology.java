/*
 * connect only looks the tag up in NfcTag; Android's connect goes through the NFC service.
 */
package com.welrinor.nfclib.shadows;

import android.nfc.tech.TagTechnology;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;

/** Stands in for the NFC service's connection to a tag (android.nfc.tech.BasicTagTechnology): connect and close. */
@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class ShadowBasicTagTechnology {
    @RealObject
    Object real;
    boolean connected;

    @Implementation
    protected void connect() throws IOException {
        NfcTag.of(((TagTechnology) real).getTag());
        connected = true;
    }

    @Implementation
    protected void close() {
        connected = false;
    }

    NfcTag connectedTag() throws IOException {
        if (!connected) {
            throw new IllegalStateException("Call connect() first!");
        }
        return NfcTag.of(((TagTechnology) real).getTag());
    }
}
