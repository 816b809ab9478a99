/*
 * Routes log messages from the static tag helpers and from the WebRTC Loggable callback into one
 * native method, which takes a level of 0, 1 or 2.
 */
package com.fenranor.maxme.nativeimp;

import org.webrtc.Loggable;
import org.webrtc.Logging;

public class LoggingJNI implements Loggable {
    /**
     * Verbose, debug and info all collapse to level 0. Only warnings (1) and errors (2) get their
     * own levels.
     */
    public static void v(String tag, String msg) {
        logging(msg, 0, tag);
    }

    public static void d(String tag, String msg) {
        logging(msg, 0, tag);
    }

    public static void i(String tag, String msg) {
        logging(msg, 0, tag);
    }

    public static void w(String tag, String msg) {
        logging(msg, 1, tag);
    }

    public static void e(String tag, String msg) {
        logging(msg, 2, tag);
    }

    public static native void logging(String msg, int level, String tag);

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String tag) {
        // Any severity other than warning or error, such as LS_INFO, keeps level 0, which matches
        // the static helpers.
        int level = 0;
        if (Logging.Severity.LS_WARNING == severity) {
            level = 1;
        } else if (Logging.Severity.LS_ERROR == severity) {
            level = 2;
        }
        logging(message, level, tag);
    }
}
