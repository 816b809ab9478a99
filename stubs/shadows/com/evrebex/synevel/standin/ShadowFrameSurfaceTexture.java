// Stand-in for the native side of SurfaceTexture: it keeps each texture so the compositor can tell it a frame arrived.
package com.evrebex.synevel.standin;

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceTexture;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(SurfaceTexture.class)
public class ShadowFrameSurfaceTexture extends ShadowSurfaceTexture {
    /** Textures by name; a Surface made from a texture carries the texture's name. */
    static final Map<String, WeakReference<SurfaceTexture>> TEXTURES = new ConcurrentHashMap<>();

    @RealObject
    private SurfaceTexture texture;

    @Implementation
    protected void nativeInit(boolean isDetached, int texName, boolean singleBufferMode,
                              WeakReference<SurfaceTexture> weakSelf) {
        TEXTURES.put(weakSelf.get().toString(), weakSelf);
    }

    @Implementation
    protected void nativeRelease() {
        TEXTURES.remove(texture.toString());
    }
}
