/*
 * Function object that calls onUserHandsDown with the captured fromUuid on a role observer when
 * invoked.
 */
package com.fenranor.sdk.engine.meeting

internal class OnRevokeSpeakingRequestNotifier(private val fromUuid: String) :
    (IMeetingEngine.IRoleObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IRoleObserver) {
        observer.onUserHandsDown(fromUuid)
    }
}
