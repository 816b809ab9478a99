/*
 * Captures fromUuid, operationTime and a String-to-Int options map, and passes all three unchanged
 * to onOptionsChanged on a role observer when invoked.
 */
package com.fenranor.sdk.engine.meeting

internal class OnOptionsNotifier(
    private val fromUuid: String,
    private val operationTime: Long,
    private val options: Map<String, Int>
) : (IMeetingEngine.IRoleObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IRoleObserver) {
        observer.onOptionsChanged(fromUuid, operationTime, options)
    }
}
