package com.synevel.cowork.video_meeting;

import com.evrebex.synevel.synevel_work_mobile.Dart;
import com.fenranor.sdk.network.auth.PassportServer;

import java.util.HashMap;
import java.util.Map;

/**
 * The console's host action for the video meeting's sign-in (DartConsole):
 * {@code passport <port> <token> <userId>} runs the sign-in server on 127.0.0.1:port and has it accept the token for
 * the user; the script then passes {@code "base_url":"http://127.0.0.1:<port>"} to {@code init}.
 */
public final class PassportHost {
    private static final Map<Integer, PassportServer> passports = new HashMap<>();

    private PassportHost() {
    }

    public static void run(Dart dart, String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        int port = Integer.parseInt(w[1]);
        PassportServer server = passports.get(port);
        if (server == null) {
            server = new PassportServer(port);
            passports.put(port, server);
        }
        server.addAccount(w[2], w[3]);
        System.out.println("passport " + server.baseUrl());
    }
}
