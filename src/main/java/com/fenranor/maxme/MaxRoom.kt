package com.fenranor.maxme

import android.content.Context
import android.view.SurfaceView

import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxContentExperience
import com.fenranor.maxme.model.MaxJoinOption
import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.maxme.model.MaxResolution
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxRoomInfo
import com.fenranor.maxme.model.MaxViewStretch
import com.fenranor.maxme.observer.MaxAudioObserver
import com.fenranor.maxme.observer.MaxBenefitObserver
import com.fenranor.maxme.observer.MaxCloudRecordObserver
import com.fenranor.maxme.observer.MaxContentObserver
import com.fenranor.maxme.observer.MaxLiveObserver
import com.fenranor.maxme.observer.MaxLocalRecordObserver
import com.fenranor.maxme.observer.MaxRoleObserver
import com.fenranor.maxme.observer.MaxRoomObserver
import com.fenranor.maxme.observer.MaxVideoObserver

/**
 * 会议相关接口
 *
 * 观察者：MaxRoomObserver
 * @see MaxRoomObserver
 */
interface MaxRoom {

    /**
     * The same activeId name appears in SubscribeCallback and in requireActiveVideoInfo(activeId).
     */
    fun getActiveId(): Int

    /**
     * This is the content counterpart of activeId. unsubscribeActiveContent() takes an activeId,
     * not a render id.
     */
    fun getContentActiveId(): Int

    /**
     * 获取本地视频状态：是否正在发送本地视频
     *
     * @return true:正在发送视频，false:没有发送视频
     */
    fun isVideoEnabled(): Boolean

    /**
     * 获取本地视频状态：是否正在显示本地视频
     *
     * @return true:显示，false:未显示
     */
    fun isVideoMuted(): Boolean

    /**
     * 是否已经开启共享
     *
     * @return true:已经开启共享，false:尚未共享
     */
    fun isContentSharing(): Boolean

    /**
     * 会议信息
     */
    fun getRoomInfo(): MaxRoomInfo

    /**
     * 信号强度
     */
    fun getNetworkSignalStrength(): Int

    /**
     * 网络质量评估
     * @return 质量评估json数据
     */
    fun getQualityJson(): String

    /**
     * 获取服务器接收的音频报告（收到的的音频质量数据）
     *
     * @return 质量评估json数据
     */
    fun getAudioReceiveReport(): String

    /**
     * 获取服务器接收的视频报告（收到的视频质量数据）
     *
     * @return 质量评估json数据
     */
    fun getVideoReceiveReport(): String

    /**
     * 获取服务器发送的音频报告（发送的音频质量数据）
     *
     * @return 质量评估json数据
     */
    fun getAudioSendReport(): String

    /**
     * 获取服务器发送的视频报告（发送的视频质量数据）
     *
     * @return 质量评估json数据
     */
    fun getVideoSendReport(): String

    /**
     * Delivers the result of subscribeActiveVideo() and subscribeActiveContent(). Keep the
     * reported activeId, because unsubscribeActiveContent() needs it, while
     * unsubscribeActiveVideo() needs a render id instead.
     */
    interface SubscribeCallback {
        fun onSubscribeActiveVideo(ret: MaxRet, activeId: Int)
    }

    /**
     * 主动入会
     * @param option 入会参数
     * @param complete 入会结果
     */
    fun create(option: MaxJoinOption, complete: MaxCallback)

    /**
     * 关闭入会流程
     */
    fun cancelJoin():  MaxRet

    /**
     * 被动入会
     * @param option 入会参数
     * @param complete 入会结果
     */
    fun join(option: MaxJoinOption, complete: MaxCallback)

    /**
     * 离开会议
     * @param complete 操作结果
     */
    fun leave(complete: MaxCallback)

    /**
     * 解散会议（主持人）
     * @param complete 操作结果
     */
    fun dismiss(complete: MaxCallback)

    /**
     * 当前会议禁音
     * @param joinWithMuted 后续加入的人是否静音
     * @param unmuteSelfEnabled 后续加入的人是否可以开麦
     * @param complete 操作结果
     */
    fun muteAll(joinWithMuted: Boolean, unmuteSelfEnabled: Boolean, complete: MaxCallback)

    /**
     * 当前会议取消禁音
     * @param complete 操作结果
     */
    fun unmuteAll(complete: MaxCallback)

    /**
     * 关闭所有人的扬声器
     * @param complete 操作结果
     */
    fun muteAllSpeaker(complete: MaxCallback)

    /**
     * 开启所有人的扬声器
     * @param complete 操作结果
     */
    fun unmuteAllSpeaker(complete: MaxCallback)

    /**
     * 开启音频传输
     * @return 是否开启成功
     */
    fun enableAudio(): Boolean

    /**
     * 禁用音频传输
     * @return 是否禁用成功
     */
    fun disableAudio(): Boolean

    /**
     * 开启视频传输
     * @return 是否开启成功
     */
    fun enableVideo(): Boolean

    /**
     * 禁用视频传输
     * @return 是否禁用成功
     */
    fun disableVideo(): Boolean


    /**
     * 关闭本地麦克风采集
     * @return 是否操作成功
     */
    fun muteLocalMic(): Boolean

    /**
     * 开启本地麦克风采集
     * @return 是否开启成功
     */
    fun unmuteLocalMic(): Boolean

    /**
     * 开启本地喇叭播放（本地客户端音频订阅通道）
     * @return 是否开启成功
     */
    fun unmuteLocalSpeaker(): Boolean

    /**
     * 关闭本地喇叭播放（本地客户端音频订阅通道）
     * @return 是否操作成功
     */
    fun muteLocalSpeaker(): Boolean

    /**
     * 关闭本地摄像头采集
     * @return 是否操作成功
     */
    fun muteLocalCamera(): Boolean

    /**
     * 开启本地摄像头采集
     * @return 是否开启成功
     */
    fun unmuteLocalCamera(): Boolean


    /**
     * 请求对方静音
     * @param uuid 用户UUID
     * @param complete 操作结果
     */
    fun muteRemoteMic(uuid: String, complete: MaxCallback)
    /**
     * 恢复对方声音
     * @param uuid 用户UUID
     * @param complete 操作结果
     */
    fun unmuteRemoteMic(uuid: String, complete: MaxCallback)

    /**
     * 关闭对方的扬声器
     * @param uid 用户ID
     * @param complete 操作结果
     */
    fun muteSpeaker(uid: String, complete: MaxCallback)

    /**
     * 开启对方的扬声器
     * @param uid 用户ID
     * @param complete 操作结果
     */
    fun unmuteSpeaker(uid: String, complete: MaxCallback)

    /**
     * 重新获取音频设备焦点
     * @return 是否执行成功
     */
    fun regainAudioDeviceFocus(): Boolean
    /**
     * 应答开启麦克风的请求
     * @param accept 是否接受
     * @param complete 操作结果
     */
    fun replyUnmuteMicRequest(accept: Boolean, complete: MaxCallback)
    /**
     * 设置本地自己的活动视频时需要以自己为对象
     * @param bEnable 是否启动
     * @return 是否操作成功
     */
    fun enableActiveVideoWithSelf(bEnable: Boolean): MaxRet


    /**
     * 设置本地客户端音频扬声器播放收到的声音大小
     * @param gain 音量
     * @return 是否操作成功
     */
    fun setPlayoutGain(gain: Float): MaxRet

    /**
     * 请求开启服务器录制
     * @param complete 操作结果
     */
    fun startCloudRecord(complete: MaxCallback)

    /**
     * 请求关闭服务器录制
     * @param complete 操作结果
     */
    fun stopCloudRecord(complete: MaxCallback)

    /**
     * 请求打开直播流并进行推流
     * @param complete 操作结果
     */
    fun startLiveStream(complete: MaxCallback)

    /**
     * 请求关闭直播
     * @param complete 操作结果
     */
    fun stopLiveStream(complete: MaxCallback)

    /**
     * 请求打开音频共享
     * @return 是否操作成功
     */
    fun startAudioShare(): MaxRet

    /**
     *  请求关闭音频共享
     *  @return 是否操作成功
     */
    fun stopAudioShare(): MaxRet

    /**
     * 订阅活动视频
     * @param renderView 渲染窗口
     * @param resolution 分辨率
     * @param callback 结果回调
     */
    fun subscribeActiveVideo(renderView: SurfaceView, resolution: MaxResolution, callback: SubscribeCallback)

    /**
     * 订阅活动共享内容
     * @param renderView 渲染窗口
     * @param callback 结果回调
     */
    fun subscribeActiveContent(renderView: SurfaceView, callback: SubscribeCallback)

    /**
     * 取消订阅活动视频
     * @param renderId 渲染ID
     */
    fun unsubscribeActiveVideo(renderId: Int): MaxRet

    /**
     * 取消订阅活动共享内容
     * @param activeId 参会环节id
     */
    fun unsubscribeActiveContent(activeId: Int): MaxRet

    /**
     * 显示某个用户的视频图像
     * @param uuid 会议中用户UUID
     * @param renderView 渲染窗口
     * @param viewId 窗口ID
     * @param resolution 分辨率
     */
    fun subscribeVideo(uuid: String, renderView: SurfaceView, viewId: Int,resolution: MaxResolution, streamIndex: Int):  MaxRet


    /**
     * 断开某个用户的视频图像
     * @param uuid 会议中用户uuid
     * @param viewId 窗口ID
     */
    fun unsubscribeVideo(uuid: String, viewId: Int):   MaxRet

    /**
     * 刷新用户的视频图像
     * @param newUuid 新的用户uuid
     * @param oldUuid 原来的用户uuid
     * @param renderView 渲染窗口
     * @param viewId 窗口ID
     * @param resolution 分辨率
     */
    fun updateVideoUser(newUuid: String, oldUuid: String, renderView: SurfaceView, viewId: Int, resolution: MaxResolution): MaxRet

    /**
     * 更新会议视图模式
     * @param mediaPattern 媒体模式
     * @param complete 操作结果
     */
    fun updateRoomViewStatus(mediaPattern: MaxMediaPattern, complete: MaxCallback)

    /**
     * 更新模式设置
     * @param mediaPattern 媒体模式
     * @param settings 设置项
     * @param complete 操作结果
     */
    fun updateModeSetting(mediaPattern: MaxMediaPattern, settings: Map<String, Int>, complete: MaxCallback)

    /**
     * 主动开启其他人的视频
     * @param uuid 会议中用户uuid
     * @param complete 操作结果
     */
    fun turnOnRemoteCamera(uuid: String, complete: MaxCallback)

    /**
     * 主动关闭其他人的视频
     * @param uuid 会议中用户uuid
     * @param complete 操作结果
     */
    fun turnOffRemoteCamera(uuid: String, complete: MaxCallback)

    /**
     * 应答开启本地视频的请求
     * @param accept 是否接收
     * @param complete 操作结果
     */
    fun replyTurnOnCameraRequest(accept: Boolean, complete: MaxCallback)

    /**
     * 开始内容共享
     * @return 是否操作成功
     */
    fun startContentShare(): MaxRet

    /**
     * 停止内容共享
     * @return 是否操作成功
     */
    fun stopContentShare(): MaxRet

    /**
     * 暂停内容共享
     * @param complete 操作结果
     */
    fun pauseContentShare(complete: MaxCallback)

    /**
     * 恢复内容共享
     * @param complete 操作结果
     */
    fun resumeContentShare(complete: MaxCallback)

    /**
     * 转移角色
     * @param uuid 用户UUID
     * @param complete 操作结果
     */
    fun transferRole(uuid: String, complete: MaxCallback)
    /**
     * 转移主讲
     * @param uuid 用户UUID
     * @param complete 操作结果
     */
    fun appointHost(uuid: String, complete: MaxCallback)

    /**
     * 断开会话
     *
     * @param sessionId 会话ID
     * @param complete 操作结果
     */
    fun dismissSession(sessionId: String, complete: MaxCallback)
    /**
     * 撤回主讲
     * @param uuid 用户UUID
     * @param complete 操作结果
     */
    fun removeHost(uuid: String, complete: MaxCallback)
    /**
     * 申请主讲
     * @param complete 操作结果
     */
    fun requestSpeaking(complete: MaxCallback)

    /**
     * 允许观众申请主讲
     * @param uuid 用户UUID
     * @param complete 操作结果
     */
    fun permitSpeaking(uuid: String, complete: MaxCallback)
    /**
     * 拒绝观众申请主讲
     * @param uuid 用户UUID
     * @param complete 操作结果
     */
    fun rejectSpeaking(uuid: String, complete: MaxCallback)
    /**
     * 撤销主讲申请
     * @param complete 操作结果
     */
    fun revokeSpeakingRequest(complete: MaxCallback)

    /**
     * 申请主持
     * @param key 主讲权限密钥
     * @param complete 操作结果
     */
    fun applyHost(key: String, complete: MaxCallback)

    /**
     * 修改昵称
     * @param uuid 对方UUID
     * @param nickname 设置新昵称
     * @param complete 操作结果
     */
    fun changeNickname(uuid: String, nickname: String, complete: MaxCallback)

    /**
     * 移出用户
     * @param uuid 对方UUID
     * @param canRejoin 是否可以重新加入
     * @param complete 操作结果
     */
    fun kickUser(uuid: String, canRejoin: Boolean, complete: MaxCallback)

    /**
     * 设置主会场
     * @param uuid 对方UUID
     * @param isMainVenue 是否为主会场
     * @param complete 操作结果
     */
    fun setMainVenue(uuid: String, isMainVenue: Boolean, complete: MaxCallback)

    /**
		 * 设置会议选项
		 *
		 * @param options 选项
		 * @param complete 操作结果
		 */
    fun setOptions(options: Map<String, Int>, complete: MaxCallback)

    /**
		 * 设置回调
		 */
    fun setRoomObserver(observer: MaxRoomObserver)
    /**
		 * 设置回调
		 */
    fun setAudioObserver(observer: MaxAudioObserver)
    /**
		 * 设置回调
		 */
    fun setVideoObserver(observer: MaxVideoObserver)
    /**
		 * 设置回调
		 */
    fun setContentObserver(observer: MaxContentObserver)
    /**
		 * 设置回调
		 */
    fun setRoleObserver(observer: MaxRoleObserver)

    /**
		 * 设置回调
		 */
    fun setBenefitObserver(observer: MaxBenefitObserver)

    /**
		 * 设置回调
		 */
    fun setLocalRecordObserver(observer: MaxLocalRecordObserver);

    /**
		 * 设置回调
		 */
    fun setCloudRecordObserver(observer: MaxCloudRecordObserver);

    /**
		 * 设置回调
		 */
    fun setLiveObserver(observer: MaxLiveObserver);

    /**
		 * 设置内容共享账号的属性
		 *
		 * @param mode 内容共享环境，可选模式[MaxContentExperience]
		 */
    fun setContentShareExperience(mode: MaxContentExperience): MaxRet

    /**
     * Returns nothing, so whatever information it requests does not come back through this call.
     */
    fun requireActiveVideoInfo(activeId: Int)

    /**
     * 设置房间状态存储数据
     *
     * @param state 状态数据
     *
     */
    fun setExternalState(state: String): MaxRet

    /**
		 * 单路流解码输出
		 *
		 * @词条
		 * - 基础
		 *
		 * @param roomid 房间ID
		 * @param uuid 用户UUID
		 * @param videoType 视频类型
		 * @param streamType 流类型
		 * @param status 是否开启
		 */
    fun setVideoDumpProperties(roomid: String, uuid: String, videoType: Int, streamType: Int, status: Boolean)

    /**
		 * 单参会环节解码输出 或者 内容解码输出
		 *
		 * @词条
		 * - 基础
		 *
		 * @param roomid 房间ID
		 * @param activeId 参会环节id
		 * @param status 是否开启
		 */
    fun setContentDumpProperties(roomid: String, activeId: Int, status: Boolean)

    /**
     * 添加视频预览窗口
     *
     * @词条
     * - 基础
     *
     * @param renderView 视频流承载窗口
     * @param viewId 窗口ID
     */
    fun addVideoPreview(renderView: SurfaceView, viewId: Int): MaxRet

    /**
     * Takes the viewId that was given to addVideoPreview(). The SurfaceView is not passed again.
     */
    fun removeVideoPreview(viewId: Int): MaxRet

    /**
     * The status is looked up by uuid and streamType only. setVideoDumpProperties() also takes
     * roomid and videoType, which this query cannot tell apart.
     */
    fun getVideoDumpStatus(uuid: String, streamType: Int): Boolean

    /**
     * The status is looked up by the activeId that was passed to setContentDumpProperties().
     * roomid is not part of the lookup.
     */
    fun getContentDumpStatus(activeId: Int): Boolean

    /**
     * 设置当前自己查看的人的图像规约信息
     *
     * @词条
     * - 基础
     *
     * @param uid 用户ID
     * @param enable 是否启用
     * @param horizontalStretch 横向拉伸比例
     * @param portraitStretch 纵向拉伸比例
     * @param canvasW 画幅宽
     * @param canvasH 画幅高
     */
    fun setVideoStretch(uid: String, enable: Boolean, horizontalStretch: MaxViewStretch, portraitStretch: MaxViewStretch, canvasW: Int, canvasH: Int): MaxRet

    /**
     * 拉伸规约
     *
     * @词条
     * - 基本设置
     *
     * @param renderId 创建出来的render id
     * @param enable 是否启用
     * @param horizontalStretch 横向拉伸比例
     * @param portraitStretch 纵向拉伸比例
     * @param canvasW 画幅宽
     * @param canvasH 画幅高
     */
    fun setActiveVideoStretch(renderId: Int, enable: Boolean, horizontalStretch: MaxViewStretch, portraitStretch: MaxViewStretch, canvasW: Int, canvasH: Int): MaxRet
    /**
     * 设置支持的最高编码分辨率
     *
     * @词条
     * - 基本设置
     *
     * @param resolution 支持最大分辨率
     */
    fun setLocalPreviewResolution(resolution: MaxResolution): MaxRet

    /**
     * 摄像头预览窗口镜像
     *
     * @param enable 是否镜像
     *
     */
    fun enableLocalVideoPreviewMirror(enable: Boolean): MaxRet

    /**
		 * 输入I420格式的视频帧数据
		 *
		 * @词条
		 * - 基础
		 *
		 * @param dataArray 字节数组
		 * @param width 帧的宽度
		 * @param height 帧的高度
		 * @param rotation 旋转角度
		 */
    fun inputI420Frame(dataArray: ByteArray, width: Int, height: Int, rotation:Int)

    /**
		 * 输入NV21格式的视频帧数据
		 *
		 * @词条
		 * - 基础
		 *
		 * @param dataArray 字节数组
		 * @param width 帧的宽度
		 * @param height 帧的高度
		 * @param rotation 旋转角度
		 */
    fun inputNV21Frame(dataArray: ByteArray, width: Int, height: Int, rotation:Int)

    /**
		 * 系统外部采集的音频
		 *
		 * @词条
		 * - 基础
		 *
		 * @param dataArray 音频数据
		 * @param length 数据长度
		 * @param sampleRate 采样率
		 * @param bytesPerSample 每个采样的字节数
		 * @param channels 通道数
		 */
    fun incomingDesktopAudioFrame(dataArray: ByteArray, length: Int, sampleRate: Int, bytesPerSample: Int, channels: Int): Int

    /**
		 * 释放视频渲染层
		 *
		 * @词条
		 * - 基础
		 *
		 * @param renderer 视频渲染层
		 */
    fun releaseVideoRenderer(renderer: SurfaceView)


    /**
		 * 创建一个视频渲染层
		 *
		 * @词条
		 * - 基础
		 *
		 * @param pContext 上下文容器
		 * @param isLocal 是否为本地视频
		 */
    fun createVideoRenderer(pContext: Context, isLocal: Boolean): SurfaceView

    /**
		 * 初始化渲染视图
		 *
		 * @词条
		 * - 基础
		 *
		 * @param view 渲染视图
		 * @param isLocal 是否为本地视频
		 */
    fun initVideoRenderer(view: SurfaceView, isLocal: Boolean)

    // aec start
    /**
		 * 开启aec信息记录
		 *
		 * @param path aec信息保存文件
		 * @param maxBytes 文件大小上限
		 */
    fun startAecDump(path: String, maxBytes: Long)

    /**
		 * 停止aec信息记录
		 */
    fun stopAecDump()
    // aec end

}
