/*
 * A supplier that returns MaxApiEngine.device() each time it is invoked and stores nothing itself.
 */
package com.fenranor.sdk.engine.media

import com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.MaxDevice

internal object MediaEngineMaxDeviceProvider : () -> MaxDevice {
    override fun invoke(): MaxDevice = MaxApiEngine.device()
}
