package com.fenranor.sdk.engine.meeting

import androidx.annotation.Keep
import com.fenranor.maxme.model.MaxConfiguration
import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.maxme.model.MaxMediaType
import com.fenranor.maxme.model.MaxRet
import com.fenranor.sdk.engine.MaxMEResult
import com.fenranor.sdk.engine.media.IMediaEngine
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Results arrive through callbacks, not return values. Default arguments declared here apply to
 * every implementation, because Kotlin overrides cannot declare their own defaults. In
 * joinMeeting, ticket and password come before required parameters, so callers can omit them only
 * by naming the later arguments.
 */
interface IMeetingEngine {

    /**
     * The current configuration is returned and pairs with setConfiguration.
     */
    fun getConfiguration():MaxConfiguration

    fun setConfiguration(config: MaxConfiguration)

    /**
     * 初始化引擎
     * @param url String
     * @param metrics String
     */
    fun init(url: String, metrics: String)

    /**
     * 反初始化引擎
     */
     fun deInitEngine()

    /**
     * 设置token（登陆）
     * @param token String
     * @param nickName String
     * @param callback Function1<MaxRet, Unit>
     */
    fun authenticate(
        token: String,
        nickName: String,
        callback: (MaxRet) -> Unit
    )

    /**
     * 会议Options 可选值
     */
    @Keep
    class MeetingOptions {
        // These keys are plain val, not const, so Java callers reach them through the Companion
        // getters. ALLOW_SELF_CHANGE_NICKNAME has the same string as
        // RolePermissions.CHANGE_NICK_NAME_ENABLE. TURN_ON_VIDEO_SELF_ENABLE here is
        // "turnOnVideoSelfEnabled", which differs by its final "d" from the RolePermissions key of
        // the same name, so the two are separate keys.
        companion object {
            /**
             * 是否开启静音
             */
            val MUTED: String = "muted"

            /**
             * 会议是否锁定
             */
            val LOCKED: String = "locked"

            /**
             * 是否允许本人解除静音
             */
            val UNMUTE_SELF_ENABLED: String = "unmuteSelfEnabled"

            /**
             * 白板权限选项
             */
            val WHITE_BOARD_OPTION: String = "whiteBoardOption"

            /**
             * 分享权限选项
             */
            val SHARE_OPTION: String = "shareOption"

            /**
             * 标注权限选项
             */
            val MARK_OPTION: String = "markOption"

            /**
             * 是否允许本人打开摄像头
             */
            val TURN_ON_VIDEO_SELF_ENABLE: String = "turnOnVideoSelfEnabled"

            /**
             * 是否允许与会人修改昵称
             */
            val ALLOW_SELF_CHANGE_NICKNAME: String = "allowSelfChangeNickname"

        }
    }
    /**
     * 角色可以操作的权限对应key值
     */
    @Keep
    class RolePermissions {

        /**
         * These strings are the entries of the permission lists in RoleInfo, MaxMEUser and
         * onPermissionUpdate. Lists are checked by membership, so an empty list grants nothing.
         */
        companion object {
            /**
             * 关闭主持人对与会者摄像头操作
             */
            const val TURN_OFF_VIDEO_OTHER_ENABLE = "turnOffVideoOtherEnable"

            /**
             * 打开主持人对与会者摄像头操作
             */
            const val TURN_ON_VIDEO_OTHER_ENABLE = "turnOnVideoOtherEnable"

            /**
             * 关闭与会者自己摄像头操作
             */
            const val TURN_OFF_VIDEO_SELF_ENABLE = "turnOffVideoSelfEnable"

            /**
             * 打开与会者自己摄像头操作
             */
            const val TURN_ON_VIDEO_SELF_ENABLE = "turnOnVideoSelfEnable"

            /**
             * 关闭主持人对与会者音频操作
             */
            const val MUTE_OTHER_SPEAKER_ENABLE = "muteOtherSpeakerEnable"

            /**
             * 打开主持人对与会者音频操作
             */
            const val UNMUTE_OTHER_SPEAKER_ENABLE = "unmuteOtherSpeakerEnable"

            /**
             * 关闭与会者自己音频操作
             */
            const val MUTE_SELF_SPEAKER_ENABLE = "muteSelfSpeakerEnable"

            /**
             * 打开与会者自己音频操作
             */
            const val UNMUTE_SELF_SPEAKER_ENABLE = "unmuteSelfSpeakerEnable"

            /**
             * 关闭会议全体音频开关
             */
            const val MUTE_ALL_SPEAKER_ENABLE = "muteAllSpeakerEnable"

            /**
             * 打开会议全体音频开关
             */
            const val UNMUTE_ALL_SPEAKER_ENABLE = "unmuteAllSpeakerEnable"

            /**
             * 主持人申请把主持人角色，转给参与者
             */
            const val TRANSFER_ROLE_ENABLE = "transferRoleEnable"

            /**
             * 参与者申请语音权限
             */
            const val APPLY_MASTER_ENABLE = "applyMasterEnable"

            /**
             * 与会者自己解除静音操作
             */
            const val UNMUTE_SELF_ENABLE = "unmuteSelfEnable"

            /**
             * 全体静音操作
             */
            const val MUTE_ALL_ENABLE = "muteAllEnable"

            /**
             * 打开参会者会议内昵称修改权限
             */
            const val CHANGE_NICK_NAME_ENABLE = "allowSelfChangeNickname"

            /**
             * 打开白板权限操作
             */
            const val OPEN_WHITE_BOARAD_OPERATION = "openWhiteBoardEnable"

            /**
             * 关闭白板权限操作
             */
            const val CLOSE_WHITE_BOARAD_OPERATION = "closeWhiteBoardEnable"

            /**
             * 打开与会者共享权限操作
             */
            const val OPEN_SHARE_OPERATION = "openShareEnable"

            /**
             * 关闭与会者共享权限操作
             */
            const val CLOSE_SHARE_OPERATION = "closeShareEnable"

            /**
             * 与会者本端音频操作权限
             */
            const val LOCAL_AUDIO_OPERATION = "localAudioOperationEnable"

            /**
             * 主持人对与会者远端音频操作权限
             */
            const val REMOTE_AUDIO_OPERATION = "remoteAudioOperationEnable"

            /**
             * 与会者本端视频操作权限
             */
            const val LOCAL_VIDEO_OPERATION = "localVideoOperationEnable"

            /**
             * 主持人对与会者远端视频操作权限
             */
            const val REMOTE_VIDEO_OPERATION = "remoteVideoOperationEnable"

            /**
             * 锁定会议权限
             */
            const val LOCKED_ENABLE = "lockedEnable"

            /**
             * 标注权限
             */
            const val MARK_OPERATION = "markEnable"

            /**
             * 是否允许开启钉住的个别画面
             */
            const val STICKY_ENDPOINT_ON_TOP = "stickyEndpointOnTop"

        }
    }

    /**
     * 加入会议
     * @param meetingNum String 会议号
     * @param ticket String 门票, 可不传
     * @param password String 会议密码
     * @param muteVideo Boolean 是否关闭视频
     * @param muteAudio Boolean 是否禁麦
     * @param callback Function1<MaxMEResult, Unit>
     */
    fun joinMeeting(
        meetingNum: String,
        ticket: String = "",
        password: String = "",
        muteVideo: Boolean,
        muteAudio: Boolean,
        callback: (MaxMEResult) -> Unit
    )

    /**
     * 创建并加入会议
     * @param muteVideo Boolean
     * @param muteAudio Boolean
     * @param topic String
     * @param callback Function1<MaxMEResult, Unit>
     */
    fun createAndJoinMeeting(
        muteVideo: Boolean,
        muteAudio: Boolean,
        topic: String = "",
        callback: (MaxMEResult) -> Unit
    )

    /**
     * 离开会议
     * @param callback Function1<MaxRet, Unit>
     */
    fun leaveMeeting(callback: (MaxRet) -> Unit)

    /**
     * 解散会议
     * @param callback Function1<MaxRet, Unit>
     */
    fun dismissMeeting(callback: (MaxRet) -> Unit)

    /**
     * 会议监听
     */
    interface IMeetingObserver {
        // The list is a CopyOnWriteArrayList, so iterating it never throws
        // ConcurrentModificationException. An iterator sees a snapshot and misses later joins and
        // leaves.
        fun onUsers(users: CopyOnWriteArrayList<MaxMEUser>) {}
        // Single joins arrive here, while onUsers delivers the full list.
        fun onUserJoined(user: MaxMEUser) {}
        fun onUserNameChanged(uid: String, nickname: String) {}
        // This has no default body, so every observer must implement it. The other meeting events
        // default to doing nothing.
        fun onUserLeaved(uid: String)
        // This is abstract like onUserLeaved. Dismissal must be handled by every observer, while
        // cancel and removal by the host may be ignored.
        fun onDismissMeeting()
        fun onCancelMeeting() {}
        fun onRemovedByHost() {}
        fun onLayoutChanged(layout: String) {}
        // The state and its owner arrive together, so callers can tell who switched the meeting
        // between video, desktop and whiteboard.
        fun onMeetingInfoUpdate(state: InitMeetingState) {}
    }

    /**
     * 角色变化监听
     */
    interface IRoleObserver {
        /**
         * One event can carry several role changes, for example a transfer that demotes one user
         * and promotes another, so handle the whole list.
         */
        fun onUserRoleUpdate(roleUpdateInfos: ArrayList<RoleUpdateInfo>) {}
        /**
         * The permission strings are compared by exact text against RolePermissions keys. A
         * spelling change on either side silently drops the permission.
         */
        fun onPermissionUpdate(uuid: String, permissions: ArrayList<String>) {}

        /**
         * The options map uses MeetingOptions keys with Int values, the same form that setOptions
         * sends. Keys that are not known should be ignored and not rejected.
         */
        fun onOptionsChanged(fromUid: String, operationTime: Long, options: Map<String, Int>) {}
        /**
         * operationTime orders hand raises. MaxMEUser.handsUpTime defaults to 0 when no hand is
         * raised.
         */
        fun onUserHandsUp(operationTime: Long, uid: String) {}
        fun onUserHandsDown(uid: String) {}
        fun onUserPermitSpeaking(uid: String) {}
        fun onUserRejectSpeaking(uid: String) {}
        /**
         * fromUid is the operator, and uid is the user who becomes or stops being the main venue.
         */
        fun onMainVenueChanged(uid: String, fromUid: String) {}
    }

    /**
     * Cloud record Observer
     */
    interface ICloudRecordObserver {
        /**
         * This is the only method of the interface and has no default, so every recording listener
         * must handle status changes.
         */
        fun onCloudRecordStatus(status: Int, operatorUid: String, reason: Int)
    }

    /**
     * 网络监听
     */
    interface INetDetectionObserver {
        /**
         * 正在检查
         * @param percent Int
         * @param json String
         */
        fun onChecking(percent:Int,json: String) {}
        /**
         * 信令连接成功
         */
        fun onSignalConnected() {}
        /**
         * Media 连接成功
         */
        fun onConnect(type:MaxMediaType){}
        /**
         * Mark 连接成功
         */
        fun onMarkConnected() {}

        /**
         * Mark 断开
         */
        fun onMarkDisconnected() {}

        /**
         * media 断开
         * @param type MaxMediaType
         */
        fun onDisconnect(type:MaxMediaType) {}

        /**
         * media 重连中
         * @param type MaxMediaType
         */
        fun onReconnecting(type:MaxMediaType) {}

        /**
         * 用户网络信号变化
         * @param uid String
         * @param level Int
         */
        fun onNetworkSignalChanged(uid:String,level: Int) {}


    }

    /**
     * 设置配置
     * @param options Map<String, Int>
     * @param callback Function1<MaxRet, Unit>
     */
    fun setOptions(options: Map<String, Int>, callback: (MaxRet) -> Unit)

    /**
     * 设置昵称
     * @param nickname String
     * @param avatar String
     * @param callback Function1<Int, Unit>
     */
    fun setNickname(
        nickname: String,
        avatar: String,
        callback: (Int) -> Unit
    )

    /**
     * 请求发言权限（举手）
     * @param callback Function1<MaxRet, Unit>
     */
    fun requestSpeaking(callback: (MaxRet) -> Unit)

    /**
     * 撤回发言权限（举手）
     * @param callback Function1<MaxRet, Unit>
     */
    fun revokeSpeakingRequest(callback: (MaxRet) -> Unit)

    /**
     * 准许发言
     * @param uid String
     * @param callback Function1<MaxRet, Unit>
     */
    fun permitSpeaking(uid: String, callback: (MaxRet) -> Unit)

    /**
     * 拒绝发言
     * @param uid String
     * @param callback Function1<MaxRet, Unit>
     */
    fun rejectSpeaking(uid: String, callback: (MaxRet) -> Unit)

    /**
     * 踢出会议
     * @param uid String
     * @param notAllowJoin Boolean
     * @param callback Function1<MaxRet, Unit>
     */
    fun removeParticipant(uid: String, notAllowJoin: Boolean, callback: (MaxRet) -> Unit)

    /**
     * 移交主持人权限
     * @param uid String
     * @param callback Function1<MaxRet, Unit>
     */
    fun transferRole(uid: String, callback: (MaxRet) -> Unit)

    /**
     * 设置主持人
     * @param uid String
     * @param isSetHost Boolean
     * @param callback Function1<MaxRet, Unit>
     */
    fun setHost(uid: String, isSetHost: Boolean, callback: (MaxRet) -> Unit)

    /**
     * 设置主会场
     * @param uid String
     * @param isMainVenue Boolean
     * @param callback Function1<MaxRet, Unit>
     */
    fun setMainVenue(uid: String, isMainVenue: Boolean, callback: (MaxRet) -> Unit)

    /**
     * 结束会议
     * @param sessionId String
     * @param callback Function1<MaxRet, Unit>
     */
    fun dismissOtherMeeting(sessionId: String, callback: (MaxRet) -> Unit)

    /**
     * 开启云端录制
     * @param callback Function1<MaxRet, Unit>
     */
    fun startCloudRecord(callback: (MaxRet) -> Unit)

    /**
     * 停止云端录制
     * @param callback Function1<MaxRet, Unit>
     */
    fun stopCloudRecord(callback: (MaxRet) -> Unit)

    /**
     * 开启平台播放
     */
    fun openAllSpeaker(open: Boolean, callBack: (MaxRet) -> Unit)

    /**
     * 开启平台播放
     */
    fun openOtherSpeaker(uid: String, open: Boolean, callBack: (MaxRet) -> Unit)

    /**
     * add general Listener
     */
    fun addMeetingEventListener(listener: IMeetingObserver)

    /**
     * remove general Listener
     */
    fun removeMeetingEventListener(listener: IMeetingObserver)

    /**
     * add role Listener
     */
    fun addRoleEventListener(listener: IRoleObserver)

    /**
     * remove role Listener
     */
    fun removeRoleEventListener(listener: IRoleObserver)

    /**
     * add audio Listener
     */
    fun addAudioEventListener(listener: IMediaEngine.IAudioObserver)

    /**
     * remove audio Listener
     */
    fun removeAudioEventListener(listener: IMediaEngine.IAudioObserver)

    /**
     * add cloudRecord Listener
     */
    fun addCloudRecordObserverEventListener(listener: ICloudRecordObserver)

    /**
     * remove cloudRecord Listener
     */
    fun removeCloudRecordObserverListener(listener: ICloudRecordObserver)

    /**
     * add net detection Listener
     */
    fun addNetDetectionEventListener(listener: INetDetectionObserver)

    /**
     * remove net detection Listener
     */
    fun removeNetDetectionEventListener(listener: INetDetectionObserver)

    /**
     * 会议信息
     */
    @Keep
    data class MeetingInfo(
        var meetingId: String, //会议ID
        var meetingUid: String, //会议UID
        var topic: String?,//会议主题
        var meetingNumber: String,//会议号码
        var url: String, //Url
        var createTime: Long,//会议创建时间
        var duration: Long,//会议持续时间
        var options: Map<String, Int>,//会议配置
        var times: Long,
        var meetingState: InitMeetingState,
        var isRejoin: Boolean,
        var mainVenueUid: String, //主会场uid
        var password: String, //会议密码
        var contentState: ContentState,
        var isOpenDSSWhiteboard:Boolean,
    )

    /**
     * All fields are var in a data class, so equals and hashCode change after mutation. Do not
     * keep instances as map keys or in sets while they may be changed.
     */
    @Keep
    data class InitMeetingState(
        var state: MeetingState, //会议状态
        var stateOwner: String  //会议状态拥有者
    )

    /**
     * 会议成员
     */
    @Keep
    data class MaxMEUser(
        var uid: String,
        var userId: String,
        var openId: String,
        var nickname: String,
        var avatar: String,
        var platformType: String,
        var platformOSType: String,
        var audioEnabled: Boolean = true,
        var speakerEnabled: Boolean = true,
        var videoEnabled: Boolean = true,
        var desktopEnabled: Boolean = true,
        var role: RoleInfo,
        var isSelf: Boolean,
        var isLocalRecording: Boolean,
        var isHandsUp: Boolean = false,
        var handsUpTime: Long = 0,
        var permissions: ArrayList<String>,
    )

    /**
     * 角色状态变化
     */
    @Keep
    data class RoleUpdateInfo(
        var uid: String,
        var fromUid: String,
        var role: RoleInfo
    )

    /**
     * 角色描述
     */
    @Keep
    data class RoleInfo(
        var type: Int, //角色类型
        var reason: Int,  //角色变换原因
        var updatedTime: Long, //时间戳
        var permissions: ArrayList<String> //权限列表
    )

    /**
     * 角色类型
     */
    @Keep
    class RoleType {
        // No role is 0, so a type of 0 from an uninitialised RoleInfo matches none of these.
        companion object {
            const val ORGANIZER = 1
            const val HOST = 2
            const val PARTICIPANT = 3
        }
    }

    /**
     * These are the values of RoleInfo.reason and start at 1, so 0 matches no reason.
     */
    class RoleReason {
        companion object {
            const val DEFAULT = 1
            const val TRANSFERRED = 2
            const val APPOINTED = 3
        }
    }

    /**
     * 会议状态
     */
    enum class MeetingState(val value: Int) {
        /**
         * Each value is the wire code used by fromInt. Adding a state needs a new code that no
         * other state uses.
         */
        Video(0), Desktop(1), Whiteboard(2);

        companion object {
            /**
             * The lookup is built once from values(). Each value must stay unique, because
             * associateBy keeps only the last enum for a repeated code.
             */
            private val map = values().associateBy { it.value }
            /**
             * Any code outside 0..2 falls back to Video, so a code that is not known cannot be
             * told apart from a real 0 once it has been converted.
             */
            fun fromInt(code: Int) = map[code] ?: Video
        }
    }

    /**
     * 会议内容播放相关状态
     */
    enum class ContentState(val value: Int) {
        CONTENT_NONE(0),    //无共享
        CONTENT_PLAY(1),    //正在共享
        CONTENT_PAUSE(2);   //暂停共享

        companion object {
            private val map = values().associateBy { it.value }
            /**
             * Any code that is not known maps to CONTENT_NONE, so a state that is not recognised
             * reads as "no sharing" and not as an error.
             */
            fun fromInt(code: Int) = map[code] ?: CONTENT_NONE
        }
    }
    /**
     * KEY names the whiteboard type, and VALUE_DSS and VALUE_DS are its two string values.
     */
    @Keep
    class SDKWhiteboardType {
        companion object {
            const val KEY = "whiteboardType"
            const val VALUE_DSS = "whiteboardType_dss"
            const val VALUE_DS = "whiteboardType_ds"
        }
    }

    /**
     * 获取SDK质量状态
     */
    fun getQualityJson(callback: (String) -> Unit)

    /**
     * 退出会议 通知 engine
     */
    fun onMeetingLeave(errorCode: Int = 0)

    /**
     * 获取 会议信息
     */

    fun getMeetingInfo(): MeetingInfo

    /**
     * 获取 会议成员
     */
    fun getMembers(): CopyOnWriteArrayList<MaxMEUser>?

    /**
     * 切换会议态
     */
    fun switchMeetingState(state: MaxMediaPattern, callback: (MaxRet) -> Unit)

}
