/*
 * Joins an Air room when a link code has been parsed, and otherwise answers from the local link
 * that BaseScreenConnect tracks. Queries and teardown branch on isConnectToLocal(): the
 * ScreenShare connect manager answers for a local session, and RoomDelegate and AirServer answer
 * for an Air session. A room can only be joined while the SDK is connected to the server. When it
 * is not, connectByAirCode reconfigures the SDK first and joins only from that success callback.
 */
package com.welrinor.airsdk.air.delegate.connect

import com.welrinor.airsdk.air.callback.ConnectCallback2

import com.evrebex.synevel.screensharesdk.ScreenShare
import com.evrebex.synevel.screensharesdk.common.bean.LinkCodeInfo
import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.welrinor.airsdk.ScreenSdk
import com.welrinor.airsdk.air.AirServer
import com.welrinor.airsdk.air.delegate.room.RoomDelegate
import com.welrinor.airsdk.air.state.AirErrorCode
import com.welrinor.airsdk.air.state.SupportType
import com.welrinor.airsdk.air.state.getAirCodeMsg


class AirConnect : BaseScreenConnect() {

    /**
     * Cleared and refilled on every getServerSupportList call, so callers get this shared list
     * back and it changes on the next call.
     */
    private val supportTypes: MutableList<SupportType> = mutableListOf()

    override fun connectByAirCode(
        info: LinkCodeInfo,
        errorMsg: String?,
        listener: ConnectCallbacks.ConnectCallback2?
    ) {
        RLog.i(TAG, "connectByAirCode: $info, $listener")
        // Info without a pub code cannot go through Air and is reported as PARSE_CODE_FAIL. The
        // user id comes from properties and may be null.
        info.pubAirCode?.let { code ->
            RLog.i(TAG, "connectByAirCode: $code")
            RLog.i(TAG, "isConnect to server: ${AirServer.instance.isConnectedServer}")
            if (!AirServer.instance.isConnectedServer) {
                RLog.i(
                    TAG,
                    "need retry connect server"
                )
                // The join waits for onSuccess so it runs only once the server link is restored. A
                // failure is reported as ACCESS_SDK_FAIL with that code's id.
                AirServer.instance.retryConfigSdk(object : ConnectCallback2 {
                    override fun onFail(msg: String?) {
                        RLog.i(TAG, "retryConfigSdk onFail: $msg")
                        listener?.onFail(
                            AirErrorCode.ACCESS_SDK_FAIL.getAirCodeMsg(),
                            AirErrorCode.ACCESS_SDK_FAIL.id
                        )
                    }

                    override fun onSuccess() {
                        RLog.i(TAG, "retryConfigSdk onSuccess: ")
                        RoomDelegate.joinRoom(code, info.properties?.userId, listener)
                    }
                })
            } else {
                RoomDelegate.joinRoom(code, info.properties?.userId, listener)
            }
        } ?: run {
            listener?.onFail(
                AirErrorCode.PARSE_CODE_FAIL.getAirCodeMsg(),
                AirErrorCode.PARSE_CODE_FAIL.id
            )
        }

    }

    override fun disconnect() {
        // super.disconnect() clears the local flag, so the check below passes and the Air session
        // is torn down whenever the server is connected.
        super.disconnect()
        if (!isConnectToLocal()) {
            RLog.i(TAG, "disconnect, 是否有连接上服务器： ${AirServer.instance.isConnectedServer}")

            // The server is told first, then the room is left, then any running mirror is stopped
            // and the mirror delegate is reset.
            if (AirServer.instance.isConnectedServer) {
                AirServer.instance.callAirDisconnect()
                RoomDelegate.leaveRoom()

                if (ScreenSdk.getMirrorDelegate().isMirroring) {
                    ScreenSdk.getMirrorDelegate().stopMirror()
                }
                ScreenSdk.getMirrorDelegate().reset()
            }
        }
    }

    /**
     * Returns null when no link is up. An Air room lists only MIRROR, and a local link lists one
     * entry per capability the manager reports. For example, a manager that supports only mirror
     * and photo gives [MIRROR, PHOTO]. A missing manager on the local path gives an empty list.
     */
    override fun getServerSupportList(): List<SupportType>? {
        supportTypes.clear()
        if (isConnected()) {
            if (isConnectToLocal()) {
                val connectManager = ScreenShare.getInstance().connectManager ?: return supportTypes
                if (connectManager.isSupportMirror) {
                    supportTypes.add(SupportType.MIRROR)
                }
                if (connectManager.isSupportMedia) {
                    supportTypes.add(SupportType.MEDIA)
                }
                if (connectManager.isSupportPhoto) {
                    supportTypes.add(SupportType.PHOTO)
                }
                if (connectManager.isSupportFileTransfer) {
                    supportTypes.add(SupportType.FILE_TRANSFER)
                }
                if (connectManager.isSupportRemoteController) {
                    supportTypes.add(SupportType.REMOTE_CONTROL)
                }
            } else {
                supportTypes.add(SupportType.MIRROR)
            }
            return supportTypes
        } else {
            // Neither route counts as connected here, but the connect manager may still report a
            // link of its own. A missing manager gives null.
            val isConnectToWLan = ScreenShare.getInstance().connectManager?.isConnected?: return null
            if (isConnectToWLan) {
                val connectManager = ScreenShare.getInstance().connectManager ?: return supportTypes
                if (connectManager.isSupportMirror) {
                    supportTypes.add(SupportType.MIRROR)
                }
                if (connectManager.isSupportMedia) {
                    supportTypes.add(SupportType.MEDIA)
                }
                if (connectManager.isSupportPhoto) {
                    supportTypes.add(SupportType.PHOTO)
                }
                if (connectManager.isSupportFileTransfer) {
                    supportTypes.add(SupportType.FILE_TRANSFER)
                }
                if (connectManager.isSupportRemoteController) {
                    supportTypes.add(SupportType.REMOTE_CONTROL)
                }
                return supportTypes
            }
        }
        return null
    }


    /**
     * Air status is room membership alone, whatever the local flag says.
     */
    override fun isConnectToAir(): Boolean {
        return RoomDelegate.isInRoom()
    }
    override fun isConnected(): Boolean {
        // The local flag chooses the source of truth. A local session with no connect manager
        // counts as not connected.
        return if (isConnectToLocal()) {
            ScreenShare.getInstance().connectManager?.isConnected ?: false
        } else {
            RoomDelegate.isInRoom()
        }
    }

    override fun reset() {
        // super.reset() runs first. A local session destroys the connect manager, and an Air
        // session clears room status before leaving the room.
        super.reset()
        if (isConnectToLocal()) {
            ScreenShare.getInstance().connectManager?.destroy()
        } else {
            RoomDelegate.resetStatus()
            RoomDelegate.leaveRoom()
        }
    }

    companion object {
        private const val TAG = "AirConnect"
    }
}
