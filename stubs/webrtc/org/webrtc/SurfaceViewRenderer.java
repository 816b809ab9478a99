// Stand-in for WebRTC's SurfaceViewRenderer (vendor build, not served by a registry): a SurfaceView that keeps
// its EGL context, clear colour and stretch; frames come from the media engine stand-in.
package org.webrtc;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    private EglBase.Context eglContext;
    private VideoRenderer.JavaStretchContext stretch;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        eglContext = sharedContext;
    }

    public void release() {
        eglContext = null;
    }

    /** True between init and release. */
    public boolean isInitialized() {
        return eglContext != null;
    }

    public void setSurfaceClearColor(float r, float g, float b, float a) {
        setBackgroundColor(Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255)));
    }

    public void setStretch(VideoRenderer.JavaStretchContext stretchContext) {
        stretch = stretchContext;
    }
}
