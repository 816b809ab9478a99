/*
 * Keeps one process-wide screen-sharing room session on a single MaxRoom: joinRoom enters a room
 * by code, and the observers installed by addListener collect members with the host role as
 * receivers. Results go to two listeners. The ConnectCallback2 passed to joinRoom gets join
 * failures and one success per newly found receiver. The IRoomListener passed to addListener gets
 * events, room errors and signal levels. The object holds isConnected, status, receiverUuids,
 * myUuid and linkId, so updateConnectStatus(true) must run before joinRoom. Losing the last
 * receiver, an audio reconnect or a server end-up leaves the room and clears the receiver list.
 */
package com.welrinor.airsdk.air.delegate.room

import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.welrinor.airsdk.ScreenSdk
import com.welrinor.airsdk.air.state.AirErrorCode
import com.welrinor.airsdk.air.state.ConnectType
import com.welrinor.airsdk.air.state.EventType
import com.welrinor.airsdk.air.state.RoomStatus
import com.welrinor.airsdk.air.state.getAirCodeMsg
import com.welrinor.airsdk.utils.errorMsg
import com.welrinor.airsdk.utils.roomMsg
import com.welrinor.airsdk.air.delegate.connect.ConnectCallbacks
import altalor.com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.MaxRoom
import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxConnectionState
import com.fenranor.maxme.model.MaxJoinOption
import com.fenranor.maxme.model.MaxLeaveReason
import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.maxme.model.MaxMediaType
import com.fenranor.maxme.model.MaxMember
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxRoleType
import com.fenranor.maxme.model.MaxViewSetting
import com.fenranor.maxme.model.RoleDetail
import com.fenranor.maxme.observer.MaxRoleObserver
import com.fenranor.maxme.observer.MaxRoomObserver

/**
 * 投屏房间
 */
internal object RoomDelegate {

    private const val SUCCESS = 0
    private const val TAG = "RoomDelegate"

    /**
     * Gates both joinRoom and leaveRoom; it changes only through updateConnectStatus and never
     * from the room callbacks.
     */
    private var isConnected = false
    /**
     * Stored only when a join succeeds, then handed back in every onSuccess; a failed join leaves
     * the previous value in place.
     */
    private var linkId: String? = null
    /**
     * showError and showConnectSuccess read this field when they run, so they report to whichever
     * listener the latest joinRoom call stored.
     */
    private var listener: ConnectCallbacks.ConnectCallback2? = null
    private var roomListener: IRoomListener? = null

    /**
     * Obtained once when the object is initialized; joins, leaves and observer registration all go
     * through this instance.
     */
    private val room: MaxRoom = MaxApiEngine.room()

    /**
     * UUIDs of members seen with the host role, added without duplicates by onUserJoin, onMembers
     * and onRole. Example: hosts A and B are listed and A leaves, so size becomes 1 and nothing is
     * reported; when B then leaves, size becomes 0 and NO_RECEIVER_IN_ROOM is raised.
     */
    var receiverUuids = mutableListOf<String>()
        internal set
    /**
     * Taken from the member flagged self in onMembers and cleared by leaveRoom; onMediaPattern
     * compares incoming uuids against it.
     */
    var myUuid = ""
        internal set
    /**
     * Becomes IN_ROOM only in a successful join callback. It returns to IDEL on a join failure, on
     * a successful leave callback, or through resetStatus.
     */
    var status = RoomStatus.IDEL
        internal set

    /**
     *  是否正在投屏
     */
    internal fun isMirroring() = ScreenSdk.getMirrorDelegate().isMirroring()



    /**
     * 房间退出消息回调
     */
    interface IRoomListener {
        // Receives RECEIVER_EXIT, SELF_EXIT, WAIT_RECEIVER and SINGLE_DISCONNECT from the
        // observers below.
        fun onEvent(type: EventType)

        // Called only through showAirError, after the leave request has been sent and the receiver
        // list cleared.
        fun onError(code: AirErrorCode)

        // Values are forwarded unchanged from the room's onNetworkSignal.
        fun onAirNetworkSignal(uuid: String, signal: Int)
    }

    /**
     * Stores the listener and registers a new room observer and a new role observer on the shared
     * room on each call.
     */
    fun addListener(
        roomListener: IRoomListener,
    ) {
        RoomDelegate.roomListener = roomListener

        room.apply {
            setRoomObserver(object : MaxRoomObserverAdapter() {

                override fun onEndUp() {
                    // The event is raised before leaveRoom runs, so the listener sees it while
                    // receiverUuids still holds the receivers.
                    showEvent(EventType.RECEIVER_EXIT)
                    leaveRoom()
                    RLog.d(TAG, "服务端断开onEndUp() called")
                }

                override fun onMediaConnectionState(type: MaxMediaType, status: MaxConnectionState) {
                    RLog.d(
                        TAG,
                        "onMediaConnectionState() called with: type = $type, status = $status"
                    )

                    // 投屏的音频连接断开，按断开连接处理
                    if (type == MaxMediaType.TYPE_AUDIO && status == MaxConnectionState.CONNECTION_RECONNECTING) {
                        // showAirError also leaves the room. Other media types and states are only
                        // logged.
                        showAirError(AirErrorCode.BROKEN_CONNECTION)
                    }

                }

                override fun onMediaPattern(pattern: MaxMediaPattern, uuid: String) {
                    RLog.d(TAG, "onMediaPattern() called with: pattern = $pattern, uuid = $uuid")

                    // 被抢占模式
                    if (pattern == MaxMediaPattern.PATTERN_VIEW && uuid == myUuid && isMirroring()) {
                        // A view pattern on this sender's own uuid while mirroring also ends the
                        // share.
                        showEvent(EventType.SELF_EXIT)
                    }
                    if (pattern == MaxMediaPattern.PATTERN_CONTENT_SHARE) {
                        val isMirroring = isMirroring()
                        RLog.i(TAG, "onMediaPattern,my uuid: $myUuid,cur uuid: $uuid,is mirror: $isMirroring")
                        // Example: myUuid is "a" and mirroring is on; CONTENT_SHARE for "b" raises
                        // SELF_EXIT, while CONTENT_SHARE for "a" does nothing.
                        if(uuid != myUuid && isMirroring){
                            RLog.i(TAG, "onMediaPattern,被抢占，退出投屏")
                            showEvent(EventType.SELF_EXIT)
                        }

                    }
                }

                override fun onUserJoin(member: MaxMember) {
                    RLog.d(
                        TAG,
                        "onUserJoin() called with: member = ${member.nickName},${member.role.type} "
                    )
                    // 判断加入的用户是否为接收端

                    if (member.role.type == MaxRoleType.ROLE_HOST) {
                        // The contains check counts each host once, so onSuccess fires only the
                        // first time a receiver appears, whether it comes from onUserJoin,
                        // onMembers or onRole.
                        if (!receiverUuids.contains(member.uuid)) {
                            receiverUuids.add(member.uuid)
                            showConnectSuccess()
                        }
                        RLog.i(
                            TAG,
                            "found receiver  ${member.nickName},save it uuid: ${member.uuid}"
                        )
                    }
                }

                override fun onUserLeave(uuid: String, reason: MaxLeaveReason) {
                    RLog.d(
                        TAG,
                        "onUserLeave(): uuid = $uuid, reason = ${reason.name} , is this uuid in uuidList?: ${
                            receiverUuids.contains(
                                uuid
                            )
                        }, receiverSize: ${receiverUuids.size}"
                    )

                    // Only departures of known receivers have an effect; other members leaving are
                    // just logged.
                    checkReceiverExitBySelf(uuid)

                }

                override fun onMembers(members: Array<MaxMember>) {
                    // The local speaker is muted each time a member snapshot arrives.
                    MaxApiEngine.room().muteLocalSpeaker()
                    var hasReceiver = false
                    members.forEach {
                        RLog.i(TAG,"member: ${it.nickName}，${it.role.type}")
                        // The self flag is the only source of myUuid.
                        if (it.self) {
                            myUuid = it.uuid
                        }

                        if (it.role.type == MaxRoleType.ROLE_HOST) {
                            hasReceiver = true
                            if (!receiverUuids.contains(it.uuid)) {
                                receiverUuids.add(it.uuid)
                                showConnectSuccess()
                            }
                            RLog.i(TAG,"found receiver  ${it.nickName},save it uuid: ${it.uuid}")
                        }

                    }
                    RLog.i(TAG, "room has receiver?: $hasReceiver")
                    // hasReceiver reflects only this snapshot, so WAIT_RECEIVER is raised when no
                    // listed member is a host, even if earlier callbacks already stored receivers.
                    if (!hasReceiver) {
                        showEvent(EventType.WAIT_RECEIVER)
                    }

                }

                // Intentionally left empty; view setting updates are ignored.
                override fun onModeSettingUpdate(setting: MaxViewSetting) {
                }

                override fun onSignalConnectionState(status: MaxConnectionState) {
                    RLog.d(TAG, "onSignalConnectionState() called with: status = $status")

                    if (status == MaxConnectionState.CONNECTION_DISCONNECT) {
                        // The connect delegate is told to disconnect before the event goes out;
                        // other signal states are only logged.
                        ScreenSdk.getConnectDelegate().disconnect()
                        showEvent(EventType.SINGLE_DISCONNECT)
                    }
                }

                override fun onNetworkSignal(uuid: String, signal: Int) {

                    RLog.d(TAG, "onNetworkSignal() called with: uuid = $uuid, signal = $signal")

                    // 实时更新 网密接收端的实时网速
                    roomListener.onAirNetworkSignal(uuid, signal)


                }


            })

            setRoleObserver(object : MaxRoleObserverAdapter() {

                override fun onRole(roleDetails: Array<RoleDetail>) {
                    // A member promoted to host after joining is counted as a receiver here, the
                    // same way as in onUserJoin.
                    roleDetails.forEach {
                        RLog.i(TAG,"onRole: ${it.role.type},${it.fromUuid},${it.uuid}")
                        if (it.role.type == MaxRoleType.ROLE_HOST) {
                            if (!receiverUuids.contains(it.uuid)) {
                                receiverUuids.add(it.uuid)
                                showConnectSuccess()
                            }
                            RLog.i(
                                TAG,
                                "found receiver  save it uuid: ${it.uuid}"
                            )
                        }
                    }

                }

            })
        }
    }

    /**
     * 检查是否有接收端
     */
    fun checkIsHasReciever() {
        RLog.i(TAG,"is has receiverUuids: $receiverUuids")
        // An empty receiver list also leaves the room, not just reports the error. A check that
        // comes after the room was left reports nothing.
        if (isInRoom() && receiverUuids.isEmpty()) {
            showAirError(AirErrorCode.NO_RECEIVER_IN_ROOM)
        }
    }

    /**
     * Removing the last known receiver leaves the room through showAirError and reports
     * NO_RECEIVER_IN_ROOM.
     */
    private fun checkReceiverExitBySelf(uuid: String) {
        if (receiverUuids.contains(uuid)) {
            val remove = receiverUuids.remove(uuid)
            val size = receiverUuids.size
            RLog.i(TAG, "onUserLeave size: $size ， remove: $remove")
            if (size == 0) {
                // 接收端退出，自己也要退出房间
                RLog.i(TAG, "all receiver leave ,leave room by self")
                showAirError(AirErrorCode.NO_RECEIVER_IN_ROOM)
            }
        }
    }

    /**
     * 是否在房间中
     */
    fun isInRoom() = status == RoomStatus.IN_ROOM

    /**
     * 加入房间
     */
    fun joinRoom(airCode: String, linkId: String?, listener: ConnectCallbacks.ConnectCallback2?) {
        // Stored before any check, so even an ACCESS_SDK_FAIL or ALREADY_IN_ROOM rejection goes to
        // this listener. The join outcome itself arrives asynchronously in the MaxCallback.
        this.listener = listener
        try {
            // isConnected is set only through updateConnectStatus. Without it the join fails with
            // ACCESS_SDK_FAIL.
            if (!isConnected) {
                RLog.i(TAG, "joinRoom fail，未连接服务器! ")
                showError(AirErrorCode.ACCESS_SDK_FAIL)
                return
            }
            // Any status other than IDEL reports ALREADY_IN_ROOM. Status returns to IDEL only
            // through a callback or resetStatus.
            if (status == RoomStatus.IDEL) {
                RLog.d(TAG, "获取连接码 airCode = $airCode,linkId: $linkId ")
                MaxJoinOption().apply {
                    // Surrounding whitespace is trimmed from the code, and the join requests local
                    // video and audio muted.
                    no = airCode.trim()
                    muteVideo = true
                    muteAudio = true
                }.apply {
                    room.join(this, object : MaxCallback {
                        override fun callback(ret: MaxRet) {
                            RLog.d(
                                TAG,
                                "joinRoom() ,is success: ${ret.code == SUCCESS}， msg = ${ret.roomMsg()}"
                            )
                            if (ret.code == SUCCESS) {
                                status = RoomStatus.IN_ROOM
                                this@RoomDelegate.linkId = linkId
                                RLog.i(TAG, "join room success,wait receiver...")
                            } else {
                                RLog.i(TAG, "join fail: ${ret.errorMsg()}")
                                // -1 maps to ACCESS_DENIED and 99997 to TIME_OUT, both reported
                                // with a message through showError. Any other code goes to this
                                // call's listener with a null message and the raw code. Every
                                // branch sets status back to IDEL.
                                when (ret.code) {
                                    -1 -> {
                                        status = RoomStatus.IDEL
                                        showError(AirErrorCode.ACCESS_DENIED)
                                    }
                                    99997 -> {
                                        status = RoomStatus.IDEL
                                        showError(AirErrorCode.TIME_OUT)
                                    }
                                    else -> {
                                        status = RoomStatus.IDEL
                                        listener?.onFail(null, ret.code)
                                    }
                                }
                            }
                        }
                    })
                }
            } else {
                showError(AirErrorCode.ALREADY_IN_ROOM)
            }
        } catch (e: Exception) {
            // An exception while starting the join is only logged, and the listener is not called.
            RLog.e(TAG, "joinRoom: $e")
        }

    }

    /**
     * Order: leave request first, then the receiver list is cleared (leaveRoom already cleared
     * it), then onError.
     */
    private fun showAirError(code: AirErrorCode) {
        leaveRoom()
        receiverUuids.clear()
        roomListener?.onError(code)
    }

    private fun showError(code: AirErrorCode) {
        // Reports to the join listener with the code's message and its numeric id.
        listener?.onFail(code.getAirCodeMsg(), code.id)
    }

    fun leaveRoom() {
        // Receivers and myUuid are cleared at once even when not connected. Status becomes IDEL
        // only if the leave callback returns SUCCESS.
        receiverUuids.clear()
        myUuid=""
        try {
            if (isConnected) {
                room.leave(object : MaxCallback {
                    override fun callback(ret: MaxRet) {
                        if (ret.code == SUCCESS) {
                            status = RoomStatus.IDEL
                        }
                        RLog.d(TAG, "leaveRoom() called with: ret = ${ret.roomMsg()}")
                    }
                })
            }
        } catch (e: Exception) {
            RLog.e(TAG, "leaveRoom: $e")
        }
    }

    private fun showEvent(type: EventType) {
        // Does nothing until addListener has set a listener.
        roomListener?.onEvent(type)
    }

    fun resetStatus() {
        // Sets IDEL locally without contacting the room, which lets the next joinRoom proceed.
        status = RoomStatus.IDEL
    }


    fun showConnectSuccess(){
        // Reports the AIR type with linkId from the last successful join, which is null before any
        // join succeeds.
        listener?.onSuccess(ConnectType.AIR, linkId)
    }

    fun updateConnectStatus(isConnected: Boolean) = apply {
        // apply returns RoomDelegate itself, so calls can be chained.
        this.isConnected = isConnected
    }

    /**
     * Supplies empty bodies for every MaxRoomObserver method, so an observer overrides only the
     * callbacks it handles.
     */
    abstract class MaxRoomObserverAdapter : MaxRoomObserver {

        override fun onUnhandleMessageReceived(message: String, extra: String) {
        }

        override fun onEndUp() {
        }

        override fun onLayoutChanged(layout: String) {
        }

        override fun onMediaConnectionState(type: MaxMediaType, status: MaxConnectionState) {
        }

        override fun onMediaPattern(pattern: MaxMediaPattern, uuid: String) {
        }

        override fun onVirtualRoomUpdate(name: String, password: String) {
        }

        override fun onNetworkSignal(uuid: String, signal: Int) {
        }

        override fun onExtStateUpdate(uuid: String, preState: String, curState: String) {
        }

        override fun onUserJoin(member: MaxMember) {
        }

        override fun onUserLeave(uuid: String, reason: MaxLeaveReason) {
        }

        override fun onMembers(members: Array<MaxMember>) {
        }

        override fun onModeSettingUpdate(setting: MaxViewSetting) {
        }

        override fun onSignalConnectionState(status: MaxConnectionState) {
        }
    }

    /**
     * Supplies empty bodies for every MaxRoleObserver method; addListener overrides only onRole.
     */
    abstract class MaxRoleObserverAdapter :MaxRoleObserver{
        override fun onMainVenue(
            id: Long,
            uuid: String,
            fromUuid: String,
            fromUserId: String,
            fromNickname: String
        ) {
        }

        override fun onRequestSpeaking(id: Long, fromUuid: String) {

        }

        override fun onRejectSpeaking(id: Long, uuid: String) {

        }

        override fun onPermitSpeaking(id: Long, uuid: String) {

        }

        override fun onRevokeSpeakingRequest(id: Long, fromUuid: String) {

        }

        override fun onPermissions(uuid: String, permissions: ArrayList<String>) {

        }

        override fun onNickname(uuid: String, nickname: String) {

        }

        override fun onOptions(id: Long, fromUuid: String, options: Map<String, Int>) {

        }

        override fun onRole(roleDetails: Array<RoleDetail>) {

        }

    }

}
