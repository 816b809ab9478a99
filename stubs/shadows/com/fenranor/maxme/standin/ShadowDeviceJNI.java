// Stand-in for the camera natives of com.fenranor.maxme.nativeimp.DeviceJNI (libMaxMediaEngine), over MaxEngine.
package com.fenranor.maxme.standin;

import com.fenranor.maxme.model.MaxRet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.fenranor.maxme.nativeimp.DeviceJNI")
public class ShadowDeviceJNI {
    @Implementation protected MaxRet switchCamera(int index) { return ShadowApiEngineJNI.engine().switchCamera(index); }
    @Implementation protected int nativeCamereInfo() { return ShadowApiEngineJNI.engine().camera(); }
    /**
     * Fixed two names, whatever cameras the device has.
     */
    @Implementation protected String[] listCameras() { return new String[] {"Camera 0", "Camera 1"}; }
}
