/*
 * Declares activity-level actions to request publish permission, finish the activity, or move it
 * to the back.
 */
package com.fenranor.sdk.ui.meeting.video

interface IActivityDelegate {
    fun applyPublishPermission()
    fun finishActivity()
    fun moveToBack()
}
