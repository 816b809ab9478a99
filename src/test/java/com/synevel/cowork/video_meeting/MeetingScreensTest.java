/*
 * Drives the meeting SDK's screens in MeetingActivity against MeetingServer, a server the tests
 * both drive and inspect: remote people join, share or send host requests through it, and room
 * state is checked after UI clicks. Each test signs in with init, opens a meeting with
 * create_meeting or join_meeting and meetingScreen, all from VideoMeetingTestBase. Views are found
 * by id or by walking the visible tree with views, and touch synthesizes taps, pinches and drags.
 * The screen and room update asynchronously, hence dart.until.
 */
package com.synevel.cowork.video_meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrebex.synevel.synevel_work_mobile.Dart;
import com.fenranor.maxme.model.MaxRoleType;
import com.fenranor.maxme.standin.MeetingServer;
import com.fenranor.sdk.R;
import com.fenranor.sdk.component.MLComponentCenter;
import com.fenranor.sdk.model.meeting.DesktopShareState;
import com.fenranor.sdk.service.meeting.desktopPublish.FloatSharePublishButtonService;
import com.fenranor.sdk.ui.meeting.desktopsubsribe.DesktopSubscribeFragment;
import com.fenranor.sdk.ui.meeting.sharepublish.DesktopPublishFragment;
import com.fenranor.sdk.ui.meeting.video.layout.VideoItemView;
import com.fenranor.sdk.ui.memberlist.MemberListFragment;
import com.fenranor.sdk.ui.memberlist.memberitem.MemberItemView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The SDK's meeting screens in MeetingActivity, opened as create_meeting and join_meeting open them. */
public class MeetingScreensTest extends VideoMeetingTestBase {

    /** Alice creates a meeting (she organizes it) and Bob joins; returns the room number. */
    private String aliceWithBob() throws Exception {
        init("jwt-alice");
        // meeting_no in the create reply is the room number that every later server lookup uses.
        String no = meeting("create_meeting", null).getString("meeting_no");
        // bob keeps the id that joinRemote returns; tests find Bob's member and renderer by it.
        bob = MeetingServer.get().joinRemote(no, "Bob", MaxRoleType.ROLE_VIEWER);
        meetingScreen();
        return no;
    }

    private String bob;

    /**
     * Walks depth first, root before its children in child order, keeping views of the type that
     * isShown reports. For example, a shown layout holding tiles A and B yields [A, B]. isShown
     * also checks ancestors, so a hidden parent hides its children.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private View root() {
        // Searches start at the top activity's decor view. Dialogs have their own windows, which
        // operate searches through the dialog's decor view.
        return dart.top().getWindow().getDecorView();
    }

    private void click(int id) {
        dart.top().findViewById(id).performClick();
        // pump runs the work the click posts before the test goes on.
        dart.pump();
    }

    private static MotionEvent touch(int action, float... xy) {
        // Coordinates come in x, y pairs, one pointer per pair with ids 0, 1 and so on. The
        // integer division drops an odd trailing value.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = android.os.SystemClock.uptimeMillis();
        // Down time and event time are both now, with x and y precision 1 and zero meta state,
        // buttons, device, edge flags, source and flags.
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Two fingers on a horizontal line through y = 600 spread from {@code from} to {@code to} apart. */
    private static void pinch(View view, float from, float to) {
        // The fingers sit symmetric about x 360, so the spread grows without moving the centre.
        // For example, from 100 to 300 they start at 310 and 410, stand at 260 and 460 at step 5,
        // and end at 210 and 510.
        float c = 360;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, c - from / 2, 600));
        // Pointer index 1 shifted into the action marks the second finger going down. The ups
        // later mirror this, second finger before first.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - from / 2, 600, c + from / 2, 600));
        for (int step = 1; step <= 10; step++) {
            float d = from + (to - from) * step / 10;
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, c - d / 2, 600, c + d / 2, 600));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - to / 2, 600, c + to / 2, 600));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, c - to / 2, 600));
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
        for (int step = 1; step <= 10; step++) {
            // Ten equal moves go from start to end. For example, 400,600 to 300,500 moves 10 px
            // left and 10 px up each step.
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
    }

    private Dialog dialog() {
        // Waits until the latest dialog exists and is showing, then returns that dialog.
        dart.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "dialog");
        return ShadowDialog.getLatestDialog();
    }

    private boolean child(Class<?> fragment) {
        // Looks only at the first fragment in MeetingActivity and at that fragment's children.
        return ((MeetingActivity) dart.top()).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().stream().anyMatch(fragment::isInstance);
    }

    @Test
    public void meetingScreenShowsTheRoomOneTilePerParticipantAndATapTogglesTheBars() throws Exception {
        aliceWithBob();
        TextView duration = dart.top().findViewById(R.id.meetingDurationTextView);
        // The duration text leaves its initial 00:00:00 once the meeting clock runs.
        dart.until(() -> !duration.getText().toString().equals("00:00:00"), "a running duration");
        // One tile per participant here: Alice and Bob.
        dart.until(() -> views(root(), VideoItemView.class).size() == 2, "two tiles");

        View top = dart.top().findViewById(R.id.topMenu);
        assertEquals(View.VISIBLE, top.getVisibility());
        // Tapping a tile hides the top bar, and tapping it again shows the bar.
        views(root(), VideoItemView.class).get(0).performClick();
        dart.until(() -> top.getVisibility() != View.VISIBLE, "bars hidden");
        views(root(), VideoItemView.class).get(0).performClick();
        dart.until(() -> top.getVisibility() == View.VISIBLE, "bars shown");

        String no = MeetingServer.get().rooms().get(0).no;
        for (String name : new String[]{"Carol", "Dave", "Erin", "Frank"}) {
            MeetingServer.get().joinRemote(no, name, MaxRoleType.ROLE_VIEWER);
        }
        // Six people: the speaker page first, then pages of four.
        androidx.viewpager.widget.ViewPager pages = dart.top().findViewById(R.id.videoList);
        // With six people, pages of four need 2 pages after the speaker page, so 3 in all.
        dart.until(() -> pages.getAdapter().getCount() == 3, "three pages");
    }

    @Test
    public void aDoubleTappedTileOpensTheBigViewAndHidesThePageDots() throws Exception {
        String no = aliceWithBob();
        for (String name : new String[]{"Carol", "Dave", "Erin", "Frank"}) {
            MeetingServer.get().joinRemote(no, name, MaxRoleType.ROLE_VIEWER);
        }
        View dots = dart.top().findViewById(R.id.pageIndicator);
        dart.until(() -> dots.getVisibility() == View.VISIBLE, "page dots");
        // Picks the first visible tile that has a presenter, so the double tap lands on a tile
        // bound to someone.
        VideoItemView tile = views(root(), VideoItemView.class).stream().filter(v -> v.getPresenter() != null).findFirst().get();
        tile.performClick();
        // Two clicks in a row act as the double tap.
        tile.performClick();
        dart.until(() -> dart.top().findViewById(R.id.bigVideoView).getVisibility() == View.VISIBLE, "big view");
        // pump lets the page dots' update run after the big view appears.
        dart.pump();
        assertEquals(View.GONE, dots.getVisibility());
    }

    @Test
    public void aRemoteCameraShowsItsRendererInItsTile() throws Exception {
        aliceWithBob();
        // A one-element array lets the wait's lambda keep the tile it found.
        VideoItemView[] tile = new VideoItemView[1];
        // Succeeds once Bob's tile has a surface view and the engine's renderer under "video/",
        // Bob's id, "/" and that view's hash code is that very view.
        dart.until(() -> (tile[0] = views(root(), VideoItemView.class).stream()
                .filter(v -> v.getPresenter() != null && "Bob".equals(v.getPresenter().getData().getMember().getName()))
                .findFirst().orElse(null)) != null && tile[0].getSurfaceView() != null
                && MeetingServer.get().engine("MaxMediaEngine").renderers().get(
                        "video/" + bob + "/" + tile[0].getSurfaceView().hashCode()) == tile[0].getSurfaceView(),
                "Bob's renderer in his tile");
    }

    @Test
    public void bottomBarTogglesMicAndCameraInTheRoomAndOpensMembersAndSettings() throws Exception {
        String no = aliceWithBob();
        // Alice created the room, so she is its first member.
        MeetingServer.Member alice = MeetingServer.get().room(no).getMembers().get(0);
        assertTrue(alice.isAudio());
        click(R.id.micButton);
        // Each toggle is checked on the server's member, not on the button.
        dart.until(() -> !alice.isAudio(), "mic off in the room");
        click(R.id.cameraButton);
        dart.until(() -> !alice.isVideo(), "camera off in the room");
        click(R.id.micButton);
        dart.until(alice::isAudio, "mic on again");

        click(R.id.setButton);
        // The settings dialog is recognised by its video resolution row.
        assertTrue(dialog().findViewById(R.id.videoResolutionLayout) != null);
        dialog().dismiss();
        click(R.id.membersButton);
        // The member list opens as a child fragment of the meeting fragment.
        dart.until(() -> child(MemberListFragment.class), "member list");
    }

    @Test
    public void topBarSwitchesCameraMinimisesAndShowsMeetingInfoToCopy() throws Exception {
        String no = aliceWithBob();
        int camera = MeetingServer.get().engine("MaxMediaEngine").camera();
        click(R.id.switchCamera);
        // The engine's camera value must differ from the one read before the click.
        dart.until(() -> MeetingServer.get().engine("MaxMediaEngine").camera() != camera, "other camera");

        click(R.id.meetingNumberLayout);
        Dialog info = dialog();
        // Only the first four characters of the shown number are compared. The copied text is
        // matched only after its spaces are removed.
        assertEquals(no.substring(0, 4), ((TextView) info.findViewById(R.id.infoMeetingNumber)).getText().toString().substring(0, 4));
        info.findViewById(R.id.copyInfoBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) Dart.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().replace(" ", "").contains(no));
        info.dismiss();

        click(R.id.moveToBack);
        // Minimising sends view_minimize to Dart.
        dart.awaitCall(CHANNEL + " view_minimize");
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeMeetingInfoTakesFocusAndBackClosesIt() throws Exception {
        // Runs in landscape through the land qualifier.
        aliceWithBob();
        click(R.id.meetingNumberLayout);
        Dialog info = dialog();
        // The FLAG_NOT_FOCUSABLE bit must be clear, so the info dialog can take focus and key
        // input.
        assertEquals(0, info.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // A new intent to the main activity must close the info dialog.
        dart.main.newIntent(new Intent("any"));
        dart.until(() -> !info.isShowing(), "info closed");
    }

    @Test
    public void organizerLeavesOrEndsForAllThroughTheExitSheet() throws Exception {
        String no = aliceWithBob();
        click(R.id.leaveMeeting);
        // The organizer's exit sheet offers ending the meeting for all, which asks for one more
        // confirmation.
        dialog().findViewById(R.id.dismissMeetingBtn).performClick();
        dart.pump();
        ((TextView) dialog().findViewById(R.id.confirmBtn)).performClick();
        // Dart receives meeting_end, and the server drops the room.
        dart.awaitCall(CHANNEL + " meeting_end");
        dart.until(() -> MeetingServer.get().room(no) == null, "room ended");
    }

    @Test
    public void participantLeavesDirectly() throws Exception {
        init("jwt-alice");
        // Bob creates the room, so Alice joins as a participant, and her leave skips the sheet.
        String no = MeetingServer.get().createRoom("Bob");
        meeting("join_meeting", no);
        meetingScreen();
        click(R.id.leaveMeeting);
        dart.awaitCall(CHANNEL + " meeting_end");
        // Only Bob stays in the room.
        dart.until(() -> MeetingServer.get().room(no).getMembers().size() == 1, "left");
    }

    @Test
    public void aParticipantsSearchCancelLeavesTheBottomBarHidden() throws Exception {
        init("jwt-alice");
        meeting("join_meeting", MeetingServer.get().createRoom("Bob"));
        meetingScreen();
        click(R.id.membersButton);
        dart.until(() -> views(root(), MemberItemView.class).size() == 2, "two members");
        View bar = dart.top().findViewById(R.id.memberListBottomLayout);
        // A participant's member list has no bottom bar, and cancelling a focused search must not
        // bring it back.
        dart.until(() -> bar.getVisibility() == View.GONE, "no bar for a participant");
        dart.top().findViewById(R.id.memberListSearchEditText).requestFocus();
        click(R.id.memberListSearchCancel);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** Opens the operation sheet on a member's row and picks an item. */
    private void operate(String name, int item) {
        // found first holds the member's row, then the sheet entry whose text equals the item's
        // string resource.
        View[] found = new View[1];
        dart.until(() -> (found[0] = views(root(), MemberItemView.class).stream()
                .filter(v -> ((TextView) v.findViewById(R.id.memberName)).getText().toString().equals(name))
                .findFirst().orElse(null)) != null, name + "'s row");
        found[0].findViewById(R.id.memberItemLayout).performClick();
        // The entry is searched in the dialog's own window, which the activity's view tree does
        // not include.
        dart.until(() -> (found[0] = views(dialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> v.getText().toString().equals(Dart.app().getString(item)))
                .findFirst().orElse(null)) != null, Dart.app().getString(item));
        found[0].performClick();
        dart.pump();
    }

    @Test
    public void memberListIsSortedSearchableAndItsSheetOperatesOnAParticipant() throws Exception {
        String no = aliceWithBob();
        String carol = MeetingServer.get().joinRemote(no, "Carol", MaxRoleType.ROLE_VIEWER);
        click(R.id.membersButton);
        dart.until(() -> views(root(), MemberItemView.class).size() == 3, "three members");
        TextView first = views(root(), MemberItemView.class).get(0).findViewById(R.id.memberName);
        // The organizer is listed first.
        assertEquals("Alice", first.getText().toString());

        EditText search = dart.top().findViewById(R.id.memberListSearchEditText);
        // "Car" matches only Carol, and clearing the text restores all three.
        search.setText("Car");
        dart.until(() -> views(root(), MemberItemView.class).size() == 1, "search result");
        search.setText("");
        dart.until(() -> views(root(), MemberItemView.class).size() == 3, "all again");

        click(R.id.memberMuteAll);
        // Mute all asks for confirmation and then mutes both viewers in the room.
        dialog().findViewById(R.id.confirmBtn).performClick();
        dart.until(() -> !MeetingServer.get().member(bob).isAudio() && !MeetingServer.get().member(carol).isAudio(), "all muted");
        // The sheet offers what the list shows, which follows the room a moment later.
        dart.until(() -> views(root(), MemberItemView.class).stream().anyMatch(v ->
                ((TextView) v.findViewById(R.id.memberName)).getText().toString().equals("Bob")
                        && shadowOf(((ImageView) v.findViewById(R.id.memberAudio)).getDrawable()).getCreatedFromResId()
                        == R.drawable.ml_ic_member_mic_mute), "Bob's row shows his mic muted");
        operate("Bob", R.string.ml_unmute_mic);
        dart.until(() -> MeetingServer.get().member(bob).isAudio(), "Bob unmuted");
        operate("Bob", R.string.ml_close_video);
        dart.until(() -> !MeetingServer.get().member(bob).isVideo(), "Bob's camera off");
        operate("Bob", R.string.ml_appoint_host);
        dart.until(() -> MeetingServer.get().member(bob).getRole() == MaxRoleType.ROLE_HOST, "Bob host");
        // Kicking out asks for a further confirmation.
        operate("Carol", R.string.ml_member_kick_out);
        dialog().findViewById(R.id.confirmBtn).performClick();
        dart.until(() -> MeetingServer.get().room(no).getMembers().size() == 2, "Carol removed");
        // "Carol left" may come before or after it.
        dart.until(() -> ShadowToast.showedCustomToast(Dart.app().getString(R.string.ml_member_kick_out_success), R.id.toastText),
                "the removal's toast");
    }

    @Test
    public void sharesSwitchToTheViewerOrThePublishingScreenAndStopReturnsToTheGrid() throws Exception {
        init("jwt-alice");
        // Screen share is enabled before the meeting is created.
        dart.call(CHANNEL, "enable_screen_share", true);
        String no = meeting("create_meeting", null).getString("meeting_no");
        String bobId = MeetingServer.get().joinRemote(no, "Bob", MaxRoleType.ROLE_VIEWER);
        meetingScreen();
        // A remote share switches the meeting screen to the share viewer.
        MeetingServer.get().setRemoteContentShare(bobId, true);
        dart.until(() -> child(DesktopSubscribeFragment.class), "share viewer");
        View viewer = dart.top().findViewById(R.id.shareContentRootLayout);
        View content = dart.top().findViewById(R.id.innerLayout);
        // Spreading from 100 to 300 apart triples the finger distance; the test asks only for a
        // scale above 1.5.
        pinch(viewer, 100, 300);
        assertTrue(content.getScaleX() > 1.5f);
        // Dragging 100 left and 100 up shifts the content left.
        drag(viewer, 400, 600, 300, 500);
        assertTrue(content.getTranslationX() < 0);
        MeetingServer.get().setRemoteContentShare(bobId, false);
        dart.until(() -> !child(DesktopSubscribeFragment.class), "back to the grid");

        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.shareScreenButton);
        ShadowActivity screen = shadowOf(dart.top());
        // The capture consent is given by returning RESULT_OK to the activity that the share
        // button started.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent("consent"));
        dart.until(() -> child(DesktopPublishFragment.class), "publishing screen");
        // In the background the share keeps a floating stop button, from a foreground service.
        for (Activity activity : dart.activities) {
            // Stopping every activity sends the app to the background, and starting them again
            // below brings it back.
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
        dart.pump();
        Service button = dart.services.stream().filter(FloatSharePublishButtonService.class::isInstance).findFirst().get();
        // The button's service must run in the foreground with a notification that has a small
        // icon.
        assertNotNull(shadowOf(button).getLastForegroundNotification().getSmallIcon());
        for (Activity activity : dart.activities) {
            InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        }
        click(R.id.stopPublishButton);
        dart.until(() -> !child(DesktopPublishFragment.class), "grid again");
        // Stopping the publish leaves the room with no sharer.
        assertNull(MeetingServer.get().room(no).getSharer());
    }

    @Test
    public void theShareViewerLeavesLoadingOnceTheSharedScreenArrives() throws Exception {
        aliceWithBob();
        MeetingServer.get().setRemoteContentShare(bob, true);
        dart.until(() -> child(DesktopSubscribeFragment.class), "share viewer");
        // The loading layout is checked only after the SDK reports the subscribed share as
        // SHARING.
        dart.until(() -> MLComponentCenter.INSTANCE.getMeeting().getDesktopSubscribeInfo().getSubscribeShareState()
                == DesktopShareState.SHARING, "the shared screen's first frame");
        dart.pump();
        assertEquals(View.GONE, dart.top().findViewById(R.id.loadingLayout).getVisibility());
    }

    @Test
    public void theShareViewersSmallWindowShowsTheSpeakersVideo() throws Exception {
        aliceWithBob();
        MeetingServer.get().setRemoteContentShare(bob, true);
        dart.until(() -> child(DesktopSubscribeFragment.class), "share viewer");
        // The small window must show a SurfaceViewRenderer that the engine registered under a key
        // starting with "active/".
        dart.until(() -> MeetingServer.get().engine("MaxMediaEngine").renderers().entrySet().stream().anyMatch(e ->
                e.getKey().startsWith("active/") && views(root(), org.webrtc.SurfaceViewRenderer.class).contains(e.getValue())),
                "the speaker's renderer in the small window");
    }

    @Test
    public void muteAllSpeakersFromTheMemberListReachesTheRoom() throws Exception {
        String no = aliceWithBob();
        click(R.id.membersButton);
        dart.until(() -> views(root(), MemberItemView.class).size() == 2, "two members");
        click(R.id.memberSpeakerMuteAll);
        dialog().findViewById(R.id.confirmBtn).performClick();
        dart.until(() -> !MeetingServer.get().member(bob).isSpeaker(), "Bob's speaker off");
        // Only the viewer's speaker is switched off; Alice, the first member, keeps hers.
        assertTrue(MeetingServer.get().room(no).getMembers().get(0).isSpeaker());
    }

    @Test
    public void hostRequestsShowTheirDialogsAndAcceptingTurnsMicAndCameraOn() throws Exception {
        init("jwt-alice");
        String no = MeetingServer.get().createRoom("Bob");
        meeting("join_meeting", no);
        meetingScreen();
        MeetingServer.Room room = MeetingServer.get().room(no);
        // Bob created the room, so he is the first member and sends the host requests, with Alice
        // second.
        String host = room.getMembers().get(0).uuid;
        MeetingServer.Member alice = room.getMembers().get(1);
        // Mic and camera go off first, so the host's requests have something to turn on.
        click(R.id.micButton);
        click(R.id.cameraButton);
        dart.until(() -> !alice.isAudio() && !alice.isVideo(), "mic and camera off");

        // Confirming the dialog for a request with false turns the mic on; doing so for one with
        // true turns the camera on.
        assertEquals(MeetingServer.OK, MeetingServer.get().engine("MaxMediaEngine").hostRequest(host, false));
        dialog().findViewById(R.id.confirmBtn).performClick();
        dart.until(alice::isAudio, "mic on");
        assertEquals(MeetingServer.OK, MeetingServer.get().engine("MaxMediaEngine").hostRequest(host, true));
        dialog().findViewById(R.id.confirmBtn).performClick();
        dart.until(alice::isVideo, "camera on");
    }

    @Test
    public void theMicToggleAsksForTheMissingPermissionFirst() throws Exception {
        // Record-audio permission is denied before the meeting opens.
        shadowOf(Dart.app()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        aliceWithBob();
        click(R.id.micButton);
        Dialog ask = dialog();
        assertEquals(Dart.app().getString(R.string.ml_title_no_mic_permission),
                ((TextView) ask.findViewById(R.id.title)).getText().toString());
        ask.findViewById(R.id.confirmBtn).performClick();
        // Waits until the top activity has requested RECORD_AUDIO. The null check covers the time
        // before any request.
        dart.until(() -> android.Manifest.permission.RECORD_AUDIO.equals(
                shadowOf(dart.top()).getLastRequestedPermission() == null ? null
                        : shadowOf(dart.top()).getLastRequestedPermission().requestedPermissions[0]), "the permission request");
    }
}
