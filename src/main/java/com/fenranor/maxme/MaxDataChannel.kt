/*
 * A Closeable wrapper that owns one DataChannelJNI, made when the wrapper is made, and passes
 * every call to it unchanged. Results of requests come back as MaxRet from the native channel.
 * Events reach whatever observer was last set through setObserver. Because it is Closeable, it can
 * be used inside a Kotlin use block.
 */
package com.fenranor.maxme

import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.nativeimp.DataChannelJNI
import com.fenranor.maxme.observer.MaxDataChannelObserver

import java.io.Closeable

class MaxDataChannel: Closeable {

    /**
     * Internal, so code in this module can reach or replace the channel; after replacement every
     * method goes to the new one.
     */
    internal var _channel : DataChannelJNI = DataChannelJNI()

    /**
     * Returns nothing, unlike connect, so callers learn of the outcome only through the observer,
     * if at all.
     */
    fun autoConnect(host : String, token : String, epid: String,  loop : Boolean) {
        return _channel.autoConnect(host, token, epid, loop)
    }

    fun connect(address: String) : MaxRet {
        return _channel.connect(address)
    }

    fun disConnect() : MaxRet {
        return _channel.disConnect()
    }

    fun setUuid(uuid : String) {
        return _channel.setUuid(uuid)
    }

    fun setRoomId(roomCode: String, roomUuid: String) {
        return _channel.setRoomId(roomCode, roomUuid)
    }

    fun lock(lockName: String) : MaxRet {
        return _channel.lock(lockName)
    }

    fun unlock(lockName: String) : MaxRet {
        return _channel.unlock(lockName)
    }

    fun broadcast(data: ByteArray): MaxRet {
        return _channel.broadcast(data)
    }

    fun unicast(data: ByteArray, toUuid: String): MaxRet {
        return _channel.unicast(data, toUuid)
    }

    fun reqHistorySync(customData : String): MaxRet {
        return _channel.reqHistorySync(customData)
    }

    fun setObserver(observer: MaxDataChannelObserver){
        return _channel.setObserver(observer)
    }

    /**
     * Only passes the call on; any use after close is handled by DataChannelJNI alone.
     */
    override fun close() {
        return _channel.close()
    }
}
