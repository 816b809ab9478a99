// Stand-in for WebRTC's EglBase (vendor build, not served by a registry): context handles only, no EGL calls.
package org.webrtc;

public class EglBase {
    /** Opaque handle of a rendering context. */
    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public static EglBase create(Context sharedContext) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
