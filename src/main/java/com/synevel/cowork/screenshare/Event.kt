/*
 * Holds the string names used for screenshare events: commands sent to the screenshare layer and,
 * from ON_STATE_CHANGED on, feedback events reported back. Callers compare these strings by value,
 * so changing a string breaks every side that matches on it.
 */
package com.synevel.cowork.screenshare

class Event {

    companion object {

        const val INIT = "init"
        const val CONNECT = "connect"
        const val START_SCREENSHARE = "start_screenshare"
        const val STOP_SCREENSHARE = "stop_screenshare"
        const val DISCONNECT = "disconnect"
        const val SET_PROPERTY = "set_property"
        const val GET_PROPERTY = "get_property"
        const val CONNECT_QRCODE = "connect_qrcode"
        const val CONNECT_NFC = "connect_nfc"
        const val CANCEL_CONNECT_TASK_AND_REMOVE_NET = "cancel_connect_task_and_remove_net"
        //反馈信息的event
        const val ON_STATE_CHANGED: String = "state_changed"
        const val ON_SCREENSHARE_CANCELLED: String = "screenshare_cancelled"
        const val GET_RECRIVER_NET_INFO = "get_receiver_net_info"
        const val SET_IS_FORCE_USE_NEW_AP_CONFIG = "set_is_force_use_new_ap_config"
    }
}
