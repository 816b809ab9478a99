/*
 * Stores the active video id from a subscribe result into the shared impl.contentShareId and logs
 * the result. The id is stored before logging and whatever ret.code says.
 */
package com.synevel.cowork.fenranor

import com.evrebex.synevel.log.NLog
import com.fenranor.maxme.MaxRoom
import com.fenranor.maxme.model.MaxRet

internal class FenraNorApiScreenShareCallback(private val impl: FenraNorApiImpl) :
    MaxRoom.SubscribeCallback {

    override fun onSubscribeActiveVideo(ret: MaxRet, activeId: Int) {
        impl.contentShareId = activeId
        NLog.d(
            TAG,
            "onSubscribeActiveVideo: $activeId, ${ret.code}, ${ret.msg}, ${ret.desc}"
        )
    }

    companion object {
        /**
         * Same tag as the implementation, so these lines log alongside its own.
         */
        private const val TAG = "FenraNorApiImpl"
    }
}
