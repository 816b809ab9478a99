package com.evrebex.synevel.synevel_work_mobile;

import android.view.View;
import com.fenranor.maxme.model.MaxRoleType;
import com.fenranor.maxme.standin.MeetingServer;
import com.fenranor.maxme.standin.ShadowAltApiEngineJNI;
import com.fenranor.maxme.standin.ShadowApiEngineJNI;

/**
 * Console host actions of the media engine's meeting server:
 * <pre>
 * remote create &lt;name&gt;                        a remote user creates a room (prints its number)
 * remote join &lt;room|app|air&gt; &lt;name&gt; [role]     joins a room (app/air: the room the app's meeting / screen-share
 *                                               engine is in); role ROLE_VIEWER (default), ROLE_HOST, ROLE_ORGANIZER
 * remote mic|camera|share &lt;uuid&gt; on|off        the remote user's mic, camera or content share
 * remote leave|dismiss &lt;uuid&gt;                  the remote user leaves, or ends the room (organizer only)
 * remote request &lt;uuid&gt; mic|camera            the remote moderator asks the app's user to unmute / turn the camera on
 * remote show &lt;uuid&gt;                          the member as the server has it (mic, camera, speaker, role, main
 *                                               venue) and the replies to its requests
 * view &lt;type&gt;                                 shows the platform view of that type (e.g. meeting_view) in MainActivity
 * </pre>
 */
final class MeetingHost {
    private MeetingHost() {
    }

    static void run(Dart dart, String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].equals("view")) {
            View view = dart.main.get().getFlutterEngine().getPlatformViewRegistry().getFactory(w[1])
                    .create(dart.main.get(), 1, null).getView();
            dart.main.get().setContentView(view);
            System.out.println("showing " + w[1]);
            return;
        }
        MeetingServer server = MeetingServer.get();
        switch (w[1]) {
            case "create":
                System.out.println("remote room " + server.createRoom(w[2]));
                return;
            case "join": {
                String room = w[2];
                if (room.equals("app") || room.equals("air")) {
                    MeetingServer.Member self = server.engine(room.equals("app")
                            ? ShadowApiEngineJNI.LIBRARY : ShadowAltApiEngineJNI.LIBRARY).self();
                    if (self == null) {
                        throw new IllegalStateException("the " + room + " engine is in no room");
                    }
                    room = self.getRoom().no;
                }
                MaxRoleType role = w.length > 4 ? MaxRoleType.valueOf(w[4]) : MaxRoleType.ROLE_VIEWER;
                System.out.println("remote " + w[3] + " joined " + room + " as " + server.joinRemote(room, w[3], role));
                return;
            }
            case "mic":
                print(w, server.setRemoteAudio(w[2], w[3].equals("on")));
                return;
            case "camera":
                print(w, server.setRemoteVideo(w[2], w[3].equals("on")));
                return;
            case "share":
                print(w, server.setRemoteContentShare(w[2], w[3].equals("on")));
                return;
            case "leave":
                print(w, server.leaveRemote(w[2]));
                return;
            case "dismiss":
                print(w, server.dismissRemote(w[2]));
                return;
            case "request":
                print(w, server.engine(ShadowApiEngineJNI.LIBRARY).hostRequest(w[2], w[3].equals("camera")));
                return;
            case "show": {
                MeetingServer.Member m = server.member(w[2]);
                System.out.println(m == null ? "remote " + w[2] + ": none" : "remote " + m.nickname + ": mic " + on(m.isAudio())
                        + ", camera " + on(m.isVideo()) + ", speaker " + on(m.isSpeaker()) + ", " + m.getRole()
                        + (m.getRoom().getMainVenue() == m ? ", main venue" : "") + ", replies " + m.getReplies());
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown line: " + line);
        }
    }

    private static String on(boolean on) {
        return on ? "on" : "off";
    }

    private static void print(String[] w, int code) {
        System.out.println("remote " + String.join(" ", w).substring(7) + ": " + (code == MeetingServer.OK ? "ok" : "error " + code));
    }
}
