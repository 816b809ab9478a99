// Stand-in for WebRTC's SurfaceViewRenderer (vendor build, not served by a registry): a SurfaceView that keeps
// its EGL context, clear colour and stretch; frames come from the media engine stand-in. As a device does, it tells
// its holder's callbacks that the surface is created and sized once it is attached and laid out, and destroyed when
// it is detached.
package org.webrtc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class SurfaceViewRenderer extends SurfaceView {
    private EglBase.Context eglContext;
    private VideoRenderer.JavaStretchContext stretch;
    private List<SurfaceHolder.Callback> callbacks;
    private SurfaceHolder holder;
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;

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

    /** The view's holder, which also keeps the callbacks that are told of the surface here. */
    @Override
    public SurfaceHolder getHolder() {
        if (holder == null) {
            SurfaceHolder inner = super.getHolder();
            callbacks = new ArrayList<>();
            holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                        if (method.getName().equals("addCallback")) {
                            callbacks.add((SurfaceHolder.Callback) args[0]);
                        } else if (method.getName().equals("removeCallback")) {
                            callbacks.remove((SurfaceHolder.Callback) args[0]);
                        }
                        return method.invoke(inner, args);
                    });
        }
        return holder;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() <= 0 || getHeight() <= 0 || (getWidth() == surfaceWidth && getHeight() == surfaceHeight)) {
            return;
        }
        boolean created = surfaceWidth >= 0;
        surfaceWidth = getWidth();
        surfaceHeight = getHeight();
        SurfaceHolder surfaceHolder = getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
            if (!created) {
                callback.surfaceCreated(surfaceHolder);
            }
            callback.surfaceChanged(surfaceHolder, PixelFormat.RGBA_8888, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (surfaceWidth >= 0) {
            surfaceWidth = surfaceHeight = -1;
            SurfaceHolder surfaceHolder = getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) {
                callback.surfaceDestroyed(surfaceHolder);
            }
        }
        super.onDetachedFromWindow();
    }
}
