/*
 * Live-stream observer whose four overrides, including both onLiveAudienceCount overloads, are
 * empty, so audience counts, deletions and status changes are ignored.
 */
package com.synevel.cowork.fenranor

import com.fenranor.maxme.model.MaxLiveStatus
import com.fenranor.maxme.observer.MaxLiveObserver

class FenraNorApiLiveObserver : MaxLiveObserver {

    override fun onLiveAudienceCount(count: Int) {
    }

    override fun onLiveAudienceCount(count: Int, limit: Int) {
    }

    override fun onLiveDelete(liveId: String) {
    }

    override fun onLiveStatus(status: MaxLiveStatus) {
    }
}
