/*
 * Serves the receiver commands of a test console. run takes the words after "receiver" and either
 * starts a receiver or acts on one found by its port, returning a one-line text report. Receivers
 * stay in a static map from start until stop, so they persist across commands.
 */
package com.evrebex.synevel.synevel_work_mobile;

import com.evrebex.synevel.standin.Receiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The console's receiver devices: "receiver start NAME PORT", "receiver show PORT",
 * "receiver property PORT KEY VALUE", "receiver close PORT" (the receiver ends its sessions), "receiver stop PORT".
 */
final class ReceiverConsole {
    /**
     * The map is keyed by the port the started receiver reports, which later commands pass as
     * w[1].
     */
    private static final Map<Integer, Receiver> RECEIVERS = new ConcurrentHashMap<>();

    private ReceiverConsole() {
    }

    static String run(String[] w) throws Exception {
        if (w[0].equals("start")) {
            Receiver receiver = Receiver.start(w[1], Integer.parseInt(w[2]));
            RECEIVERS.put(receiver.port(), receiver);
            return "receiver " + receiver.name + " at " + receiver.ip() + ":" + receiver.port()
                    + " pin " + receiver.pin() + " qrcode " + receiver.qrcode("", "");
        }
        // An unknown port yields null here, and the first use of receiver below throws
        // NullPointerException. A port that is not a number throws NumberFormatException first.
        Receiver receiver = RECEIVERS.get(Integer.parseInt(w[1]));
        switch (w[0]) {
            case "show":
                return "receiver " + receiver.name + ": sessions " + receiver.sessionCount() + ", closed "
                        + receiver.sessionsClosed() + ", mirroring " + receiver.isMirroring() + ", frames "
                        + receiver.framesReceived() + " (" + receiver.bytesReceived() + " bytes)";
            case "property":
                receiver.setProperty(w[2], w[3]);
                return "receiver " + receiver.name + " " + w[2] + " = " + w[3];
            case "close":
                receiver.closeSessions();
                return "receiver " + receiver.name + " closed its sessions";
            case "stop":
                receiver.stop();
                RECEIVERS.remove(receiver.port());
                return "receiver " + receiver.name + " stopped";
            default:
                throw new IllegalArgumentException("Unknown receiver action: " + w[0]);
        }
    }
}
