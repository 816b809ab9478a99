package com.synevel.cowork.video_meeting;

import com.evrebex.synevel.synevel_work_mobile.Dart;
import com.fenranor.maxme.model.MaxRoleType;
import com.fenranor.maxme.standin.MeetingServer;
import com.fenranor.sdk.network.auth.PassportServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The console's host actions for the video meeting (DartConsole, "area sdk"):
 * <pre>
 * passport &lt;port&gt; &lt;token&gt; &lt;userId&gt;   the sign-in server on 127.0.0.1:port, accepting the token for the user
 * meeting create &lt;nick&gt;               a remote user creates a room (numbers count up from 100000001)
 * meeting join &lt;nick&gt; [host]          a remote user joins the newest room
 * meeting share|unshare &lt;nick&gt;        that remote user starts or stops sharing the screen
 * meeting audio|video &lt;nick&gt; on|off   that remote user's mic or camera
 * meeting leave &lt;nick&gt;                that remote user leaves
 * </pre>
 */
public final class MeetingHost {
    private static final Map<Integer, PassportServer> passports = new HashMap<>();
    private static final Map<String, String> remotes = new HashMap<>();

    private MeetingHost() {
    }

    public static void run(Dart dart, String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        if (w[0].equals("passport")) {
            int port = Integer.parseInt(w[1]);
            PassportServer server = passports.get(port);
            if (server == null) {
                server = new PassportServer(port);
                passports.put(port, server);
            }
            server.addAccount(w[2], w[3]);
            System.out.println("passport " + server.baseUrl());
            return;
        }
        MeetingServer server = MeetingServer.get();
        String nick = w[2];
        switch (w[1]) {
            case "create":
                System.out.println("room " + server.createRoom(nick));
                return;
            case "join": {
                List<MeetingServer.Room> rooms = server.rooms();
                String no = rooms.get(rooms.size() - 1).no;
                MaxRoleType role = w.length > 3 && w[3].equals("host") ? MaxRoleType.ROLE_HOST : MaxRoleType.ROLE_VIEWER;
                remotes.put(nick, server.joinRemote(no, nick, role));
                System.out.println(nick + " joined " + no);
                return;
            }
            case "share":
            case "unshare":
                System.out.println("code " + server.setRemoteContentShare(remotes.get(nick), w[1].equals("share")));
                return;
            case "audio":
                System.out.println("code " + server.setRemoteAudio(remotes.get(nick), w[3].equals("on")));
                return;
            case "video":
                System.out.println("code " + server.setRemoteVideo(remotes.get(nick), w[3].equals("on")));
                return;
            case "leave":
                System.out.println("code " + server.leaveRemote(remotes.remove(nick)));
                return;
            default:
                throw new IllegalArgumentException("Unknown line: " + line);
        }
    }
}
