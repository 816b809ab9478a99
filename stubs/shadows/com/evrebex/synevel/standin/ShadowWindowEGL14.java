// Stand-in for EGL window surfaces (Robolectric's EGL draws nowhere): a swap presents the frame to the window's Surface.
package com.evrebex.synevel.standin;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

@Implements(EGL14.class)
public class ShadowWindowEGL14 extends ShadowEGL14 {
    private static final Map<EGLSurface, Surface> WINDOWS = Collections.synchronizedMap(new IdentityHashMap<>());

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
                                                       int[] attributes, int offset) {
        EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
        if (window instanceof Surface) {
            WINDOWS.put(surface, (Surface) window);
        }
        return surface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Surface window = WINDOWS.get(surface);
        if (window != null) {
            Screen.post(window);
        }
        // This stub always returns true, while Android EGL returns false for a surface that is not
        // valid.
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        // This stub gives false for any surface not made as a window, while Android EGL destroys
        // any valid surface.
        return WINDOWS.remove(surface) != null;
    }
}
