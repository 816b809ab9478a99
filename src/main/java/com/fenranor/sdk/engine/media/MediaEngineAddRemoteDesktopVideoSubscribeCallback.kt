/*
 * Receives the result of subscribing a surface to active content and logs the surface hash,
 * activeId, code and message. It then passes the raw MaxRet and activeId to the task's callback,
 * so the caller must check success itself.
 */
package com.fenranor.sdk.engine.media

import app.util.LogHelper
import com.fenranor.maxme.MaxRoom
import com.fenranor.maxme.model.MaxRet

class MediaEngineAddRemoteDesktopVideoSubscribeCallback internal constructor(private val parent: MediaEngineAddRemoteDesktopVideoTask) :
        MaxRoom.SubscribeCallback {
    override fun onSubscribeActiveVideo(ret: MaxRet, activeId: Int) {
        LogHelper.log(
                "MediaEngine",
                "addRemoteDesktopVideo surfaceView: ${parent.surfaceView.hashCode()}  activeId: $activeId code: ${ret.code} msg: ${ret.msg}"
        )
        parent.callBack.invoke(ret, activeId)
    }
}
