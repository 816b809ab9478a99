/*
 * A Callable that subscribes one remote user's video onto a surface, using a view id and a
 * resolution. The room returns the result at once, and the task reports it to its callback.
 */
package com.fenranor.sdk.engine.media

import android.view.SurfaceView
import app.util.LogHelper
import com.fenranor.maxme.model.MaxResolution
import com.fenranor.maxme.model.MaxRet
import java.util.concurrent.Callable

internal class MediaEngineAddRemoteVideoTask(
        private val engine: MediaEngine,
        val uid: String,
        val surfaceView: SurfaceView,
        val viewId: Int,
        val resolution: MaxResolution,
        val callBack: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() = execute()

    fun execute() {
        // subscribeVideo returns its MaxRet directly, so the result is known before any observer
        // is notified.
        val ret =
                engine.mMaxRoom.subscribeVideo(
                        uid,
                        surfaceView,
                        viewId,
                        resolution,
                        0
                )
        // Observers hear about this uid's first frame being pending only when the code is 0. On
        // failure they hear nothing, but the log line and the callback still run.
        if (ret.code == 0) {
            engine.notifyVideoEngineEvent(MediaEngineAddRemoteVideoFirstFrame(this))
        }
        LogHelper.log("MediaEngine", "addRemoteVideo uid: $uid ret: ${ret.code} msg: ${ret.msg}")
        // The callback always receives the MaxRet, whatever its code, and only after the log line.
        callBack.invoke(ret)
    }
}
