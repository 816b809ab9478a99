/*
 * Applied to a meeting observer, this calls onUserLeaved with the uid given at construction.
 */
package com.fenranor.sdk.engine.meeting

internal class OnUserLeaveNotifier(private val uid: String): (IMeetingEngine.IMeetingObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IMeetingObserver) {
        observer.onUserLeaved(uid)
    }
}
