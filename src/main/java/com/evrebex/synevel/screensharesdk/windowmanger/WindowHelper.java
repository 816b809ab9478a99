/*
 * Looks up the window manager's binder interface once, in the private constructor, through
 * ServiceManager and IWindowManager$Stub.asInterface. It then uses that handle to add or remove an
 * IRotationWatcher for the default display. Callers reach the single instance through getInstance,
 * and unregister takes the same watcher object that was registered.
 */
package com.evrebex.synevel.screensharesdk.windowmanger;

import android.os.IBinder;
import android.view.Display;
import android.view.IRotationWatcher;

import java.lang.reflect.Method;

/**
 * Watches display rotation through the window manager service (hidden API, called by
 * reflection). Where the service cannot be reached, rotation simply goes unwatched.
 */
public class WindowHelper {
    /**
     * volatile, so a thread that sees a non-null value at the unlocked first check also sees a
     * fully constructed instance.
     */
    private static volatile WindowHelper sInstance;
    private Object mWindowManager;

    public static WindowHelper getInstance() {
        if (sInstance == null) {
            synchronized (WindowHelper.class) {
                // Checked again under the lock, because another thread may have created the
                // instance after the first check.
                if (sInstance == null) {
                    sInstance = new WindowHelper();
                }
            }
        }
        return sInstance;
    }

    private WindowHelper() {
        try {
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(null, "window");
            mWindowManager = Class.forName("android.view.IWindowManager$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
        } catch (Exception e) {
            // With a null handle, the later getClass() calls throw NullPointerException, which
            // their catch blocks swallow, so register and unregister do nothing.
            mWindowManager = null;
        }
    }

    public void registerRotationWatcher(IRotationWatcher watcher) {
        try {
            mWindowManager.getClass().getMethod("watchRotation", IRotationWatcher.class, int.class)
                    .invoke(mWindowManager, watcher, Display.DEFAULT_DISPLAY);
        } catch (Exception ignored) {
        }
    }

    public void unregisterRotationWatcher(IRotationWatcher watcher) {
        try {
            mWindowManager.getClass().getMethod("removeRotationWatcher", IRotationWatcher.class)
                    .invoke(mWindowManager, watcher);
        } catch (Exception ignored) {
        }
    }
}
