/*
 * A Callable that subscribes a surface to the room's active video at a chosen resolution. Its
 * result comes back later through MediaEngineAddActiveVideoSubscribeCallback, which reads this
 * task's public fields.
 */
package com.fenranor.sdk.engine.media

import android.view.SurfaceView
import com.fenranor.maxme.model.MaxResolution
import java.util.concurrent.Callable

internal class MediaEngineAddActiveVideoTask(
        private val engine: MediaEngine,
        val surfaceView: SurfaceView,
        val resolution: MaxResolution,
        val callback: (Boolean, Int) -> Unit
) : Callable<Unit> {
    override fun call() = execute()

    fun execute() {
        // This runs before the subscription starts, so observers treat the first frame as not
        // rendered until a later event says otherwise.
        engine.notifyVideoEngineEvent(MediaEngineAddActiveVideoNotRendered)
        engine.mMaxRoom.subscribeActiveVideo(
                surfaceView,
                resolution,
                MediaEngineAddActiveVideoSubscribeCallback(this)
        )
    }
}
