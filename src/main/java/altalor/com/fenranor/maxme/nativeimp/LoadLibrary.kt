/*
 * Loads the MaxMEJNI native library the first time this object is referenced; a load failure is
 * only printed to stderr and not rethrown.
 */
package altalor.com.fenranor.maxme.nativeimp

object LoadLibrary {
    private var TAG = "LoadLibrary"
    init {
        try {
            System.loadLibrary("MaxMEJNI")
        } catch (ex: UnsatisfiedLinkError) {
            System.err.println("$TAG: Could not load Systemlibrary 'MaxMediaEngine'")
        } catch (ex: Exception) {
            System.err.println("$TAG: Could not load Systemlibrary 'MaxMediaEngine'")
        }
    }
}
