package com.evrebex.synevel.synevel_work_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evrebex.synevel.standin.LinkCodeService;
import com.fenranor.maxme.standin.MaxEngine;
import com.fenranor.maxme.standin.MeetingServer;
import com.fenranor.maxme.standin.ShadowAltApiEngineJNI;

/**
 * Console host actions of the screen share's cloud path:
 * <pre>
 * air cloud &lt;port&gt;                           starts the cloud stand-in (link codes and sign-in) on 127.0.0.1:port
 * air app &lt;appKey&gt; &lt;appSecret&gt;                an app whose key and secret the sign-in accepts
 * air code &lt;linkCode&gt; &lt;lanPin&gt; &lt;room&gt; &lt;userId&gt;  a link code: the receiver's LAN PIN, its room, its user id
 * air mic                                    the user allows the microphone (RECORD_AUDIO; the sound share needs it)
 * air log                                    what the cloud did
 * air room &lt;room&gt;                            the room as its receiver sees it: members, pattern, share, sound
 * </pre>
 */
final class AirHost {
    private static LinkCodeService cloud;

    private AirHost() {
    }

    static void run(Dart dart, String line) throws Exception {
        String[] w = line.trim().split("\\s+", 4);
        switch (w[1]) {
            case "cloud":
                cloud = LinkCodeService.start(Integer.parseInt(w[2]));
                System.out.println("air cloud at " + cloud.url());
                return;
            case "app":
                cloud.addClient(w[2], w[3]);
                return;
            case "code": {
                String[] a = line.trim().split("\\s+");
                cloud.registerRoom(a[2], a[3], a[4], a[5]);
                return;
            }
            case "mic":
                shadowOf(Dart.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
                return;
            case "log":
                System.out.println("air log " + cloud.log());
                return;
            case "room":
                room(w[2]);
                return;
            default:
                throw new IllegalArgumentException("Unknown line: " + line);
        }
    }

    private static void room(String no) {
        MeetingServer.Room room = MeetingServer.get().room(no);
        if (room == null) {
            System.out.println("air room " + no + ": none");
            return;
        }
        StringBuilder members = new StringBuilder();
        for (MeetingServer.Member m : room.getMembers()) {
            members.append(members.length() == 0 ? "" : ", ").append(m.nickname).append(" (").append(m.getRole()).append(")");
        }
        MeetingServer.Member sharer = room.getSharer();
        MaxEngine engine = MeetingServer.get().engine(ShadowAltApiEngineJNI.LIBRARY);
        System.out.println("air room " + no + ": " + members + "; " + room.getPattern()
                + (sharer == null ? "" : ", shared by " + sharer.nickname + (sharer.isDesktop() ? " (content on)" : " (content off)"))
                + "; sound " + (engine.isAudioShare() ? "on, " : "off, ") + engine.getDesktopAudioBytes() + " bytes");
    }
}
