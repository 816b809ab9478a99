/*
 * Drives one member-list row by subscribing to the member's audio, video, speaker, volume, name
 * and role streams and the meeting's main-venue stream, and relaying each value to the view on the
 * Android main thread. onBind stores the view, fills in static info, then registers the bindings.
 * onUnbind clears the view and the resort delegate.
 */
package com.fenranor.sdk.ui.memberlist.memberitem

import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.ui.ReactivePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import app.util.LogHelper

class MemberItemPresenter(
    private val meetingInfo: MeetingInfo,
    private val member: MeetingMember
) : ReactivePresenter<IMemberItemView>() {
    private var mView: IMemberItemView? = null

    private var mIResortDelegate: IResortDelegate? = null

    private fun bindMeetingInfo() {
        addBinder(meetingInfo.mainVenueUidObservable.observeOn(AndroidSchedulers.mainThread())) { mainVenueUid ->
            LogHelper.log(
                "MemberItemPresenter",
                "bindMeetingInfo mainVenueUid: " + mainVenueUid + " member nickName: "  + member.name + " memberName: " + member.name
            )
            // The empty-uid check stops a blank main-venue id from matching a member whose uid is
            // also blank, because with both "" the equality alone would be true.
            val isMainVenue = member.uid.isNotEmpty() && mainVenueUid == member.uid
            mView?.onMainVenueUpdate(isMainVenue)
        }
    }


    private fun bindMemberStatus() {
        // skip(1) drops each stream's first emission, so only later changes reach onMicEnable and
        // onVideoEnable.
        addBinder(member.isAudioEnableObservable.skip(1)
            .observeOn(AndroidSchedulers.mainThread())) { isAudioOpen ->
            mView?.onMicEnable(isAudioOpen)
        }
        addBinder(member.isVideoEnableObservable.skip(1)
            .observeOn(AndroidSchedulers.mainThread())) { isVideoOpen ->
            mView?.onVideoEnable(isVideoOpen)
        }
        addBinder(member.roleObservalbe.skip(1)
            .observeOn(AndroidSchedulers.mainThread())) {
            mIResortDelegate?.reSortMemberList()
        }

        addBinder(member.volumeObservable
            .observeOn(AndroidSchedulers.mainThread())) {
            // Volume is forwarded only while audio is on, so the mute icon set by
            // onMicEnable(false) is not replaced by a level icon.
            if(member.isAudioEnable){
                mView?.onVolumeUpdate(it)
            }
        }

        addBinder(member.isSpeakerEnableObservable.observeOn(AndroidSchedulers.mainThread())) {
            mView?.onSpeakerEnable(it)
        }

        addBinder(member.nameObservable.observeOn(AndroidSchedulers.mainThread())) {
            mView?.onChangeNickName(it)
        }
    }

    private fun initMemberInfo() {
        mView?.initMemberInfo(member)
    }

    fun setResortDelegate(delegate: IResortDelegate?) {
        mIResortDelegate = delegate;
    }

    override fun onBind(view: IMemberItemView) {
        mView = view
        initMemberInfo()
        bindMemberStatus()
        bindMeetingInfo()
    }

    override fun onUnbind(view: IMemberItemView) {
        mView = null
        mIResortDelegate = null
    }

    /**
     * 刷新列表
     * */
    interface IResortDelegate {
        fun reSortMemberList()
    }


}
