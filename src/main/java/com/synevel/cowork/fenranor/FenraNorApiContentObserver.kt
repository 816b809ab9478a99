/*
 * Content observer whose five overrides all have empty bodies, so first-frame, frame-size, network
 * direction, share-suspend and content-state notifications for shared content are received and
 * ignored without any side effect.
 */
package com.synevel.cowork.fenranor

import com.fenranor.maxme.model.MaxContentState
import com.fenranor.maxme.model.MaxNetworkDirection
import com.fenranor.maxme.observer.MaxContentObserver

class FenraNorApiContentObserver : MaxContentObserver {

    override fun onContentFirstFrameRender(activeId: Int) {
    }

    override fun onContentFrameSize(activeId: Int, newWidth: Int, newHeight: Int) {
    }

    override fun onContentNetwork(type: MaxNetworkDirection) {
    }

    override fun onContentShareSuspend(activeId: Int, suspend: Boolean) {
    }

    override fun onContentState(state: MaxContentState) {
    }
}
