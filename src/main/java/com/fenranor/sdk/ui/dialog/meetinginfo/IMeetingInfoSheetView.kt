/*
 * Declares the calls a presenter uses to push meeting details and live network statistics into the
 * meeting info sheet; statistics arrive as ready-made strings, and the signal level is an integer
 * the view maps to an icon.
 */
package com.fenranor.sdk.ui.dialog.meetinginfo

import com.fenranor.sdk.model.meeting.MeetingGateway
import com.fenranor.sdk.ui.IView

interface IMeetingInfoSheetView: IView {
    fun setMeetingNumber(meetingNumber: String)
    fun setMeetingLockState(lock: Boolean)
    fun setMeetingTitle(topic: String)
    fun updateMeetingPassword(password: String)
    fun updateInviteUrl(url: String)
    fun updateGateways(gateways: ArrayList<MeetingGateway>)

    fun updateCodeRate(codeRate: String)
    fun updateFrameRate(frameRate: String)
    fun updatePacketLossUp(packetLossUp: String)
    fun updatePacketLossDown(packetLossDown: String)
    fun updateDelayTime(time: String)
    fun updateNetworkSignal(signal: Int)
}
