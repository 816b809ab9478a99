// Stand-in for WebRTC's Loggable (vendor build, not served by a registry).
package org.webrtc;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
