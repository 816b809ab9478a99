// Stand-in for the conference server behind the native media engine (libMaxMediaEngine / libMaxMEJNI): sign-in,
// rooms in memory, members and roles, mute states, content share, leave and dismiss. Both engine copies reach it
// through their shadows (MaxEngine); tests and the Dart-side console add remote participants with the public methods.
package com.fenranor.maxme.standin;

import com.fenranor.maxme.model.MaxLeaveReason;
import com.fenranor.maxme.model.MaxMediaPattern;
import com.fenranor.maxme.model.MaxPlatform;
import com.fenranor.maxme.model.MaxRoleType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;

public final class MeetingServer {
    public static final int OK = 0;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_SIGNED_IN = 401;
    public static final int NO_PERMISSION = 403;
    public static final int NOT_FOUND = 404;
    public static final int CONFLICT = 409;

    private static MeetingServer instance;
    private static Object instanceApp;

    /** The server of the running application (each Robolectric test starts a fresh one). */
    public static synchronized MeetingServer get() {
        Object app = RuntimeEnvironment.getApplication();
        if (instance == null || instanceApp != app) {
            instance = new MeetingServer();
            instanceApp = app;
        }
        return instance;
    }

    /** What a signed-in engine hears from the server; remote participants have none. */
    interface Endpoint {
        void userJoined(Member member);
        void userLeft(Member member, MaxLeaveReason reason);
        void audioChanged(Member target, Member by);
        void mutedAll(Room room, Member by, boolean mute);
        void videoChanged(Member target, Member by);
        void patternChanged(MaxMediaPattern pattern, Member by);
        void rolesChanged(List<Member> changed, Member by);
        void endUp();
        void speakerChanged(Member target, Member by);
        void speakersAll(Member by, boolean mute);
        void mainVenueChanged(Room room, Member by);
        void requestReplied(Member from, boolean camera, boolean accept);
        void desktopChanged(Member member);
    }

    public static final class Member {
        public final String uuid;
        public final String userId;
        public final String nickname;
        String avatar = "";
        final MaxPlatform platform;
        final Endpoint endpoint;
        final Room room;
        MaxRoleType role;
        boolean audio;
        boolean video;
        boolean desktop;
        boolean speaker = true;
        /** Replies to this member's requests to unmute or to turn the camera on. */
        final List<String> replies = new ArrayList<>();

        Member(String uuid, String userId, String nickname, MaxPlatform platform, Endpoint endpoint, Room room,
                MaxRoleType role, boolean audio, boolean video) {
            this.uuid = uuid;
            this.userId = userId;
            this.nickname = nickname;
            this.platform = platform;
            this.endpoint = endpoint;
            this.room = room;
            this.role = role;
            this.audio = audio;
            this.video = video;
        }

        public MaxRoleType getRole() { return role; }
        public boolean isAudio() { return audio; }
        public boolean isVideo() { return video; }
        public boolean isDesktop() { return desktop; }
        public boolean isSpeaker() { return speaker; }
        public synchronized List<String> getReplies() { return new ArrayList<>(replies); }
        public Room getRoom() { return room; }
        boolean isModerator() { return role == MaxRoleType.ROLE_ORGANIZER || role == MaxRoleType.ROLE_HOST; }
    }

    public static final class Room {
        public final String no;
        public final String uuid;
        public final String topic;
        public final String password;
        final long startTime = System.currentTimeMillis();
        final Map<String, Member> members = new LinkedHashMap<>();
        MaxMediaPattern pattern = MaxMediaPattern.PATTERN_VIEW;
        Member sharer;
        Member mainVenue;
        boolean muteOnJoin;
        boolean unmuteSelfEnabled = true;

        Room(String no, String topic, String password) {
            this.no = no;
            this.uuid = "room-" + no;
            this.topic = topic;
            this.password = password;
        }

        public synchronized List<Member> getMembers() { return new ArrayList<>(members.values()); }
        public MaxMediaPattern getPattern() { return pattern; }
        public Member getSharer() { return sharer; }
        public Member getMainVenue() { return mainVenue; }
        /** The mute-all options as the room reports them. */
        Map<String, Integer> options() {
            Map<String, Integer> options = new HashMap<>();
            options.put("muted", muteOnJoin ? 1 : 0);
            options.put("unmuteSelfEnabled", unmuteSelfEnabled ? 1 : 0);
            return options;
        }
        Member owner() {
            for (Member m : members.values()) {
                if (m.role == MaxRoleType.ROLE_ORGANIZER) return m;
            }
            return null;
        }
    }

    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, MaxEngine> engines = new HashMap<>();
    private int nextRoomNo = 100000001;
    private int nextMember = 1;

    /** The engine state of one native library (each engine copy loads its own). */
    public synchronized MaxEngine engine(String library) {
        return engines.computeIfAbsent(library, l -> new MaxEngine(this, l));
    }

    public synchronized Room room(String no) { return rooms.get(no); }
    public synchronized List<Room> rooms() { return new ArrayList<>(rooms.values()); }
    public synchronized Member member(String uuid) { return members.get(uuid); }

    // ---- public API for remote participants (tests, console, other plugins) ----

    /** A remote user creates a room as its organizer; returns the room number. */
    public synchronized String createRoom(String nickname) {
        Room room = newRoom("", "");
        enter(room, "remote-" + nickname, nickname, "", MaxPlatform.PLATFORM_WINDOWS_PC, null, MaxRoleType.ROLE_ORGANIZER, true, true);
        return room.no;
    }

    /** A remote user joins room {@code no} with the given role; returns its member uuid. */
    public synchronized String joinRemote(String no, String nickname, MaxRoleType role) {
        Room room = rooms.get(no);
        if (room == null) throw new IllegalArgumentException("no room " + no);
        return enter(room, "remote-" + nickname, nickname, "", MaxPlatform.PLATFORM_WINDOWS_PC, null, role, true, true).uuid;
    }

    public synchronized int setRemoteAudio(String uuid, boolean on) { return setAudio(members.get(uuid), on, members.get(uuid)); }
    public synchronized int setRemoteVideo(String uuid, boolean on) { return setVideo(members.get(uuid), on); }
    public synchronized int setRemoteContentShare(String uuid, boolean share) {
        Member m = members.get(uuid);
        if (!share) {
            int code = setDesktop(m, false);
            return code == OK ? setPattern(m, MaxMediaPattern.PATTERN_VIEW) : code;
        }
        int code = setPattern(m, MaxMediaPattern.PATTERN_CONTENT_SHARE);
        return code == OK ? setDesktop(m, true) : code;
    }
    public synchronized int leaveRemote(String uuid) { return leave(members.get(uuid), MaxLeaveReason.LEAVE_NORMAL); }
    public synchronized int dismissRemote(String uuid) { return dismiss(members.get(uuid)); }

    // ---- operations (engines and remote users) ----

    /** Tells the signed-in engines among the room's members of an event. */
    private static void tell(Room room, java.util.function.Consumer<Endpoint> event) {
        for (Member m : room.members.values()) {
            if (m.endpoint != null) event.accept(m.endpoint);
        }
    }

    synchronized Room newRoom(String topic, String password) {
        Room room = new Room(String.valueOf(nextRoomNo++), topic, password);
        rooms.put(room.no, room);
        return room;
    }

    synchronized Member enter(Room room, String userId, String nickname, String avatar, MaxPlatform platform,
            Endpoint endpoint, MaxRoleType role, boolean audio, boolean video) {
        Member m = new Member("m" + nextMember++, userId, nickname, platform, endpoint, room, role,
                audio && !(room.muteOnJoin && role == MaxRoleType.ROLE_VIEWER), video);
        m.avatar = avatar;
        tell(room, e -> e.userJoined(m));
        room.members.put(m.uuid, m);
        members.put(m.uuid, m);
        return m;
    }

    synchronized int leave(Member m, MaxLeaveReason reason) {
        if (m == null || !m.room.members.containsKey(m.uuid)) return NOT_FOUND;
        Room room = m.room;
        if (room.sharer == m) setPattern(m, MaxMediaPattern.PATTERN_VIEW);
        if (room.mainVenue == m) room.mainVenue = null;
        room.members.remove(m.uuid);
        members.remove(m.uuid);
        tell(room, e -> e.userLeft(m, reason));
        if (room.members.isEmpty()) rooms.remove(room.no);
        return OK;
    }

    /** Ends the room for everyone; only its organizer may. */
    synchronized int dismiss(Member m) {
        if (m == null || !m.room.members.containsKey(m.uuid)) return NOT_FOUND;
        if (m.role != MaxRoleType.ROLE_ORGANIZER) return NO_PERMISSION;
        Room room = m.room;
        List<Member> all = room.getMembers();
        room.members.clear();
        rooms.remove(room.no);
        for (Member other : all) {
            members.remove(other.uuid);
            if (other != m && other.endpoint != null) other.endpoint.endUp();
        }
        return OK;
    }

    synchronized int setAudio(Member target, boolean on, Member by) {
        if (target == null || !target.room.members.containsKey(target.uuid)) return NOT_FOUND;
        if (by != target && !by.isModerator()) return NO_PERMISSION;
        // After a moderator muted all, a viewer may unmute itself only if the moderator allowed it.
        if (on && by == target && !target.room.unmuteSelfEnabled && !target.isModerator()) {
            return NO_PERMISSION;
        }
        target.audio = on;
        tell(target.room, e -> e.audioChanged(target, by));
        return OK;
    }

    /** Mutes or unmutes everyone but the moderator {@code by}; muting sets whether newcomers join muted. */
    synchronized int setAudioAll(Member by, boolean mute, boolean joinWithMuted, boolean unmuteSelfEnabled) {
        if (by == null || !by.room.members.containsKey(by.uuid)) return NOT_FOUND;
        if (!by.isModerator()) return NO_PERMISSION;
        Room room = by.room;
        room.muteOnJoin = mute && joinWithMuted;
        room.unmuteSelfEnabled = !mute || unmuteSelfEnabled;
        List<Member> changed = new ArrayList<>();
        for (Member m : room.members.values()) {
            if (m != by && m.audio == mute) {
                m.audio = !mute;
                changed.add(m);
            }
        }
        for (Member m : room.members.values()) {
            if (m.endpoint == null) continue;
            for (Member c : changed) m.endpoint.audioChanged(c, by);
            m.endpoint.mutedAll(room, by, mute);
        }
        return OK;
    }

    synchronized int setVideo(Member target, boolean on) {
        if (target == null || !target.room.members.containsKey(target.uuid)) return NOT_FOUND;
        target.video = on;
        tell(target.room, e -> e.videoChanged(target, target));
        return OK;
    }

    /** Switches the room between the normal view and {@code by}'s content share; one sharer at a time. */
    synchronized int setPattern(Member by, MaxMediaPattern pattern) {
        if (by == null || !by.room.members.containsKey(by.uuid)) return NOT_FOUND;
        Room room = by.room;
        if (pattern == MaxMediaPattern.PATTERN_CONTENT_SHARE) {
            if (room.sharer != null && room.sharer != by) return CONFLICT;
            room.sharer = by;
        } else {
            if (room.sharer != null && room.sharer != by && !by.isModerator()) return NO_PERMISSION;
            room.sharer = null;
        }
        room.pattern = pattern;
        tell(room, e -> e.patternChanged(pattern, by));
        return OK;
    }

    /** The content stream itself: only the member the room shows as sharer can send it. */
    synchronized int setDesktop(Member m, boolean on) {
        if (m == null || !m.room.members.containsKey(m.uuid)) return NOT_FOUND;
        if (on && m.room.sharer != m) return CONFLICT;
        if (!on && !m.desktop) return BAD_REQUEST;
        m.desktop = on;
        tell(m.room, e -> e.desktopChanged(m));
        return OK;
    }

    /** A member's speaker (what it hears): its own, or another's if {@code by} is a moderator (as for the mic). */
    synchronized int setSpeaker(Member target, boolean on, Member by) {
        if (target == null || !target.room.members.containsKey(target.uuid)) return NOT_FOUND;
        if (by != target && !by.isModerator()) return NO_PERMISSION;
        target.speaker = on;
        tell(target.room, e -> e.speakerChanged(target, by));
        return OK;
    }

    /** Turns the speaker of everyone but the moderator {@code by} off or on. */
    synchronized int setSpeakerAll(Member by, boolean mute) {
        if (by == null || !by.room.members.containsKey(by.uuid)) return NOT_FOUND;
        if (!by.isModerator()) return NO_PERMISSION;
        for (Member m : by.room.members.values()) {
            if (m != by) m.speaker = !mute;
        }
        tell(by.room, e -> e.speakersAll(by, mute));
        return OK;
    }

    /** A moderator makes {@code target} the room's main venue, or takes that from it. */
    synchronized int setMainVenue(Member by, Member target, boolean main) {
        if (by == null || target == null || by.room != target.room || !by.room.members.containsKey(target.uuid)) return NOT_FOUND;
        if (!by.isModerator()) return NO_PERMISSION;
        Room room = by.room;
        if (main) {
            room.mainVenue = target;
        } else if (room.mainVenue == target) {
            room.mainVenue = null;
        }
        tell(room, e -> e.mainVenueChanged(room, by));
        return OK;
    }

    /** {@code from} answers {@code requester}'s request to unmute (or to turn the camera on); an accept turns it on. */
    synchronized int reply(Member from, Member requester, boolean camera, boolean accept) {
        if (from == null || !from.room.members.containsKey(from.uuid)) return NOT_FOUND;
        int code = !accept ? OK : camera ? setVideo(from, true) : setAudio(from, true, requester);
        if (code != OK) return code;
        synchronized (requester) {
            requester.replies.add(from.nickname + (accept ? " accepted " : " refused ") + (camera ? "the camera" : "the mic"));
        }
        if (requester.endpoint != null) requester.endpoint.requestReplied(from, camera, accept);
        return OK;
    }

    /** Organizer hands a role to {@code target}; handing over ROLE_ORGANIZER makes the giver a viewer. */
    synchronized int setRole(Member by, Member target, MaxRoleType role) {
        if (by == null || target == null || by.room != target.room) return NOT_FOUND;
        if (by.role != MaxRoleType.ROLE_ORGANIZER) return NO_PERMISSION;
        List<Member> changed = new ArrayList<>();
        target.role = role;
        changed.add(target);
        if (role == MaxRoleType.ROLE_ORGANIZER && by != target) {
            by.role = MaxRoleType.ROLE_VIEWER;
            changed.add(by);
        }
        tell(target.room, e -> e.rolesChanged(Collections.unmodifiableList(changed), by));
        return OK;
    }
}
