/*
 * Each instance owns one native data channel slot. Construction loads the library and asks native
 * code for a slot index, and a negative index throws RuntimeException at once. The index-free
 * public methods check that the index is still valid and then forward to the external overloads
 * that carry it. close frees the slot once and sets the index to -1, so any later call throws.
 */
package altalor.com.fenranor.maxme.nativeimp

import java.io.Closeable
import altalor.com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.observer.MaxDataChannelObserver

class DataChannelJNI:Closeable {
    init {
        // Init blocks run in declaration order, so the library is loaded before allocDataChannel
        // below is called.
        LoadLibrary  //if it doesn't init before it will throw UnsatisfiedLinkError
    }
    private var index: Int = -1
    init {
        index = allocDataChannel()
        checkIndex(index)

    }

    private external fun allocDataChannel(): Int

    private external fun deallocDataChannel(index: Int)

    /**
     * The index-free wrappers below call these overloads with the slot this instance owns.
     */
    external fun setObserver(index: Int, observer: MaxDataChannelObserver)

    external fun setRoomId(index: Int, roomCode: String, roomUuid: String)

    external fun setUuid(index: Int, uuid: String)

    external fun connect(index: Int, address: String): MaxRet

    external fun disConnect(index: Int): MaxRet

    external fun broadcast(index: Int, data: ByteArray): MaxRet

    external fun unicast(index: Int, data: ByteArray, toUuid: String): MaxRet

    external fun lock(index: Int, lockName: String): MaxRet

    external fun unlock(index: Int, lockName: String): MaxRet

    external fun reqHistorySync(index: Int, customData: String): MaxRet

    external fun autoConnect(index:Int, host: String, token: String, epid:String, loop:Boolean);


    fun  setObserver(observer: MaxDataChannelObserver){
        checkIndex(index)
        setObserver(index,observer)
    }
    fun  setRoomId(roomCode: String, roomUuid: String){
        checkIndex(index)
        setRoomId(index, roomCode, roomUuid)
    }
    fun  setUuid(uuid: String){
        checkIndex(index)
        setUuid(index, uuid )
    }
    fun connect(address: String):MaxRet{
        checkIndex(index)
        return connect(index,address)
    }
    fun disConnect():MaxRet{
        checkIndex(index)
        return disConnect(index)
    }

    fun broadcast( data: ByteArray): MaxRet{
      checkIndex(index)
      return   broadcast(index, data)
    }

    fun unicast( data: ByteArray, toUuid: String) :MaxRet{
        checkIndex(index)
        return   unicast(index, data, toUuid)
    }

    fun lock( lockName: String):MaxRet{
        checkIndex(index)
        return   lock(index, lockName)
    }

    fun unlock( lockName: String) :MaxRet{
        checkIndex(index)
        return unlock(index, lockName)
    }

    fun reqHistorySync( customData: String) :MaxRet{
        checkIndex(index)
        return   reqHistorySync(index, customData)
    }

    fun autoConnect(host: String, token: String, epid:String, loop:Boolean) {
        checkIndex(index)
        autoConnect(index,host, token, epid, loop)
    }


    /**
     * Any negative value throws, including the -1 stored by close, so a closed channel cannot be
     * used again.
     */
    fun checkIndex(index: Int) {
        if (index < 0) {
            throwException()
        }
    }

    fun throwException() {
        throw java.lang.RuntimeException("Runtime error,maybe the number of MaxDataChannel exceeds limit.")
    }

    /**
     * Synchronized together with the early return, so a second close, even from another thread,
     * does nothing and the slot is freed only once.
     */
    @Synchronized
    override fun close() {
        if (index < 0) return
        deallocDataChannel(index)
        index = -1
    }
}
