package altalor.com.fenranor.maxme

import java.io.Closeable

import altalor.com.fenranor.maxme.model.MaxRet
import altalor.com.fenranor.maxme.nativeimp.DataChannelJNI
import com.fenranor.maxme.observer.MaxDataChannelObserver

/**
 * Unlike the engine singletons, each MaxDataChannel creates its own native channel. Because it is
 * Closeable, use { } can guarantee close() runs.
 */
class MaxDataChannel : Closeable {
    /**
     * This property is public and mutable. Every method delegates to whatever channel it holds at
     * the moment of the call.
     */
    var _channel = DataChannelJNI()

    /**
     * 连接房间信道
     * @param address 格式：uuid@IP:PORT
     */
    fun connect(address: String): MaxRet {
        return _channel.connect(address)
    }

    /**
     * 断开房间信道
     */
    fun disConnect(): MaxRet {
        return _channel.disConnect()
    }

    /**
     * 释放信道
     */
    override fun close() {
        // Releases the native channel. disConnect() only disconnects, so this is the step that
        // frees the channel.
        _channel.close()
    }

    /**
     * 设置信道回调监听
     * @param observer 信道回调
     */
    fun setObserver(observer: MaxDataChannelObserver) {
        _channel.setObserver(observer)
    }

    /**
     * 设置房间号和房间内部ID
     * @param roomCode 房间号
     * @param roomUuid 房间UUID
     */
    fun setRoomId(roomCode: String, roomUuid: String) {
        _channel.setRoomId(roomCode, roomUuid)
    }

    /**
     * 设置用户在房间内的唯一识别ID
     * @param uuid 用户在房间内的唯一识别ID
     */
    fun setUuid(uuid: String) {
        _channel.setUuid(uuid)
    }

    /**
     * 设置连接信道
     * @param host 用户服务器
     * @param token 令牌字符串
     * @param epid 用户分配的UUID
     * @param loop 是否在连接失败的时候重复连接
     */
    fun autoConnect(host: String, token: String, epid: String, loop: Boolean) {
        // Unlike connect(), this returns nothing, so the call itself gives no success or failure
        // result.
        _channel.autoConnect(host, token, epid, loop)
    }


    /**
     * 发送业务协议
     * @param data 发送的内容
     * @param toUuid 接收者ID
     */
    fun unicast(data: ByteArray, toUuid: String): MaxRet {
        return _channel.unicast(data, toUuid)
    }

    /**
     * 广播自定业务协议
     * @param data 发送的内容
     */
    fun broadcast(data: ByteArray): MaxRet {
        return _channel.broadcast(data)
    }

    /**
     * 发起历史同步业务协议
     * @param customData 发送的内容
     */
    fun reqHistorySync(customData: String): MaxRet {
        return _channel.reqHistorySync(customData)
    }

    /**
     * 发起服务器加锁申请
     * @param lockName 锁名字
     */
    fun lock(lockName: String): MaxRet {
        return _channel.lock(lockName)
    }

    /**
     * 发起服务器解锁申请
     * @param lockName 锁名字
     */
    fun unlock(lockName: String): MaxRet {
        return _channel.unlock(lockName)
    }

}
