/*
 * Drives the app's NFC channel under Robolectric. Each test builds a Dart host and registers the
 * replies Dart gives when the platform asks it for the mode and for the fields to write. present
 * then hands the main activity a discovered tag. Results come back as the platform's calls into
 * Dart, recorded in dart.calls as "channel method payload" strings, and json cuts the JSON payload
 * out of such a string. Writing then reading, write failures, read failures and foreground
 * dispatch across pause and resume are checked in turn.
 */
package com.evrebex.synevel.synevel_work_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.welrinor.nfclib.shadows.NfcTag;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcHelperTest {
    private static final String CHANNEL = "com.cowork.nfc_helper";
    /**
     * Dart answers requestNfcWriteInfo with these fields. The read-back test expects the same map,
     * except that port comes back as the string "8080" instead of the number.
     */
    private static final String FIELDS = "{\"apIp\":\"192.168.49.1\",\"netIp\":\"10.0.0.8\",\"port\":8080,"
            + "\"ssid\":\"Room-7\",\"password\":\"secret\",\"hideSsid\":\"1\",\"hidePassword\":\"0\",\"hideIp\":\"0\"}";

    @Test
    public void isNfcAvailableWhenTheDeviceHasNfcAndItIsOn() {
        Dart dart = new Dart();
        // A reply string is "success" followed by the returned value, so availability reads
        // "success true" while the default adapter is enabled.
        assertEquals("success true", dart.call(CHANNEL, "isNfcAvailable", null).toString());
        // NfcHelperApiImpl set its handler after NfcHelperPlugin's, so the plugin's method is not reached
        assertEquals("notImplemented", dart.call(CHANNEL, "getPlatformVersion", null).toString());
        // Turning the shadow adapter off flips the same call to false, on the same Dart.
        shadowOf(NfcAdapter.getDefaultAdapter(Dart.app())).setEnabled(false);
        assertEquals("success false", dart.call(CHANNEL, "isNfcAvailable", null).toString());
    }

    @Test
    public void writtenFieldsAreReadBackFromTheTag() throws Exception {
        Dart dart = new Dart();
        // Null records give a tag with no message yet. The same tag object is presented three
        // times, so each step sees what the previous write left on it.
        NfcTag tag = new NfcTag(868, true, (NdefRecord[]) null);
        // The replies are registered before the tag arrives, because handling the tag asks Dart
        // for the mode and then for the fields.
        dart.answer(CHANNEL, "requestNfcModel", "STATE_WRITE");
        dart.answer(CHANNEL, "requestNfcWriteInfo", Dart.fromJson(FIELDS.replace("Room-7", "Room-1")));
        present(dart, tag);
        dart.awaitCall(CHANNEL + " writeNfcSuccess");
        // In the recorded order, loading must be reported before success.
        assertTrue(dart.calls.indexOf(CHANNEL + " writeNfcLoading null") < dart.calls.indexOf(CHANNEL + " writeNfcSuccess null"));
        // the blank tag was formatted with the message; now it is NDEF and is written over (once the library,
        // just after reporting success, takes writes again)
        dart.waitFor(100);
        // Clearing the log means the next awaitCall can only match the second write's success, not
        // the first.
        dart.calls.clear();
        dart.answer(CHANNEL, "requestNfcWriteInfo", Dart.fromJson(FIELDS));
        present(dart, tag);
        dart.awaitCall(CHANNEL + " writeNfcSuccess");

        // Answering STATE_READ from now on makes the next presentation of the same tag a read.
        dart.answer(CHANNEL, "requestNfcModel", "STATE_READ");
        present(dart, tag);
        dart.awaitCall(CHANNEL + " readNfcLoading");
        Map<?, ?> info = json(dart.awaitCall(CHANNEL + " screenNfcInfo"));
        assertEquals("https://app.example", info.get("url"));
        assertEquals("com.example.mobile_app", ((List<?>) info.get("pkgLists")).get(0));
        // The read returns the second write's fields, so "Room-7" rather than "Room-1", with the
        // port turned into the string "8080". fromJson on both sides compares maps, not text.
        assertEquals(Dart.fromJson(FIELDS.replace("8080", "\"8080\"")), json(dart.awaitCall(CHANNEL + " readNfcSuccess")));
    }

    @Test
    public void aTagTooSmallOrReadOnlyFailsToWrite() throws Exception {
        Dart dart = new Dart();
        dart.answer(CHANNEL, "requestNfcModel", "STATE_WRITE");
        dart.answer(CHANNEL, "requestNfcWriteInfo", Dart.fromJson(FIELDS));
        present(dart, new NfcTag(144, true));
        // The tag built with 144 instead of 868 is refused as IS_FULL, and the one built with
        // false as NOT_WRITEABLE. The log is cleared in between, so the second awaitCall sees only
        // the second failure.
        assertEquals("IS_FULL", json(dart.awaitCall(CHANNEL + " writeNfcFail")).get("errorCode"));
        dart.calls.clear();
        present(dart, new NfcTag(868, false));
        assertEquals("NOT_WRITEABLE", json(dart.awaitCall(CHANNEL + " writeNfcFail")).get("errorCode"));
    }

    @Test
    public void aTagWithoutTheUriRecordFailsToRead() throws Exception {
        Dart dart = new Dart();
        dart.answer(CHANNEL, "requestNfcModel", "STATE_READ");
        present(dart, new NfcTag(868, true, NdefRecord.createApplicationRecord("com.example.mobile_app")));
        // An application record alone, without the URI record, reads as READ_EMPTY. Here the whole
        // recorded line is compared, including the payload text.
        assertEquals(CHANNEL + " readNfcFail {\"errorCode\":\"READ_EMPTY\",\"errorMsg\":\"read nothing here\"}",
                dart.awaitCall(CHANNEL + " readNfcFail"));
    }

    @Test
    public void aFormattedTagWithNoMessageFailsToReadAsEmpty() throws Exception {
        Dart dart = new Dart();
        dart.answer(CHANNEL, "requestNfcModel", "STATE_READ");
        present(dart, new NfcTag(868, true));
        // A formatted tag that holds no message at all gives the same READ_EMPTY code.
        assertEquals("READ_EMPTY", json(dart.awaitCall(CHANNEL + " readNfcFail")).get("errorCode"));
    }

    @Test
    public void pauseAndResumeTurnForegroundDispatchOffAndOn() {
        Dart dart = new Dart();
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(Dart.app());
        ShadowNfcAdapter adapter = shadowOf(nfcAdapter);
        // Pausing must switch dispatch off for exactly the main activity instance.
        dart.main.pause();
        assertSame(dart.main.get(), adapter.getDisabledActivity());
        nfcAdapter.enableForegroundDispatch(null, null, null, null); // the system ends a paused activity's dispatch
        dart.main.resume();
        assertSame(dart.main.get(), adapter.getEnabledActivity());
        // The pending intent given on resume must target MainActivity with
        // FLAG_ACTIVITY_SINGLE_TOP, so a tag reuses the running instance at the top instead of
        // stacking a new one.
        Intent intent = shadowOf(adapter.getIntent()).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    private static Map<?, ?> json(String call) {
        // The payload starts at the first brace, because the channel and method names hold none.
        // For example "com.cowork.nfc_helper writeNfcFail {\"errorCode\":\"IS_FULL\"}" yields a
        // map whose errorCode is IS_FULL. A string with no brace makes indexOf return -1 and
        // substring throw.
        return (Map<?, ?>) Dart.fromJson(call.substring(call.indexOf('{')));
    }

    private static void present(Dart dart, NfcTag tag) throws Exception {
        // The tag's discovery intent reaches the running main activity as a new intent.
        dart.main.newIntent(tag.discover());
    }
}
