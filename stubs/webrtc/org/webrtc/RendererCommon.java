// Stand-in for WebRTC's RendererCommon (vendor build, not served by a registry).
package org.webrtc;

public class RendererCommon {
    /** Renderer event sink; the code always passes null. */
    public interface RendererEvents {
    }
}
