package com.welrinor.nfclib.bean;

import java.util.Arrays;

/**
 * One NDEF record as the library reads it: its kind (see RecordDelegate), its text and raw payload.
 */
public class NfcRecord {
    public int type;
    public String data;
    public byte[] payload;

    public NfcRecord(int type, String data, byte[] payload) {
        this.type = type;
        this.data = data;
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "NfcRecord{type=" + type + ", data='" + data + "', payload=" + Arrays.toString(payload) + '}';
    }
}
