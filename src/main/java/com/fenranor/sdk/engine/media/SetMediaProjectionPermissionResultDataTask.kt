/*
 * A Callable queued by MediaEngine through runOnServiceThread; when called, it forwards the
 * media-projection permission result Intent unchanged to MaxApiEngine.
 */
package com.fenranor.sdk.engine.media

import android.content.Intent
import com.fenranor.maxme.MaxApiEngine
import java.util.concurrent.Callable

internal class SetMediaProjectionPermissionResultDataTask(
    private val data: Intent
) : Callable<Unit> {

    override fun call() {
        dispatchData()
    }

    private fun dispatchData() {
        MaxApiEngine.setMediaProjectionPermissionResultData(data)
    }

}
