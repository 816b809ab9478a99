/*
 * Messaging contract: start and stop the backend, send a command to one user, and receive text
 * through a callback.
 */
package com.synevel.cowork.message

interface MessageApi {
    fun init(params: Map<String, String>?)
    fun destroy()
    fun sendCommand(appId: String, uid: String, platforms: ArrayList<Int>, msg: String): Boolean
    fun setMessageCallback(callback: MessageCallback)

    interface MessageCallback {
        fun onReceived(msg: String)
    }
}
