/*
 * Wraps the room operations of the RtmqIM interface: create, delete, info, listing, membership,
 * join and quit, and room settings. Each operation comes as a pair: a suspend function that
 * switches to Dispatchers.IO, and a Blocking function that makes the RtmqIM call. The Blocking
 * function passes the raw result through check() before reading a field or converting it to an SDK
 * type. The class holds no state, so calls need no particular order and one instance can serve
 * every caller.
 */
package com.renvivex.imsdk.api

import com.renvivex.imsdk.common.bean.MuteStatus
import com.renvivex.imsdk.common.bean.RoomInfo
import com.renvivex.imsdk.common.extend.check
import com.renvivex.imsdk.common.extend.toMuteStatus
import com.renvivex.imsdk.common.extend.toRoomInfo
import com.renvivex.rtmq.im.jni.CreateRoomInfo
import com.renvivex.rtmq.im.jni.Member
import com.renvivex.rtmq.im.jni.RtmqIM
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RoomApi {

    /**
     * Builds a CreateRoomInfo from the name alone and defers to the overload below.
     */
    suspend fun create(name: String): Long {
        return create(CreateRoomInfo(name))
    }

    suspend fun create(info: CreateRoomInfo): Long {
        // withContext moves the blocking call onto the IO pool, so a caller on a UI or other
        // limited dispatcher is not blocked. The result of the Blocking variant is returned
        // unchanged.
        return withContext(Dispatchers.IO) {
            createBlocking(info)
        }
    }

    /**
     * For callers already on a thread that may block. Every suspend function in this class routes
     * through one of these Blocking variants.
     */
    fun createBlocking(info: CreateRoomInfo): Long {
        return RtmqIM.CreateRoom(info).check().roomid
    }

    suspend fun delete(roomId: Long) {
        return withContext(Dispatchers.IO) {
            deleteBlocking(roomId)
        }
    }

    fun deleteBlocking(roomId: Long) {
        RtmqIM.DeleteRoom(roomId).check()
    }

    suspend fun getRoomInfo(roomId: Long): RoomInfo {
        return withContext(Dispatchers.IO) {
            getRoomInfoBlocking(roomId)
        }
    }

    fun getRoomInfoBlocking(roomId: Long): RoomInfo {
        return RtmqIM.GetRoomInfo(roomId).check().toRoomInfo
    }

    suspend fun getRoomList(): List<Long> {
        return withContext(Dispatchers.IO) {
            getRoomListBlocking()
        }
    }

    fun getRoomListBlocking(): List<Long> {
        return RtmqIM.GetRoomList().check().roomids
    }

    suspend fun getRoomMember(roomId: Long): List<Member>? {
        return withContext(Dispatchers.IO) {
            getRoomMemberBlocking(roomId)
        }
    }

    /**
     * The list comes straight from the result and may be null, so callers must handle a null value
     * as well as an empty list.
     */
    fun getRoomMemberBlocking(roomId: Long): List<Member>? {
        return RtmqIM.GetRoomMember(roomId).check().members
    }

    /**
     * Only this suspend form defaults order to false. The Blocking variant needs it passed
     * explicitly.
     */
    suspend fun getRoomMemberBySeq(
        roomId: Long,
        seq: Long,
        size: Int,
        order: Boolean = false
    ): List<Member>? {
        return withContext(Dispatchers.IO) {
            getRoomMemberBySeqBlocking(roomId, seq, size, order)
        }
    }

    fun getRoomMemberBySeqBlocking(
        roomId: Long,
        seq: Long,
        size: Int,
        order: Boolean
    ): List<Member>? {
        return RtmqIM.GetRoomMemberBySeq(roomId, seq, size, order).check().members
    }

    suspend fun getRoomMemberSize(roomId: Long): Int {
        return withContext(Dispatchers.IO) {
            getRoomMemberSizeBlocking(roomId)
        }
    }

    fun getRoomMemberSizeBlocking(roomId: Long): Int {
        return RtmqIM.GetRoomMemberSize(roomId).check().memberSize
    }

    /**
     * password and ext default to null here, while joinBlocking takes them explicitly. The join
     * result is converted through toMuteStatus, which can yield null.
     */
    suspend fun join(roomId: Long, password: String? = null, ext: String? = null): MuteStatus? {
        return withContext(Dispatchers.IO) {
            joinBlocking(roomId, password, ext)
        }
    }

    fun joinBlocking(roomId: Long, password: String?, ext: String?): MuteStatus? {
        return RtmqIM.JoinRoom(roomId, password, ext).check().toMuteStatus
    }

    suspend fun quit(roomId: Long) {
        return withContext(Dispatchers.IO) {
            quitBlocking(roomId)
        }
    }

    fun quitBlocking(roomId: Long) {
        RtmqIM.QuitRoom(roomId).check()
    }

    suspend fun setRoomMemberMaxSize(roomId: Long, maxSize: Int) {
        return withContext(Dispatchers.IO) {
            setRoomMemberMaxSizeBlocking(roomId, maxSize)
        }
    }

    fun setRoomMemberMaxSizeBlocking(roomId: Long, maxSize: Int) {
        RtmqIM.SetRoomMemberMaxSize(roomId, maxSize).check()
    }

    suspend fun setRoomName(roomId: Long, name: String) {
        return withContext(Dispatchers.IO) {
            setRoomNameBlocking(roomId, name)
        }
    }

    fun setRoomNameBlocking(roomId: Long, name: String) {
        RtmqIM.SetRoomName(roomId, name).check()
    }

    suspend fun setRoomPassword(roomId: Long, password: String) {
        return withContext(Dispatchers.IO) {
            setRoomPasswordBlocking(roomId, password)
        }
    }

    fun setRoomPasswordBlocking(roomId: Long, password: String) {
        RtmqIM.SetRoomPassword(roomId, password).check()
    }
}
