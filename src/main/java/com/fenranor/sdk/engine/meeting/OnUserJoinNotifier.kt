/*
 * Hands the captured MaxMEUser to a meeting observer's onUserJoined when this function object is
 * invoked.
 */
package com.fenranor.sdk.engine.meeting

internal class OnUserJoinNotifier(private val user: IMeetingEngine.MaxMEUser) :
    (IMeetingEngine.IMeetingObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IMeetingObserver) {
        observer.onUserJoined(user)
    }
}
