// Stand-in for the system side of a media projection: its virtual displays show the phone's screen.
package com.evrebex.synevel.standin;

import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private final List<VirtualDisplay> displays = new CopyOnWriteArrayList<>();

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplay display = Shadow.newInstanceOf(VirtualDisplay.class);
        ((ShadowVirtualDisplay) Shadow.extract(display)).start(width, height, surface);
        displays.add(display);
        return display;
    }

    /** Stopping the projection ends its displays. */
    @Implementation
    protected void stop() {
        for (VirtualDisplay display : displays) {
            display.release();
        }
        displays.clear();
    }

    // the grant covers the phone's sound too (playback capture asks the system side)
    @Implementation
    protected IMediaProjection getProjection() {
        return (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> method.getReturnType() == boolean.class
                        ? method.getName().startsWith("canProject") : method.getReturnType() == int.class ? 0 : null);
    }
}
