package com.evrebex.synevel.synevel_work_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrebex.synevel.standin.Receiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensharePluginTest {
    private static final String CHANNEL = "com.cowork.screenshare";
    private Dart dart;
    private Receiver receiver;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start("Room 1", 0);
        dart = new Dart(System.out::println);
        dart.post(CHANNEL, "init", Dart.fromJson("{\"tokenHost\":\"http://127.0.0.1:1\",\"linkCodeHost\":\"http://127.0.0.1:1\","
                + "\"linkId\":\"id\",\"linkSecurity\":\"sec\",\"sdkHost\":\"http://127.0.0.1:1\",\"appKey\":\"k\",\"appSecurity\":\"s\"}"));
    }

    @After
    public void tearDown() {
        Receiver.stopAll();
    }

    @Test
    public void connectByPinConnectsToTheReceiver() {
        Map<String, Object> args = new HashMap<>();
        args.put("connect_code", receiver.pin());
        assertEquals("success {\"code\":0,\"ip\":\"127.0.0.1\",\"device_type\":\"receiver\"}",
                dart.call(CHANNEL, "connect", args).toString());
        assertEquals(CHANNEL + " state_changed 1", dart.awaitCall(CHANNEL + " state_changed"));
        assertEquals(1, receiver.sessionCount());
    }
}
