// Stand-in for WebRTC's EglBase (vendor build, not served by a registry): context handles only, no EGL calls.
package org.webrtc;

public class EglBase {
    /** Opaque handle of a rendering context, with the context it shares with. */
    public static class Context {
        private final Context parent;

        Context(Context parent) {
            this.parent = parent;
        }
    }

    private final Context context;

    private EglBase(Context sharedContext) {
        context = new Context(sharedContext);
    }

    public static EglBase create() {
        return new EglBase(null);
    }

    public static EglBase create(Context sharedContext) {
        return new EglBase(sharedContext);
    }

    public Context getEglBaseContext() {
        return context;
    }
}
