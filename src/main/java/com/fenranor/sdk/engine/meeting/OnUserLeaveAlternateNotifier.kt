/*
 * Function object that passes the captured uid to onUserLeaved on a meeting observer.
 */
package com.fenranor.sdk.engine.meeting

internal class OnUserLeaveAlternateNotifier(private val uid: String): (IMeetingEngine.IMeetingObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IMeetingObserver) {
        observer.onUserLeaved(uid)
    }
}
