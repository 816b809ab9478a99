/*
 * Backs the meeting member list screen: it reads the shared meeting state from MLComponentCenter,
 * sorts members for display and turns user actions into meeting or media engine calls. Most
 * actions first look up a named permission key in the self member's permission list. When the key
 * is missing they show a toast and never call the engine. Engine results come back through
 * callbacks that may show a further toast. onBind gives the view the meeting info and a sorted
 * list, then subscribes to member join, member leave, main venue and self role changes, and each
 * event pushes a freshly sorted list on the main thread.
 */
package com.fenranor.sdk.ui.memberlist

import android.Manifest
import android.content.Context

import app.util.LogHelper

import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.maxme.model.MaxRet
import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.constants.MAXME_CAN_NOT_APPOINTED_APPLETS
import com.fenranor.sdk.constants.MAXME_CAN_NOT_SET_MAIN_VENUE_APPLETS
import com.fenranor.sdk.constants.MAXME_CAN_NOT_SET_MAIN_VENUE_CUSTOMIZING_THE_LAYOUT
import com.fenranor.sdk.constants.MAXME_PERMISSION_DENIED
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.model.meeting.PlatformType
import com.fenranor.sdk.ui.ReactivePresenter
import com.fenranor.sdk.utils.CustomToast
import com.fenranor.sdk.utils.MeetingRoleUtils
import com.fenranor.sdk.utils.StringUtils
import com.fenranor.sdk.utils.ToastUtil
import com.tbruyelle.rxpermissions3.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Package-level public constant, so other files in this package can read it; the class also
 * declares a private TAG with the same text in its companion object.
 */
const val TAG = "MemberListPresenter"

class MemberListPresenter(private val context: Context) : ReactivePresenter<IMemberListFragmentView>() {
    private val mMeetingEngine = MLEngine.getMLEngine().meetingEngine
    private val mMediaEngine = MLEngine.getMLEngine().mediaEngine
    /**
     * Set in onBind and cleared in onUnbind. Every use goes through a safe call, so events that
     * arrive while no view is bound do nothing.
     */
    private var mView: IMemberListFragmentView? = null
    /**
     * These three are read once at construction through !!. The presenter must only be built while
     * MLComponentCenter.meeting is non-null, or construction throws NullPointerException.
     */
    private var mMeetingInfo = MLComponentCenter.meeting!!.meetingInfo
    private var selfConfig = MLComponentCenter.meeting!!.selfConfig
    private val meetingViewConfig = MLComponentCenter.meeting!!.meetingViewConfig
    /**
     * A getter, so each read sees the meeting's current main venue uid, which getProperty compares
     * against.
     */
    val mainVenueUid: String
        get() = mMeetingInfo.mainVenueUid
    
    // 获取自身成员的权限列表
    val selfMemberPermissions: ArrayList<String>
        get() = mMeetingInfo.memberList.find { it.isSelf }?.permissions ?: arrayListOf()
    
    // 判断是否正在共享（发起方或观众方）
    fun getIsSharing(): Boolean {
        // Counts both the sharing side and the viewing side of a screen share, whereas
        // isPublishing checks the sharer state alone.
        return mMeetingInfo.state == MeetingInfo.State.ScreenShareStarter || mMeetingInfo.state == MeetingInfo.State.ScreenShareSubscriber
    }
    
    /**
     * Inverted flag: it reads true when the meeting's isUnmuteSelfEnable is false, and false when
     * it is true.
     */
    val unmuteSelfStatus
        get() = !mMeetingInfo.isUnmuteSelfEnable
    
    // 成员排序权重，数值越大越靠前：
    // 自己：6；已上麦：5；未上麦的主会场：2；其他：1
    private fun getProperty(member: MeetingMember): Int {
        // The order of the branches matters. Self is tested first, so self always gets 6 whatever
        // its role. A main venue member whose role type is not PARTICIPANT gets 5, not 2.
        return when {
            //自己的属性为6,在列表中永远排在第一位
            member.isSelf -> 6
            //已上麦的属性为5，比未上麦的大（PARTICIPANT 为未上麦的订阅者）
            member.role.type != IMeetingEngine.RoleType.PARTICIPANT -> 5
            //未上麦的主会场成员属性为2
            member.uid == mainVenueUid -> 2
            //其余未上麦成员的属性为1
            else -> 1
        }
    }
    
    /**
     * Sorts by descending weight because second comes first in the subtraction. For example, self (6)
     * against an unmuted member (5) gives 5 - 6 = -1, so self goes first. Weights stay within
     * 1..6, so the subtraction cannot overflow.
     */
    private val descendingWeightComparator = Comparator { first: MeetingMember, second: MeetingMember -> (second.property - first.property) }
    
    /**
     * Recomputed on every read. Each member's property is overwritten in place with its current
     * weight, then a new ArrayList is built in weight order, and memberList keeps its own order.
     * For example, members A (participant, main venue), B (self) and C (non-participant role) get
     * 2, 6 and 5 and come out as B, C, A. sortedWith is stable, so members with equal weights keep
     * their memberList order.
     */
    val sortedMemberList: ArrayList<MeetingMember>
        get() = mMeetingInfo.memberList
            .map { member: MeetingMember ->
                // getProperty会实时检查参会者的角色，只要不是订阅者就会变更权重为5
                member.property = getProperty(member)
                // The same member object is returned, not a copy, so the weight written above
                // stays on the shared MeetingMember.
                return@map member
            }.sortedWith(descendingWeightComparator).toCollection(ArrayList())
    
    fun isPublishing(): Boolean {
        return mMeetingInfo.state == MeetingInfo.State.ScreenShareStarter
    }
    
    /**
     * Only flips the flag on the shared view config; the presenter touches no view here.
     */
    fun hideMeetingMemberList() {
        LogHelper.info(TAG, "hide hideMeetingMemberList ")
        meetingViewConfig.showMemberList = false
    }
    
    // 将成员踢出会议
    fun kickMember(uid: String, canRejoin: Boolean) {
        LogHelper.info(TAG, "kickMember uid: $uid: canRejoin: $canRejoin")
        // This is the gate most actions below use: if the self permissions lack the named key, a
        // toast is shown and the engine is never called.
        if (!MeetingRoleUtils.hasPermission(selfMemberPermissions, "kickOutOtherEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }
        // Only a zero code produces the success toast; any other result is dropped without
        // feedback.
        mMeetingEngine.removeParticipant(uid, canRejoin) { ret: MaxRet ->
            if (ret.code == 0) {
                ToastUtil.showToastInfo(context, R.string.ml_member_kick_out_success)
            }
        }
    }
    
    // 全员静音
    // allowOpenMic: true 允许参会者自行打开麦克风，false 禁止参会者自行打开麦克风
    fun openAllMic(allowOpenMic: Boolean = true) {
        LogHelper.info(TAG, "openAllMic allowOpenMic: $allowOpenMic")
        if (!MeetingRoleUtils.hasPermission(selfMemberPermissions, "muteAllEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }
        // The caller's flag goes in as the third argument, after fixed false and true; the engine
        // result is ignored.
        mMediaEngine.openAllAudio(false, true, allowOpenMic) {}
    }
    
    // 全员静声
    fun openAllSpeaker(isOpen: Boolean) {
        LogHelper.info(TAG, "openAllSpeaker isOpen: $isOpen")

        // The direction picks the key: opening needs unmuteAllSpeakerEnable and closing needs
        // muteAllSpeakerEnable, so exactly one of the two checks applies to a call.
        if (isOpen && !MeetingRoleUtils.hasPermission(selfMemberPermissions, "unmuteAllSpeakerEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }

        if (!isOpen && !MeetingRoleUtils.hasPermission(selfMemberPermissions, "muteAllSpeakerEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }
        mMeetingEngine.openAllSpeaker(isOpen) {}
    }
    
    // 开关其他成员的麦克风
    fun openOtherAudio(uid: String, isOpen: Boolean) {
        LogHelper.info(TAG, "openOtherAudio uid: $uid isOpen: $isOpen")
        // Same direction-based gate as openAllSpeaker, with unmuteOtherEnable for opening and
        // muteOtherEnable for closing.
        if (isOpen && !MeetingRoleUtils.hasPermission(selfMemberPermissions, "unmuteOtherEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }

        if (!isOpen && !MeetingRoleUtils.hasPermission(selfMemberPermissions, "muteOtherEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }
        // The toast appears only after a successful open, and only if the uid is still in
        // memberList when the callback runs. Device platforms get a message without a name, and
        // other members get their truncated name.
        mMediaEngine.openOtherAudio(uid, isOpen) { ret ->
            // 打开麦克风成功
            if (isOpen && ret.code == 0) {
                // 主持人弹出 Toast 需要末尾加上参会者名字
                mMeetingInfo.memberList.find { it.uid == uid }?.let { member ->
                    val toastText = if (PlatformType.isDevicePlatform(member.platformType)) {
                        // 视频硬件邀请打开麦克结果 提示
                        context.getString(R.string.ml_host_device_member_invite_open_audio)
                    } else {
                        // 主持人邀请某个参会者打开麦克风
                        context.getString(R.string.ml_host_member_invite_open_audio, StringUtils.truncateText(member.name))
                    }
                    CustomToast.show(context, toastText, CustomToast.ToastPosition.CENTER)
                }
            }
        }
    }
    
    // 开关其他成员的扬声器
    fun openOtherSpeaker(uid: String, isOpen: Boolean) {
        LogHelper.info(TAG, "openOtherSpeaker uid: $uid isOpen: $isOpen")
        // Permission is checked by direction as above. The engine result is ignored, so a failed
        // change shows nothing.
        if (isOpen && !MeetingRoleUtils.hasPermission(selfMemberPermissions, "unmuteOtherSpeakerEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }

        if (!isOpen && !MeetingRoleUtils.hasPermission(selfMemberPermissions, "muteOtherSpeakerEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }
        mMeetingEngine.openOtherSpeaker(uid, isOpen) {}
    }
    
    // 开关其他成员的视频
    fun openOtherVideo(uid: String, isOpen: Boolean) {
        LogHelper.info(TAG, "openOtherVideo uid: $uid isOpen: $isOpen")
        // Both directions show the same video-ban toast when the matching key is missing.
        if (isOpen && !MeetingRoleUtils.hasPermission(selfMemberPermissions, "turnOnVideoOtherEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_ban_oepn_video_self)
            return
        }

        if (!isOpen && !MeetingRoleUtils.hasPermission(selfMemberPermissions, "turnOffVideoOtherEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_ban_oepn_video_self)
            return
        }
        // Mirrors the audio callback: after a successful open of a member still in the list, it
        // shows a device-specific toast or one that carries the member's name.
        mMediaEngine.openOtherVideo(uid, isOpen) { ret ->
            // 打开摄像头成功
            if (isOpen && ret.code == 0) {
                // 主持人弹出 Toast 需要末尾加上参会者名字
                mMeetingInfo.memberList.find { it.uid == uid }?.let { member ->
                    val toastText = if (PlatformType.isDevicePlatform(member.platformType)) {
                        // 视频硬件邀请打开摄像头结果 提示
                        context.getString(R.string.ml_host_device_member_invite_open_video)
                    } else {
                        // 主持人邀请某个参会者打开摄像头
                        context.getString(R.string.ml_host_member_invite_open_video, StringUtils.truncateText(member.name))
                    }
                    CustomToast.show(context, toastText, CustomToast.ToastPosition.CENTER)
                }
            }
        }
    }
    
    // 设置/移除主持人
    fun operationHost(uid: String, isHost: Boolean) {
        LogHelper.info(TAG, "operationHost uid: $uid isHost: $isHost")
        // 权限校验
        if (!MeetingRoleUtils.hasPermission(selfMemberPermissions, "setMasterEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }
        // Codes 0 and -1 show no toast. The applets code has its own message, and any other code
        // is shown with its number.
        mMeetingEngine.setHost(uid, isHost) { ret: MaxRet ->
            when (ret.code) {
                MAXME_CAN_NOT_APPOINTED_APPLETS -> ToastUtil.showToastInfo(context, R.string.ml_applets_host_tips)
                0, -1 -> {}
                else -> showToastInfoWithErrorCode(ret.code)
            }
        }
    }
    
    // 处理上麦请求后的结果
    // isAllow  true: 允许上麦  或 false: 拒绝上麦
    fun requestSpeakOperation(uid: String, isAllow: Boolean) {
        LogHelper.info(TAG, "requestSpeakOperation uid: $uid isAllow: $isAllow")
        // One key, responseSpeakEnable, covers both granting and refusing a speaking request.
        if (!MeetingRoleUtils.hasPermission(selfMemberPermissions, "responseSpeakEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }
        
        if (isAllow) {
            mMeetingEngine.permitSpeaking(uid) {}
        } else {
            mMeetingEngine.rejectSpeaking(uid) {}
        }
    }
    
    // 申请/取消上麦
    fun requestSpeaking(handUp: Boolean) {
        LogHelper.info(TAG, "requestSpeaking handUp: $handUp")
        // Raising or lowering a hand has no permission gate here, and only a failed raise gives
        // feedback.
        if (handUp) {
            mMeetingEngine.requestSpeaking { ret: MaxRet ->
                if (ret.code != 0) {
                    when (ret.code) {
                        // A permission-denied code gets the generic operation-failed text, while
                        // any other non-zero code is shown as its number through showRequestError.
                        MAXME_PERMISSION_DENIED -> ToastUtil.showToastInfo(context, R.string.ml_operate_fail)
                        else -> ToastUtil.showRequestError(context, ret.code.toString())
                    }
                }
            }
        } else {
            // Withdrawing the request ignores the engine result.
            mMeetingEngine.revokeSpeakingRequest {}
        }
    }
    
    // 设置/移除主会场
    fun setMainVenue(uid: String, isMainVenue: Boolean) {
        LogHelper.info(TAG, "setMainVenue uid: $uid: isMainVenue: $isMainVenue")
        if (!MeetingRoleUtils.hasPermission(selfMemberPermissions, "mainVenueOperateEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }
        
        // Two codes map to their own main venue tips, 0 and -1 stay silent, and every other code
        // falls through to the numbered failure toast.
        mMeetingEngine.setMainVenue(uid, isMainVenue) { ret: MaxRet ->
            when (ret.code) {
                MAXME_CAN_NOT_SET_MAIN_VENUE_APPLETS -> ToastUtil.showToastInfo(context, R.string.ml_applets_main_venue_tips)
                MAXME_CAN_NOT_SET_MAIN_VENUE_CUSTOMIZING_THE_LAYOUT -> ToastUtil.showToastInfo(context, R.string.ml_applets_main_venue_customizing_the_layout_tips)
                -1, 0 -> {}
                else -> showToastInfoWithErrorCode(ret.code)
            }
        }
    }
    
    private fun showToastInfoWithErrorCode(errorCode: Int = -1, toastPosition: CustomToast.ToastPosition = CustomToast.ToastPosition.CENTER) {
        // For -1 the plain request-failed text is used. Any other code is formatted into the
        // with-code string, so errorCode 1003 yields that string with 1003 filled in.
        val info = if (errorCode == -1) {
            context.getString(R.string.ml_request_fail)
        } else {
            context.getString(R.string.ml_request_fail_with_code, errorCode)
        }
        CustomToast.show(context, info, toastPosition)
    }
    
    /**
     * Only stores the string on the shared self config; no permission is requested from here.
     */
    fun setPermission(permission: String) {
        selfConfig.requestPermission = permission
    }
    
    // 停止桌面共享，切回视频
    fun stopDesktopShare() {
        LogHelper.debug(TAG, "go to video")
        try {
            // The local state becomes Video only after the engine reports code 0, so a failed
            // switch leaves the share state as it was.
            mMeetingEngine.switchMeetingState(MaxMediaPattern.PATTERN_VIEW) { ret: MaxRet ->
                if (ret.code == 0) {
                    mMeetingInfo.state = MeetingInfo.State.Video
                } else {
                    // 主动停止屏幕共享失败
                    LogHelper.error(TAG, "open video fail")
                    ToastUtil.showRequestError(context)
                }
            }
        } catch (e: Exception) {
            LogHelper.error(TAG, "open video exception")
            ToastUtil.showRequestError(context)
        }
    }
    
    // 调整音频状态
    fun toggleLocalAudio(rxPermissions: RxPermissions?, requestPermission: () -> Unit) {
        LogHelper.info(TAG, "toggleLocalAudio localAudioEnable: ${mMeetingInfo.config.localAudioEnable}")
        // Each branch already knows the current value, so the negation inside it turns the flag
        // off here and on in the else branch.
        if (mMeetingInfo.config.localAudioEnable) {
            // 已经开启了音频，验证权限 允许操作是否能结束音频
            // 检查关闭麦克风权限
            if (MeetingRoleUtils.hasPermission(selfMemberPermissions, "muteLocalAudioEnable")) {
                // 关闭麦克风
                mMeetingInfo.config.localAudioEnable = !mMeetingInfo.config.localAudioEnable
            } else {
                // The same unmute-disabled text is used whether muting or unmuting was refused.
                ToastUtil.showToastInfo(context, R.string.ml_toast_unmute_self_disable)
            }
        } else {
            // Turning on needs both the meeting key and the runtime RECORD_AUDIO grant. A null
            // RxPermissions counts as not granted, so requestPermission runs instead of the flip.
            if (MeetingRoleUtils.hasPermission(selfMemberPermissions, "unmuteLocalAudioEnable")) {
                val isMicGranted = rxPermissions?.isGranted(Manifest.permission.RECORD_AUDIO) ?: false
                LogHelper.debug(TAG, "isMicGranted:  $isMicGranted")
                if (isMicGranted) {
                    mMeetingInfo.config.localAudioEnable = !mMeetingInfo.config.localAudioEnable
                } else {
                    requestPermission()
                }
            } else {
                ToastUtil.showToastInfo(context, R.string.ml_toast_unmute_self_disable)
            }
        }
    }
    
    // 调整视频状态
    fun toggleLocalVideo(rxPermissions: RxPermissions?, requestPermission: () -> Unit) {
        LogHelper.info(TAG, "toggleLocalVideo localVideoEnable: ${mMeetingInfo.config.localVideoEnable}")
        // Same structure as toggleLocalAudio, using the video self keys and the CAMERA runtime
        // permission.
        if (mMeetingInfo.config.localVideoEnable) {
            // 已经开启了视频，验证权限 允许操作是否能结束视频
            // 检查关闭视频权限
            if (MeetingRoleUtils.hasPermission(selfMemberPermissions, "turnOffVideoSelfEnable")) {
                // 关闭视频
                mMeetingInfo.config.localVideoEnable = !mMeetingInfo.config.localVideoEnable
            } else {
                ToastUtil.showToastInfo(context, R.string.ml_toast_ban_oepn_video_self)
            }
        } else {
            if (MeetingRoleUtils.hasPermission(selfMemberPermissions, "turnOnVideoSelfEnable")) {
                // 检查权限授予
                val isCameraGranted = rxPermissions?.isGranted(Manifest.permission.CAMERA) ?: false
                LogHelper.debug(TAG, "isCameraGranted:  $isCameraGranted")
                // Without the camera grant, or with a null RxPermissions, control passes to the
                // caller's requestPermission and localVideoEnable stays false.
                if (isCameraGranted) {
                    mMeetingInfo.config.localVideoEnable = !mMeetingInfo.config.localVideoEnable
                } else {
                    requestPermission()
                }
            } else {
                ToastUtil.showToastInfo(context, R.string.ml_toast_ban_oepn_video_self)
            }
        }
    }
    
    // 转让主持人权力
    fun transferHost(uid: String) {
        LogHelper.info(TAG, "transferHost uid: $uid ")
        // 权限校验
        if (!MeetingRoleUtils.hasPermission(selfMemberPermissions, "transferRoleEnable")) {
            ToastUtil.showToastInfo(context, R.string.ml_toast_host_forbid)
            return
        }
        // Result codes are handled exactly as in operationHost.
        mMeetingEngine.transferRole(uid) { ret: MaxRet ->
            when (ret.code) {
                MAXME_CAN_NOT_APPOINTED_APPLETS -> ToastUtil.showToastInfo(context, R.string.ml_applets_host_tips)
                0, -1 -> {}
                else -> showToastInfoWithErrorCode(ret.code)
            }
        }
    }
    
    override fun onBind(view: IMemberListFragmentView) {
        mView = view
        // The view first gets the meeting info and an initial sorted list, then the subscriptions
        // below keep the list current.
        mView?.setMeetingInfo(mMeetingInfo)
        mView?.setMemberListDataSource(sortedMemberList)
        // 响应成员加入事件，刷新列表
        addBinder(mMeetingInfo.onMemberJoinObservable().observeOn(AndroidSchedulers.mainThread())) { obj: MeetingMember? ->
            //因为getProperty会实时检查参会者的角色，所以只要不是订阅者就会变更权重为5
            mView?.setMemberListDataSource(sortedMemberList)
        }
        // 发现有成员离开会议时，更新UI
        addBinder(mMeetingInfo.onMemberLeaveObservable().observeOn(AndroidSchedulers.mainThread())) { member ->
            mView?.setMemberListDataSource(sortedMemberList)
            // The full re-sorted list is pushed before the leaving member is passed to
            // removeDataSource.
            mView?.removeDataSource(member)
        }
        // 监听主会场Uid变化,更新列表排序
        addBinder(mMeetingInfo.mainVenueUidObservable.observeOn(AndroidSchedulers.mainThread())) { uid ->
            mView?.setMemberListDataSource(sortedMemberList)
        }
        // 监听自身的角色类型变化
        val selfMember = mMeetingInfo.memberList.find { it.isSelf }
        // The role subscription is set up only if the self member is already in memberList at bind
        // time. A self member that appears later gets no role binding from this call.
        selfMember?.let { selfMember ->
            addBinder(selfMember.roleObservalbe.observeOn(AndroidSchedulers.mainThread())) {
                mView?.setRoleType(it.type)
            }
        }
    }
    
    /**
     * Only the view reference is cleared, so any event still delivered to the handlers above
     * reaches no view.
     */
    override fun onUnbind(view: IMemberListFragmentView) {
        mView = null
    }
    companion object {
        /**
         * Holds the same text as the package-level TAG, so log lines carry the same tag either
         * way.
         */
        private const val TAG = "MemberListPresenter"
    }
}
