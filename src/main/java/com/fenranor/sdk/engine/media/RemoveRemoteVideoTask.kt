/*
 * Unsubscribes a remote user's video from a view id with a call that returns its result at once.
 * The task then logs that result, notifies video observers, and only then passes the same result
 * to callBack.
 */
package com.fenranor.sdk.engine.media

import app.util.LogHelper

import com.fenranor.maxme.model.MaxRet

import java.util.concurrent.Callable

internal class RemoveRemoteVideoTask(
    val engine: MediaEngine,
    val uid: String,
    val viewId: Int,
    val callBack: (MaxRet) -> Unit
) : Callable<Unit> {
    override fun call() {
        val ret = engine.mMaxRoom.unsubscribeVideo(uid, viewId)
        LogHelper.log("MediaEngine", "removeRemoteVideo uid: $uid ret: ${ret.code} msg: ${ret.msg}")
        //取消订阅之后, 通知观察者该远端视频的首帧渲染状态为 false
        engine.notifyVideoEngineEvent(RemoveRemoteVideoObserver(this))
        // The observers above are notified whatever ret's code is, before callBack sees it.
        callBack(ret)
    }
}
