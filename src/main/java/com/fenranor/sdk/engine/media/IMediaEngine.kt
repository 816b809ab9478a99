package com.fenranor.sdk.engine.media

import android.content.Context
import android.content.Intent
import android.view.SurfaceView
import com.fenranor.maxme.model.MaxCameraInfo
import com.fenranor.maxme.model.MaxCameraStateReason
import com.fenranor.maxme.model.MaxResolution
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxViewStretch

/**
 * Every method of the nested observer interfaces has an empty default body, so a listener
 * overrides only the events it needs. Adding a new event with a body keeps existing implementers
 * compiling, but a new event without one breaks every one of them. Completion is reported through
 * callbacks rather than return values. Callbacks typed (Boolean) report only success or failure,
 * while those typed MaxRet carry the engine's result. The Int passed to the callbacks of
 * addActiveVideo and addRemoteDesktopVideo is the only id this interface yields for a later
 * removeActiveVideo or removeRemoteDesktopVideo call, so a caller must keep it. Local and remote
 * views are instead released by the viewId the caller chose when adding them.
 * setVideoOutputStretch and setLocalPreviewResolution declare a null callback by default. Kotlin
 * forbids an overriding function from restating a default value, so these defaults hold for every
 * implementation, and an implementation must accept a null callback.
 */
interface IMediaEngine {

    fun initEngine()
    fun deInitEngine()


    /**
     * 视频相关监听
     */
    interface IVideoObserver {


        /**
         * 视频打开状态发生变化
         */
        fun onVideoOpen(uid: String, operatorUuid: String, operatorUserId: String, reason: MaxCameraStateReason, isOpen: Boolean) {}

        /**
         * 用户视频分辨率发生变化
         */
        fun onVideoFrameSizeChanged(uid:String,ok:Boolean) {}

        /**
         * 服务端指定发言人发生了变化
         */
        fun onActiveVideoUserChanged(uid: String) {}

        /**
         * 发言人所在窗口启用状态发生变化
         */
        fun onActiveVideoEnabled(activeId: Int,uid: String, enabled: Boolean) {}

        /**
         * 发言人视频分辨率发生变化
         */
        fun onActiveVideoFrameSizeChanged(activeId: Int,ok: Boolean) {}


        /**
         * 收到打开视频请求
         */
        fun onRequestTurnOnVideo(operationTime: Long, fromUuid: String, fromUserId: String, nickName: String, autoAccept: Boolean) {}

        /**
         * 打开视频请求被拒绝
         */
        fun onRejectTurnOnVideo(fromUuid: String) {}


        /**
         * 活跃视频第一帧画面上屏
         */
        fun onActiveVideoFirstFrameRender(enabled: Boolean) {}

        /**
         * 远端用户第一帧画面上屏
         */
        fun onRemoteVideoFirstFrameRender(uid: String, enable: Boolean){}

    }


    /**
     * 音频相关监听
     */
    interface IAudioObserver {


        /**
         * 发言人列表发生变化
         */
        fun onActiveAudiosChanged(uidArray: Array<String>) {}


        /**
         * [uid] 麦克风被 [fromId] 打开/关闭
         */
        fun onAudioOpen(uid: String, fromId: String, fromUserId: String, fromNickname: String, isOpen: Boolean) {}


        /**
         * 整个房间的麦克风被关闭
         */
        fun onAudioMutedAll(
            excludedUUIDs: Set<String>, operatorUUID: String, operatorUserID: String, operatorNickname: String
        ) {}


        /**
         * [uid] 扬声器被打开/关闭
         */
        fun onAudioSpeakerOpen(uid: String, fromId: String, fromNickname: String, isOpen: Boolean) {}


        /**
         * 所有人\指定人员扬声器的打开权限
         */
        fun onAudioSpeakerAllOpen(excludeUuids: Array<String>?, fromId: String, isOpen: Boolean) {}


        /**
         * 重新获取到音频焦点
         */
        fun onAudioDeviceFocusRegain() {}

        /**
         * 失去音频焦点
         */
        fun onAudioDeviceFocusLost(reason: Boolean) {}

        /**
         * 请求打开麦克风
         */
        fun onAudioUnmuteRequest(operationTime: Long, fromUid: String, fromUserId: String, fromNickname: String, autoAccept: Boolean) {}


        /**
         * 打开麦克风请求被拒绝
         * @param fromUuid 操作人UUID
         */
        fun onAudioUnmuteReject(fromUuid: String) {}


        /**
         * 自己麦克风音量回调接口
         * @param volume 当前采集能量强度
         */
        fun onSelfVolume(volume: Int) {}

        /**
         * 其他用户麦克风音量回调接口
         * @param uid 用户UUID
         * @param volume 当前采集能量强度
         */
        fun onUserVolume(uid: String, volume: Int) {}

    }

    /**
     * 内容监听（例如 桌面共享）
     */
    interface IContentObserver {

        /**
         * 共享桌面画面大小发生变化
         */
        fun onDesktopFrameSizeChanged(width: Int, height: Int) {}

        /**
         * 远程桌面分享展示状态发生变化（暂停|恢复）
         */
        fun onDesktopSuspend(suspend: Boolean) {}


        /**
         * 桌面网络连接不稳定
         */
        fun onDesktopNetworkUnstable() {}


        /**
         * 桌面共享第一帧画面上屏
         */
        fun onDesktopShareFirstFrameRendered() {}
    }


    /**
     * 视频相关监听
     *
     * @param listener
     */
    fun addVideoEventListener(listener: IVideoObserver)


    /**
     * 移除视频事件监听
     *
     * @param listener
     */
    fun removeVideoEventListener(listener: IVideoObserver)


    /**
     * 添加音频事件监听
     *
     * @param listener
     */
    fun addAudioEventListener(listener: IAudioObserver)


    /**
     * 移除音频事件监听
     *
     * @param listener
     */
    fun removeAudioEventListener(listener: IAudioObserver)


    /**
     * 添加内容事件监听
     *
     * @param listener
     */
    fun addContentEventListener(listener: IContentObserver)


    /**
     * 移除内容事件监听
     *
     * @param listener
     */
    fun removeContentEventListener(listener: IContentObserver)


    /**
     * 打开或关闭本地视频
     *
     * @param open true:打开 false:关闭
     * @param callBack 回调（true：操作成功）
     */
    fun openLocalVideo(open: Boolean, callBack: (Boolean) -> Unit)


    /**
     * 打开关闭指定用户摄像头
     *
     * @param uid  用户ID
     * @param open true:打开 false:关闭
     * @param callBack 回调
     */
    fun openOtherVideo(uid: String, open: Boolean, callBack: (MaxRet) -> Unit)

    /**
     * 回复打开视频请求(同意或者拒绝远端打开视频请求)
     *
     * @param accept  true:同意 false:拒绝
     * @param callback 回调
     */
    fun replyTurnOnCameraRequest(accept: Boolean, callback: (MaxRet) -> Unit)


    /**
     * 设置视频输出拉伸方式
     *
     * @param uid  用户ID
     * @param enable 是否启用
     * @param horizontal 横向
     * @param portrait 竖向
     * @param canvasW  画布宽度
     * @param canvasH 画布高度
     */
    fun setVideoOutputStretch(uid: String,
                              enable: Boolean,
                              horizontal: MaxViewStretch,
                              portrait: MaxViewStretch,
                              canvasW: Int,
                              canvasH: Int,
                              callBack: ((MaxRet) -> Unit)? = null)


    /**
     * 创建视频渲染器
     *
     * @param context 上下文
     * @param isLocal 是否为本地视频
     * @return SurfaceView
     */
    fun createVideoRenderer(context: Context, isLocal: Boolean): SurfaceView


    /**
     * 设置视频渲染上下文
     *
     * @param renderer 视频渲染上下文
     */
    fun initVideoRendererContext(renderer: SurfaceView, isLocal: Boolean)


    /**
     * 释放视频渲染上下文
     *
     * @param renderer 视频渲染上下文
     */
    fun releaseVideoRendererContext(renderer: SurfaceView)


    /**
     * 添加本地视频渲染
     *
     */
    fun addLocalVideo(surfaceView: SurfaceView, viewId: Int, callBack: (MaxRet) -> Unit)


    /**
     * 移除本地视频渲染
     */
    fun removeLocalVideo(viewId: Int, callBack: (MaxRet) -> Unit)


    /**
     * 添加远端用户视频渲染
     *
     * @param uid 要展示的用户实时ID
     * @param viewId 要展示的区域ID
     * @param surfaceView 视频渲染上下文
     * @param resolution 视频大小
     * @param callBack 回调
     */
    fun addRemoteVideo(surfaceView: SurfaceView,
                       uid: String,
                       viewId: Int,
                       resolution: MaxResolution, callBack: (MaxRet) -> Unit)


    /**
     * 移除远端用户视频渲染
     * @param uid 用户ID
     * @param viewId 渲染位置
     */
    fun removeRemoteVideo(uid: String, viewId: Int, callBack: (MaxRet) -> Unit)



    /**
     * 添加活跃视频渲染
     *
     * @param surfaceView 视频渲染上下文
     */
    fun addActiveVideo(surfaceView: SurfaceView, resolution: MaxResolution, callback: (Boolean, Int) -> Unit)


    /**
     * 移除活跃视频渲染
     */
    fun removeActiveVideo(activeId: Int, callBack: (MaxRet) -> Unit)


    /**
     * 启用活跃视频渲染与自身用户关联
     * @param enable true:启用：false:禁用
     */
    fun enableActiveVideoWithSelf(enable: Boolean)


    /**
     * 添加远端共享视频
     * @param surfaceView 视频渲染上下文
     * @param callBack  回调
     */
    fun addRemoteDesktopVideo(surfaceView: SurfaceView, callBack: (MaxRet, Int) -> Unit)


    /**
     * 移除远端共享视频
     *
     * @param activeId 活跃视频窗口ID
     */
    fun removeRemoteDesktopVideo(activeId: Int, callBack: (MaxRet) -> Unit)


    /**
     * 设置本地预览分辨率
     *
     * @param resolution 视频流的高宽
     */
    fun setLocalPreviewResolution(resolution: MaxResolution, callBack: ((MaxRet) -> Unit)? = null)


    /**
     * 本地预览视频镜像开关
     *
     * @param enable true:启用：false:禁用
     */
    fun enableLocalVideoMirroringPreview(enable: Boolean)



    /**
     * 切换相机
     *
     */
    fun switchCamera(index: Int, callBack: (MaxRet) -> Unit)


    /**
     * 锁定相机方向
     * @param isLock true:锁定
     */
    fun lockCameraOrientation(isLock: Boolean)


    /**
     * 获取当前使用的相机信息
     */
    fun getUsingCameraInfo(callBack: (MaxCameraInfo) -> Unit)



    /**
     * 设置屏幕录屏权限数据
     *
     * @param data 录屏授权结果数据
     */
    fun setMediaProjectionPermissionResultData(data: Intent)


    /**
     * 开始桌面屏幕采集数据共享
     *
     * @param callBack  回调
     */
    fun startDesktopSharePublish(callBack: (MaxRet) -> Unit)


    /**
     * 停止桌面屏幕采集数据共享
     */
    fun stopDesktopSharePublish()


    /**
     * 打开关闭指定用户麦克风
     *
     * @param uid  用户UID
     * @param open true:打开 false:关闭
     * @param callBack 回调
     */
    fun openOtherAudio(uid: String, open: Boolean, callBack: (MaxRet) -> Unit)


    /**
     * 一键禁音与解除禁音操作
     *
     * @param open              是否打开
     * @param joinWithMuted     入会是否静音
     * @param unmuteSelfEnabled 是否允许自行解除静音
     * @param callBack          回调
     */
    fun openAllAudio(open: Boolean, joinWithMuted: Boolean, unmuteSelfEnabled: Boolean, callBack: (MaxRet) -> Unit)


    /**
     * 打开or关闭本地音频
     *
     * @param open     true:打开 false:关闭
     * @param callBack 回调（true：操作成功）
     */
    fun openLocalAudio(open: Boolean, callBack: (Boolean) -> Unit)


    /**
     * 回复解除静音请求
     *
     * @param accept   true:同意 false:拒绝
     * @param callBack  回调
     */
    fun replyUnMuteMicRequest(accept: Boolean, callBack: (MaxRet) -> Unit)


    /**
     * 重新获取音频设备焦点
     *
     * @param callBack 回调（true：操作成功）
     */
    fun regainAudioDeviceFocus(callBack: (Boolean) -> Unit)



}
