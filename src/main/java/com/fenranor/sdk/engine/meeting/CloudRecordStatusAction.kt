/*
 * Stores a cloud recording status, operator uid and reason code, and hands all three to
 * onCloudRecordStatus of the observer passed in.
 */
package com.fenranor.sdk.engine.meeting

internal class CloudRecordStatusAction(private val status: Int, private val operatorUid: String,
                                       private val reason: Int
) : (IMeetingEngine.ICloudRecordObserver) -> Unit {

    override fun invoke(listener: IMeetingEngine.ICloudRecordObserver) {
        listener.onCloudRecordStatus(status, operatorUid, reason)
    }
}
