// Stand-in for WebRTC's Logging (vendor build, not served by a registry): keeps the injected sink and passes it
// the messages at or above its severity.
package org.webrtc;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Loggable loggable;
    private static Severity minSeverity = Severity.LS_NONE;

    public static synchronized void injectLoggable(Loggable injectedLoggable, Severity severity) {
        loggable = injectedLoggable;
        minSeverity = severity;
    }

    public static synchronized void log(Severity severity, String tag, String message) {
        if (loggable != null && severity.ordinal() >= minSeverity.ordinal()) {
            loggable.onLogMessage(message, severity, tag);
        }
    }
}
