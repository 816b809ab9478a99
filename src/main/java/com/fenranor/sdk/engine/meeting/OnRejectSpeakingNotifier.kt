/*
 * Function object that calls onUserRejectSpeaking with the captured uuid on a role observer.
 */
package com.fenranor.sdk.engine.meeting

internal class OnRejectSpeakingNotifier(private val uuid: String) :
    (IMeetingEngine.IRoleObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IRoleObserver) {
        observer.onUserRejectSpeaking(uuid)
    }
}
