/*
 * Forwards a stored layout string to onLayoutChanged of the meeting observer it is given.
 */
package com.fenranor.sdk.engine.meeting

internal class LayoutChangedAction(private val layout: String) : (IMeetingEngine.IMeetingObserver) -> Unit {

    override fun invoke(listener: IMeetingEngine.IMeetingObserver) {
        listener.onLayoutChanged(layout)
    }
}
