/*
 * Returns MaxApiEngine.room() each time it is invoked.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.MaxRoom

internal object RoomProvider : () -> MaxRoom {
    override fun invoke(): MaxRoom = MaxApiEngine.room()
}
