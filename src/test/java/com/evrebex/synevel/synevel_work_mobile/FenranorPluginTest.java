/*
 * Plays Dart's side of the meeting plugin on one channel: each test signs in with `init`, then
 * drives the plugin through `call`, checks the reply strings, and waits with `await` for the calls
 * the plugin makes back to Dart. Results are checked against the shared `MeetingServer`, the
 * server's record of the app's engine (`engine()`, its member and its renderers), the notification
 * manager and the `meeting_view` platform view shown in MainActivity. Calls before a successful
 * `init` answer false. Tile checks need `meetingView()` and a `later` pause first so the list has
 * laid out.
 */
package com.evrebex.synevel.synevel_work_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fenranor.maxme.model.MaxRoleType;
import com.fenranor.maxme.standin.MaxEngine;
import com.fenranor.maxme.standin.MeetingServer;
import com.fenranor.maxme.standin.ShadowApiEngineJNI;
import com.synevel.cowork.fenranor.R;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.SurfaceViewRenderer;

@RunWith(RobolectricTestRunner.class)
public class FenranorPluginTest {
    /**
     * Used both to send calls and to match the calls the plugin makes back, which are recorded as
     * "channel method args".
     */
    private static final String CHANNEL = "com.cowork.fenranor";
    /**
     * JUnit makes a new test instance per test method, so each test gets its own `Dart`, while
     * `server` is whatever `MeetingServer.get()` returns.
     */
    private final Dart dart = new Dart();
    private final MeetingServer server = MeetingServer.get();

    /**
     * Keys sit at even positions and values after them: args("id", "i1", "name", "Carol") gives
     * {id=i1, name=Carol}. An odd count throws on kv[i + 1].
     */
    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /**
     * The reply is turned into text, so tests compare strings such as "success true" or "success
     * 0". A null reply would throw here.
     */
    private String call(String method, Object arguments) {
        return dart.call(CHANNEL, method, arguments).toString();
    }

    private MaxEngine engine() {
        // The server's record of the engine loaded under the ShadowApiEngineJNI library, which
        // MeetingHost also treats as the app's meeting engine.
        return server.engine(ShadowApiEngineJNI.LIBRARY);
    }

    private void init() {
        // Asserting here makes every test fail at sign-in rather than later. The test below
        // expects "/rsc" appended to this base URL as the server URL.
        assertEquals("success true", call("init", args("base_url", "http://127.0.0.1:8080", "token", "t-ann", "nickname", "Ann")));
    }

    /** Shows the platform view as the Dart UI does and lets it lay out. */
    private View meetingView() {
        // Builds the view through the same factory and id that the console's `view` line uses,
        // with no creation arguments.
        View view = dart.main.get().getFlutterEngine().getPlatformViewRegistry().getFactory("meeting_view")
                .create(dart.main.get(), 1, null).getView();
        dart.main.get().setContentView(view);
        // 400 ms covers the 300 ms tile refresh, so the list is bound before `tile` is used.
        later(400);
        return view;
    }

    /** Lets the app's clock run on (the meeting view refreshes its tiles 300 ms after a change). */
    private void later(long millis) {
        // Advances the main looper's clock and runs the tasks that come due, then pumps `dart` as
        // the console does after each line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        dart.pump();
    }

    private View tile(View meetingView, int position) {
        RecyclerView list = meetingView.findViewById(R.id.meeting_view_list);
        // Gives null for a position with no bound holder, so this throws unless the list has laid
        // out that tile.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void await(String callLine) {
        // Matches the whole text exactly. For example, await("mute_changed false") waits for
        // "com.cowork.fenranor mute_changed false".
        dart.until(() -> dart.calls.contains(CHANNEL + " " + callLine), callLine);
    }

    @Test
    public void initSignsInAndAnEmptyTokenFails() {
        init();
        assertTrue(engine().isSignedIn());
        assertEquals("http://127.0.0.1:8080/rsc", engine().getServerUrl());
        // Reuses the earlier base URL and nickname, so the empty token alone makes the reply
        // false.
        assertEquals("success false", call("init", args("base_url", "http://127.0.0.1:8080", "token", "", "nickname", "Ann")));
    }

    @Test
    public void createMeetingMakesTheUserOrganizerAndShowsTheNotification() {
        init();
        assertEquals("success true", call("create_meeting", args("enable_audio", true, "enable_video", false)));
        await("participant_changed 1");
        await("role_changed 1");
        MeetingServer.Member me = engine().self();
        assertEquals(MaxRoleType.ROLE_ORGANIZER, me.getRole());
        assertTrue(me.isAudio());
        assertFalse(me.isVideo());
        NotificationManager nm = (NotificationManager) Dart.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void joinMeetingOfAnotherParticipantsRoomAndOfAnUnknownCode() {
        init();
        String no = server.createRoom("Bob");
        // "999" is a code the server never handed out, so the join fails before the real room is
        // tried.
        assertEquals("success false", call("join_meeting", args("meeting_code", "999", "enable_audio", true, "enable_video", true)));
        assertEquals("success true", call("join_meeting", args("meeting_code", no, "enable_audio", true, "enable_video", true)));
        await("participant_changed 2");
        assertEquals(2, server.room(no).getMembers().size());
        assertEquals(MaxRoleType.ROLE_VIEWER, engine().self().getRole());
    }

    @Test
    public void muteAndMuteCameraFollowInTheRoomAndOnTheLocalTile() {
        init();
        call("create_meeting", args("enable_audio", true, "enable_video", true));
        View view = meetingView();
        ViewGroup video = tile(view, 0).findViewById(R.id.meeting_view);
        assertTrue(video.getChildAt(0) instanceof SurfaceViewRenderer);

        assertEquals("success true", call("mute", true));
        // Muting reports false: the flag that comes back says whether audio is on.
        await("mute_changed false");
        assertFalse(engine().self().isAudio());
        assertEquals("success true", call("mute", false));
        await("mute_changed true");
        assertTrue(engine().self().isAudio());

        assertEquals("success true", call("mute_camera", true));
        // Camera changes show up through the tile refresh, so the test waits on the clock instead
        // of a call back to Dart.
        later(400);
        assertFalse(engine().self().isVideo());
        assertEquals(0, video.getChildCount());
        assertEquals(View.VISIBLE, tile(view, 0).findViewById(R.id.avatar_view).getVisibility());
        // The local preview renderer is keyed "preview/0" and is gone while the camera is off.
        assertNull(engine().renderers().get("preview/0"));
        assertEquals("success true", call("mute_camera", false));
        later(400);
        assertTrue(engine().self().isVideo());
        assertTrue(video.getChildAt(0) instanceof SurfaceViewRenderer);
        assertNotNull(engine().renderers().get("preview/0"));
    }

    @Test
    public void muteAllAsOrganizerMutesTheOthersAndAViewerMayNot() {
        init();
        call("create_meeting", args("enable_audio", true, "enable_video", false));
        String bob = server.joinRemote(engine().self().getRoom().no, "Bob", MaxRoleType.ROLE_VIEWER);
        assertEquals("success true", call("mute_all", true));
        assertFalse(server.member(bob).isAudio());
        assertTrue(engine().self().isAudio());
        assertEquals("success true", call("mute_all", false));
        assertTrue(server.member(bob).isAudio());

        // After leaving, Ann rejoins Bob's room as a viewer, so `mute_all` must fail and Bob stays
        // unmuted.
        call("leave_meeting", null);
        call("join_meeting", args("meeting_code", server.member(bob).getRoom().no, "enable_audio", true, "enable_video", true));
        assertEquals("success false", call("mute_all", true));
        assertTrue(server.member(bob).isAudio());
    }

    @Test
    public void screenShareAsksForConsentGrantedStartsTheShareRefusedStartsNothing() throws Exception {
        init();
        call("create_meeting", args("enable_audio", true, "enable_video", false));
        assertEquals("success true", call("screen_share", true));
        // Pumping lets the consent activity start, so `consent` finds its pending request for a
        // result.
        dart.pump();
        assertEquals("RequestPermissionActivity", dart.top().getClass().getSimpleName());
        DartConsole.consent(dart, false);
        later(100);
        // A refused consent starts no share, so the room has no sharer.
        assertNull(engine().self().getRoom().getSharer());

        assertEquals("success true", call("screen_share", true));
        dart.pump();
        DartConsole.consent(dart, true);
        await("screenshare_changed true");
        assertTrue(engine().self().isDesktop());
        assertEquals(engine().self(), engine().self().getRoom().getSharer());

        assertEquals("success true", call("screen_share", false));
        await("screenshare_changed false");
        assertFalse(engine().self().isDesktop());
        assertNull(engine().self().getRoom().getSharer());
    }

    @Test
    public void invitesShowAsCallingRowsAndTheirCancelReachesDart() {
        init();
        View view = meetingView();
        call("add_invite", args("id", "i1", "name", "Carol", "avatar", "", "is_inviter", true));
        later(100);
        View row = tile(view, 0);
        assertEquals("Carol", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.calling).getVisibility());
        row.findViewById(R.id.cancel_invite).performClick();
        // The id arrives JSON-quoted. `remove_invite` then replies "success 0" and the row leaves
        // the list.
        await("cancel_invite \"i1\"");
        assertEquals("success 0", call("remove_invite", args("id", "i1")));
        later(100);
        assertEquals(0, ((RecyclerView) view.findViewById(R.id.meeting_view_list)).getAdapter().getItemCount());
    }

    @Test
    public void meetingViewShowsATilePerParticipantTheRemoteShareAndItsControls() {
        init();
        call("create_meeting", args("enable_audio", true, "enable_video", true));
        String bob = server.joinRemote(engine().self().getRoom().no, "Bob", MaxRoleType.ROLE_HOST);
        View view = meetingView();
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.meeting_view_list)).getAdapter().getItemCount());
        assertTrue(((ViewGroup) tile(view, 1).findViewById(R.id.meeting_view)).getChildAt(0) instanceof SurfaceViewRenderer);
        assertNotNull(engine().renderers().get("video/" + bob + "/0"));

        // Bob's content share shows the remote share area with a "content/1" renderer, and while
        // it lasts the app's own `screen_share` answers false.
        server.setRemoteContentShare(bob, true);
        later(100);
        ViewGroup share = view.findViewById(R.id.remote_screenshare);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertTrue(share.getChildAt(0) instanceof SurfaceViewRenderer);
        assertNotNull(engine().renderers().get("content/1"));
        assertEquals("success false", call("screen_share", true));
        view.findViewById(R.id.btn_screen_orientation).performClick();
        share.performClick();
        // Both the orientation button and a tap on the share send their call with null arguments.
        await("screen_orientation_changed null");
        await("fullscreen_changed null");

        server.setRemoteContentShare(bob, false);
        later(100);
        assertEquals(View.GONE, share.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.meeting_view_list).getVisibility());
    }

    @Test
    public void aTileThatComesIntoViewWhenAParticipantLeavesShowsItsVideo() {
        init();
        call("create_meeting", args("enable_audio", true, "enable_video", true));
        String no = engine().self().getRoom().no;
        String bob = server.joinRemote(no, "Bob", MaxRoleType.ROLE_HOST);
        server.joinRemote(no, "Carol", MaxRoleType.ROLE_HOST);
        String dave = server.joinRemote(no, "Dave", MaxRoleType.ROLE_HOST);
        meetingView();
        // With four tiles, Dave's has no video renderer at first. Bob leaving and the 400 ms
        // refresh bring one.
        assertNull(engine().renderers().get("video/" + dave + "/0"));
        server.leaveRemote(bob);
        later(400);
        assertNotNull(engine().renderers().get("video/" + dave + "/0"));
    }

    @Test
    public void leaveAndDismissEndTheMeetingAndTheNotification() {
        init();
        String no = server.createRoom("Bob");
        String bob = server.room(no).getMembers().get(0).uuid;
        call("join_meeting", args("meeting_code", no, "enable_audio", true, "enable_video", false));
        // Ann is not the organizer of Bob's room, so dismissing fails while leaving works and
        // clears the notification.
        assertEquals("success false", call("dismiss_meeting", null));
        assertEquals("success true", call("leave_meeting", null));
        assertEquals(1, server.room(no).getMembers().size());
        NotificationManager nm = (NotificationManager) Dart.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        call("join_meeting", args("meeting_code", no, "enable_audio", true, "enable_video", false));
        // Bob created the room, so his dismiss ends it, the plugin tells Dart "on_endup", and the
        // server drops the room.
        server.dismissRemote(bob);
        await("on_endup null");
        assertNull(server.room(no));

        call("create_meeting", args("enable_audio", true, "enable_video", false));
        String mine = engine().self().getRoom().no;
        server.joinRemote(mine, "Bob", MaxRoleType.ROLE_VIEWER);
        // Ann created this room, so her dismiss succeeds even with Bob still in it.
        assertEquals("success true", call("dismiss_meeting", null));
        assertNull(server.room(mine));
    }

    @Test
    public void leaveAndDismissAfterAFailedInitAnswerFalse() {
        assertEquals("success false", call("init", args("base_url", "http://127.0.0.1:8080", "token", "", "nickname", "Ann")));
        assertEquals("success false", call("leave_meeting", null));
        assertEquals("success false", call("dismiss_meeting", null));
    }

    @Test
    public void destroyReleasesTheEngineAndTheConsentReceiver() {
        init();
        call("create_meeting", args("enable_audio", true, "enable_video", false));
        assertEquals("success 0", call("destroy", null));
        assertFalse(engine().isSignedIn());
        assertTrue(server.rooms().isEmpty());
        // A consent result broadcast after `destroy` must start nothing: the engine still has no
        // member afterwards.
        Dart.app().sendBroadcast(new android.content.Intent("com.synevel.cowork.fenranor.permission.RESULT")
                .putExtra("data", new android.content.Intent("consent")));
        dart.pump();
        assertNull(engine().self());
    }
}
