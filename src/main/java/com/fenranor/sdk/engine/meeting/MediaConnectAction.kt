/*
 * Reports that the stored media type connected by calling onConnect on the given net detection
 * observer.
 */
package com.fenranor.sdk.engine.meeting

import com.fenranor.maxme.model.MaxMediaType

internal class MediaConnectAction(private val type: MaxMediaType) : (IMeetingEngine.INetDetectionObserver) -> Unit {

    override fun invoke(listener: IMeetingEngine.INetDetectionObserver) {
        listener.onConnect(type)
    }
}
