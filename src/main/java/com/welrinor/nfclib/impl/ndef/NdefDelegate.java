/*
 * Writes and reads NDEF messages on an NFC tag delivered in an Android intent. Every public write
 * method builds an NdefMessage from its input and hands it to writeNdef, which writes through the
 * tag's Ndef technology or, when the tag has none, formats it through NdefFormatable with that
 * same message. The read methods connect through Ndef and convert each record with a shared
 * RecordDelegate. Failures surface as exceptions whose message starts with an NfcErrorCode name,
 * and progress text goes to the listener set by registerListener.
 */
package com.welrinor.nfclib.impl.ndef;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.util.Log;

import com.welrinor.nfclib.bean.NfcRecord;
import com.welrinor.nfclib.callback.INfcListener;
import com.welrinor.nfclib.status.NfcErrorCode;
import com.welrinor.nfclib.utils.ToolsKt;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no tag between calls: each operation takes the tag from the intent again and opens and
 * closes its own connection.
 */
public class NdefDelegate {

    private static final String TAG = "NdefDelegate";

    /**
     * nfc listener
     */
    private INfcListener mNfcListener;

    /**
     * 注册nfc状态监听
     *
     * @param listener listener
     */
    public void registerListener(INfcListener listener) {
        // Replaces any earlier listener; passing null makes onLog drop every message.
        mNfcListener = listener;
    }

    /**
     * Prefixes the message with the tag name; with no listener registered the message is
     * discarded.
     */
    private void onLog(String msg) {
        if (mNfcListener != null) {
            mNfcListener.onLog(TAG + " - " + msg);
        }
    }

    /**
     * 是否允许格式化Nfc
     */
    private boolean enableFormat = true;

    /**
     * 是否可以进行格式化
     */
    private boolean isFormat = false;

    /**
     * write Url To NFC Card
     *
     * @param intent intent
     * @param data   url
     */
    public void writeUri(Intent intent, String data) throws Exception {
        isFormat = false;
        onLog("writeUri() called with: intent = [" + intent + "], uri = [" + data + "]");
        // createUri builds a well-known URI record, which abbreviates a recognised scheme prefix
        // to a single code byte.
        NdefMessage ndefMessage = new NdefMessage(
                NdefRecord.createUri(data)
        );
        writeNdef(intent, ndefMessage);
    }

    /**
     * write Url To NFC Card
     *
     * @param intent intent
     * @param data   url
     */
    public void writeAbsoluteUri(Intent intent, String data) throws Exception {
        isFormat = false;
        onLog("writeAbsoluteUri() called with: intent = [" + intent + "], uri = [" + data + "]");
        // The URI string becomes the record type under TNF_ABSOLUTE_URI, with an empty id and
        // payload; encoding it as US-ASCII turns any non-ASCII character into '?'.
        NdefRecord ndefRecord = new NdefRecord(
                NdefRecord.TNF_ABSOLUTE_URI, data.getBytes(Charset.forName("US-ASCII")), new byte[0], new byte[0]
        );
        NdefMessage ndefMessage = new NdefMessage(
                ndefRecord
        );
        writeNdef(intent, ndefMessage);
    }

    /**
     * write Url To NFC Card
     *
     * @param intent intent
     * @param uri    url
     */
    public void writeUri(Intent intent, Uri uri) throws Exception {
        isFormat = false;
        onLog("writeUri() called with: intent = [" + intent + "], uri = [" + uri + "]");
        NdefMessage ndefMessage = new NdefMessage(
                NdefRecord.createUri(uri)
        );
        writeNdef(intent, ndefMessage);
    }

    /**
     * @param intent intent
     * @param mime   mime
     * @throws Exception e
     */
    public void writeMime(Intent intent, String mime) throws Exception {
        isFormat = false;
        onLog("writeMime() called with: intent = [" + intent + "], mime = [" + mime + "]");
        // The MIME string serves both as the MIME type and, encoded in the platform default
        // charset, as the payload.
        NdefMessage ndefMessage = new NdefMessage(
                NdefRecord.createMime(mime, mime.getBytes())
        );
        writeNdef(intent, ndefMessage);
    }

    /**
     * write simple text to Nfc card
     *
     * @param intent intent
     * @param data   text
     */
    public void writeMsg(Intent intent, String data) throws Exception {
        isFormat = false;
        onLog("writeMsg() called with: intent = [" + intent + "], data = [" + data + "]");

        // On API 21 and later the text record carries the language code of Locale.CHINA; older
        // versions lack createTextRecord, so the text is stored as a text/plain MIME record in the
        // default charset instead.
        NdefRecord record = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                NdefRecord.createTextRecord(Locale.CHINA.getLanguage(), data) :
                NdefRecord.createMime("text/plain", data.getBytes());

        NdefMessage ndefMessage = new NdefMessage(
                record
        );
        writeNdef(intent, ndefMessage);
    }

    /**
     * @param intent intent
     * @param doMain doMain
     * @param type   type
     * @param datas  datas
     */
    public void writeExternal(Intent intent, String doMain, String type, byte[] datas) throws Exception {
        isFormat = false;
        onLog("writeExternal() called with: intent = [" + intent + "], doMain = [" + doMain + "], type = [" + type + "], datas = [" + datas + "]");
        // createExternal joins domain and type as "domain:type" in lower case to form the external
        // record type.
        NdefMessage ndefMessage = new NdefMessage(
                NdefRecord.createExternal(doMain, type, datas)
        );
        writeNdef(intent, ndefMessage);

    }

    /**
     * write NdefRecords to Nfc card
     *
     * @param intent  intent
     * @param records records
     */
    public void writeMessage(Intent intent, NdefRecord... records) throws Exception {
        isFormat = false;
        onLog("writeMessage() called with: intent = [" + intent + "], records = [" + records + "]");
        NdefMessage ndefMessage = new NdefMessage(records);
        writeNdef(intent, ndefMessage);
    }

    /**
     * write NdefRecords to Nfc card
     *
     * @param intent  intent
     * @param records records
     */
    public void writeMessage(Intent intent, boolean enableFormat, List<NdefRecord> records) throws Exception {
        isFormat = false;
        onLog("writeMessage() called with: intent = [" + intent + "], enableFormat = [" + enableFormat + "], records = [" + records + "]");

        // A null list is ignored: nothing is written and enableFormat keeps its previous value.
        if (records != null) {
            // The flag stays on the instance, so it also governs later writes made through the
            // other methods.
            this.enableFormat = enableFormat;
            NdefRecord[] recordsArr = new NdefRecord[records.size()];
            records.toArray(recordsArr);
            NdefMessage ndefMessage = new NdefMessage(recordsArr);
            writeNdef(intent, ndefMessage);
        }
    }

    /**
     * clear Nfc Card's data
     *
     * @param intent intent
     */
    public void clear(Intent intent) throws Exception {
        // A single TNF_EMPTY record replaces whatever message the tag held; it goes through
        // writeNdef like any write, so the same writability, size and format rules apply.
        NdefMessage ndefMessage = new NdefMessage(new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null));
        writeNdef(intent, ndefMessage);
    }

    /**
     * get Nfc tag
     *
     * @param intent intent
     */
    private Tag getTag(Intent intent) {
        // Returns null when the intent carries no tag extra.
        return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    /**
     * @param intent 从intent中读取，并存储到List返回
     * @return 返回Nfc里的所有数据
     * @throws Exception e
     */
    public List<NfcRecord> readRecords(Intent intent) throws Exception {

        // Ndef.get returns null for a tag without NDEF support, which is reported below as
        // NOT_NDEF.
        Ndef ndef = Ndef.get(getTag(intent));

        onLog("readRecords,get ndef: " + ndef);

        try {
            if (ndef == null) {
                throw new RuntimeException(NfcErrorCode.NOT_NDEF.name());
            }
            // Closes before connecting, as writeNdef does, so the technology starts from a closed
            // state; readFirstRecord connects without this step.
            ndef.close();
            ndef.connect();
            NdefMessage ndefMessage = ndef.getNdefMessage();
            // getNdefMessage gives null for a tag that holds no NDEF message.
            if (ndefMessage == null) {
                throw new RuntimeException(NfcErrorCode.READ_EMPTY.name());
            }
            NdefRecord[] ndefRecords = ndefMessage.getRecords();
            if (ndefRecords == null) {
                throw new RuntimeException(NfcErrorCode.READ_EMPTY.name());
            }

            List<NfcRecord> list = new ArrayList<>();

            // Records are converted in tag order; an empty record array yields an empty list
            // rather than an exception.
            for (NdefRecord record : ndefRecords) {
                list.add(mRecordDelegate.getRecordFromTnf(record));
            }
            return list;

        } catch (Exception e) {
            // Logs the trace and rethrows the same exception so the caller still sees the
            // NfcErrorCode message; the finally block closes the connection on both paths.
            e.printStackTrace();
            throw e;
        } finally {
            if (ndef != null) {
                ndef.close();
            }
        }
    }

    /**
     * 获取第一条Record
     *
     * @param intent intent
     * @return 第一条Record
     * @throws Exception e
     */
    public NfcRecord readFirstRecord(Intent intent) throws Exception {

        Ndef ndef = Ndef.get(getTag(intent));

        try {
            if (ndef == null) {
                throw new RuntimeException(NfcErrorCode.NOT_NDEF.name());
            }
            ndef.connect();
            NdefMessage ndefMessage = ndef.getNdefMessage();
            if (ndefMessage == null) {
                throw new RuntimeException(NfcErrorCode.READ_EMPTY.name());
            }
            NdefRecord[] ndefRecords = ndefMessage.getRecords();
            // Only the first record is converted; a zero-length array falls through to READ_EMPTY.
            if (ndefRecords != null && ndefRecords.length > 0) {
                return mRecordDelegate.getRecordFromTnf(ndefRecords[0]);
            }

            throw new RuntimeException(NfcErrorCode.READ_EMPTY.name());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (ndef != null) {
                ndef.close();
            }
        }
    }

    /**
     * One RecordDelegate maps NdefRecord to NfcRecord for both read methods.
     */
    private final RecordDelegate mRecordDelegate = new RecordDelegate();

    /**
     * Chooses the write path by tag capability: with Ndef it writes in place; without Ndef it
     * formats through NdefFormatable using the message as initial content, or, when enableFormat
     * is false, formats with a placeholder and throws NOT_SUPPORT_FORMAT. A tag offering neither
     * technology returns without writing or throwing.
     */
    private void writeNdef(Intent intent, NdefMessage ndefMessage) throws Exception {

        Ndef ndef = Ndef.get(getTag(intent));

        onLog("writeNdef,get ndef: " + ndef);

        if (ndef != null) {

            try {
                ndef.close();
                ndef.connect();
                onLog("start write ndef data to nfc");
                // A read-only tag fails here with NOT_WRITEABLE before any data is sent.
                if (!ndef.isWritable()) {
                    throw new IllegalArgumentException(NfcErrorCode.NOT_WRITEABLE.name());
                }
                // Compares the tag capacity with the serialized message size; equal sizes pass.
                // For example, a capacity of 137 bytes and a 150-byte message throw "IS_FULL: 137
                // / 数据大小: 150".
                if (ndef.getMaxSize() < ndefMessage.getByteArrayLength()) {
                    throw new IllegalArgumentException(NfcErrorCode.IS_FULL.name() + ": " + ndef.getMaxSize() + " / 数据大小: " + ndefMessage.getByteArrayLength());
                }
                ndef.writeNdefMessage(ndefMessage);
                onLog("write success");
            } catch (Exception e) {
                onLog("write fail: " + e.toString());
                e.printStackTrace();
                throw e;
            } finally {
                // Runs after success or failure so the tag is released for the next operation.
                ndef.close();
            }
        } else {

            // When formatting is disallowed, formatNdefQuick still formats the tag with a
            // placeholder text record, and only then is the exception thrown, so the caller's
            // message is not written on this path.
            if (!enableFormat) {
                formatNdefQuick(intent);
                throw new RuntimeException(NfcErrorCode.NOT_SUPPORT_FORMAT.name());
            }

            // Formatting stores ndefMessage as the tag's first content, so no separate write
            // follows a successful format.
            NdefFormatable ndefFormatable = NdefFormatable.get(getTag(intent));
            if (ndefFormatable != null) {
                try {
                    ndefFormatable.connect();
                    ndefFormatable.format(ndefMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    ndefFormatable.close();
                }
            }
        }
    }

    /**
     * Formats an NdefFormatable tag with one text record "example" in the default locale's
     * language; a tag without NdefFormatable is left untouched and no exception is thrown.
     */
    private void formatNdefQuick(Intent intent) throws Exception {
        NdefFormatable ndefFormatable = NdefFormatable.get(getTag(intent));
        if (ndefFormatable != null) {
            try {
                ndefFormatable.connect();
                NdefRecord textRec = NdefRecord.createTextRecord(Locale.getDefault().getLanguage(), "example");
                ndefFormatable.format(new NdefMessage(textRec));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                ndefFormatable.close();
            }
        }
    }

    /**
     * Block number that formatNdef overwrites with the ToolsKt key bytes on each loop pass.
     */
    private static final int NFC_FORUM_INDEX = 4;

    /**
     * Connects as MIFARE Classic, tries key A and then key B with the default key on sectors 0 and
     * 1, logs both results, and writes to block NFC_FORUM_INDEX on each pass whatever the
     * authentication results were.
     */
    private void formatNdef(Intent intent) throws Exception {
        MifareClassic mfc = MifareClassic.get(getTag(intent));
        if (mfc != null) {
            try {
                mfc.connect();
                onLog("start format!");
                for (int i = 0; i < 2; i++) {

                    boolean authA = mfc.authenticateSectorWithKeyA(i, MifareClassic.KEY_DEFAULT);
                    boolean authB = mfc.authenticateSectorWithKeyB(i, MifareClassic.KEY_DEFAULT);
                    Log.d(TAG, "formatNdef,authA: " + authA + " ,authB: " + authB);
                    mfc.writeBlock(NFC_FORUM_INDEX, ToolsKt.getKEY_NFC_FORUM());

                }
                onLog("format success，please touch nfc again! ");

            } catch (IOException e) {
                onLog("format fail: " + e.toString());
                e.printStackTrace();
                throw e;
            } finally {
                if (mfc != null) {
                    mfc.close();
                }
            }
        } else {
            if (mfc != null) {
                mfc.close();
            }
        }
    }

    /**
     * Connects only to read the capacity reported by Ndef and closes in finally; a tag without
     * Ndef throws NOT_NDEF instead of returning a size.
     */
    public int getMaxSize(Intent intent) throws Exception {
        Ndef ndef = Ndef.get(getTag(intent));
        if (ndef != null) {
            try {
                ndef.connect();
                return ndef.getMaxSize();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                ndef.close();
            }
        } else {
            throw new RuntimeException(NfcErrorCode.NOT_NDEF.name());
        }
    }
}
