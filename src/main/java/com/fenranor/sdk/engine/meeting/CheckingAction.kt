/*
 * Passes a stored progress percent and JSON text to onChecking of whichever net detection observer
 * it is invoked with.
 */
package com.fenranor.sdk.engine.meeting

internal class CheckingAction(private val percent: Int, private val json: String) : (IMeetingEngine.INetDetectionObserver) -> Unit {

    override fun invoke(listener: IMeetingEngine.INetDetectionObserver) {
        listener.onChecking(percent, json)
    }
}
