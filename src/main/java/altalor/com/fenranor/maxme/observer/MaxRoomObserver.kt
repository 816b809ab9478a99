package altalor.com.fenranor.maxme.observer

import altalor.com.fenranor.maxme.model.MaxConnectionState
import altalor.com.fenranor.maxme.model.MaxLeaveReason
import altalor.com.fenranor.maxme.model.MaxMediaPattern
import altalor.com.fenranor.maxme.model.MaxMediaType
import altalor.com.fenranor.maxme.model.MaxMember
import com.fenranor.maxme.model.MaxViewSetting

/**
 * onUnhandleMessageReceived is the only method with a default empty body; every other method must
 * be overridden. onMembers delivers the full member list, while onUserJoin and onUserLeave report
 * single changes. A leave reason of 0 means the user quit on their own. onEndUp goes only to the
 * host, who must then leave the room.
 */
interface MaxRoomObserver {
    /**
     * 用户加入时触发
     * @param member 加入的用户
     */
    fun onUserJoin(member: MaxMember)
    /**
     * 用户离开时触发
     * @param uuid 离开的uuid
     * @param reason 离开原因，退出房间的人为0
     */
    fun onUserLeave(uuid: String, reason: MaxLeaveReason)
    /**
     * 大会下主视频改变的回调
     * @param uuid 上麦人id
     */
    fun onMediaPattern(pattern: MaxMediaPattern, uuid: String)
    /**
     * 模式，关闭某路媒体信息时触发
     * @param type 关闭的媒体类型
     * @param status 当前通道的状态[MaxConnectionState]
     */
    fun onMediaConnectionState(type: MaxMediaType, status: MaxConnectionState)
    /**
     * 主持人设置了主画面的用户
     * @param layout 布局名称
     */
    fun onLayoutChanged(layout: String)
    /**
     * 当前房间内的所有用户
     */
    fun onMembers(members: Array<MaxMember>)
    /**
     * 布局模式设置信息
     */
    fun onModeSettingUpdate(setting: MaxViewSetting)
    /**
     * 房间信息有更新,比如名称和密码
     * @param name 当前房间的名称
     * @param password 当前房间的密码
     */
    fun onVirtualRoomUpdate(name: String, password: String)

    /**
     * 消息通知
     */
    fun onUnhandleMessageReceived(topic: String, bodyJson: String){}

    /**
     * 网络质量等级
     * @param uuid 有网络问题的uuid
     * @param signal 网络质量
     */
    fun onNetworkSignal(uuid: String, signal: Int)
    /**
     * 信令重连状态
     */
    fun onSignalConnectionState(status: MaxConnectionState)
    /**
     * Status change:state is PEER
     */
    fun onExtStateUpdate(uuid: String, preState: String, curState: String)
    /**
     * only host
     * Must leave the room
     */
    fun onEndUp()
}
