/*
 * Stateless singleton that calls onDismissMeeting on the observer passed in.
 */
package com.fenranor.sdk.engine.meeting

internal object EndUpAction : (IMeetingEngine.IMeetingObserver) -> Unit {

    override fun invoke(listener: IMeetingEngine.IMeetingObserver) {
        listener.onDismissMeeting()
    }
}
