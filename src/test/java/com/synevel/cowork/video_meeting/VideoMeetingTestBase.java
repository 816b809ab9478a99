/*
 * Each test runs under Robolectric with a fresh passport server that accepts the token jwt-alice
 * for user alice. Camera and microphone permissions are granted, and a new Dart harness is
 * created. tearDown stops the passport and logs the SDK out. The helpers build the channel's
 * argument maps the way Dart sends them, and parse the JSON string in each reply.
 */
package com.synevel.cowork.video_meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrebex.synevel.synevel_work_mobile.Dart;
import com.fenranor.maxme.model.MaxRoleType;
import com.fenranor.maxme.standin.MeetingServer;
import com.fenranor.sdk.R;
import com.fenranor.sdk.api.MLApi;
import com.fenranor.sdk.component.MLComponentCenter;
import com.fenranor.sdk.engine.MLEngine;
import com.fenranor.sdk.network.auth.PassportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashMap;
import java.util.Map;

/** Signs in through the passport stand-in and opens meetings on the meeting-server stand-in, as Dart does. */
@RunWith(RobolectricTestRunner.class)
public abstract class VideoMeetingTestBase {
    /**
     * Every call uses this channel name. It is also the prefix of callbacks to Dart, such as
     * "<CHANNEL> meeting_end".
     */
    public static final String CHANNEL = "com.synevel.mobile.video_meeting";
    /**
     * Created again in each setUp. Its baseUrl is what init sends as base_url.
     */
    PassportServer passport;
    Dart dart;

    @Before
    public void setUp() throws Exception {
        passport = new PassportServer();
        passport.addAccount("jwt-alice", "alice");
        // Camera and microphone are granted before the harness starts, so opening a meeting does
        // not stop at a permission request.
        shadowOf(Dart.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        dart = new Dart();
    }

    @After
    public void tearDown() {
        // The passport is stopped each time so the next test's server starts fresh.
        passport.stop();
        // The SDK keeps its state in process-wide objects, which outlive each test's application.
        MLApi.INSTANCE.loginOut();
        MLComponentCenter.INSTANCE.setApp(null);
    }

    /**
     * Sends the token, the passport's base URL and the nickname. The reply's value is a JSON
     * string holding code and, on refusal, msg.
     */
    JSONObject init(String token) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("token", token);
        args.put("base_url", passport.baseUrl());
        args.put("nickname", "Alice");
        return new JSONObject((String) dart.call(CHANNEL, "init", args).value);
    }

    /**
     * meeting_no is only added when a number is given; create passes null. Video and audio are
     * always sent unmuted with the nickname Alice.
     */
    JSONObject meeting(String method, String meetingNo) throws Exception {
        Map<String, Object> args = new HashMap<>();
        if (meetingNo != null) {
            args.put("meeting_no", meetingNo);
        }
        args.put("mute_video", false);
        args.put("mute_audio", false);
        args.put("nickname", "Alice");
        return new JSONObject((String) dart.call(CHANNEL, method, args).value);
    }

    MeetingActivity meetingScreen() {
        // Both conditions are polled. Callers then get a meeting screen whose number view can
        // already be found.
        dart.until(() -> dart.top() instanceof MeetingActivity && dart.top().findViewById(R.id.meetingNumber) != null,
                "meeting screen");
        return (MeetingActivity) dart.top();
    }

}
