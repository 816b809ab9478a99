// Stand-in for the phone's display compositor: a virtual display's frames reach the surface it draws into.
package com.evrebex.synevel.standin;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

final class Screen {
    private Screen() {
    }

    /**
     * One frame arrives at the surface: an encoder's input surface encodes it;
     * a SurfaceTexture's surface tells the texture a frame is available, as the compositor does.
     */
    static void post(Surface surface) {
        ShadowEncoderMediaCodec codec = ShadowEncoderMediaCodec.forInputSurface(surface);
        if (codec != null) {
            codec.encodeFrame();
            return;
        }
        WeakReference<SurfaceTexture> texture = ShadowFrameSurfaceTexture.TEXTURES.get(String.valueOf(
                (Object) ReflectionHelpers.getField(surface, "mName")));
        if (texture != null && texture.get() != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, texture));
        }
    }
}
