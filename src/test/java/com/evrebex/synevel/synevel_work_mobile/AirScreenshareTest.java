package com.evrebex.synevel.synevel_work_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;

import com.evrebex.synevel.standin.LinkCodeService;
import com.fenranor.maxme.model.MaxMediaPattern;
import com.fenranor.maxme.model.MaxRoleType;
import com.fenranor.maxme.standin.MaxEngine;
import com.fenranor.maxme.standin.MeetingServer;
import com.fenranor.maxme.standin.ShadowAltApiEngineJNI;
import com.welrinor.airsdk.ScreenSdk;
import com.welrinor.airsdk.air.AirServer;
import com.welrinor.airsdk.air.delegate.mirror.MediaProjectService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The cloud ("Air") path of com.cowork.screenshare: a link code whose receiver the LAN cannot reach. */
@RunWith(RobolectricTestRunner.class)
public class AirScreenshareTest {
    private static final String CHANNEL = "com.cowork.screenshare";
    /** The PIN of 127.0.0.1:9, where no receiver listens. */
    private static final String LAN_UNREACHABLE = "12700000000100009";
    private final MeetingServer server = MeetingServer.get();
    private LinkCodeService cloud;
    private Dart dart;
    private String room;

    @Before
    public void setUp() throws Exception {
        // As in a new app process: the SDK's singletons forget an earlier test's sign-in and room.
        ReflectionHelpers.setStaticField(AirServer.class, "isConnected", false);
        // Calls resetStatus on the Kotlin object's INSTANCE field by reflection, since no public
        // path reaches it.
        ReflectionHelpers.callInstanceMethod(Class.forName("com.welrinor.airsdk.air.delegate.room.RoomDelegate")
                .getField("INSTANCE").get(null), "resetStatus");
        // Port 0: the tests read the cloud's address only through cloud.url().
        cloud = LinkCodeService.start(0);
        // init("app-secret") signs in with this pair; any other secret is refused.
        cloud.addClient("app-1", "app-secret");
        room = server.createRoom("Hall");
        // Link code 123456 leads to the Hall room and names receiver-1 as its receiver.
        cloud.registerRoom("123456", LAN_UNREACHABLE, room, "receiver-1");
        dart = new Dart();
        // RECORD_AUDIO is granted up front so that sharing can include sound.
        shadowOf(Dart.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // setUp builds a new Dart and cloud for each test, so both are torn down here.
        dart.destroy();
        cloud.stop();
    }

    private void init(String secret) {
        Map<String, Object> args = new HashMap<>();
        for (String host : new String[] {"tokenHost", "linkCodeHost", "sdkHost"}) {
            args.put(host, cloud.url());
        }
        args.put("linkId", "link-1");
        args.put("linkSecurity", "link-secret");
        args.put("appKey", "app-1");
        args.put("appSecurity", secret);
        // Posted, not called: the test does not wait on the reply, and signIn watches the engine
        // instead to learn when sign-in is done.
        dart.post(CHANNEL, "init", args);
    }

    private MaxEngine engine() {
        return server.engine(ShadowAltApiEngineJNI.LIBRARY);
    }

    private void signIn() {
        init("app-secret");
        dart.until(() -> engine().isSignedIn(), "engine sign-in");
    }

    /**
     * Returns the reply as text, e.g. "success {\"code\":1,\"user_id\":\"receiver-1\"}".
     */
    private String connect(String code) {
        return dart.call(CHANNEL, "connect", Dart.fromJson("{\"connect_code\":\"" + code + "\"}")).toString();
    }

    /** Signs in and connects with the link code of a room that no receiver is in. */
    private void joinARoomWithoutReceiver() {
        signIn();
        String empty = server.createRoom("Lobby");
        cloud.registerRoom("654321", LAN_UNREACHABLE, empty, "receiver-2");
        // Posted like init; the join is known to be done once the engine has a self member.
        dart.post(CHANNEL, "connect", Dart.fromJson("{\"connect_code\":\"654321\"}"));
        dart.until(() -> engine().self() != null, "join of the room without receiver");
    }

    private void await(String call) {
        // dart.calls holds whole lines "channel method json", so await("state_changed 0") matches
        // only a state_changed call whose argument serializes to exactly 0.
        dart.until(() -> dart.calls.contains(CHANNEL + " " + call), call);
    }

    @Test
    public void initSignsInThroughTheCloud() {
        signIn();
        String accid = cloud.signedIn().get(0);
        // The cloud logs the client token first, then the user token for the account it signed in,
        // with its nickname.
        assertEquals(Arrays.asList("client token app-1", "user token " + accid + " (Nick Name)"), cloud.log());
        assertEquals(cloud.url() + "/rsc", engine().getServerUrl());
    }

    @Test
    public void aWrongSecretSignsInNowhereAndTheConnectReportsIt() {
        server.joinRemote(room, "Receiver", MaxRoleType.ROLE_HOST);
        init("wrong");
        // A receiver is in the room, yet the connect answers with code 2004 and the state drops to
        // 0, because sign-in was refused.
        assertEquals("success {\"code\":2004,\"message\":\"SDK 认证失败\"}", connect("123456"));
        await("state_changed 0");
        assertTrue(cloud.signedIn().isEmpty());
        assertTrue(cloud.log().contains("refused client token for app-1"));
        assertFalse(engine().isSignedIn());
    }

    @Test
    public void connectJoinsTheLinkCodesRoomAndWaitsThereForTheReceiver() {
        joinARoomWithoutReceiver();
        // With no receiver in the Lobby, state 0 is reported and the engine leaves, so self is
        // null again.
        await("state_changed 0");
        assertNull(engine().self());

        server.joinRemote(room, "Receiver", MaxRoleType.ROLE_HOST);
        // Once a receiver is in Hall, the same flow answers code 1 with that receiver's user id,
        // and state 1 follows.
        assertEquals("success {\"code\":1,\"user_id\":\"receiver-1\"}", connect("123456"));
        await("state_changed 1");
        assertEquals(room, engine().self().getRoom().no);
    }

    @Test
    public void screenshareInTheRoomSharesTheScreenAndItsSound() {
        signIn();
        server.joinRemote(room, "Receiver", MaxRoleType.ROLE_HOST);
        connect("123456");
        // start_screenshare answers success 0 before consent is given; state 2 is reported only
        // after consent(dart, true).
        assertEquals("success 0", dart.call(CHANNEL, "start_screenshare", null).toString());
        DartConsole.consent(dart, true);
        await("state_changed 2");
        Service projection = dart.services.stream().filter(MediaProjectService.class::isInstance).findFirst().get();
        // The projection service has to post a foreground notification that has a small icon.
        assertNotNull(shadowOf(projection).getLastForegroundNotification().getSmallIcon());
        MeetingServer.Room shared = server.room(room);
        assertEquals(MaxMediaPattern.PATTERN_CONTENT_SHARE, shared.getPattern());
        assertTrue(shared.getSharer() == engine().self() && engine().self().isDesktop());
        // Sound is shown to reach the room as a growing desktop audio byte count.
        dart.until(() -> engine().getDesktopAudioBytes() > 0, "sound frames in the room");

        assertEquals("success 0", dart.call(CHANNEL, "stop_screenshare", null).toString());
        // After stop the room goes back to the view pattern, and both the desktop flag and audio
        // share turn off.
        dart.until(() -> shared.getPattern() == MaxMediaPattern.PATTERN_VIEW, "share stopped");
        assertFalse(engine().self().isDesktop());
        assertFalse(engine().isAudioShare());
    }

    @Test
    public void theOrganizerEndingTheRoomDuringAShareEndsTheMirror() {
        signIn();
        server.joinRemote(room, "Receiver", MaxRoleType.ROLE_HOST);
        String chair = server.joinRemote(room, "Chair", MaxRoleType.ROLE_ORGANIZER);
        connect("123456");
        dart.call(CHANNEL, "start_screenshare", null);
        DartConsole.consent(dart, true);
        await("state_changed 2");
        assertTrue(ScreenSdk.getMirrorDelegate().isMirroring());

        // The organizer's remote dismiss must return OK; the app then reports state 0 and the
        // mirror stops.
        assertEquals(MeetingServer.OK, server.dismissRemote(chair));
        await("state_changed 0");
        assertFalse(ScreenSdk.getMirrorDelegate().isMirroring());
    }

    @Test
    public void aDisconnectWhileWaitingForTheReceiverEndsTheWait() {
        joinARoomWithoutReceiver();
        assertEquals("success 0", dart.call(CHANNEL, "disconnect", null).toString());
        await("state_changed 0");
        // The disconnect's own reports (state_changed 0 comes twice) settle well before the 5 s
        // check for a receiver in the room that was left; the wait then runs past that check.
        dart.waitFor(1000);
        // Snapshot after 1 s, then 4.5 s more: the 1 s + 4.5 s = 5.5 s wait runs past the 5 s
        // check, and no call may be added.
        List<String> calls = new ArrayList<>(dart.calls);
        dart.waitFor(4500);
        assertEquals(calls, dart.calls);
    }

    @Test
    public void disconnectLeavesTheRoom() {
        signIn();
        server.joinRemote(room, "Receiver", MaxRoleType.ROLE_HOST);
        connect("123456");
        assertEquals("success 0", dart.call(CHANNEL, "disconnect", null).toString());
        await("state_changed 0");
        // The member count is read only once self is null, not right after the state report.
        dart.until(() -> engine().self() == null, "leave");
        assertEquals(2, server.room(room).getMembers().size());
    }
}
