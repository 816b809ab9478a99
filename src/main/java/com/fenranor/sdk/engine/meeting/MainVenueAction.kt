/*
 * Passes a stored uuid and fromUuid to onMainVenueChanged of the role observer it is invoked with.
 */
package com.fenranor.sdk.engine.meeting

internal class MainVenueAction(private val uuid: String, private val fromUuid: String) : (IMeetingEngine.IRoleObserver) -> Unit {

    override fun invoke(listener: IMeetingEngine.IRoleObserver) {
        listener.onMainVenueChanged(uuid, fromUuid)
    }
}
