/*
 * A supplier that returns MaxApiEngine.room() each time it is invoked and stores nothing itself.
 */
package com.fenranor.sdk.engine.media

import com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.MaxRoom

internal object MediaEngineMaxRoomProvider : () -> MaxRoom {
    override fun invoke(): MaxRoom = MaxApiEngine.room()
}
