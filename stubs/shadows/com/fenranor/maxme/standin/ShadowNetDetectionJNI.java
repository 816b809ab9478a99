// Stand-in for the natives of com.fenranor.maxme.nativeimp.NetDetectionJNI (libMaxMediaEngine; one class serves both
// engine copies), over MaxEngine.
package com.fenranor.maxme.standin;

import com.fenranor.maxme.observer.MaxNetDetectionObserver;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.fenranor.maxme.nativeimp.NetDetectionJNI")
public class ShadowNetDetectionJNI {
    @Implementation protected void setNetDetectionObserver(MaxNetDetectionObserver o) { ShadowApiEngineJNI.engine().netDetectionObserver = o; }
    @Implementation protected void startCheck() { ShadowApiEngineJNI.engine().checkNetwork(); }
}
