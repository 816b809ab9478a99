// Stand-in for the camera natives of altalor.com.fenranor.maxme.nativeimp.DeviceJNI (libMaxMEJNI), over MaxEngine.
package com.fenranor.maxme.standin;

import com.fenranor.maxme.model.MaxRet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "altalor.com.fenranor.maxme.nativeimp.DeviceJNI")
public class ShadowAltDeviceJNI {
    @Implementation protected MaxRet switchCamera(int index) { return ShadowAltApiEngineJNI.engine().switchCamera(index); }
    @Implementation protected int nativeCamereInfo() { return ShadowAltApiEngineJNI.engine().camera(); }
    /**
     * Fixed two names here, whatever cameras the device has.
     */
    @Implementation protected String[] listCameras() { return new String[] {"Camera 0", "Camera 1"}; }
}
