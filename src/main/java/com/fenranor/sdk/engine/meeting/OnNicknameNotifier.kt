/*
 * Function object holding a uuid and nickname that passes both to a meeting observer's
 * onUserNameChanged when invoked.
 */
package com.fenranor.sdk.engine.meeting

internal class OnNicknameNotifier(private val uuid: String, private val nickname: String) :
    (IMeetingEngine.IMeetingObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IMeetingObserver) {
        observer.onUserNameChanged(uuid, nickname)
    }
}
