/*
 * Calls onReconnecting with the stored media type on the net detection observer passed in.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxMediaType

internal class MediaReconnectingAction(private val type: MaxMediaType) : (IMeetingEngine.INetDetectionObserver) -> Unit {

    override fun invoke(listener: IMeetingEngine.INetDetectionObserver) {
        listener.onReconnecting(type)
    }
}
