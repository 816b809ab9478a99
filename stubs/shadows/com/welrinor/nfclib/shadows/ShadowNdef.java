/*
 * Reads and writes use NfcTag memory; Android's Ndef calls the NFC service.
 */
package com.welrinor.nfclib.shadows;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/** Stands in for NDEF reads and writes on a tag (android.nfc.tech.Ndef), on the in-memory NfcTag. */
@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {

    @Implementation
    protected NdefMessage getNdefMessage() throws IOException, FormatException {
        return connectedTag().message();
    }

    @Implementation
    protected void writeNdefMessage(NdefMessage message) throws IOException {
        NfcTag tag = connectedTag();
        if (!tag.writable) {
            throw new IOException("Tag is read-only");
        }
        tag.store(message);
    }
}
