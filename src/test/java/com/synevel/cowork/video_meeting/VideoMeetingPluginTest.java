/*
 * Each test drives the video meeting channel through the Dart harness as the Flutter side would.
 * Every test first calls init against the passport server, then calls meeting methods. Each test
 * checks three things: the channel's reply, the rooms kept by the process-wide MeetingServer, and
 * the activity on top. The init and meeting helpers parse their replies as JSON. Other calls are
 * checked through toString, which gives "success <value>".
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

/** The video meeting channel as Dart drives it, over the passport and meeting-server stand-ins. */
public class VideoMeetingPluginTest extends VideoMeetingTestBase {
    @Test
    public void initExchangesTheTokenAndSignsTheEngineIn() throws Exception {
        // The reply code is 0 because setUp registered jwt-alice with the passport.
        assertEquals(0, init("jwt-alice").getInt("code"));
    }

    @Test
    public void initWithATokenThePassportRefusesGivesItsCodeAndMessage() throws Exception {
        // jwt-mallory was never added to the passport. The passport's refusal code and message
        // therefore come back unchanged in init's reply.
        JSONObject reply = init("jwt-mallory");
        assertEquals(PassportServer.CODE_INVALID_TOKEN, reply.getInt("code"));
        assertEquals("invalid third-party token", reply.getString("msg"));
    }

    @Test
    public void createMeetingOpensTheMeetingScreenAndStoresTheRoom() throws Exception {
        init("jwt-alice");
        // A null number makes meeting() leave meeting_no out of the arguments, as create needs.
        JSONObject reply = meeting("create_meeting", null);
        assertEquals(0, reply.getInt("code"));
        String no = reply.getString("meeting_no");
        assertEquals(no, MeetingServer.get().room(no).no);
        // The session id in the reply must also be saved in DataManager under "session_id". The
        // empty string is only the default when the key is missing.
        assertEquals(reply.getString("session_id"), DataManager.Companion.getInstance(Dart.app()).getData("session_id", ""));
        TextView number = meetingScreen().findViewById(R.id.meetingNumber);
        // Spaces are removed, so the check holds however the label spaces "Meeting" and the
        // number.
        assertEquals("Meeting" + no, number.getText().toString().replace(" ", ""));
    }

    @Test
    public void joinMeetingEntersAnotherUsersRoomAndAnUnknownNumberFails() throws Exception {
        init("jwt-alice");
        // The server never created room "999", so the join fails with NOT_FOUND and the server's
        // message.
        JSONObject unknown = meeting("join_meeting", "999");
        assertEquals(MeetingServer.NOT_FOUND, unknown.getInt("code"));
        assertEquals("no room 999", unknown.getString("msg"));

        // Bob creates the room directly on the server, so Alice joins someone else's room.
        // Afterwards it holds two members, Bob and Alice.
        String no = MeetingServer.get().createRoom("Bob");
        JSONObject reply = meeting("join_meeting", no);
        assertEquals(0, reply.getInt("code"));
        meetingScreen();
        assertEquals(2, MeetingServer.get().room(no).getMembers().size());
    }

    @Test
    public void openMeetingViewBringsTheMeetingScreenBack() throws Exception {
        init("jwt-alice");
        meeting("create_meeting", null);
        meetingScreen().finish();
        // Pumping lets the finish take effect before the top activity is checked.
        dart.pump();
        assertFalse(dart.top() instanceof MeetingActivity);
        // open_meeting_view answers "success 0" at once. The screen then has to come back on top.
        assertEquals("success 0", dart.call(CHANNEL, "open_meeting_view", null).toString());
        meetingScreen();
    }

    @Test
    public void screenShareFlagShowsTheShareButtonAndSharingIsOnlyThisUsersShare() throws Exception {
        init("jwt-alice");
        // The flag is set before the join, so the screen that the join opens is expected to show
        // the share button.
        assertEquals("success 0", dart.call(CHANNEL, "enable_screen_share", true).toString());
        String no = MeetingServer.get().createRoom("Bob");
        meeting("join_meeting", no);
        View share = meetingScreen().findViewById(R.id.shareScreenButton);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals("success false", dart.call(CHANNEL, "is_screen_sharing", null).toString());

        // The overlay permission is reported as granted before the share button is clicked.
        ShadowSettings.setCanDrawOverlays(true);
        share.performClick();
        dart.pump();
        ShadowActivity screen = shadowOf(dart.top());
        // The click starts an activity for result. Answering it with RESULT_OK and an intent plays
        // the user's consent to screen capture.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent("consent"));
        // Sharing starts asynchronously, so the flag is polled. The server then names Alice as the
        // sharer, which shows the share is this user's and not Bob's.
        dart.until(() -> "success true".equals(dart.call(CHANNEL, "is_screen_sharing", null).toString()), "own share");
        assertEquals(MeetingServer.get().room(no).getSharer().nickname, "Alice");
    }

    @Test
    public void leaveMeetingEndsItForThisUserAndClosesTheScreen() throws Exception {
        init("jwt-alice");
        String no = MeetingServer.get().createRoom("Bob");
        meeting("join_meeting", no);
        MeetingActivity screen = meetingScreen();
        // leave_meeting replies true right away. The meeting_end callback to Dart and the screen's
        // finish come later, which is why awaitCall and until follow.
        assertEquals("success true", dart.call(CHANNEL, "leave_meeting", null).toString());
        dart.awaitCall(CHANNEL + " meeting_end");
        dart.until(screen::isFinishing, "screen closed");
        // Only Bob is left, so the room outlives this user's leave.
        assertEquals(1, MeetingServer.get().room(no).getMembers().size());
    }

    @Test
    public void dismissMeetingEndsTheRoomForAll() throws Exception {
        init("jwt-alice");
        String no = meeting("create_meeting", null).getString("meeting_no");
        // Bob joins as a viewer, so the dismiss ends a room that still holds another member.
        MeetingServer.get().joinRemote(no, "Bob", MaxRoleType.ROLE_VIEWER);
        MeetingActivity screen = meetingScreen();
        assertEquals("success true", dart.call(CHANNEL, "dismiss_meeting", null).toString());
        dart.awaitCall(CHANNEL + " meeting_end");
        dart.until(screen::isFinishing, "screen closed");
        // Dismissing removes the room for everyone, so room(no) returns null.
        assertNull(MeetingServer.get().room(no));
    }

    @Test
    public void dismissExistMeetingEndsThatRoom() throws Exception {
        init("jwt-alice");
        JSONObject created = meeting("create_meeting", null);
        Map<String, Object> args = new HashMap<>();
        args.put("session_id", created.getString("session_id"));
        // dismiss_exist_meeting finds the room by the session id from the create reply, not by the
        // meeting number.
        assertEquals("success true", dart.call(CHANNEL, "dismiss_exist_meeting", args).toString());
        assertNull(MeetingServer.get().room(created.getString("meeting_no")));
        // A session id that matches no live room gives "success false".
        args.put("session_id", "room-0");
        assertEquals("success false", dart.call(CHANNEL, "dismiss_exist_meeting", args).toString());
    }

    @Test
    public void aNewIntentOnMainActivityActsAsBackInTheMeeting() throws Exception {
        init("jwt-alice");
        String no = MeetingServer.get().createRoom("Bob");
        meeting("join_meeting", no);
        meetingScreen();
        // A new intent on the main activity while the meeting is open is handled like the back
        // key.
        dart.main.newIntent(new Intent("any"));
        // As a participant the back key leaves at once.
        dart.awaitCall(CHANNEL + " meeting_end");
        // Bob is the only member left once Alice is out.
        dart.until(() -> MeetingServer.get().room(no).getMembers().size() == 1, "left the room");
    }

    @Test
    public void logoutReleasesTheEngine() throws Exception {
        init("jwt-alice");
        // logout answers "success 0" and clears the SDK's user.
        assertEquals("success 0", dart.call(CHANNEL, "logout", null).toString());
        assertNull(MLComponentCenter.INSTANCE.getUser());
        try {
            // After logout, asking for the meeting engine must throw with exactly this message.
            MLEngine.Companion.getMLEngine().getMeetingEngine();
            fail("the meeting engine outlived logout");
        } catch (Exception released) {
            assertEquals("meetingEngine not initMaxME", released.getMessage());
        }
    }
}
