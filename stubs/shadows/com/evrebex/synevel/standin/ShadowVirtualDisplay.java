// Stand-in for a virtual display of the system compositor: it draws the screen into its surface at 30 frames a second.
package com.evrebex.synevel.standin;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.view.Display;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VirtualDisplay.class)
public class ShadowVirtualDisplay {
    private static final long FRAME_MS = 33;
    private volatile int width;
    private volatile int height;
    private volatile Surface surface;
    private volatile boolean released;

    void start(int width, int height, Surface surface) {
        this.width = width;
        this.height = height;
        this.surface = surface;
        Thread compositor = new Thread(() -> {
            while (!released) {
                Surface target = this.surface;
                if (target != null) {
                    Screen.post(target);
                }
                try {
                    Thread.sleep(FRAME_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "virtual-display");
        compositor.setDaemon(true);
        compositor.start();
    }

    /** The phone's screen, which this display mirrors. */
    @Implementation
    protected Display getDisplay() {
        // Android's VirtualDisplay.getDisplay gives the virtual display's own Display, but this
        // stub returns the phone's default display.
        DisplayManager manager = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        return manager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    @Implementation
    protected void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Implementation
    protected void resize(int width, int height, int densityDpi) {
        // Android also resizes the virtual display itself; this stub only stores the new width and
        // height.
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void release() {
        released = true;
        surface = null;
    }
}
