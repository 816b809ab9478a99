/*
 * Wraps one native data channel, identified by the integer slot that the native allocator returns.
 * Construction loads the native library, allocates a slot and throws if that slot is negative, so
 * a constructed instance always starts with a valid index. Each public wrapper checks the current
 * index and then calls the matching external overload, passing the index as its first argument.
 * close() frees the slot and resets the index to -1, so any wrapper called after that throws
 * through checkIndex.
 */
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
     * The native slot number, or -1 when no channel is held. Only init and close write it.
     */
    private var index: Int = -1

    init {
        // Referencing the object runs its init block, which loads the native library before
        // allocDataChannel is called.
        LoadLibrary
        index = allocDataChannel()
        // A negative slot from the allocator makes the constructor throw, so no object is left
        // holding an invalid index.
        checkIndex(index)
    }

    fun autoConnect(host: String, token: String, epid: String, loop: Boolean) {
        checkIndex(index)
        autoConnect(index, host, token, epid, loop)
    }

    fun broadcast(data: ByteArray): MaxRet {
        checkIndex(index)
        return broadcast(index, data)
    }

    /**
     * Checks the argument it is given, not the field. The wrappers pass the field, so every call
     * after close() fails here.
     */
    fun checkIndex(index: Int) {
        if (index < 0)
            throwException()
    }

    /**
     * Frees the native channel for this index once; a second close does nothing, and the
     * wrappers throw after close.
     */
    @Synchronized
    override fun close() {
        if (index < 0) return
        deallocDataChannel(index)
        index = -1
    }

    fun connect(address: String): MaxRet {
        checkIndex(index)
        return connect(index, address)
    }

    fun disConnect(): MaxRet {
        checkIndex(index)
        return disConnect(index)
    }

    fun lock(lockName: String): MaxRet {
        checkIndex(index)
        return lock(index, lockName)
    }

    fun reqHistorySync(customData: String): MaxRet {
        checkIndex(index)
        return reqHistorySync(index, customData)
    }

    fun setObserver(observer: MaxDataChannelObserver) {
        checkIndex(index)
        setObserver(index, observer)
    }

    fun setRoomId(roomCode: String, roomUuid: String) {
        checkIndex(index)
        setRoomId(index, roomCode, roomUuid)
    }

    fun setUuid(uuid: String) {
        checkIndex(index)
        setUuid(index, uuid)
    }

    /**
     * Always throws. The message suggests that running out of native channels is the usual cause
     * of a negative index.
     */
    fun throwException() {
        throw RuntimeException("Runtime error,maybe the number of MaxDataChannel exceeds limit.")
    }

    fun unicast(data: ByteArray, toUuid: String): MaxRet {
        checkIndex(index)
        return unicast(index, data, toUuid)
    }

    fun unlock(lockName: String): MaxRet {
        checkIndex(index)
        return unlock(index, lockName)
    }

    /**
     * The overloads that take an index are bound to native code through JNI. Allocation and
     * deallocation are private, so only init and close() can create or free a slot.
     */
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
