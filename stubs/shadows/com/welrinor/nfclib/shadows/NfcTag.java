package com.welrinor.nfclib.shadows;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for an NFC tag (the device): its id and its NDEF message in memory, with capacity and a
 * writable flag. A blank tag (no records given) is not NDEF-formatted and is reached only through
 * NdefFormatable. ShadowNdef and ShadowNdefFormatable do the tag's I/O on it.
 */
public class NfcTag {
    private static final Map<String, NfcTag> TAGS = new HashMap<>();

    final byte[] id;
    final int capacity;
    final boolean writable;
    /** The NDEF message as the tag stores it; null when the tag is not formatted. */
    byte[] ndef;

    /** A tag holding these records; null records make a blank tag. */
    public NfcTag(int capacity, boolean writable, NdefRecord... records) {
        synchronized (TAGS) {
            this.id = new byte[]{4, 0x5A, 0x31, 0, 0, 0, (byte) (TAGS.size() + 1)};
            TAGS.put(key(id), this);
        }
        this.capacity = capacity;
        this.writable = writable;
        this.ndef = records == null ? null : records.length == 0 ? new byte[0] : new NdefMessage(records).toByteArray();
    }

    static NfcTag of(Tag tag) throws IOException {
        synchronized (TAGS) {
            NfcTag nfcTag = TAGS.get(key(tag.getId()));
            if (nfcTag == null) {
                throw new IOException("No such tag in the field");
            }
            return nfcTag;
        }
    }

    NdefMessage message() throws FormatException {
        return ndef == null || ndef.length == 0 ? null : new NdefMessage(ndef);
    }

    /** The intent the NFC service delivers when the tag is held to the phone (foreground dispatch: TAG_DISCOVERED). */
    public Intent discover() throws FormatException {
        Tag tag;
        NdefMessage message = message();
        if (ndef == null) {
            tag = Tag.createMockTag(id, new int[]{TagTechnology.NDEF_FORMATABLE}, new Bundle[]{new Bundle()}, 0);
        } else {
            Bundle extras = new Bundle();
            extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
            extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, capacity);
            extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
            extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            tag = Tag.createMockTag(id, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 0);
        }
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        if (message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        }
        return intent;
    }

    /** Stores a message as the tag's memory does: it must fit the capacity. */
    void store(NdefMessage message) throws IOException {
        if (message.getByteArrayLength() > capacity) {
            throw new IOException("NDEF message of " + message.getByteArrayLength() + " bytes exceeds " + capacity);
        }
        ndef = message.toByteArray();
    }

    private static String key(byte[] id) {
        StringBuilder sb = new StringBuilder();
        for (byte b : id) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
