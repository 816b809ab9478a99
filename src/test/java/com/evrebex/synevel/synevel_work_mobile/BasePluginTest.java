/*
 * Drives the plugin on com.synevel.mobile.cowork through a real MainActivity. install_app with an
 * existing file must start the system package installer with a FileProvider content URI and a read
 * grant. A missing file answers false, and an unknown method answers notImplemented. A SEND_LOG
 * broadcast must come back to Dart as send_log on the .log channel.
 */
package com.evrebex.synevel.synevel_work_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BasePluginTest {
    private static final String CHANNEL = "com.synevel.mobile.cowork";

    @Test
    public void installAppStartsThePackageInstallerThroughTheFileProvider() throws Exception {
        Dart dart = new Dart();
        File apk = new File(Dart.app().getCacheDir(), "update.apk");
        // An empty file is enough, because only the URI's resolution is checked.
        assertTrue(apk.createNewFile());

        assertEquals("success true", dart.call(CHANNEL, "install_app", apk.getPath()).toString());

        // The installer belongs to another app, so Dart records its intent in started instead of
        // launching it.
        Intent intent = dart.started.get(0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.evrebex.synevel.synevel_work_mobile.fileprovider", uri.getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // available() + 4 == 4 means the stream opens with 0 bytes, which matches the empty file;
        // an unresolved URI would throw instead.
        assertEquals(4, Dart.app().getContentResolver().openInputStream(uri).available() + 4);
    }

    @Test
    public void installAppOfNoFileFailsAndOtherMethodsAreNotImplemented() {
        Dart dart = new Dart();
        assertEquals("success false", dart.call(CHANNEL, "install_app", "/no/such.apk").toString());
        // update_app is not handled, so the reply carries no value.
        assertEquals("notImplemented", dart.call(CHANNEL, "update_app", null).toString());
    }

    @Test
    public void sendLogBroadcastReachesDartOnTheLogChannel() {
        Dart dart = new Dart();
        Dart.app().sendBroadcast(new Intent("com.evrebex.synevel.work.SEND_LOG"));
        // Arguments are null, so the recorded line ends in "null".
        assertEquals(CHANNEL + ".log send_log null", dart.awaitCall(CHANNEL + ".log send_log"));
    }
}
