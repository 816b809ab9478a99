/*
 * Callbacks for a message server: connected, reconnecting and disconnected states, the sync after
 * a reconnect, broadcast and unicast data tagged with a uuid, named lock and unlock outcomes,
 * error codes and history sync requests. All fifteen members are abstract, so an implementer must
 * override every one.
 */
package com.fenranor.maxme.observer

/**
 * Lock callbacks are keyed by lockName: the notifications also carry a uuid, while the succeed and
 * fail results name only the lock.
 */
interface MaxDataChannelObserver {
    /**
     * 服务器已重连
     */
    fun onServerConnected()
    /**
     * 重连成功之后上同步请求
     */
    fun onSyncDataSucceed(noNeedWaitSync: Boolean)
    /**
     * 服务器重连中
     */
    fun onServerReconnecting()
    /**
     * 消息服务器已断开
     */
    fun onServerDisConnected()
    /**
     * 已发广播数据
     */
    fun onBroadcast(data: ByteArray, uuid: String)
    /**
     * 已发单播数据
     */
    fun onUnicast(data: ByteArray, uuid: String)
    /**
     * 取得锁通知
     */
    fun onLockNotification(uuid: String, lockName: String)
    /**
     * 已发起解锁请求
     */
    fun onUnlockNotification(uuid: String, lockName: String)
    /**
     * 取得锁
     */
    fun onLockSucceed(lockName: String)
    /**
     * 解锁成功
     */
    fun onUnlockSucceed(lockName: String)
    /**
     * 取锁失败
     */
    fun onLockFail(lockName: String)
    /**
     * 解锁失败
     */
    fun onUnlockFail(lockName: String)
    /**
     * 错误推送
     */
    fun onError(errorCode: Int)
    /**
     * 与服务器断开连接
     */
    fun onDisconnectedNotification(uid: String)
    /**
     * 历史同步请求
     */
    fun onHistorySyncReq(data: String, fromId: String)
}
