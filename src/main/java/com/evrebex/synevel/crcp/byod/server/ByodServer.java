/*
 * Native-backed BYOD server service built from a Crcp plus camera and mic source managers,
 * reporting requests through an IByodServerListener. Either manager may be null;
 * createNativeInstance checks their types before handing all three to native code.
 */
package com.evrebex.synevel.crcp.byod.server;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;
import com.evrebex.synevel.crcp.byod.server.camera.ICameraSourceManager;
import com.evrebex.synevel.crcp.byod.server.mic.IMicSourceManager;

public class ByodServer extends Service {
    public ByodServer(Crcp crcp,ICameraSourceManager cameraSourceManager, IMicSourceManager micSourceManager) {
        super(crcp, cameraSourceManager, micSourceManager);
    }

    @Override
    public String getId() {
        return getServiceId();
    }

    public static native String getServiceId();

    public native void setListener(IByodServerListener listener);

    @SuppressWarnings("unused")
    @Override
    public native void releaseNativeInstance();

    @SuppressWarnings("unused")
    @Override
    public long createNativeInstance(Object... args) {
        Object cameraSourceManager = args[1];
        Object micSourceManager = args[2];
        // Null managers pass; a wrong type fails with a named IllegalArgumentException instead of
        // a ClassCastException at the casts below, e.g. a String in args[1] raises the
        // camera_source_manager message.
        if (cameraSourceManager != null && !(cameraSourceManager instanceof ICameraSourceManager)) {
            throw new IllegalArgumentException("camera_source_manager must be instanceof ICameraSourceManager");
        }
        if (micSourceManager != null && !(micSourceManager instanceof IMicSourceManager)) {
            throw new IllegalArgumentException("mic_source_manager must be instanceof IMicSourceManager");
        }
        // args[0] gets no such check and throws ClassCastException if it is not a Crcp.
        return createNativeInstance((Crcp) args[0], (ICameraSourceManager)cameraSourceManager, (IMicSourceManager) micSourceManager);
    }
    private native long createNativeInstance(Crcp crcp,ICameraSourceManager cameraSourceManager, IMicSourceManager micSourceManager);
}
