/*
 * Maps one NDEF record to an NfcRecord kind and a decoded string, keyed first on the TNF and then,
 * for well-known and external records, on the record type bytes. Any record it cannot place still
 * comes back, as TYPE_UNKNOWN with null data and the raw payload, so callers never get null.
 */
package com.welrinor.nfclib.impl.ndef;

import android.nfc.NdefRecord;

import com.welrinor.nfclib.bean.NfcRecord;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Turns an NDEF record into an NfcRecord by its TNF and type: a URI record gives its URI, an Android
 * application record its package name, a text record its text.
 */
public class RecordDelegate {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_URI = 2;
    public static final int TYPE_AAR = 3;
    public static final int TYPE_MIME = 4;
    public static final int TYPE_EXTERNAL = 5;

    /**
     * Same external type bytes that NdefRecord.createApplicationRecord writes, so Android
     * application records match here.
     */
    private static final byte[] AAR_TYPE = "android.com:pkg".getBytes(StandardCharsets.US_ASCII);

    public NfcRecord getRecordFromTnf(NdefRecord record) {
        // From here on payload is never null, so every branch may read its length and build
        // strings from it.
        byte[] payload = record.getPayload() == null ? new byte[0] : record.getPayload();
        switch (record.getTnf()) {
            case NdefRecord.TNF_WELL_KNOWN:
                if (Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
                    // NdefRecord.toUri gives null when it cannot form a URI; String.valueOf then
                    // stores the text "null".
                    return new NfcRecord(TYPE_URI, String.valueOf(record.toUri()), payload);
                }
                if (Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
                    // Status byte of a text record: bits 0–5 give the language code length, bit 7
                    // picks UTF-16 over UTF-8. Example: payload 02 'e' 'n' 'H' 'i' gives length 2,
                    // so the text starts at 1 + 2 = 3 and runs 5 - 1 - 2 = 2 bytes, "Hi" in UTF-8.
                    int languageLength = payload[0] & 0x3F;
                    return new NfcRecord(TYPE_TEXT, new String(payload, 1 + languageLength,
                            payload.length - 1 - languageLength,
                            (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16), payload);
                }
                // A well-known record that is neither a URI nor a non-empty text falls to
                // TYPE_UNKNOWN below.
                break;
            case NdefRecord.TNF_ABSOLUTE_URI:
                return new NfcRecord(TYPE_URI, String.valueOf(record.toUri()), payload);
            case NdefRecord.TNF_EXTERNAL_TYPE:
                if (Arrays.equals(record.getType(), AAR_TYPE)) {
                    return new NfcRecord(TYPE_AAR, new String(payload, StandardCharsets.US_ASCII), payload);
                }
                return new NfcRecord(TYPE_EXTERNAL, new String(payload, StandardCharsets.UTF_8), payload);
            case NdefRecord.TNF_MIME_MEDIA:
                return new NfcRecord(TYPE_MIME, new String(payload, StandardCharsets.UTF_8), payload);
            default:
                break;
        }
        return new NfcRecord(TYPE_UNKNOWN, null, payload);
    }
}
