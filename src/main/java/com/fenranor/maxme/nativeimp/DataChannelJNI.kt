package com.fenranor.maxme.nativeimp

import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.observer.MaxDataChannelObserver
import java.io.Closeable

/**
 * <pre>
 * 数据通道的JNI封装，每个实例对应一个本地数据通道。
</pre> *
 */

internal class DataChannelJNI : Closeable {

    /**
     * Stays -1 only until init assigns it; every wrapper below passes this index so the native
     * side knows which channel the call is for.
     */
    private var index: Int = -1

    /**
     * Referencing LoadLibrary runs its initializer, so the native library is loaded before
     * allocDataChannel, the first external call.
     */
    init {
        LoadLibrary
        index = allocDataChannel()
        // A negative index means no native channel was allocated; throwing here means a
        // constructed instance never holds a negative index.
        checkIndex(index)
    }

    fun autoConnect(host: String, token: String, epid: String, loop: Boolean) {
        autoConnect(index, host, token, epid, loop)
    }

    fun broadcast(data: ByteArray): MaxRet {
        return broadcast(index, data)
    }

    fun checkIndex(index: Int) {
        if (index < 0)
            throwException()
    }

    /**
     * Frees the native channel for this index; the wrappers rely on that index, so none of them
     * should be called after close.
     */
    override fun close() {
        deallocDataChannel(index)
    }

    fun connect(address: String): MaxRet {
        return connect(index, address)
    }

    fun disConnect(): MaxRet {
        return disConnect(index)
    }

    fun lock(lockName: String): MaxRet {
        return lock(index, lockName)
    }

    fun reqHistorySync(customData: String): MaxRet {
        return reqHistorySync(index, customData)
    }

    fun setObserver(observer: MaxDataChannelObserver) {
        setObserver(index, observer)
    }

    fun setRoomId(roomCode: String, roomUuid: String) {
        setRoomId(index, roomCode, roomUuid)
    }

    fun setUuid(uuid: String) {
        setUuid(index, uuid)
    }

    fun throwException() {
        throw RuntimeException("Runtime error,maybe the number of MaxDataChannel exceeds limit.")
    }

    fun unicast(data: ByteArray, toUuid: String): MaxRet {
        return unicast(index, data, toUuid)
    }

    fun unlock(lockName: String): MaxRet {
        return unlock(index, lockName)
    }

    private external fun allocDataChannel(): Int
    external fun autoConnect(index: Int, host: String, token: String, epid: String, loop: Boolean)
    external fun broadcast(index: Int, data: ByteArray): MaxRet
    external fun connect(index: Int, address: String): MaxRet
    private external fun deallocDataChannel(index: Int)
    external fun disConnect(index: Int): MaxRet
    external fun lock(index: Int, lockName: String): MaxRet
    external fun reqHistorySync(index: Int, customData: String): MaxRet
    external fun setObserver(index: Int, observer: MaxDataChannelObserver)
    external fun setRoomId(index: Int, roomCode: String, roomUuid: String)
    external fun setUuid(index: Int, uuid: String)
    external fun unicast(index: Int, data: ByteArray, toUuid: String): MaxRet
    external fun unlock(index: Int, lockName: String): MaxRet
}
