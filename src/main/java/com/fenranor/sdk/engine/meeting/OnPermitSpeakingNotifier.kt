/*
 * Function object that calls onUserPermitSpeaking with the captured uuid on a role observer.
 */
package com.fenranor.sdk.engine.meeting

internal class OnPermitSpeakingNotifier(private val uuid: String) :
    (IMeetingEngine.IRoleObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IRoleObserver) {
        observer.onUserPermitSpeaking(uuid)
    }
}
