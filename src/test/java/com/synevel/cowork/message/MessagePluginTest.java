/*
 * Tests the IM message channel against ImServer, whose state is static and reset before each test.
 * init logs a user in, send_link_im_event delivers a message to a user id, and destroy logs out.
 * Messages for the logged-in user reach Dart as "msg_received" calls that carry the message text
 * as a JSON string.
 */
package com.synevel.cowork.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrebex.synevel.synevel_work_mobile.Dart;
import com.renvivex.rtmq.shadows.ImServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MessagePluginTest {
    private static final String CHANNEL = "com.cowork.message";
    private Dart dart;

    @Before
    public void setUp() {
        // The reset runs before Dart is built, so no online users or received messages carry over
        // from another test.
        ImServer.reset();
        dart = new Dart();
    }

    @After
    public void tearDown() {
        dart.destroy();
    }

    private String init(String uid) {
        // These are the keys init reads. Without RENVIVEX_MC_APP_ID, init fails, as the second
        // test shows.
        return dart.call(CHANNEL, "init", Dart.fromJson(
                "{\"RENVIVEX_MC_APP_ID\":\"cowork\",\"INIT_UID\":\"" + uid + "\",\"INIT_TOKEN\":\"t1\"}")).toString();
    }

    private String send(String toUserId, String message) {
        return dart.call(CHANNEL, "send_link_im_event", Dart.fromJson("{\"app_id\":\"cowork\",\"toUserId\":\""
                + toUserId + "\",\"platform\":[2],\"message\":" + message + "}")).toString();
    }

    private long received() {
        // Counts every msg_received call, so a message delivered twice counts twice.
        return dart.calls.stream().filter(c -> c.startsWith(CHANNEL + " msg_received")).count();
    }

    @Test
    public void initStartsTheSessionOfTheMapsUserOnce() {
        assertEquals("success true", init("alice"));
        assertTrue(ImServer.isOnline("alice"));
        // A second init for the same user replies true but opens no second connection.
        assertEquals("success true", init("alice"));
        assertEquals(1, ImServer.connectionCount("alice"));
    }

    @Test
    public void initWithoutAppIdFailsAndStartsNoSession() {
        // Without the app id the reply is an error, and alice never goes online.
        assertTrue(dart.call(CHANNEL, "init", Dart.fromJson("{\"INIT_UID\":\"alice\"}")).toString()
                .startsWith("error"));
        assertFalse(ImServer.isOnline("alice"));
    }

    @Test
    public void sendLinkImEventReachesOnlineUsersOnly() {
        init("alice");
        ImServer.online("bob");
        assertEquals("success true", send("bob", "{\"type\":\"invite\"}"));
        assertEquals(Collections.singletonList("{\"type\":\"invite\"}"), ImServer.received("bob"));
        // carol never went online, so the send is refused with false.
        assertEquals("success false", send("carol", "{\"type\":\"invite\"}"));

        // Both messages to alice herself are accepted, but only ring reaches Dart. The heart beat
        // is not delivered, so exactly one msg_received is logged.
        assertEquals("success true", send("alice", "{\"type\":\"heart_beat\"}"));
        assertEquals("success true", send("alice", "{\"type\":\"ring\"}"));
        assertEquals(CHANNEL + " msg_received \"{\\\"type\\\":\\\"ring\\\"}\"", dart.awaitCall(CHANNEL + " msg_received"));
        assertEquals(1, received());
    }

    @Test
    public void commandFromAnotherUserReachesDart() {
        init("alice");
        ImServer.online("bob");
        // The payload reaches Dart as a string that holds the JSON, hence the escaped quotes.
        assertEquals(ImServer.OK, ImServer.send("bob", "alice", "{\"type\":\"call\",\"room\":\"42\"}"));
        assertEquals(CHANNEL + " msg_received \"{\\\"type\\\":\\\"call\\\",\\\"room\\\":\\\"42\\\"}\"",
                dart.awaitCall(CHANNEL + " msg_received"));
    }

    @Test
    public void destroyEndsTheSession() {
        init("alice");
        ImServer.online("bob");
        assertEquals("success true", dart.call(CHANNEL, "destroy", null).toString());
        assertFalse(ImServer.isOnline("alice"));
        // After destroy, alice gets no incoming messages and her own sends fail. After pump, no
        // msg_received and nothing for bob has been recorded.
        assertEquals(ImServer.NO_USER_ONLINE, ImServer.send("bob", "alice", "{\"type\":\"call\"}"));
        assertEquals("success false", send("bob", "{\"type\":\"invite\"}"));
        dart.pump();
        assertEquals(0, received());
        assertEquals(Arrays.asList(), ImServer.received("bob"));
    }
}
