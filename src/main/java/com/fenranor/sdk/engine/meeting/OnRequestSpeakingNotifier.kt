/*
 * Passes operationTime and then fromUuid to onUserHandsUp on a role observer, in the same order
 * the constructor takes them.
 */
package com.fenranor.sdk.engine.meeting

internal class OnRequestSpeakingNotifier(
    private val operationTime: Long,
    private val fromUuid: String
) : (IMeetingEngine.IRoleObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IRoleObserver) {
        observer.onUserHandsUp(operationTime, fromUuid)
    }
}
