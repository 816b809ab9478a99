package com.welrinor.nfclib.shadows;

import android.nfc.NdefMessage;
import android.nfc.tech.NdefFormatable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/** Stands in for formatting a blank tag with a first NDEF message (android.nfc.tech.NdefFormatable). */
@Implements(NdefFormatable.class)
public class ShadowNdefFormatable extends ShadowBasicTagTechnology {

    @Implementation
    protected void format(NdefMessage firstMessage) throws IOException {
        NfcTag tag = connectedTag();
        if (tag.ndef != null) {
            throw new IOException("Tag is already formatted");
        }
        tag.store(firstMessage);
    }
}
