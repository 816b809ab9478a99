/*
 * Feeds a meeting-info sheet view. On bind it pushes the topic and meeting ID once, then
 * subscribes to the signal, password, topic, lock-state and network-quality streams, observing
 * each on the Android main thread and forwarding the values to the view. Network quality is read
 * from the meeting held by MLComponentCenter rather than from the constructor's meetingInfo. Every
 * callback goes through the nullable mView, so values that arrive after onUnbind are dropped. The
 * getters answer name queries from the constructor's user and member list.
 */
package com.fenranor.sdk.ui.dialog.meetinginfo

import app.util.LogHelper
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.user.UserInfo
import com.fenranor.sdk.ui.ReactivePresenter
import com.fenranor.sdk.utils.NetworkQualityHelper
import io.reactivex.android.schedulers.AndroidSchedulers

class MeetingInfoSheetPresenter(
    private val userInfo: UserInfo,
    private val meetingInfo: MeetingInfo
) : ReactivePresenter<IMeetingInfoSheetView>() {
    /**
     * Set in onBind and cleared in onUnbind, so the safe calls on it turn late emissions into
     * no-ops.
     */
    private var mView: IMeetingInfoSheetView? = null

    override fun onBind(view: IMeetingInfoSheetView) {
        mView = view
        mView?.also {
            it.setMeetingTitle(meetingInfo.topic)
            // 会议室标识
            it.setMeetingNumber(meetingInfo.meetingId)
        }
        meetingInfo.localNetworkSignalObservable.observeOn(AndroidSchedulers.mainThread()).addBinder {
            mView?.updateNetworkSignal(it)
        }
        meetingInfo.meetingPasswordObservable.observeOn(AndroidSchedulers.mainThread()).addBinder {
            mView?.updateMeetingPassword(it)
        }
        meetingInfo.topicSubjectObservable.observeOn(AndroidSchedulers.mainThread()).addBinder {
            mView?.setMeetingTitle(it)
        }
        // Skipped entirely when no meeting or meetingInfo is present at bind time, and a meeting
        // that appears later is not picked up by this bind.
        MLComponentCenter.meeting?.meetingInfo?.let { currentMeetingInfo ->
            currentMeetingInfo.networkQualityInfoObservable.observeOn(AndroidSchedulers.mainThread()).addBinder { it ->
                LogHelper.d("networkQualityInfoObservable: $it")
                // 得到自己本地的帧率
                it.AV?.apply {
                    for (i in 0 until this.size) {
                        // Matches each AV entry to a member by comparing uid with UUID, so entries
                        // with no matching member or for other users update nothing.
                        val userResource = currentMeetingInfo.memberList.find { member -> member.uid == this[i].UUID }
                        if (userResource != null && userResource.isSelf) {
                            // A missing or negative FPS is shown as 0, so an FPS of -1 becomes 0
                            // fps.
                            val fps = this[i].FPS?.takeIf { it >= 0 } ?: 0
                            mView?.updateFrameRate(NetworkQualityHelper.dataFormat(fps, unit = "fps", ifHasLostNotShowNoData = false))
                            // Stops at the first entry for the local user, so any later entries
                            // for self are ignored.
                            break
                        }
                    }
                }
                it.Network?.apply {
                    // Each entry overwrites what the previous one sent to the view, so when there
                    // are several entries in one direction, the last one wins.
                    for (i in 0 until this.size) {
                        this[i].apply {
                            LogHelper.d("isDirection: $direction index: $i")
                            if (direction) { // 上行
                                // 得到自己本地的延迟
                                val rtt = rtt?.takeIf { it >= 0 } ?: 0
                                mView?.updateDelayTime(NetworkQualityHelper.dataFormat(rtt, unit = "ms"))
                                // 得到自己本地的丢包率
                                val lost = lost?.takeIf { it >= 0 } ?: 0f
                                mView?.updatePacketLossUp(NetworkQualityHelper.dataFormat(lost, unit = "%", ifHasLostNotShowNoData = true))
                                // 得到自己本地的码率
                                val bitrate = bitrate?.takeIf { it >= 0 } ?: 0f
                                mView?.updateCodeRate(NetworkQualityHelper.dataFormat(bitrate, unit = "kbps", ifHasLostNotShowNoData = false))
                            } else {// 下行
                                // 得到自己本地的丢包率
                                val lost = lost?.takeIf { it >= 0 } ?: 0f
                                mView?.updatePacketLossDown(NetworkQualityHelper.dataFormat(lost, unit = "%", ifHasLostNotShowNoData = true))
                            }
                        }
                    }
                }
            }
        }
        meetingInfo.isMeetingLockedObservable.observeOn(AndroidSchedulers.mainThread()).addBinder { isLocked ->
            mView?.setMeetingLockState(isLocked)
        }
    }

    /**
     * Only clears the view reference; the streams subscribed in onBind are not touched here.
     */
    override fun onUnbind(view: IMeetingInfoSheetView) {
        mView = null
    }

    fun getSelfNickName(): String {
        return userInfo.nickname
    }

    fun getOrganizerName(): String {
        // Takes the first member whose roleType is ORGANIZER and falls back to the local user's
        // nickname when there is none.
        return meetingInfo.memberList.find { it.roleType == IMeetingEngine.RoleType.ORGANIZER }?.name
            ?: userInfo.nickname
    }

    fun getMeetingScheduleTime(): String {
        return ""
    }

    fun getMeetingAddress(): String {
        return ""
    }
}
