// Stand-in for the natives of com.fenranor.maxme.nativeimp.RoomJNI (libMaxMediaEngine) that the jobs reach, over MaxEngine.
package com.fenranor.maxme.standin;

import android.view.SurfaceView;
import com.fenranor.maxme.model.MaxCallback;
import com.fenranor.maxme.model.MaxContentExperience;
import com.fenranor.maxme.model.MaxJoinOption;
import com.fenranor.maxme.model.MaxMediaPattern;
import com.fenranor.maxme.model.MaxResolution;
import com.fenranor.maxme.model.MaxRet;
import com.fenranor.maxme.model.MaxRoleType;
import com.fenranor.maxme.model.MaxRoomInfo;
import com.fenranor.maxme.model.MaxViewStretch;
import com.fenranor.maxme.observer.MaxAudioObserver;
import com.fenranor.maxme.observer.MaxContentObserver;
import com.fenranor.maxme.observer.MaxRoleObserver;
import com.fenranor.maxme.observer.MaxRoomObserver;
import com.fenranor.maxme.observer.MaxVideoObserver;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.fenranor.maxme.nativeimp.RoomJNI")
public class ShadowRoomJNI {
    @RealObject private Object real;

    static MaxEngine e() { return ShadowApiEngineJNI.engine(); }

    static MaxRet ok() { return MaxEngine.ret(MeetingServer.OK, ""); }

    /** Sets the active or content id on the engine object before the native subscribe returns, as the engine does. */
    static MaxRet subscribed(Object real, String setter, int id) {
        // A negative id from MaxEngine means nothing was subscribed: NOT_FOUND comes back and the
        // setter is not called, so the object's id keeps its old value.
        if (id < 0) return MaxEngine.ret(MeetingServer.NOT_FOUND, "nothing to subscribe");
        // The setter is looked up by name with one int parameter, so the RoomJNI class must have
        // setActiveId(int) and setContentActiveId(int).
        ReflectionHelpers.callInstanceMethod(real, setter, ClassParameter.from(int.class, id));
        return ok();
    }

    @Implementation protected void setRoomObserver(MaxRoomObserver o) { e().roomObserver = o; }
    @Implementation protected void setRoleObserver(MaxRoleObserver o) { e().roleObserver = o; }
    @Implementation protected void setAudioObserver(MaxAudioObserver o) { e().audioObserver = o; }
    @Implementation protected void setVideoObserver(MaxVideoObserver o) { e().videoObserver = o; }
    @Implementation protected void setContentObserver(MaxContentObserver o) { e().contentObserver = o; }

    @Implementation protected void create(MaxJoinOption option, MaxCallback cb) { e().create(option, cb); }
    @Implementation protected void join(MaxJoinOption option, MaxCallback cb) { e().join(option, cb); }
    @Implementation protected void leave(MaxCallback cb) { e().leave(cb); }
    @Implementation protected void dismiss(MaxCallback cb) { e().dismiss(cb); }
    @Implementation protected void dismissSession(String sessionId, MaxCallback cb) { e().dismissSession(sessionId, cb); }
    @Implementation protected void turnOnRemoteCamera(String uuid, MaxCallback cb) { e().setRemoteCamera(uuid, true, cb); }
    @Implementation protected void turnOffRemoteCamera(String uuid, MaxCallback cb) { e().setRemoteCamera(uuid, false, cb); }
    @Implementation protected MaxRoomInfo getRoomInfo() { return e().getRoomInfo(); }

    @Implementation protected boolean muteLocalMicJNI() { return e().setLocalMic(false); }
    @Implementation protected boolean unmuteLocalMicJNI() { return e().setLocalMic(true); }
    @Implementation protected boolean muteLocalCamera() { return e().setLocalCamera(false); }
    @Implementation protected boolean unmuteLocalCamera() { return e().setLocalCamera(true); }
    @Implementation protected void muteAll(boolean joinWithMuted, boolean unmuteSelfEnabled, MaxCallback cb) { e().setAudioAll(true, joinWithMuted, unmuteSelfEnabled, cb); }
    @Implementation protected void unmuteAll(MaxCallback cb) { e().setAudioAll(false, false, true, cb); }
    @Implementation protected boolean muteLocalSpeaker() { return e().setLocalSpeaker(false); }
    @Implementation protected boolean unmuteLocalSpeaker() { return e().setLocalSpeaker(true); }
    @Implementation protected void muteSpeaker(String uuid, MaxCallback cb) { e().setSpeaker(uuid, false, cb); }
    @Implementation protected void unmuteSpeaker(String uuid, MaxCallback cb) { e().setSpeaker(uuid, true, cb); }
    @Implementation protected void muteAllSpeaker(MaxCallback cb) { e().setSpeakerAll(true, cb); }
    @Implementation protected void unmuteAllSpeaker(MaxCallback cb) { e().setSpeakerAll(false, cb); }
    @Implementation protected void setMainVenue(String uuid, boolean main, MaxCallback cb) { e().setMainVenue(uuid, main, cb); }
    @Implementation protected void replyUnmuteMicRequest(boolean accept, MaxCallback cb) { e().reply(false, accept, cb); }
    @Implementation protected void replyTurnOnCameraRequest(boolean accept, MaxCallback cb) { e().reply(true, accept, cb); }
    @Implementation protected void muteRemoteMic(String uuid, MaxCallback cb) { e().setRemoteMic(uuid, false, cb); }
    @Implementation protected void unmuteRemoteMic(String uuid, MaxCallback cb) { e().setRemoteMic(uuid, true, cb); }
    @Implementation protected void transferRole(String uuid, MaxCallback cb) { e().setRole(uuid, MaxRoleType.ROLE_ORGANIZER, cb); }
    @Implementation protected void appointHost(String uuid, MaxCallback cb) { e().setRole(uuid, MaxRoleType.ROLE_HOST, cb); }
    @Implementation protected void removeHost(String uuid, MaxCallback cb) { e().setRole(uuid, MaxRoleType.ROLE_VIEWER, cb); }
    /**
     * canRejoin is ignored; MaxEngine.kick gets only the uuid.
     */
    @Implementation protected void kickUser(String uuid, boolean canRejoin, MaxCallback cb) { e().kick(uuid, cb); }

    @Implementation protected void updateRoomViewStatus(MaxMediaPattern pattern, MaxCallback cb) { e().updateRoomViewStatus(pattern, cb); }
    @Implementation protected MaxRet startContentShare() { return e().startContentShare(); }
    @Implementation protected MaxRet stopContentShare() { return e().stopContentShare(); }
    @Implementation protected MaxRet startAudioShare() { return e().setAudioShare(true); }
    @Implementation protected MaxRet stopAudioShare() { return e().setAudioShare(false); }
    /**
     * The rate is ignored and only the byte length goes on: 480 frames of 2-byte samples in 2
     * channels give 480*2*2 = 1920.
     */
    @Implementation protected int incomingDesktopAudioFrame(byte[] data, int n, int rate, int bytes, int channels) { return e().incomingDesktopAudioFrame(data, n * bytes * channels); }
    /**
     * Returns success without touching MaxEngine, so the chosen mode has no effect in this stub.
     */
    @Implementation protected MaxRet setContentShareExperience(MaxContentExperience mode) { return ok(); }

    @Implementation protected MaxRet addVideoPreviewJni(SurfaceView view, int id) { return e().addVideoPreview(view, id); }
    @Implementation protected MaxRet removeVideoPreviewJni(int id) { return e().removeVideoPreview(id); }
    /**
     * The requested resolution and stream are ignored here.
     */
    @Implementation protected MaxRet subscribeVideoJni(String uuid, SurfaceView view, int viewId, MaxResolution res, int stream) { return e().subscribeVideo(uuid, view, viewId); }
    @Implementation protected MaxRet unsubscribeVideoJni(String uuid, int viewId) { return e().unsubscribeVideo(uuid, viewId); }
    @Implementation protected MaxRet subscribeActiveVideo(SurfaceView view, MaxResolution res) { return subscribed(real, "setActiveId", e().subscribeActive("active", view)); }
    @Implementation protected MaxRet subscribeActiveContent(SurfaceView view) { return subscribed(real, "setContentActiveId", e().subscribeActive("content", view)); }
    @Implementation protected MaxRet unsubscribeActiveVideoJni(int id) { return e().unsubscribeActive("active", id); }
    @Implementation protected MaxRet unsubscribeActiveContentJni(int id) { return e().unsubscribeActive("content", id); }
    /**
     * This and the next three calls report success and change nothing in MaxEngine.
     */
    @Implementation protected MaxRet setVideoStretch(String uuid, boolean on, MaxViewStretch h, MaxViewStretch p, int w, int hgt) { return ok(); }
    @Implementation protected MaxRet setLocalPreviewResolution(MaxResolution res) { return ok(); }
    @Implementation protected MaxRet enableLocalVideoPreviewMirror(boolean enable) { return ok(); }
    @Implementation protected MaxRet enableActiveVideoWithSelf(boolean enable) { return ok(); }
}
