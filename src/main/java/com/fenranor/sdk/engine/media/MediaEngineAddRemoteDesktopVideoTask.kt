/*
 * A Callable that subscribes a surface to the room's active content. The outcome arrives
 * asynchronously through MediaEngineAddRemoteDesktopVideoSubscribeCallback.
 */
package com.fenranor.sdk.engine.media

import android.view.SurfaceView
import com.fenranor.maxme.model.MaxRet
import java.util.concurrent.Callable

internal class MediaEngineAddRemoteDesktopVideoTask(
        private val engine: MediaEngine,
        val surfaceView: SurfaceView,
        val callBack: (MaxRet, Int) -> Unit
) : Callable<Unit> {
    override fun call() = execute()

    fun execute() {
        // Clears the engine's small-size state for the active video and all remote videos before
        // subscribing. Nothing here restores that state if the subscription later fails.
        engine.mActiveVideoSizeSmall = false
        engine.mRemoteVideoSizeSmall.clear()
        engine.mMaxRoom.subscribeActiveContent(
                surfaceView,
                MediaEngineAddRemoteDesktopVideoSubscribeCallback(this)
        )
    }
}
