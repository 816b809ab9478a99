/*
 * Supplies the engine's net detection object by calling MaxApiEngine.netDetection on each invoke.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.MaxNetDetection

internal object NetDetectionProvider : () -> MaxNetDetection {
    override fun invoke(): MaxNetDetection = MaxApiEngine.netDetection()
}
