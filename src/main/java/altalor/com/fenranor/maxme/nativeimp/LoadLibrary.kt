package altalor.com.fenranor.maxme.nativeimp

import com.fenranor.maxme.nativeimp.LoggingJNI

/**
 * Loads MaxMEJNI once, on the first access to this object.
 */
object LoadLibrary {
    private var TAG = "LoadLibrary"
    init {
        try {
            System.loadLibrary("MaxMEJNI")
        } catch (ex: Exception) {
            LoggingJNI.e(TAG,"Could not load Systemlibrary 'MaxMediaEngine'")
        }
    }
}
