/*
 * Live-stream callbacks; both onLiveAudienceCount overloads, with and without limit, are abstract
 * and must each be implemented.
 */
package com.fenranor.maxme.observer

import com.fenranor.maxme.model.MaxLiveStatus

interface MaxLiveObserver {

    fun onLiveStatus(status: MaxLiveStatus)

    fun onLiveAudienceCount(count: Int, limit: Int)

    fun onLiveAudienceCount(count: Int)
    /**
     * live id
     * @param liveId 删除的liveid
     */
    fun onLiveDelete(liveId: String)

}
