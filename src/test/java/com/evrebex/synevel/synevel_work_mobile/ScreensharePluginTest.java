/*
 * Exercises the screen-share channel against a local receiver and a link-code service, both
 * started with port 0. The tests read receiver.port() and linkCodes.url() afterwards. They connect
 * by pin, link code, QR code or NFC fields, read properties, disconnect, cancel and mirror.
 * Outcomes are judged by reply strings, the receiver's counters and the "state_changed N" calls in
 * dart.calls. The SDK ends a session on a background thread, so awaitDisconnectHandled must run
 * before each further connect in a test. tearDown waits for zero sessions before stopping
 * everything.
 */
package com.evrebex.synevel.synevel_work_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;

import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.ThreadUtils;
import com.evrebex.synevel.screensharesdk.config.ScreenRequest;
import com.evrebex.synevel.screensharesdk.mirror.MirrorService;
import com.evrebex.synevel.standin.LinkCodeService;
import com.evrebex.synevel.standin.Receiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ScreensharePluginTest {
    private static final String CHANNEL = "com.cowork.screenshare";
    /**
     * Reply expected from every successful connect: code 0, the receiver's IP and its device type.
     */
    private static final String CONNECTED = "{\"code\":0,\"ip\":\"127.0.0.1\",\"device_type\":\"receiver\"}";
    private Dart dart;
    private Receiver receiver;
    private LinkCodeService linkCodes;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start("Room 1", 0);
        linkCodes = LinkCodeService.start(0);
        dart = new Dart();
        // init's reply is not read. Of the hosts passed, only linkCodeHost names a service that
        // the test starts.
        dart.post(CHANNEL, "init", Dart.fromJson("{\"tokenHost\":\"http://127.0.0.1:9\",\"linkCodeHost\":\"" + linkCodes.url() + "\","
                + "\"linkId\":\"id\",\"linkSecurity\":\"sec\",\"sdkHost\":\"http://127.0.0.1:9\",\"appKey\":\"k\",\"appSecurity\":\"s\"}"));
    }

    @After
    public void tearDown() {
        // Destroying the Dart side ends any open session. Waiting for the receiver to count zero
        // sessions lets that close finish before stopAll.
        dart.destroy();
        dart.until(() -> receiver.sessionCount() == 0, "session end");
        Receiver.stopAll();
        linkCodes.stop();
    }

    private void awaitState(int state) {
        // The match is on the exact line, so a wait for state 1 is not satisfied by state 10 or by
        // a longer payload.
        dart.until(() -> dart.calls.contains(CHANNEL + " state_changed " + state), "state_changed " + state);
    }

    /** Waits, as Dart's next connect must, until the SDK has handled the session end on its background thread. */
    private void awaitDisconnectHandled() {
        // Reads CrcpManager's private listener list and ThreadUtils' static CACHED pool by
        // reflection, so these field names must match the SDK's.
        List<?> listeners = ReflectionHelpers.getField(CrcpManager.getInstance(), "mOnCrcpManagerListeners");
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadUtils.class, "CACHED");
        // The session end counts as handled once the SDK's listener has left that list and no pool
        // thread is active. pump then runs the work still queued.
        dart.until(() -> !listeners.contains(ScreenShare.getInstance().mCrcpManagerListener) && pool.getActiveCount() == 0,
                "session end handled");
        dart.pump();
    }

    private long stateCount(int state) {
        // Streams under the list's own lock, so a call added from another thread cannot disturb
        // the iteration.
        synchronized (dart.calls) {
            return dart.calls.stream().filter(c -> c.equals(CHANNEL + " state_changed " + state)).count();
        }
    }

    private Dart.Reply connectByCode(String pin) {
        // The code travels as connect_code, whether it is a pin or a link code.
        return dart.call(CHANNEL, "connect", Dart.fromJson("{\"connect_code\":\"" + pin + "\"}"));
    }

    @Test
    public void initConfiguresTheSdkForTheApp() {
        ScreenRequest config = ScreenShare.getInstance().getConfig();
        assertFalse(config.isEnableBluetooth());
        assertTrue(config.isNeedRecordAudio());
        assertTrue(config.IsMirrorMute());
        assertTrue(config.isShowNotification());
        assertEquals(MainActivity.class, config.getNotificationActivity());
        assertTrue(ScreenShare.getInstance().getIAirConnectListener() != null);
    }

    @Test
    public void connectByPinReachesTheReceiverAndAPinOfNoReceiverFails() throws Exception {
        // Connecting with the receiver's own pin replies at once with CONNECTED, and the receiver
        // then holds exactly one session.
        assertEquals("success " + CONNECTED, connectByCode(receiver.pin()).toString());
        awaitState(1);
        assertEquals(1, receiver.sessionCount());
        assertEquals("success 0", dart.call(CHANNEL, "disconnect", null).toString());
        awaitState(0);
        // Needed before the connect below, which would otherwise meet the first session's
        // teardown.
        awaitDisconnectHandled();

        int freePort;
        // The socket closes when the try ends, so nothing listens on the port found free.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        // A phone with 5 GHz Wi-Fi: the connect error is then the receiver's, not "no 5G".
        WifiManager wifi = ReflectionHelpers.getField(ScreenShare.getInstance().getConnectManager(), "mWifiManager");
        shadowOf(wifi).setIs5GHzBandSupported(true);
        // The pin keeps its first 12 characters and gets the free port appended as five digits;
        // for example port 8080 becomes "08080". The connect then fails with code -7 inside a
        // success reply.
        assertEquals("success {\"code\":-7,\"message\":\"连接接收端超时，请检查网络\"}",
                connectByCode(receiver.pin().substring(0, 12) + String.format("%05d", freePort)).toString());
    }

    @Test
    public void connectByLinkCodeLooksTheReceiverUp() {
        linkCodes.register("ROOM-42", receiver);
        // Registering ROOM-42 first is what lets the link-code service resolve that code to this
        // receiver.
        assertEquals("success " + CONNECTED, connectByCode("ROOM-42").toString());
        assertEquals(1, receiver.sessionCount());
    }

    @Test
    public void connectByQrcodeAndNfcReachTheReceiverAnIllegalQrcodeFails() {
        assertEquals("success " + CONNECTED, dart.call(CHANNEL, "connect_qrcode",
                Dart.fromJson("{\"qrcode\":\"" + receiver.qrcode("", "") + "\"}")).toString());
        assertEquals("success 0", dart.call(CHANNEL, "disconnect", null).toString());
        // Both the receiver side and the SDK side must finish the session end before the NFC
        // connect.
        dart.until(() -> receiver.sessionCount() == 0, "session end");
        awaitDisconnectHandled();

        // The NFC fields leave the SSID, password and hide flags empty and give only the IP and
        // the receiver's port, as a string.
        assertEquals("success " + CONNECTED, dart.call(CHANNEL, "connect_nfc", Dart.fromJson("{\"ssid\":\"\",\"password\":\"\","
                + "\"hideSsid\":\"\",\"hidePassword\":\"\",\"apIp\":\"127.0.0.1\",\"hideIp\":\"\",\"port\":\"" + receiver.port() + "\"}")).toString());
        assertEquals(1, receiver.sessionCount());
        assertEquals("success 0", dart.call(CHANNEL, "disconnect", null).toString());

        // Text that is no QR code fails with code 102 inside a success reply, not as a channel
        // error.
        assertEquals("success {\"code\":102,\"message\":\"二维码无法识别\"}",
                dart.call(CHANNEL, "connect_qrcode", Dart.fromJson("{\"qrcode\":\"hello\"}")).toString());
    }

    @Test
    public void propertiesAndNetInfoOfTheConnectedReceiver() {
        // Before any connection, net info is an empty map and a property is an empty string.
        assertEquals("success {}", dart.call(CHANNEL, "get_receiver_net_info", null).toString());
        assertEquals("success \"\"", dart.call(CHANNEL, "get_property", Dart.fromJson("{\"key\":\"device_Type\"}")).toString());
        connectByCode(receiver.pin());

        receiver.setProperty("NetInfo", "{\"isApEnable\":true,\"apIp\":\"192.0.2.1\",\"netIp\":\"127.0.0.1\",\"port\":"
                + receiver.port() + ",\"ssid\":\"Room-AP\",\"password\":\"pw\",\"hideSsid\":\"h\",\"hidePassword\":\"hp\"}");
        // The reply drops the receiver's isApEnable and adds isNewVersion true, keeping the other
        // fields and the numeric port. Both sides are parsed, so key order does not matter.
        assertEquals(Dart.fromJson("{\"isNewVersion\":true,\"apIp\":\"192.0.2.1\",\"netIp\":\"127.0.0.1\",\"port\":" + receiver.port()
                        + ",\"ssid\":\"Room-AP\",\"password\":\"pw\",\"hideSsid\":\"h\",\"hidePassword\":\"hp\"}"),
                dart.call(CHANNEL, "get_receiver_net_info", null).value);
        // Once connected, device_Type reads the receiver's type.
        assertEquals("success \"receiver\"", dart.call(CHANNEL, "get_property", Dart.fromJson("{\"key\":\"device_Type\"}")).toString());
        assertEquals("success true", dart.call(CHANNEL, "set_property", Dart.fromJson("{\"key\":\"seat\",\"value\":\"A3\"}")).toString());
        // set_property reaches the receiver as a peer property.
        assertEquals("A3", receiver.peerProperty("seat"));
        // An empty value is refused with false.
        assertEquals("success false", dart.call(CHANNEL, "set_property", Dart.fromJson("{\"key\":\"seat\",\"value\":\"\"}")).toString());
    }

    @Test
    public void disconnectOrTheReceiverEndsTheSessionAndCancelEndsAPendingConnect() throws Exception {
        connectByCode(receiver.pin());
        assertEquals("success 0", dart.call(CHANNEL, "disconnect", null).toString());
        awaitState(0);
        // The receiver sees exactly one closed session, and Dart has exactly one state 0 so far.
        dart.until(() -> receiver.sessionsClosed() == 1, "receiver sees the session close");
        awaitDisconnectHandled();
        assertEquals(1, stateCount(0));

        connectByCode(receiver.pin());
        // This time the receiver ends the session itself, and the client must still report a
        // second state 0.
        receiver.closeSessions();
        dart.until(() -> stateCount(0) > 1, "state_changed 0 when the receiver ends the session");
        awaitDisconnectHandled();

        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        // The reply is not awaited, so the connect to the port with nothing listening is still
        // pending when the cancel arrives.
        dart.post(CHANNEL, "connect", Dart.fromJson("{\"connect_code\":\"" + receiver.pin().substring(0, 12) + String.format("%05d", freePort) + "\"}"));
        assertEquals("success 0", dart.call(CHANNEL, "cancel_connect_task_and_remove_net", null).toString());
        // After the cancel, the connect status must have left CONNECTING.
        assertFalse(ScreenShare.getInstance().getConnectManager().getConnectStatus().name().equals("CONNECTING"));
    }

    @Test
    public void forceNewApConfigReachesTheWifiConfig() {
        // Turning the forced new AP config on also switches AP connect on.
        dart.post(CHANNEL, "set_is_force_use_new_ap_config", Dart.fromJson("{\"is_force_use_new_ap_config\":true}"));
        assertTrue(ScreenShare.getInstance().getConfig().isForceUseNewApConfig());
        assertTrue(ScreenShare.getInstance().getConfig().isUseApConnect());
        // With AP connect on, joining the receiver's hotspot comes first, and it needs the location permission.
        assertEquals("success {\"code\":210,\"message\":\"缺少定位权限\"}", dart.call(CHANNEL, "connect_nfc", Dart.fromJson("{\"ssid\":\"Room-AP\",\"password\":\"pw\","
                + "\"hideSsid\":\"\",\"hidePassword\":\"\",\"apIp\":\"127.0.0.1\",\"hideIp\":\"\",\"port\":\"" + receiver.port() + "\"}")).toString());
        dart.post(CHANNEL, "set_is_force_use_new_ap_config", Dart.fromJson("{\"is_force_use_new_ap_config\":false}"));
        assertFalse(ScreenShare.getInstance().getConfig().isForceUseNewApConfig());
        // Turning the forced config off again leaves AP connect on; only the forced flag follows
        // the value.
        assertTrue(ScreenShare.getInstance().getConfig().isUseApConnect());
    }

    @Test
    public void cancelDuringTheHotspotJoinRemovesTheHotspotForGood() {
        // On Android 10 and later only a system app switches the phone to the receiver's hotspot.
        ScreenShare.getInstance().getContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        WifiManager wifi = ReflectionHelpers.getField(ScreenShare.getInstance().getConnectManager(), "mWifiManager");
        dart.post(CHANNEL, "connect_nfc", Dart.fromJson("{\"ssid\":\"Room-AP\",\"password\":\"password\",\"hideSsid\":\"\","
                + "\"hidePassword\":\"\",\"apIp\":\"127.0.0.1\",\"hideIp\":\"\",\"port\":\"" + receiver.port() + "\"}"));
        // Waits until the join has added the receiver's hotspot to the Wi-Fi configuration, so the
        // cancel hits a join in progress.
        dart.until(() -> !wifi.getConfiguredNetworks().isEmpty(), "the hotspot added");
        assertEquals("success 0", dart.call(CHANNEL, "cancel_connect_task_and_remove_net", null).toString());
        // Past the join's ten 300 ms checks, after which a join still running adds the hotspot again.
        dart.waitFor(4000);
        // The hotspot must still be gone after that window.
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void screenshareSendsTheScreenToTheReceiverUntilStopped() {
        connectByCode(receiver.pin());
        assertEquals("success 0", dart.call(CHANNEL, "start_screenshare", null).toString());
        // pump lets the consent request appear before DartConsole answers it.
        dart.pump();
        DartConsole.consent(dart, true);
        // State 2 follows consent, and more than five frames show that frames keep arriving.
        awaitState(2);
        dart.until(() -> receiver.framesReceived() > 5, "frames at the receiver");
        assertTrue(dart.services.stream().anyMatch(s -> s instanceof MirrorService));

        assertEquals("success 0", dart.call(CHANNEL, "stop_screenshare", null).toString());
        dart.until(() -> !receiver.isMirroring(), "mirror stop");
        // After stop, the frame count must not grow over the next 300 ms.
        int frames = receiver.framesReceived();
        dart.waitFor(300);
        assertEquals(frames, receiver.framesReceived());
    }

    @Test
    public void refusedConsentCancelsTheScreenshare() {
        connectByCode(receiver.pin());
        dart.call(CHANNEL, "start_screenshare", null);
        dart.pump();
        DartConsole.consent(dart, false);
        // A refused consent reaches Dart as screenshare_cancelled, and mirroring never starts.
        dart.awaitCall(CHANNEL + " screenshare_cancelled");
        assertFalse(receiver.isMirroring());
    }
}
