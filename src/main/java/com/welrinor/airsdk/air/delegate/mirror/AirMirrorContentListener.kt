/*
 * Receives content-share events from the room, set as its observer by AirMirror.addMirrorListener.
 * Each callback only logs its arguments under AirMirror's tag: first frame, frame size, network
 * direction, suspend and state. None of them changes AirMirror's status or reaches the mirror
 * listener.
 */
package com.welrinor.airsdk.air.delegate.mirror

import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.fenranor.maxme.model.MaxContentState
import com.fenranor.maxme.model.MaxNetworkDirection
import com.fenranor.maxme.observer.MaxContentObserver

class AirMirrorContentListener : MaxContentObserver {
    override fun onContentFirstFrameRender(activeId: Int) {
        RLog.d(AirMirror.TAG, "onContentFirstFrameRender() called with: activeId = $activeId")
    }

    override fun onContentFrameSize(activeId: Int, newWidth: Int, newHeight: Int) {
        RLog.d(AirMirror.TAG, "onContentFrameSize() called with: activeId = $activeId, newWidth = $newWidth, newHeight = $newHeight")
    }
    override fun onContentNetwork(direction: MaxNetworkDirection) {
            RLog.d(AirMirror.TAG, "onContentNetwork() called with: type = ${direction}")
    }

    override fun onContentShareSuspend(id: Int, isSuspend: Boolean) {
        RLog.d(AirMirror.TAG,"onContentShareSuspend() called with: activeId = $id, suspend = $isSuspend")
    }

    override fun onContentState(state: MaxContentState) {
        RLog.d(AirMirror.TAG, "onContentState() called with: state = $state")
    }
}
