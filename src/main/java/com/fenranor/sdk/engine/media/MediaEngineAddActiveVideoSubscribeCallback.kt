/*
 * Receives the result of the active-video subscription started by MediaEngineAddActiveVideoTask.
 * It reads that task's surface and resolution for a log line, then turns the MaxRet into a success
 * flag for the task's callback.
 */
package com.fenranor.sdk.engine.media

import app.util.LogHelper
import com.fenranor.maxme.MaxRoom
import com.fenranor.maxme.model.MaxRet

class MediaEngineAddActiveVideoSubscribeCallback internal constructor(private val parent: MediaEngineAddActiveVideoTask) :
        MaxRoom.SubscribeCallback {
    override fun onSubscribeActiveVideo(ret: MaxRet, activeId: Int) {
        LogHelper.log(
                "MediaEngine",
                "addActiveVideo surfaceView: ${parent.surfaceView.hashCode()} resolution: ${parent.resolution} result: ${ret.code} msg: ${ret.msg} activeId: $activeId"
        )
        // Success means code 0. Any other code gives false, along with whatever activeId came
        // back.
        parent.callback.invoke(ret.code == 0, activeId)
    }
}
