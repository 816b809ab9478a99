// Stand-in for the native media engine (one instance per native library, i.e. per engine copy): keeps the sign-in,
// the room membership, the observers and the renderers bound to streams, talks to MeetingServer, and calls the
// observers back on the main thread after the call returns, as the native engine calls back from its own thread.
package com.fenranor.maxme.standin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import com.fenranor.maxme.model.MaxCallback;
import com.fenranor.maxme.model.MaxCameraStateReason;
import com.fenranor.maxme.model.MaxConnectionState;
import com.fenranor.maxme.model.MaxContentState;
import com.fenranor.maxme.model.MaxJoinOption;
import com.fenranor.maxme.model.MaxLeaveReason;
import com.fenranor.maxme.model.MaxMediaPattern;
import com.fenranor.maxme.model.MaxMember;
import com.fenranor.maxme.model.MaxMuteReason;
import com.fenranor.maxme.model.MaxPlatform;
import com.fenranor.maxme.model.MaxRet;
import com.fenranor.maxme.model.MaxRole;
import com.fenranor.maxme.model.MaxRoleType;
import com.fenranor.maxme.model.MaxRoomInfo;
import com.fenranor.maxme.model.MaxVersionInfo;
import com.fenranor.maxme.model.RoleDetail;
import com.fenranor.maxme.observer.MaxAudioObserver;
import com.fenranor.maxme.observer.MaxContentObserver;
import com.fenranor.maxme.observer.MaxNetDetectionObserver;
import com.fenranor.maxme.observer.MaxRoleObserver;
import com.fenranor.maxme.observer.MaxRoomObserver;
import com.fenranor.maxme.observer.MaxVideoObserver;
import com.fenranor.maxme.standin.MeetingServer.Member;
import com.fenranor.maxme.standin.MeetingServer.Room;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.webrtc.ContextUtils;
import org.webrtc.Logging;
import org.webrtc.SurfaceViewRenderer;

public final class MaxEngine implements MeetingServer.Endpoint {
    private final MeetingServer server;
    public final String library;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String serverUrl = "";
    private MaxPlatform platform = MaxPlatform.PLATFORM_UNDEFINE;
    private String userId;
    private String nickname;
    private String avatar = "";
    private Intent projection;
    private Member self;
    private int nextActiveId = 1;
    private boolean audioShare;
    private long desktopAudioBytes;
    /** Renderers bound to streams: "preview/<id>", "video/<uuid>/<viewId>", "active/<id>", "content/<id>". */
    private final Map<String, SurfaceView> renderers = new LinkedHashMap<>();
    /** Renderers whose first frame was reported, each with the member whose stream it showed. */
    private final Map<String, String> framed = new HashMap<>();
    /** The moderators who asked this user to unmute the mic and to turn the camera on, until answered. */
    private Member micRequester;
    private Member cameraRequester;
    MaxRoomObserver roomObserver;
    MaxRoleObserver roleObserver;
    MaxAudioObserver audioObserver;
    MaxVideoObserver videoObserver;
    MaxContentObserver contentObserver;
    MaxNetDetectionObserver netDetectionObserver;

    MaxEngine(MeetingServer server, String library) {
        this.server = server;
        this.library = library;
    }

    static MaxRet ret(int code, String msg) {
        MaxRet ret = new MaxRet();
        ret.setCode(code);
        ret.setMsg(msg);
        ret.setDesc(code == MeetingServer.OK ? "ok" : "error " + code);
        return ret;
    }

    private void log(String msg) {
        Logging.log(Logging.Severity.LS_INFO, library, msg);
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private void complete(MaxCallback cb, int code, String msg) {
        MaxRet ret = ret(code, msg);
        if (cb != null) post(() -> cb.callback(ret));
    }

    // ---- what tests and the console read ----
    public Member self() { return self; }
    public boolean isSignedIn() { return userId != null; }
    public String getServerUrl() { return serverUrl; }
    public synchronized boolean isAudioShare() { return audioShare; }
    public synchronized long getDesktopAudioBytes() { return desktopAudioBytes; }
    public synchronized Map<String, SurfaceView> renderers() { return new LinkedHashMap<>(renderers); }

    // ---- ApiEngineJNI ----
    public void initRtcEngine(Context context) {
        ContextUtils.initialize(context);
    }

    public boolean init(String server, MaxPlatform platform) {
        if (server == null || !(server.startsWith("http://") || server.startsWith("https://"))) return false;
        serverUrl = server;
        this.platform = platform;
        return true;
    }

    /**
     * Any non-empty token signs in here, and no server checks it as a real sign-in would. The user
     * id is "u" plus the hex of the token's hashCode, so the same token always gives the same id.
     */
    public MaxRet authenticate(String token, String nickname) {
        if (serverUrl.isEmpty()) return ret(MeetingServer.BAD_REQUEST, "engine not initialised");
        if (token == null || token.isEmpty()) return ret(MeetingServer.NOT_SIGNED_IN, "invalid token");
        userId = "u" + Integer.toHexString(token.hashCode());
        this.nickname = nickname;
        log("signed in as " + nickname);
        return ret(MeetingServer.OK, "");
    }

    public MaxRet updateNickname(String nickname, String avatar) {
        if (userId == null) return ret(MeetingServer.NOT_SIGNED_IN, "not signed in");
        this.nickname = nickname;
        this.avatar = avatar;
        return ret(MeetingServer.OK, "");
    }

    public void uninit() {
        if (self != null) server.leave(self, MaxLeaveReason.LEAVE_NORMAL);
        self = null;
        userId = null;
        serverUrl = "";
        synchronized (this) {
            renderers.clear();
        }
    }

    /**
     * Only the SDK version is filled in, and it is a fixed "standin-" string with the library name
     * rather than a real engine's version.
     */
    public MaxVersionInfo getVersion() {
        MaxVersionInfo info = new MaxVersionInfo();
        info.setSdkVersion("standin-" + library);
        return info;
    }

    public void setProjection(Intent data) {
        projection = data;
    }

    // ---- NetDetectionJNI: reports the reachability of the configured server ----
    public void checkNetwork() {
        // No network probe is made here, unlike a real network check. The progress is fixed at
        // 100, and "reachable" is true whenever a server URL is set, whether or not that server
        // answers.
        String json = "{\"server\":\"" + serverUrl + "\",\"reachable\":" + !serverUrl.isEmpty() + "}";
        post(() -> {
            if (netDetectionObserver != null) netDetectionObserver.onChecking(100, json);
        });
    }

    // ---- DeviceJNI: two cameras, front (0) and back (1); -1 switches to the other one ----
    private int camera;

    public MaxRet switchCamera(int index) {
        // The stub always assumes exactly two cameras (0 and 1), whatever cameras the device
        // really has. An index of -1 flips between them, so camera 0 becomes 1 and 1 becomes 0.
        if (index < -1 || index > 1) return ret(MeetingServer.BAD_REQUEST, "no camera " + index);
        camera = index == -1 ? 1 - camera : index;
        return ret(MeetingServer.OK, "");
    }

    public int camera() { return camera; }

    // ---- RoomJNI: membership ----
    public void create(MaxJoinOption option, MaxCallback cb) {
        int code = checkCanEnter();
        if (code != MeetingServer.OK) {
            complete(cb, code, "cannot create");
            return;
        }
        Room room = server.newRoom(option.getTopic(), option.getPassword());
        enter(room, MaxRoleType.ROLE_ORGANIZER, option, cb);
    }

    public void join(MaxJoinOption option, MaxCallback cb) {
        int code = checkCanEnter();
        Room room = server.room(option.getNo());
        if (code == MeetingServer.OK && room == null) code = MeetingServer.NOT_FOUND;
        if (code == MeetingServer.OK && !room.password.isEmpty() && !room.password.equals(option.getPassword())) {
            code = MeetingServer.NO_PERMISSION;
        }
        if (code != MeetingServer.OK) {
            complete(cb, code, code == MeetingServer.NOT_FOUND ? "no room " + option.getNo() : "cannot join");
            return;
        }
        enter(room, MaxRoleType.ROLE_VIEWER, option, cb);
    }

    private int checkCanEnter() {
        if (userId == null) return MeetingServer.NOT_SIGNED_IN;
        return self != null ? MeetingServer.CONFLICT : MeetingServer.OK;
    }

    private void enter(Room room, MaxRoleType role, MaxJoinOption option, MaxCallback cb) {
        Member me = server.enter(room, userId, nickname, avatar, platform, this, role, !option.getMuteAudio(), !option.getMuteVideo());
        self = me;
        complete(cb, MeetingServer.OK, "");
        MaxMember[] all = members(room);
        RoleDetail[] roles = roleDetails(room.getMembers(), me);
        post(() -> {
            if (roomObserver != null) {
                roomObserver.onSignalConnectionState(MaxConnectionState.CONNECTION_CONNECT);
                roomObserver.onMembers(all);
                if (room.pattern == MaxMediaPattern.PATTERN_CONTENT_SHARE && room.sharer != null) {
                    roomObserver.onMediaPattern(room.pattern, room.sharer.uuid);
                }
            }
            if (roleObserver != null) roleObserver.onRole(roles);
        });
    }

    public void leave(MaxCallback cb) {
        int code = self == null ? MeetingServer.NOT_FOUND : server.leave(self, MaxLeaveReason.LEAVE_NORMAL);
        if (code == MeetingServer.OK) leftRoom();
        complete(cb, code, "");
    }

    public void dismiss(MaxCallback cb) {
        int code = self == null ? MeetingServer.NOT_FOUND : server.dismiss(self);
        if (code == MeetingServer.OK) leftRoom();
        complete(cb, code, "");
    }

    // a moderator turns another member's camera off, or on (the remote user's client accepts at once)
    public void setRemoteCamera(String uuid, boolean on, MaxCallback cb) {
        Member target = server.member(uuid);
        int code = self == null || target == null || target.getRoom() != self.getRoom() ? MeetingServer.NOT_FOUND
                : !self.isModerator() ? MeetingServer.NO_PERMISSION : server.setVideo(target, on);
        complete(cb, code, "");
    }

    // a moderator of this user's room asks it to unmute the mic or turn the camera on
    public int hostRequest(String byUuid, boolean camera) {
        Member by = server.member(byUuid);
        Member me = self;
        if (me == null || by == null || by.getRoom() != me.getRoom()) return MeetingServer.NOT_FOUND;
        if (!by.isModerator()) return MeetingServer.NO_PERMISSION;
        if (camera) cameraRequester = by; else micRequester = by;
        post(() -> {
            if (camera && videoObserver != null) {
                videoObserver.onRequestTurnOnVideo(System.currentTimeMillis(), by.uuid, by.userId, by.nickname, false);
            } else if (!camera && audioObserver != null) {
                audioObserver.onRequestUnmuteMic(System.currentTimeMillis(), by.uuid, by.userId, by.nickname, false);
            }
        });
        return MeetingServer.OK;
    }

    /** This user answers the pending request to unmute the mic (or to turn the camera on). */
    public void reply(boolean camera, boolean accept, MaxCallback cb) {
        Member by = camera ? cameraRequester : micRequester;
        if (camera) cameraRequester = null; else micRequester = null;
        complete(cb, self == null || by == null ? MeetingServer.NOT_FOUND : server.reply(self, by, camera, accept), "");
    }

    // ends a room this user organizes, found by its session id (the room uuid), whether in it or not
    public void dismissSession(String sessionId, MaxCallback cb) {
        int code = userId == null ? MeetingServer.NOT_SIGNED_IN : MeetingServer.NOT_FOUND;
        for (Room room : userId == null ? Collections.<Room>emptyList() : server.rooms()) {
            if (!room.uuid.equals(sessionId)) continue;
            code = MeetingServer.NO_PERMISSION;
            for (Member m : room.getMembers()) {
                if (userId.equals(m.userId) && m.getRole() == MaxRoleType.ROLE_ORGANIZER) code = server.dismiss(m);
            }
        }
        if (code == MeetingServer.OK && self != null && self.getRoom().uuid.equals(sessionId)) leftRoom();
        complete(cb, code, "");
    }

    private synchronized void leftRoom() {
        self = null;
        audioShare = false;
        renderers.keySet().removeIf(k -> !k.startsWith("preview/"));
    }

    public MaxRoomInfo getRoomInfo() {
        MaxRoomInfo info = new MaxRoomInfo();
        Member me = self;
        if (me == null) return info;
        Room room = me.room;
        info.setId(room.uuid);
        info.setUuid(room.uuid);
        info.setNo(room.no);
        info.setTopic(room.topic);
        info.setPassword(room.password);
        Member owner = room.owner();
        if (owner != null) {
            info.setOwner(owner.uuid);
            info.setOwnerNickname(owner.nickname);
        }
        info.setSelfUuid(me.uuid);
        info.setDuration((System.currentTimeMillis() - room.startTime) / 1000);
        info.setMainVenue(room.mainVenue == null ? "" : room.mainVenue.uuid);
        info.getOptions().putAll(room.options());
        info.setMediaPattern(room.pattern);
        info.setContentState(room.sharer != null && room.sharer.desktop ? MaxContentState.CONTENT_STATE_PLAY : MaxContentState.CONTENT_STATE_NONE);
        info.setAudioMuted(room.muteOnJoin);
        return info;
    }

    // ---- RoomJNI: audio, video, roles ----
    public boolean setLocalMic(boolean on) {
        return self != null && server.setAudio(self, on, self) == MeetingServer.OK;
    }

    public boolean setLocalCamera(boolean on) {
        return self != null && server.setVideo(self, on) == MeetingServer.OK;
    }

    public void setAudioAll(boolean mute, boolean joinWithMuted, boolean unmuteSelfEnabled, MaxCallback cb) {
        complete(cb, self == null ? MeetingServer.NOT_FOUND : server.setAudioAll(self, mute, joinWithMuted, unmuteSelfEnabled), "");
    }

    public boolean setLocalSpeaker(boolean on) {
        return self != null && server.setSpeaker(self, on, self) == MeetingServer.OK;
    }

    public void setSpeaker(String uuid, boolean on, MaxCallback cb) {
        complete(cb, self == null ? MeetingServer.NOT_FOUND : server.setSpeaker(server.member(uuid), on, self), "");
    }

    public void setSpeakerAll(boolean mute, MaxCallback cb) {
        complete(cb, self == null ? MeetingServer.NOT_FOUND : server.setSpeakerAll(self, mute), "");
    }

    public void setMainVenue(String uuid, boolean main, MaxCallback cb) {
        complete(cb, self == null ? MeetingServer.NOT_FOUND : server.setMainVenue(self, server.member(uuid), main), "");
    }

    public void setRemoteMic(String uuid, boolean on, MaxCallback cb) {
        complete(cb, self == null ? MeetingServer.NOT_FOUND : server.setAudio(server.member(uuid), on, self), "");
    }

    public void setRole(String uuid, MaxRoleType role, MaxCallback cb) {
        complete(cb, self == null ? MeetingServer.NOT_FOUND : server.setRole(self, server.member(uuid), role), "");
    }

    public void kick(String uuid, MaxCallback cb) {
        Member target = server.member(uuid);
        int code = self == null || target == null || target.room != self.room ? MeetingServer.NOT_FOUND
                : !self.isModerator() ? MeetingServer.NO_PERMISSION : MeetingServer.OK;
        if (code == MeetingServer.OK) {
            if (target.endpoint != null) target.endpoint.endUp();
            server.leave(target, MaxLeaveReason.LEAVE_BY_KICK);
        }
        complete(cb, code, "");
    }

    // ---- RoomJNI: content share ----
    public void updateRoomViewStatus(MaxMediaPattern pattern, MaxCallback cb) {
        complete(cb, self == null ? MeetingServer.NOT_FOUND : server.setPattern(self, pattern), "");
    }

    public MaxRet startContentShare() {
        if (self == null) return ret(MeetingServer.NOT_FOUND, "not in a room");
        // Only the presence of the consent Intent from setProjection is checked. Nothing is
        // captured from it, unlike a real content share, which sends the screen.
        if (projection == null) return ret(MeetingServer.NO_PERMISSION, "no screen capture permission");
        int code = server.setDesktop(self, true);
        if (code == MeetingServer.OK) contentState(MaxContentState.CONTENT_STATE_PLAY);
        return ret(code, "");
    }

    public MaxRet stopContentShare() {
        // stopping a share that is already stopped succeeds (the screen-share SDK stops twice)
        if (self != null && !self.desktop) return ret(MeetingServer.OK, "");
        int code = self == null ? MeetingServer.NOT_FOUND : server.setDesktop(self, false);
        if (code == MeetingServer.OK) contentState(MaxContentState.CONTENT_STATE_NONE);
        return ret(code, "");
    }

    private void contentState(MaxContentState state) {
        post(() -> {
            if (contentObserver != null) contentObserver.onContentState(state);
        });
    }

    public synchronized MaxRet setAudioShare(boolean on) {
        if (on && (self == null || self.room.getSharer() != self)) return ret(MeetingServer.BAD_REQUEST, "not the sharer");
        audioShare = on;
        return ret(MeetingServer.OK, "");
    }

    public synchronized int incomingDesktopAudioFrame(byte[] data, int length) {
        if (!audioShare) return -1;
        // Desktop audio frames are only counted here and never sent to the room. Math.min keeps a
        // length larger than the array from counting bytes that are not there: length 4096 with a
        // 1024-byte array adds 1024.
        desktopAudioBytes += Math.min(length, data.length);
        return 0;
    }

    // ---- RoomJNI: renderers ----
    private static boolean ready(SurfaceView view) {
        return !(view instanceof SurfaceViewRenderer) || ((SurfaceViewRenderer) view).isInitialized();
    }

    /** The stream's frames: a plain colour per stream (local camera teal, a remote camera by its uuid, content slate). */
    private void show(SurfaceView view, int color) {
        post(() -> view.setBackgroundColor(color));
    }

    public synchronized MaxRet addVideoPreview(SurfaceView view, int id) {
        if (!ready(view)) return ret(MeetingServer.BAD_REQUEST, "renderer not initialised");
        renderers.put("preview/" + id, view);
        show(view, Color.rgb(0x1E, 0x88, 0x7E));
        return ret(MeetingServer.OK, "");
    }

    public synchronized MaxRet removeVideoPreview(int id) {
        return ret(renderers.remove("preview/" + id) != null ? MeetingServer.OK : MeetingServer.NOT_FOUND, "");
    }

    public synchronized MaxRet subscribeVideo(String uuid, SurfaceView view, int viewId) {
        Member target = server.member(uuid);
        if (self == null || target == null || target.room != self.room) return ret(MeetingServer.NOT_FOUND, "no member " + uuid);
        if (!ready(view)) return ret(MeetingServer.BAD_REQUEST, "renderer not initialised");
        String key = "video/" + uuid + "/" + viewId;
        renderers.put(key, view);
        framed.remove(key); // a new subscription renders its first frame again
        show(view, Color.HSVToColor(new float[] {(uuid.hashCode() & 0xFFFF) % 360, 0.5f, 0.6f}));
        post(this::firstFrames);
        return ret(MeetingServer.OK, "");
    }

    public synchronized MaxRet unsubscribeVideo(String uuid, int viewId) {
        return ret(renderers.remove("video/" + uuid + "/" + viewId) != null ? MeetingServer.OK : MeetingServer.NOT_FOUND, "");
    }

    /** Binds a renderer to the active speaker ("active") or to the shared content ("content"); returns its id or -1. */
    public synchronized int subscribeActive(String kind, SurfaceView view) {
        if (self == null || !ready(view)) return -1;
        if (kind.equals("content") && self.room.sharer == null) return -1;
        int id = nextActiveId++;
        renderers.put(kind + "/" + id, view);
        show(view, kind.equals("content") ? Color.rgb(0x54, 0x6E, 0x7A) : Color.rgb(0x7E, 0x57, 0xC2));
        post(this::firstFrames);
        return id;
    }

    public synchronized MaxRet unsubscribeActive(String kind, int id) {
        return ret(renderers.remove(kind + "/" + id) != null ? MeetingServer.OK : MeetingServer.NOT_FOUND, "");
    }

    /**
     * Reports, once, the first frame of each bound stream whose sender sends (its camera on; its share for content), as
     * the engine does when the frame arrives; an "active" renderer shows the first other member with the camera on,
     * named with its source. Runs on the main thread (posted), never under the server's lock.
     */
    private void firstFrames() {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            framed.keySet().retainAll(renderers.keySet());
            Member me = self;
            for (String key : renderers.keySet()) {
                String[] k = key.split("/");
                boolean content = k[0].equals("content");
                Member sender;
                if (k[0].equals("video")) {
                    sender = server.member(k[1]);
                } else if (content) {
                    sender = me == null ? null : me.room.getSharer();
                } else if (k[0].equals("active")) {
                    Member shown = server.member(framed.get(key));
                    sender = sends(shown, false) ? shown : speaker(me);
                } else {
                    continue;
                }
                if (!sends(sender, content)) {
                    framed.remove(key);
                    continue;
                }
                String uuid = sender.uuid;
                if (uuid.equals(framed.put(key, uuid))) continue;
                int id = k[0].equals("video") ? 0 : Integer.parseInt(k[1]);
                if (k[0].equals("video")) {
                    calls.add(() -> { if (videoObserver != null) videoObserver.onVideoFirstFrameReady(uuid); });
                } else if (content) {
                    calls.add(() -> { if (contentObserver != null) contentObserver.onContentFirstFrameRender(id); });
                } else {
                    calls.add(() -> {
                        if (videoObserver == null) return;
                        videoObserver.onActiveVideoSource(id, uuid);
                        videoObserver.onActiveVideoFirstFrameReady(id);
                    });
                }
            }
        }
        calls.forEach(this::post);
    }

    private boolean sends(Member m, boolean content) {
        return m != null && server.member(m.uuid) != null && (content ? m.desktop : m.video);
    }

    private static Member speaker(Member me) {
        if (me == null) return null;
        for (Member m : me.room.getMembers()) {
            if (m != me && m.video) return m;
        }
        return null;
    }

    // ---- MeetingServer.Endpoint: server events become observer calls ----
    private MaxMember member(Member m) {
        MaxMember mm = new MaxMember();
        mm.setUuid(m.uuid);
        mm.setUserId(m.userId);
        mm.setNickName(m.nickname);
        mm.setAvatar(m.avatar);
        mm.setPlatform(m.platform);
        mm.setSelf(m.endpoint == this);
        mm.setAudio(m.audio);
        mm.setVideo(m.video);
        mm.setDesktop(m.desktop);
        mm.setAudioSpeaker(m.speaker);
        MaxRole role = new MaxRole();
        role.setType(m.role);
        role.setPermissions(permissions(m));
        mm.setRole(role);
        mm.setPermissions(permissions(m));
        return mm;
    }

    // what a member may do, from its role, under the names the meeting SDK checks
    static java.util.ArrayList<String> permissions(Member m) {
        java.util.ArrayList<String> p = new java.util.ArrayList<>(java.util.Arrays.asList(
                "muteLocalAudioEnable", "turnOnVideoSelfEnable", "turnOffVideoSelfEnable", "openShareEnable"));
        if (m.isModerator() || m.room.unmuteSelfEnabled) p.add("unmuteLocalAudioEnable");
        if (m.isModerator()) {
            p.addAll(java.util.Arrays.asList("muteOtherEnable", "unmuteOtherEnable", "turnOnVideoOtherEnable",
                    "turnOffVideoOtherEnable", "mainVenueOperateEnable", "muteOtherSpeakerEnable",
                    "unmuteOtherSpeakerEnable", "kickOutOtherEnable", "muteAllEnable", "muteAllSpeakerEnable",
                    "unmuteAllSpeakerEnable", "responseSpeakEnable", "closeShareEnable", "closeWhiteBoardEnable"));
        }
        if (m.role == MaxRoleType.ROLE_ORGANIZER) p.addAll(java.util.Arrays.asList("setMasterEnable", "transferRoleEnable"));
        return p;
    }

    private MaxMember[] members(Room room) {
        List<Member> list = room.getMembers();
        MaxMember[] out = new MaxMember[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = member(list.get(i));
        return out;
    }

    private static RoleDetail[] roleDetails(List<Member> changed, Member by) {
        RoleDetail[] out = new RoleDetail[changed.size()];
        for (int i = 0; i < out.length; i++) {
            Member m = changed.get(i);
            RoleDetail d = new RoleDetail();
            d.setUuid(m.uuid);
            d.setFromUuid(by.uuid);
            MaxRole role = new MaxRole();
            role.setType(m.role);
            role.setPermissions(permissions(m));
            d.setRole(role);
            out[i] = d;
        }
        return out;
    }

    @Override
    public void userJoined(Member m) {
        MaxMember mm = member(m);
        post(() -> {
            if (roomObserver != null) roomObserver.onUserJoin(mm);
        });
        post(this::firstFrames);
    }

    @Override
    public void userLeft(Member m, MaxLeaveReason reason) {
        synchronized (this) {
            renderers.keySet().removeIf(k -> k.startsWith("video/" + m.uuid + "/"));
        }
        post(() -> {
            if (roomObserver != null) roomObserver.onUserLeave(m.uuid, reason);
        });
        post(this::firstFrames);
    }

    @Override
    public void audioChanged(Member target, Member by) {
        boolean on = target.audio;
        MaxMuteReason reason = by == target ? MaxMuteReason.PEER_ACTION : MaxMuteReason.CONFERENCE_ACTION;
        post(() -> {
            if (audioObserver == null) return;
            if (on) {
                audioObserver.onAudioUnmute(target.uuid, reason, by.uuid, by.userId, by.nickname);
                audioObserver.onAudioUnmuted(target.uuid, by.uuid, by.userId, by.nickname);
            } else {
                audioObserver.onAudioMute(target.uuid, reason, by.uuid, by.userId, by.nickname);
                audioObserver.onAudioMuted(target.uuid, by.uuid, by.userId, by.nickname);
            }
        });
    }

    @Override
    public void mutedAll(Room room, Member by, boolean mute) {
        Map<String, Integer> options = room.options();
        post(() -> {
            if (audioObserver != null && mute) {
                audioObserver.onAudioMutedAll(Collections.singleton(by.uuid), by.uuid, by.userId, by.nickname);
            }
            if (roleObserver != null) roleObserver.onOptions(System.currentTimeMillis(), by.uuid, options);
        });
    }

    @Override
    public void videoChanged(Member target, Member by) {
        boolean on = target.video;
        MaxCameraStateReason reason = by == target ? MaxCameraStateReason.TOGGLE_CAMERA_BY_SELF : MaxCameraStateReason.TOGGLE_CAMERA_BY_OTHER;
        post(() -> {
            if (videoObserver == null) return;
            if (on) {
                videoObserver.onVideoUnmuted(by.uuid, by.userId, by.nickname, target.uuid, reason);
            } else {
                videoObserver.onVideoMuted(by.uuid, by.userId, by.nickname, target.uuid, reason);
            }
        });
        post(this::firstFrames);
    }

    @Override
    public void desktopChanged(Member member) {
        post(this::firstFrames);
    }

    @Override
    public void speakerChanged(Member target, Member by) {
        boolean on = target.speaker;
        post(() -> {
            if (audioObserver == null) return;
            if (on) {
                audioObserver.onAudioSpeakerUnmute(target.uuid, by.uuid, by.userId, by.nickname);
            } else {
                audioObserver.onAudioSpeakerMute(target.uuid, by.uuid, by.userId, by.nickname);
            }
        });
    }

    @Override
    public void speakersAll(Member by, boolean mute) {
        String[] exclude = {by.uuid};
        post(() -> {
            if (audioObserver == null) return;
            if (mute) {
                audioObserver.onAudioSpeakerMuteAll(exclude, by.uuid, by.userId, by.nickname);
            } else {
                audioObserver.onAudioSpeakerUnmuteAll(exclude, by.uuid, by.userId, by.nickname);
            }
        });
    }

    @Override
    public void mainVenueChanged(Room room, Member by) {
        String uuid = room.mainVenue == null ? "" : room.mainVenue.uuid;
        post(() -> {
            if (roleObserver != null) roleObserver.onMainVenue(System.currentTimeMillis(), uuid, by.uuid, by.userId, by.nickname);
        });
    }

    @Override
    public void requestReplied(Member from, boolean camera, boolean accept) {
        post(() -> {
            if (accept) return; // an accept shows as the member's mic or camera turning on
            if (camera && videoObserver != null) videoObserver.onRejectTurnOnVideo(System.currentTimeMillis(), from.uuid);
            if (!camera && audioObserver != null) audioObserver.onRejectedUnmuteMic(System.currentTimeMillis(), from.uuid);
        });
    }

    @Override
    public void patternChanged(MaxMediaPattern pattern, Member by) {
        if (pattern != MaxMediaPattern.PATTERN_CONTENT_SHARE) {
            synchronized (this) {
                renderers.keySet().removeIf(k -> k.startsWith("content/"));
            }
        }
        post(() -> {
            if (roomObserver != null) roomObserver.onMediaPattern(pattern, by.uuid);
        });
    }

    @Override
    public void rolesChanged(List<Member> changed, Member by) {
        RoleDetail[] details = roleDetails(changed, by);
        post(() -> {
            if (roleObserver != null) roleObserver.onRole(details);
        });
    }

    @Override
    public void endUp() {
        leftRoom();
        post(() -> {
            if (roomObserver != null) roomObserver.onEndUp();
        });
    }
}
