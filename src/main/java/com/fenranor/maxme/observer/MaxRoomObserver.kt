/*
 * Declares the listener contract for room events: signalling and per-media connection states,
 * members joining, leaving or being listed, extension state changes, view settings, sharing,
 * layout, network signal and the meeting ending. Implementers must override every member except
 * onDevicePerformancePoor, onMultiStreamChanged and onUnhandleMessageReceived, which have empty
 * default bodies so those events can be ignored without code.
 */
package com.fenranor.maxme.observer

import com.fenranor.maxme.model.MaxConnectionState
import com.fenranor.maxme.model.MaxLeaveReason
import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.maxme.model.MaxMediaType
import com.fenranor.maxme.model.MaxMember
import com.fenranor.maxme.model.MaxPerformanceType
import com.fenranor.maxme.model.MaxViewSetting

/**
 * Users are identified by a uuid string, and onExtStateUpdate passes both the previous and current
 * state so a listener can react to the transition without keeping its own copy.
 */
interface MaxRoomObserver {
  /**
   * 通知用户signal server端连接状态
   */
  fun onSignalConnectionState(status: MaxConnectionState)

  /**
   * 通知用户媒体服务器连接状态全部改变
   */
  fun onMediaConnectionState(type: MaxMediaType, status: MaxConnectionState)

  /**
   * 通知用户有用户加入房间
   */
  fun onUserJoin(member: MaxMember)


  /**
   * 通知用户有用户离开房间
   */
  fun onUserLeave(uuid: String, reason: MaxLeaveReason)

  /**
   * 通知用户设备性能不足
   */
  fun onDevicePerformancePoor(type: MaxPerformanceType) {}

  /**
   * 通知用户Extension 状态发生改变
   */
  fun onExtStateUpdate(uuid: String, preState: String, curState: String)

  /**
   * 通知用户房间成员信息
   */
  fun onMembers(members: Array<MaxMember>)

  /**
   * 通知用户设置修改事件
   */
  fun onModeSettingUpdate(setting: MaxViewSetting)

  /**
   * 通知连麦/虚拟房间信息
   */
  fun onVirtualRoomUpdate(name: String, password: String)

  /**
   * 通知共享内容改变事件
   */
  fun onMediaPattern(pattern: MaxMediaPattern, uuid: String)

  /**
   * 通知主持人结束会议
   */
  fun onEndUp()

  /**
   * 通知用户多屏信息
   */
  fun onMultiStreamChanged(uuid: String, multiStreamInfo: ArrayList<Int>) {}

  /**
   * 通知当前布局模式
   */
  fun onLayoutChanged(layout: String)

  /**
   * 通知用户网络信号更新
   */
  fun onNetworkSignal(uuid: String, signal: Int)

  /**
   * 通知到房间里未处理的消息
   */
  fun onUnhandleMessageReceived(topic: String, bodyJson: String) {}
}
