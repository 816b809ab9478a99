/*
 * Keeps a Socket.IO connection to the "meeting_call_v2" namespace under the given url for call
 * signaling. startCallSocket and stopCallSocket both run their socket work on one single-thread
 * executor, so setup and disconnect happen in the order they were submitted. Incoming call request
 * and call response events are acknowledged when the server asks. Their "body" object is then
 * parsed with Gson and forwarded to whatever CallSocketCallback is registered at that moment. With
 * no listener set, events are parsed and dropped.
 */
package com.fenranor.sdk.socket

import app.util.LogHelper
import com.google.gson.Gson
import com.fenranor.sdk.model.call.CallCheckResult
import com.fenranor.sdk.model.call.CallSocketResponse
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject
import io.socket.emitter.Emitter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class CallSocket {

    companion object {
        private const val TAG = "CallSocket"


        /**
         * Appended to the url as the Socket.IO namespace path.
         */
        private const val SOCKET_TYPE = "meeting_call_v2"

        private const val MSG_CALL_REQUEST = "meeting.call.call.request"
        private const val MSG_CALL_RESPONSE = "meeting.call.call.response"
    }


    private val mIOThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Future of the last start task; ioThread uses it to refuse a new start while one is still
     * running.
     */
    private var mCheckFuture : Future<*>? = null

    private var mCallSocketCallback: CallSocketCallback? = null

    private var mSocket : Socket? = null

    fun setCallListener(callListener: CallSocketCallback?) {
        mCallSocketCallback = callListener
    }

    fun startCallSocket(url : String , accessToken: String, userId: String) {
        ioThread {
            startSocketIo(url,accessToken,userId)
        }
    }

    /**
     * Waits up to a second for the disconnect to run. The pool stays up, so startCallSocket can
     * start the socket again.
     */
    fun stopCallSocket() {
        // Queued behind any pending start, so this sees the mSocket that start assigned. If no
        // start has run, mSocket is null and the task does nothing.
        val disconnect = mIOThreadPool.submit { mSocket?.disconnect() }
        try {
            // After one second a TimeoutException is logged by the generic catch. The queued
            // disconnect can still run later.
            disconnect.get(1L, TimeUnit.SECONDS)
        } catch (ex: InterruptedException) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt()
            LogHelper.error(TAG, ex.toString())
        } catch (ex: Exception) {
            LogHelper.error(TAG, ex.toString())
        }
    }


    private fun handlerCallRequestMsg(msg: String?){
        try {
            val response = Gson().fromJson<CallCheckResult>(msg, CallCheckResult::class.java!!)
            LogHelper.debug(TAG, "call request type : ${response.requestType} autoAccept: ${response.autoAccept}")
            // Any requestType other than 1 or 2 is logged above and otherwise ignored.
            when (response.requestType){
                1 -> {//收到新的呼入请求
                    LogHelper.debug(TAG,"receive new call request")
                    mCallSocketCallback?.receiverCall(response)
                }
                2 -> {//取消请求
                    LogHelper.debug(TAG,"cancel request")
                    mCallSocketCallback?.cancelCall()
                }
            }
        } catch (ex: Exception) {
            LogHelper.error(TAG, "parse error for $msg")
        }
    }

    private fun handlerCallResponse(msg: String?){
        try {
            val response = Gson().fromJson<CallSocketResponse>(msg, CallSocketResponse::class.java!!)
            LogHelper.debug(TAG,"handle call response = $response")
            mCallSocketCallback?.callResponse(response)
        }catch (ex : Exception) {
            LogHelper.error(TAG, "parse error for $msg")
        }
    }

    private fun ioThread(f : () -> Unit) {
        try {
            // Two quick startCallSocket calls connect only once: the second finds the first future
            // not done and is dropped without notice.
            if (mCheckFuture == null || mCheckFuture?.isDone == true) {
                mCheckFuture = mIOThreadPool.submit{
                    f()
                }
            }
        } catch (e: Exception) {
            LogHelper.error(TAG, "thread execute exception ${e.message}")
        }
    }

    private fun startSocketIo(url : String , accessToken: String, userId: String) {



        LogHelper.info(TAG,"startSocketIo url: $url userId: $userId")
        val options = IO.Options()
        // Effectively unlimited retries, so the client keeps reconnecting after losing the server.
        options.reconnectionAttempts = Integer.MAX_VALUE
        // Identity and token travel in the handshake query string as endpointId=mh/<userId> and
        // accessToken.
        options.query="endpointId=mh/$userId&accessToken=$accessToken"

        mSocket = IO.socket("$url/$SOCKET_TYPE",options)
        mSocket!!.on("connect", Emitter.Listener {
            LogHelper.debug(TAG,"socket io connected")
        })
                .on("disconnect", Emitter.Listener {objects : Array<Any?> ->
                    LogHelper.debug(TAG,"socket io disconnect:${objects[0]}")
                })
                .on("connect_error", Emitter.Listener {objects : Array<Any?> ->
                    LogHelper.debug(TAG,"socket io connect error:${objects[0]}")
                })
                .on("reconnect_error", Emitter.Listener {objects : Array<Any?> ->
                    LogHelper.debug(TAG,"socket io reconnect error:${objects[0]}")
                })
                .on(MSG_CALL_REQUEST,Emitter.Listener { objects : Array<Any?> ->
                    LogHelper.debug(TAG,"socket io call request :${objects[0]}")
                    // A second argument is the server's Ack callback; replying 0 confirms receipt
                    // before the payload is parsed.
                    if (objects.size >= 2) {
                        ((objects[1] as Ack)).call(0)
                    }
                    // A payload that is not a JSONObject or lacks "body" falls back to "{}", which
                    // is still passed to the handler.
                    val body = try {
                        (objects[0] as JSONObject).getJSONObject("body")
                    } catch (e: Exception) {
                        LogHelper.error(TAG, "parse JSONObject error: ${e.stackTrace}")
                        JSONObject()
                    }
                    handlerCallRequestMsg(body.toString())
                })
                .on(MSG_CALL_RESPONSE,Emitter.Listener {objects : Array<Any?> ->
                    LogHelper.debug(TAG,"socket io reconnect error:${objects[0]}")
                    if (objects.size >= 2) {
                        ((objects[1] as Ack)).call(0)
                    }
                    val body = try {
                        (objects[0] as JSONObject).getJSONObject("body")
                    } catch (e: Exception) {
                        LogHelper.error(TAG, "parse JSONObject error: ${e.stackTrace}")
                        JSONObject()
                    }
                    handlerCallResponse(body.toString())
                })
        // connect returns at once; the listeners registered above fire later as events arrive.
        mSocket!!.connect()

    }
}
