package com.fenranor.maxme.nativeimp

/**
 * <pre>
 * 此类为一个工具类，用来加载so库。
</pre> *
 */

internal object LoadLibrary {

    private var TAG = "LoadLibrary"
    /**
     * Runs once, on first reference to this object. A link error or Exception from loading is
     * logged and not rethrown.
     */
    init {
        try {
            System.loadLibrary("MaxMediaEngine")
        } catch (e: UnsatisfiedLinkError) {
            System.err.println("$TAG: Could not load Systemlibrary 'MaxMediaEngine'")
        } catch (e: Exception) {
            System.err.println("$TAG: Could not load Systemlibrary 'MaxMediaEngine'")
        }
    }
}
