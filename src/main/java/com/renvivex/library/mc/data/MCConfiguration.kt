/*
 * Resolves the message center's startup settings and exposes them as read-only properties, taking
 * each value from a caller-supplied map first and falling back to the app manifest's metadata.
 * loadConfiguration must run before the getters mean anything: it fills appId, domain, raw data,
 * extras, the uncaught-exception flag and an optional device id override. The cid and deviceId
 * getters parse one packed string written by setCid, so a cached identifier is dropped when the
 * app id, or for cid the device id, no longer matches.
 */
package com.renvivex.library.mc.data

import android.content.Context
import android.text.TextUtils
import com.renvivex.library.mc.common.MCLog
import com.renvivex.library.mc.common.RenvivexMessageCenterConstants
import com.renvivex.library.mc.common.Utils
import com.renvivex.library.mc.core.MessageCenterCore

internal object MCConfiguration {

    /**
     * Returned by domain when neither the map nor the manifest supplies a domain.
     */
    private const val DEFAULT_DOMAIN = "mc.vendor.example"

    @JvmStatic
    var appId: String? = null
        private set

    @JvmStatic
    var extra: String? = null
        private set

    @JvmStatic
    var silenceUncaughtException: Boolean = false
        private set

    @JvmStatic
    var rawData: String? = null
        private set

    private var mDomain: String? = null

    // Stored as "cid__appId__deviceId"
    private var mDeviceInfo: String? = null
    /**
     * Device id from the configuration map; when non-blank it takes precedence over the id Utils
     * computes.
     */
    private var mConfiguredDeviceId: String? = null

    @JvmStatic
    val cid: String
        get() {
            if (TextUtils.isEmpty(mDeviceInfo)) {
                return ""
            }
            val deviceInfos = mDeviceInfo!!.split("__").toTypedArray()
            if (deviceInfos.size < 3) {
                return ""
            }
            val cid = deviceInfos[0]
            val storedAppId = deviceInfos[1]
            val oldDeviceId = deviceInfos[2]
            val newDeviceID = generateDeviceId(MessageCenterCore.applicationContext)
            // The stored cid survives only if both the app id and the current device id match. For
            // example, "abc__app1__dev9" with appId "app1" and device "dev9" gives "abc", but a
            // device id of "dev10" gives "".
            return if (oldDeviceId == newDeviceID && storedAppId == appId) {
                cid
            } else {
                ""
            }
        }

    @JvmStatic
    val deviceId: String
        get() {
            if (TextUtils.isEmpty(mDeviceInfo)) {
                return ""
            }
            val deviceInfos = mDeviceInfo!!.split("__").toTypedArray()
            if (deviceInfos.size < 3) {
                return ""
            }
            val storedAppId = deviceInfos[1]
            val oldDeviceId = deviceInfos[2]
            // Unlike cid, only the app id is checked, so the stored device id is returned even if
            // the current device id differs.
            return if (storedAppId == appId) {
                oldDeviceId
            } else {
                ""
            }
        }

    @JvmStatic
    val domain: String
        get() = mDomain ?: DEFAULT_DOMAIN

    @JvmStatic
    fun setCid(cid: String) {
        // Packs the current appId, so loadConfiguration must have run first for later cid and
        // deviceId reads to match.
        mDeviceInfo = cid + "__" + appId + "__" + generateDeviceId(MessageCenterCore.applicationContext)
    }

    fun generateDeviceId(context: Context?): String =
        mConfiguredDeviceId?.takeIf { it.isNotBlank() } ?: Utils.getDeviceId(context)

    /**
     * A null map makes each loader fall back to manifest metadata, or to its default where a
     * loader reads only the map.
     */
    fun loadConfiguration(config: Map<String, String>?) {
        loadAppIdConfiguration(config)
        loadDomainConfiguration(config)
        loadRawDataConfiguration(config)
        loadExtrasConfiguration(config)
        loadSilenceUncaughtExceptionConfiguration(config)
        loadDeviceIdConfiguration(config)
    }

    private fun loadAppIdConfiguration(config: Map<String, String>?) {
        // Throws when neither source has an app id; only a value read from metadata is logged.
        val appId = config?.get(RenvivexMessageCenterConstants.META_DATA_NAME_APP_ID)
            ?: (Utils.getMetaData(MessageCenterCore.applicationContext, RenvivexMessageCenterConstants.META_DATA_NAME_APP_ID)?.toString()
                ?: throw IllegalStateException("No app id RENVIVEX_MC_APP_ID in AndroidManifests.xml"))
                .also {
                    MCLog.i("Use app id: $it")
                }
        this.appId = appId
    }

    private fun loadDeviceIdConfiguration(config: Map<String, String>?) {
        // Read only from the map; a missing key clears any earlier override.
        val deviceId = config?.get(RenvivexMessageCenterConstants.KEY_DEVICE_ID)?.also {
            MCLog.fi("Set DeviceId from APP: $it")
        }
        this.mConfiguredDeviceId = deviceId
    }

    private fun loadDomainConfiguration(config: Map<String, String>?) {
        mDomain = config?.get(RenvivexMessageCenterConstants.META_DATA_NAME_DOMAIN)
            ?: Utils.getMetaData(
                MessageCenterCore.applicationContext,
                RenvivexMessageCenterConstants.META_DATA_NAME_DOMAIN
            )?.toString()

        MCLog.i("Use domain: $domain")
    }

    private fun loadExtrasConfiguration(config: Map<String, String>?) {
        val extras = config?.get(RenvivexMessageCenterConstants.META_DATA_NAME_EXTRAS)
            ?: Utils.getMetaData(
                MessageCenterCore.applicationContext,
                RenvivexMessageCenterConstants.META_DATA_NAME_EXTRAS
            )?.toString()?.also {
                MCLog.i("Use extra: $it")
            }
        this.extra = extras
    }

    private fun loadRawDataConfiguration(config: Map<String, String>?) {
        val rawData = config?.get(RenvivexMessageCenterConstants.META_DATA_NAME_RAW_DATA)
            ?: Utils.getMetaData(
                MessageCenterCore.applicationContext,
                RenvivexMessageCenterConstants.META_DATA_NAME_RAW_DATA
            )?.toString()
        this.rawData = rawData
        MCLog.i("Use RawData: $rawData")
    }

    private fun loadSilenceUncaughtExceptionConfiguration(config: Map<String, String>?) {
        // Kotlin's toBoolean gives true only for "true", ignoring case, so any other text or a
        // missing key leaves this false.
        silenceUncaughtException = config?.get(RenvivexMessageCenterConstants.KEY_SILENCE_UNCAUGHT_EXCEPTION)?.toBoolean() ?: false
        MCLog.fi("Silence Uncaught Exception from configuration: $silenceUncaughtException")
    }
}
