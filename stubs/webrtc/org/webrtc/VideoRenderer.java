// Stand-in for the vendor WebRTC VideoRenderer stretch settings (not served by a registry).
package org.webrtc;

public class VideoRenderer {
    public enum JViewboxStretch { Uniform, UniformToFill, Boxed }

    /** How a frame is fitted into the view: landscape and portrait modes, for a canvas of width x height. */
    public static class JavaStretchContext {
        public final boolean enable;
        public final JViewboxStretch[] stretches;
        public final int width;
        public final int height;

        public JavaStretchContext(boolean enable, JViewboxStretch horizontal, JViewboxStretch portrait, int width, int height) {
            this(enable, new JViewboxStretch[] {horizontal, portrait}, width, height);
        }

        public JavaStretchContext(boolean enable, JViewboxStretch s1, JViewboxStretch s2, JViewboxStretch s3,
                JViewboxStretch s4, JViewboxStretch s5, JViewboxStretch s6, JViewboxStretch s7, JViewboxStretch s8,
                int width, int height) {
            this(enable, new JViewboxStretch[] {s1, s2, s3, s4, s5, s6, s7, s8}, width, height);
        }

        private JavaStretchContext(boolean enable, JViewboxStretch[] stretches, int width, int height) {
            this.enable = enable;
            this.stretches = stretches;
            this.width = width;
            this.height = height;
        }
    }
}
