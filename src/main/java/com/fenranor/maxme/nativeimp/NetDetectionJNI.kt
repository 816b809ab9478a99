/*
 * Network checks and their observer are handled entirely by native methods, and this object keeps
 * no state beyond its tag.
 */
package com.fenranor.maxme.nativeimp

import com.fenranor.maxme.MaxNetDetection
import com.fenranor.maxme.observer.MaxNetDetectionObserver

object NetDetectionJNI : MaxNetDetection{

    private val TAG = "DetectionJNI"

    override  external fun startCheck()
    override external fun stopCheck()
    override external fun setNetDetectionObserver(observer: MaxNetDetectionObserver)

}
