/*
 * Stateless singleton function object that calls onRemovedByHost on a meeting observer and carries
 * no data.
 */
package com.fenranor.sdk.engine.meeting

internal object OnUserLeaveRemovedNotifier: (IMeetingEngine.IMeetingObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IMeetingObserver) {
        observer.onRemovedByHost()
    }
}
