/*
 * A process-wide singleton that connects an app to RtmqBaseAdapter and passes the adapter's events
 * back out. connect first runs init, which stores the application context and debug flag, then
 * loads MCConfiguration and either reports an existing connection at once or starts the adapter
 * with a JSON payload. That payload is raw configured data plus optional device info and extras.
 * Each adapter event goes to in-process listeners or callbacks and then to a broadcast limited to
 * the app's own package. Broadcasts need init to have run, because sendInboundBroadcast does
 * nothing while applicationContext is null.
 */
package com.renvivex.library.mc.core

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.renvivex.library.mc.callback.OnConnectionChangedListener
import com.renvivex.library.mc.callback.OnDataReceivedCallback
import com.renvivex.library.mc.callback.ResultCallback
import com.renvivex.library.mc.common.MCLog
import com.renvivex.library.mc.common.RenvivexMessageCenterConstants
import com.renvivex.library.mc.common.Utils
import com.renvivex.library.mc.data.MCConfiguration

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

object MessageCenterCore {

    private const val META_DATA_NAME_DEBUG_MODE = "RENVIVEX_MC_DEBUG_MODE"

    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners while being
     * notified without a ConcurrentModificationException. Duplicates are kept, so a listener added
     * twice is notified twice.
     */
    private val onConnectionChangedListeners: CopyOnWriteArrayList<OnConnectionChangedListener> =
        CopyOnWriteArrayList()

    /**
     * Only init assigns applicationContext and nothing here clears it, so once true this stays
     * true.
     */
    @JvmStatic
    val isInit: Boolean
        get() {
            return applicationContext != null
        }

    /**
     * Set by performConnect; connect passes an empty string when the key is absent, and
     * buildDeviceInfo then leaves device_token out.
     */
    private var vendorDeviceToken: String? = null
    /**
     * One-shot slot: a second bind with a callback before the first result arrives replaces the
     * earlier callback, which then never fires.
     */
    private var onBindCallback: ResultCallback? = null
    private var onUnbindCallback: ResultCallback? = null
    /**
     * Single slot; setting a new callback replaces the old one and null stops delivery, while
     * broadcasts still go out.
     */
    private var onDataReceivedCallback: OnDataReceivedCallback? = null

    /**
     * Holding the application context, not the caller's context, keeps this singleton from
     * retaining an Activity.
     */
    @JvmStatic
    var applicationContext: Context? = null
        private set
    @JvmStatic
    var debugMode = false
        get
        private set
    @JvmStatic
    var packageName: String? = null
        private set

    @JvmStatic
    val isConnected: Boolean
        get() {
            return RtmqBaseAdapter.getInstance().isConnected
        }

    @JvmStatic
    var heartbeat: Int
        get() {
            return RtmqBaseAdapter.getInstance().heartbeat
        }
        set(second) {
            RtmqBaseAdapter.getInstance().setHeartbeat(second)
        }

    @JvmStatic
    fun addOnConnectionChangedListener(listener: OnConnectionChangedListener?) {
        listener?.let {
            onConnectionChangedListeners.add(it)
        }
    }

    /**
     * Leaves onBindCallback untouched, so a callback stored by an earlier bind that has not yet
     * fired receives this bind's result.
     */
    @JvmStatic
    fun bind(uid: String?, pwd: String?, auth: String?) {
        RtmqBaseAdapter.getInstance().bind(uid, pwd, auth)
    }

    /**
     * Starts from the configured raw data, adds "device" only when asked, then "extras", and logs
     * the resulting string. put replaces existing keys, so raw data holding "device" or "extras"
     * is overwritten. Example: raw {"a":1} with extra {"k":2} gives {"a":1,"extras":{"k":2}}.
     */
    private fun buildData(context: Context, buildDeviceInfo: Boolean): String {
        return createDataObject().also { dataJO ->
            if (buildDeviceInfo) {
                buildDeviceInfo(context, dataJO)
            }
            buildExtras(dataJO)
        }.toString().also {
            MCLog.i("Connect data: $it")
        }
    }

    /**
     * Any JSONException while filling deviceJO leaves dataJO without a "device" key, because the
     * outer put is never reached. old_device_id appears only when a stored id exists and differs
     * from the new one. Example: stored "A" and generated "B" give device_id "B" and old_device_id
     * "A".
     */
    private fun buildDeviceInfo(context: Context, dataJO: JSONObject) {
        try {
            dataJO.put("device", JSONObject().also { deviceJO ->
                deviceJO.put("CPU_ABI", Build.CPU_ABI)
                deviceJO.put("phone_brand", Build.BRAND)
                deviceJO.put("device_model", Build.MODEL)
                deviceJO.put("manufacturer", Build.MANUFACTURER)
                deviceJO.put("system_version", Build.VERSION.RELEASE)
                if (!vendorDeviceToken.isNullOrEmpty()) {
                    deviceJO.put("device_token", vendorDeviceToken)
                }
                val newDeviceId = MCConfiguration.generateDeviceId(context)
                val lastDeviceId = MCConfiguration.deviceId
                deviceJO.put("device_id", newDeviceId)
                if (!lastDeviceId.isNullOrEmpty() && lastDeviceId != newDeviceId) {
                    deviceJO.put("old_device_id", lastDeviceId)
                }
            })
        } catch (e: JSONException) {
            MCLog.e(e)
        }
    }

    /**
     * If extra parses as a JSON object it is nested as one; otherwise it is kept as a plain
     * string. Example: "abc" gives "extras":"abc". A null extra adds no key.
     */
    private fun buildExtras(dataJO: JSONObject) {
        val extra = MCConfiguration.extra
        if (extra != null) {
            try {
                dataJO.put("extras", JSONObject(extra))
            } catch (e: JSONException) {
                MCLog.e(e.message)
                try {
                    dataJO.put("extras", extra)
                } catch (e1: JSONException) {
                    MCLog.e(e1)
                }
            }
        }
    }

    /**
     * init is a no-op after the first call, so the first context wins. An empty app id stops here
     * before the exception handler is installed. When the adapter is already connected, listeners
     * and the broadcast get true at once, and no new connection is made.
     */
    @JvmStatic
    fun connect(context: Context, args: Map<String, String>?) {
        init(context)
        MCConfiguration.loadConfiguration(args)
        if (MCConfiguration.appId.isNullOrEmpty()) {
            MCLog.fe("Renvivex Message Center app id is empty!")
            return
        }

        setUncaughtExceptionHandler()

        val rtmqAdapter: RtmqBaseAdapter = RtmqBaseAdapter.getInstance()
        if (rtmqAdapter.isConnected) {
            onConnectionChanged(true)
        } else {
            // Missing keys or null args become empty strings; an empty did later makes buildData
            // include device info.
            val token: String = args?.get(RenvivexMessageCenterConstants.KEY_INIT_TOKEN) ?: ""
            val did: String = args?.get(RenvivexMessageCenterConstants.KEY_INIT_DID) ?: ""
            val uid: String = args?.get(RenvivexMessageCenterConstants.KEY_INIT_UID) ?: ""
            val deviceToken: String = args?.get(RenvivexMessageCenterConstants.KEY_DEVICE_TOKEN) ?: ""
            performConnect(context, token, did, uid, deviceToken)
        }
    }

    /**
     * Null raw data gives an empty object; malformed raw data is logged and also gives an empty
     * object, so buildData always has an object to fill.
     */
    private fun createDataObject(): JSONObject {
        val rawData = MCConfiguration.rawData
        if (rawData == null) {
            return JSONObject()
        } else {
            try {
                return JSONObject(rawData)
            } catch (e: JSONException) {
                MCLog.e("Decode META_DATA_NAME_RAW_DATA to JSONObject Fail!", e)
            }

            return JSONObject()
        }
    }

    /**
     * Only the adapter is stopped; listeners and callbacks stay registered for a later connect.
     */
    @JvmStatic
    fun disconnect() {
        RtmqBaseAdapter.getInstance().exit()
    }

    @JvmStatic
    fun reconnect() {
        RtmqBaseAdapter.getInstance().reconnect()
    }

    @JvmStatic
    fun init(context: Context) {
        if (isInit) {
            return
        }

        packageName = context.packageName
        applicationContext = context.applicationContext
        // A missing meta-data value gives null, which gives false. Only a value
        // reading "true", in any case, enables debug mode.
        debugMode = Utils.getMetaData(applicationContext, META_DATA_NAME_DEBUG_MODE)?.toString().toBoolean()
        MCLog.fi("Use debug mode: $debugMode")
    }

    /**
     * The field is cleared after onResult returns, so each stored callback fires at most once.
     */
    private fun notifyOnBindCallback(result: Int) {
        onBindCallback?.let {
            it.onResult(result)
            onBindCallback = null
        }
    }

    private fun notifyOnConnectionChangedListener(isConnected: Boolean) {
        for (listener in onConnectionChangedListeners) {
            listener.onConnectionChanged(isConnected)
        }
    }

    private fun notifyOnDataReceivedCallback(data: ByteArray?, traceId: String?, topic: String?) {
        onDataReceivedCallback?.onReceived(data, topic, traceId)
    }

    private fun notifyOnUnbindCallback(result: Int) {
        onUnbindCallback?.let {
            it.onResult(result)
            onUnbindCallback = null
        }
    }

    /**
     * The in-process callback runs before the broadcast goes out.
     */
    private fun onBind(result: Int) {
        notifyOnBindCallback(result)
        sendInboundBroadcast(RenvivexMessageCenterConstants.ACTION_BIND, Bundle(1).also {
            it.putInt(RenvivexMessageCenterConstants.EXTRA_BIND_RESULT, result)
        })
    }

    /**
     * Reached both from adapter events and from connect when the adapter is already connected.
     */
    private fun onConnectionChanged(isConnected: Boolean) {
        notifyOnConnectionChangedListener(isConnected)
        sendInboundBroadcast(RenvivexMessageCenterConstants.ACTION_CONNECTION_CHANGED, Bundle(1).also {
            it.putBoolean(RenvivexMessageCenterConstants.EXTRA_IS_CONNECTED, isConnected)
        })
    }

    private fun onDataReceived(data: ByteArray?, traceId: String?, topic: String?) {
        notifyOnDataReceivedCallback(data, traceId, topic)
        sendInboundBroadcast(RenvivexMessageCenterConstants.ACTION_DATA_RECEIVED, Bundle(3).also {
            it.putString(RenvivexMessageCenterConstants.EXTRA_TRACE_ID_RECEIVED, traceId)
            it.putString(RenvivexMessageCenterConstants.EXTRA_TOPIC_RECEIVED, topic)
            it.putByteArray(RenvivexMessageCenterConstants.EXTRA_DATA_RECEIVED, data)
        })
    }

    /**
     * Only reached in debug mode, because the adapter callback checks debugMode first.
     */
    private fun onJNILogReceived(level: Int, content: String?) {
        sendInboundBroadcast(RenvivexMessageCenterConstants.ACTION_JNI_LOG_RECEIVED, Bundle(1).also {
            it.putInt(RenvivexMessageCenterConstants.EXTRA_JNI_LOG_LEVEL, level)
            it.putString(RenvivexMessageCenterConstants.EXTRA_JNI_LOG_CONTENT, content)
        })
    }

    private fun onUnbind(result: Int) {
        notifyOnUnbindCallback(result)
        sendInboundBroadcast(RenvivexMessageCenterConstants.ACTION_UNBIND, Bundle(1).also {
            it.putInt(RenvivexMessageCenterConstants.EXTRA_UNBIND_RESULT, result)
        })
    }

    /**
     * A null throwable is still broadcast, with a null extra.
     */
    @JvmStatic
    fun onUncaughtException(throwable: Throwable?) {
        sendInboundBroadcast(RenvivexMessageCenterConstants.ACTION_UNCAUGHT_EXCEPTION, Bundle(1).also {
            it.putSerializable(RenvivexMessageCenterConstants.EXTRA_UNCAUGHT_EXCEPTION, throwable)
        })
    }

    private fun performConnect(
        context: Context,
        token: String,
        did: String,
        uid: String,
        deviceToken: String
    ) {
        // Must be set before the init call below, because buildData runs as that call's argument
        // and reads vendorDeviceToken.
        vendorDeviceToken = deviceToken
        RtmqBaseAdapter.getInstance()
            .init(
                MCConfiguration.domain,
                MCConfiguration.appId,
                did,
                uid,
                token,
                buildData(context, did.isNullOrEmpty()),
                object : RtmqBaseAdapter.RtmqBaseCallback {
                    override fun onBind(result: Int) {
                        this@MessageCenterCore.onBind(result)
                    }

                    override fun onConnected(cid: String?, token: String?) {
                        // A null cid is stored as an empty string, and it is saved before
                        // listeners are told about the connection.
                        MCConfiguration.setCid(cid ?: "")
                        this@MessageCenterCore.onConnectionChanged(true)
                    }

                    override fun onDataReceived(data: ByteArray?, traceId: String?, topic: String?) {
                        this@MessageCenterCore.onDataReceived(data, traceId, topic)
                    }

                    override fun onDisconnected() {
                        this@MessageCenterCore.onConnectionChanged(false)
                    }

                    override fun onJNILogReceived(level: Int, content: String?) {
                        if (debugMode) {
                            this@MessageCenterCore.onJNILogReceived(level, content)
                        }
                    }

                    override fun onUnbind(result: Int) {
                        this@MessageCenterCore.onUnbind(result)
                    }
                })
    }

    @JvmStatic
    fun removeOnConnectionChangedListener(listener: OnConnectionChangedListener?) {
        listener?.let {
            onConnectionChangedListeners.remove(it)
        }
    }

    /**
     * Does nothing before init. setPackage limits delivery to receivers in this app's package, and
     * a null bundle sends the intent without extras.
     */
    private fun sendInboundBroadcast(action: String, bundle: Bundle?) {
        applicationContext?.let {
            val intent = Intent(action)
            bundle?.apply {
                intent.putExtras(this)
            }
            intent.setPackage(packageName)
            it.sendBroadcast(intent)
            MCLog.i("send inbound broadcast, action: $action bundle: $bundle")
        }
    }

    @JvmStatic
    fun setOnDataReceivedCallback(callback: OnDataReceivedCallback?) {
        onDataReceivedCallback = callback
    }

    /**
     * Installs only when the configuration asks for it and the current default handler is not
     * already one of these, so repeated connect calls do not replace it again. Any handler the app
     * set before is replaced.
     */
    private fun setUncaughtExceptionHandler() {
        if (MCConfiguration.silenceUncaughtException &&
            Thread.getDefaultUncaughtExceptionHandler() !is MCUncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(MCUncaughtExceptionHandler())
        }
    }

    @JvmStatic
    fun unbind(uid: String?) {
        RtmqBaseAdapter.getInstance().unbind(uid)
    }

    @JvmStatic
    fun bind(uid: String?, pwd: String?, auth: String?, callback: ResultCallback?) {
        // The callback is stored before the bind starts, so a result delivered during bind still
        // reaches it.
        this.onBindCallback = callback
        bind(uid, pwd, auth)
    }

    @JvmStatic
    fun unbind(uid: String?, callback: ResultCallback?) {
        // The callback is stored before the unbind starts; like onBindCallback, it is cleared
        // after its first result.
        this.onUnbindCallback = callback
        unbind(uid)
    }

    interface OnBindCallback {
        fun onBind(result: Int)
    }

    interface OnUnbindCallback {
        fun onUnbind(result: Int)
    }
}
