package com.synevel.cowork.video_meeting;

import static org.junit.Assert.assertEquals;

import com.evrebex.synevel.synevel_work_mobile.Dart;
import com.fenranor.sdk.network.auth.PassportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoMeetingPluginTest {
    private static final String CHANNEL = "com.synevel.mobile.video_meeting";
    private PassportServer passport;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        passport = new PassportServer();
        passport.addAccount("jwt-alice", "alice");
        dart = new Dart();
    }

    @After
    public void tearDown() {
        passport.stop();
    }

    private JSONObject init(String token) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("token", token);
        args.put("base_url", passport.baseUrl());
        args.put("nickname", "Alice");
        return new JSONObject((String) dart.call(CHANNEL, "init", args).value);
    }

    @Test
    public void initExchangesTheTokenAndSignsTheEngineIn() throws Exception {
        assertEquals(0, init("jwt-alice").getInt("code"));
    }

    @Test
    public void initWithATokenThePassportRefusesGivesItsCodeAndMessage() throws Exception {
        JSONObject reply = init("jwt-mallory");
        assertEquals(PassportServer.CODE_INVALID_TOKEN, reply.getInt("code"));
        assertEquals("invalid third-party token", reply.getString("msg"));
    }
}
