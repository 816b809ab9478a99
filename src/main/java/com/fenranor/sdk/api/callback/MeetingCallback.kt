/*
 * Reports room info, an error, already-in-meeting, or an existing meeting's ids.
 */
package com.fenranor.sdk.api.callback

import com.fenranor.sdk.model.meeting.MLRoomInfo

interface MeetingCallback {
    fun onSuccess(data: MLRoomInfo)
    fun onError(code: Int, msg: String)

    fun alreadyInMeeting()

    fun onMeetingExist(roomId: String, sessionId: String)
}
