package com.synevel.cowork.video_meeting

/**
 * Operation results come back through the onResult lambdas rather than as return values.
 */
interface VideoMeetingApi {

    /**
     * Events from the meeting view after it has been opened. Register an instance with
     * setCallback.
     */
    interface Callback {
        /**
         * In the implementation, fired when the view is left with back and the meeting keeps
         * running.
         */
        fun onViewMinimize()
        fun onViewResume()
        /**
         * In the implementation, fired for every leave type other than back.
         */
        fun onMeetingEnd()
    }

    /**
     * 重要：在使用视频会议前，必须进行SDK初始化
     */
    fun initSdk(token: String, baseUrl: String, nickname: String, avatar: String, onResult: (String) -> Unit)

    /**
     * 创建会议
     * @param muteVideo 是否关闭摄像头
     * @param muteAudio 是否关闭麦克风
     * @param nickname 昵称
     * @param avatar 头像
     * @param onResult 会议创建结果
     */
    fun createMeeting(
        muteVideo: Boolean,
        muteAudio: Boolean,
        nickname: String,
        avatar: String,
        onResult: (String) -> Unit
    )

    /**
     * 加入会议
     * @param meetingNo 会议号
     * @param muteVideo 是否关闭摄像头
     * @param muteAudio 是否关闭麦克风
     * @param nickname 昵称
     * @param avatar 头像
     * @param onResult 会议加入结果
     */
    fun joinMeeting(
        meetingNo: String,
        muteVideo: Boolean,
        muteAudio: Boolean,
        nickname: String,
        avatar: String,
        onResult: (String) -> Unit
    )

    /**
     * 解散并退出会议
     * @param onResult 解散结果，true-解散成功，false-解散失败
     */
    fun dismissMeeting(onResult: (Boolean) -> Unit)

    /**
     * 解散已存在的会议
     * @param sessionId 会话id
     * @param onResult 解散结果，true-解散成功，false-解散失败
     */
    fun dismissExistMeeting(sessionId: String, onResult: (Boolean) -> Unit)

    /**
     * 离开会议
     * @param onResult 离开结果，true-离开成功，false-离开失败
     */
    fun leaveMeeting(onResult: (Boolean) -> Unit)

    /**
     * 呼起视频会议界面
     */
    fun openMeetingView()

    /**
     * 注册回调
     * @param callback 回调实例
     */
    fun setCallback(callback: Callback)

    /**
     * 开启关闭屏幕共享
     * @param enable true-开启屏幕共享，false-关闭屏幕共享
     */
    fun enableScreenShare(enable: Boolean)

    /**
     * 当前是否处于屏幕共享状态
     */
    fun isScreenSharing(): Boolean

    /**
     * 重要：登出视频会议（销毁当前会议），注意：登录状态的销毁，必须要在使用视频会议完成的时候才能调用
     */
    fun logout()

    /**
     * 重要：释放视频会议资源，注意：destroy只用于销毁注册的资源
     */
    fun destroy()
}
