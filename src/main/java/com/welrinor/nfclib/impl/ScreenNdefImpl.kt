/*
 * Writes and reads NDEF tags whose URI record carries an NfcBean as AES-encrypted JSON in a query
 * parameter. config must run before writeNfc, because getEncryptUrl throws when url or pkgName is
 * missing. A write builds the URI record, then one application record for pkgName and one for each
 * entry of aarList. A read splits the URI, decrypts the bean and reports it together with a
 * ScreenNfcInfo summary. Both run on the shared executor, one read and one write at a time, each
 * gated by its own AtomicBoolean, and results are posted through handle.
 */
package com.welrinor.nfclib.impl

import android.content.Intent
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import com.welrinor.nfclib.bean.NfcRecord
import com.welrinor.nfclib.bean.ScreenNfcInfo
import com.welrinor.nfclib.bean.NfcBean
import com.welrinor.nfclib.callback.INfcWriteListener
import com.welrinor.nfclib.status.NfcErrorCode
import com.welrinor.nfclib.utils.AesCrypto
import com.welrinor.nfclib.api.NfcReadListener
import com.welrinor.nfclib.api.NfcScreenApi
import com.welrinor.nfclib.utils.JsonUtils
import com.welrinor.nfclib.impl.ndef.RecordDelegate
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 针对ndef格式的有屏版Nfc实现
 *
 */
class ScreenNdefImpl : AbsNfcDelegate(), NfcScreenApi {
    private val TAG = "ScreenNdefImpl"
    /**
     * P_KEY starts the encrypted payload parameter; CUSTOM_KEY starts the optional custom
     * parameter, appended after it with '&'.
     */
    private val P_KEY = "p="
    private val CUSTOM_KEY = "p1="
    /**
     * encryptMsg and decryptMsg share this IV and key, so a tag written here decrypts only with
     * the same pair.
     */
    private val SECRET_IV = "AES_IV_PLACEHOLD"
    private val SECRET_KEY = "AES_KEY_PLACEHLD"
    private var url: String? = null
    private var pkgName: String? = null
    private var custom: String? = null
    /**
     * Each flag is cleared when an operation starts and set again on its exit branches; while
     * cleared, new calls return without any callback.
     */
    private val isCanWrite = AtomicBoolean(true)
    private val isCanRead = AtomicBoolean(true)

    private var enableFormat = true

    private val NFC_FORUM_INDEX = 4
    private val records: MutableList<NdefRecord> = ArrayList()
    /**
     * Each package here becomes an application record written after the app's own record;
     * configAarBrowserPkg replaces the whole list.
     */
    private val aarList = mutableListOf(
        "com.android.chrome",
        "com.google.android.browser",
        "com.huawei.browser",
        "com.sec.android.app.sbrowser",
        "com.vivo.browser",
        "com.heytap.browser",
        "com.android.browser",
    )

    private fun decryptMsg(msg: String): String {
        return AesCrypto.decrypt(SECRET_IV, SECRET_KEY, msg)
    }

    private fun encryptMsg(data: NfcBean): String {
        return AesCrypto.encrypt(SECRET_IV, SECRET_KEY, JsonUtils.toJson(data))
    }

    /**
     * 根据错误信息返回错误码
     */
    private fun getErrorCode(msg: String): NfcErrorCode {
        if (msg.contains(NfcErrorCode.NOT_WRITEABLE.name)) {
            return NfcErrorCode.NOT_WRITEABLE
        }
        if (msg.contains(NfcErrorCode.IS_FULL.name)) {
            return NfcErrorCode.IS_FULL
        }
        if (msg.contains(NfcErrorCode.FORMAT_FAIL.name)) {
            return NfcErrorCode.FORMAT_FAIL
        }
        if (msg.contains("TagLostException")) {
            return NfcErrorCode.STAY_AWAY
        }
        if (msg.contains("TagTechnology")) {
            return NfcErrorCode.STAY_AWAY
        }
        if (msg.contains("io.IOException")) {
            return NfcErrorCode.IO_EXCEPTION
        }
        if (msg.contains(NfcErrorCode.NOT_SUPPORT_FORMAT.name)) {
            return NfcErrorCode.NOT_SUPPORT_FORMAT
        }
        if (msg.contains(NfcErrorCode.NOT_NDEF.name)) {
            return NfcErrorCode.NOT_NDEF
        }
        if (msg.contains(NfcErrorCode.READ_EMPTY.name)) {
            return NfcErrorCode.READ_EMPTY
        }
        return NfcErrorCode.UNKNOWN
    }

    /**
     * 读取记录中的url,解密p参数得到NfcBean,返回p参数之前的部分
     */
    private fun readFirstRecord(record: NfcRecord?, listener: NfcReadListener): String? {
        return record?.run {
            val url = record.data
            listener.onLog("readNfc url : $url")
            if (url != null) {
                val arr = url!!.split(P_KEY)
                // A size above 1 means "p=" was present; without it the method returns null and
                // leaves isCanRead for readNfc to reset.
                if (arr.isNotEmpty() && arr.size > 1) {
                    var encryptMsg = arr[1]
                    if (encryptMsg.contains(CUSTOM_KEY)) {
                        val custom = encryptMsg.split("&$CUSTOM_KEY")
                        if (custom.isNotEmpty()) {
                            encryptMsg = custom[0]
                        }
                    }
                    listener.onLog("readNfc encrypt: $encryptMsg")
                    // An empty or literal "null" payload reports READ_EMPTY here and resets the
                    // flag, which readNfc then checks to avoid a second failure callback.
                    if (encryptMsg.isNullOrEmpty() || "null" == encryptMsg) {
                        handle.post {
                            listener.onFail(NfcErrorCode.READ_EMPTY, "this nfc has empty data")
                        }
                        isCanRead.set(true)
                        return@run null
                    }
                    // Decryption or JSON errors propagate to the catch in readNfc, which maps them
                    // to an error code.
                    val msg = decryptMsg(encryptMsg)
                    val nfcBean = JsonUtils.fromJson(msg, NfcBean::class.java)
                    handle.post {
                        listener.onSuccess(nfcBean)
                    }
                    isCanRead.set(true)
                    return@run arr[0]
                }
            }
            null
        }
    }

    /**
     * 读取屏幕NFC信息,返回是否读取到url
     */
    private fun readScreenInfo(intent: Intent, listener: NfcReadListener): Boolean {
        val screenNfcInfo = ScreenNfcInfo()
        screenNfcInfo.maxSize = ndefDelegate.getMaxSize(intent)

        val nfcRecords = ndefDelegate.readRecords(intent)
        val id = intent.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG)?.id
        if (id != null) {
            screenNfcInfo.tagId = id
        }

        listener.onLog("read NFC TagID: " + screenNfcInfo.tagId + ", maxSize: " + screenNfcInfo.maxSize)

        if (nfcRecords != null) {
            screenNfcInfo.dataList = ArrayList<String>()
            // Null entries are skipped, and so do not count toward totalLength.
            for (record in nfcRecords) {
                if (record == null) continue
                listener.onLog("read Nfc record: $record")
                // 类型2为url记录
                if (record.type == RecordDelegate.TYPE_URI) {
                    // Each URI record overwrites url, so the last one found wins; the trailing
                    // character dropped below is the '?' that getEncryptUrl put before P_KEY.
                    screenNfcInfo.url = readFirstRecord(record, listener)
                    if (!screenNfcInfo.url.isNullOrEmpty()) screenNfcInfo.url =
                        screenNfcInfo.url.substring(0, screenNfcInfo.url.length - 1)
                }
                // 类型3为屏幕数据记录
                if (record.type == RecordDelegate.TYPE_AAR) {
                    screenNfcInfo.dataList.add(record.data)
                }
                // totalLength sums payload sizes of every non-null record, whatever its type.
                screenNfcInfo.totalLength += record.payload.size
            }
            // Called on the executor thread, not through handle, and only when records were read.
            listener.onScreenNfcInfo(screenNfcInfo)
        }

        listener.onLog("get ScreenNfcInfo: $screenNfcInfo")
        // True only when a URI record gave a non-empty prefix, which also means readFirstRecord
        // already reported success.
        return !screenNfcInfo.url.isNullOrEmpty()
    }

    override fun config(url: String, pkgName: String, custom: String?): NfcScreenApi {
        this.url = url
        this.pkgName = pkgName
        this.custom = custom
        return this
    }

    /**
     * A null list leaves aarList empty, so writes then carry only the URI record and the app's own
     * record.
     */
    fun configAarBrowserPkg(pkgList: MutableList<String>?): NfcScreenApi {
        aarList.clear()
        pkgList?.run {
            this@ScreenNdefImpl.aarList.addAll(this)
        }
        return this
    }

    override fun enableFormat(enableFormat: Boolean): NfcScreenApi {
        this.enableFormat = enableFormat
        return this
    }

    /**
     * Returns the live list, so callers' changes affect the next write.
     */
    fun getAarPkgList(): MutableList<String> {
        return aarList
    }

    fun getEncryptUrl(bean: NfcBean): String {
        if (url.isNullOrEmpty() || pkgName.isNullOrEmpty()) {
            throw RuntimeException("host or pkgName is null,please use config(host,url,custom) to config")
        }
        var jumpUrl = this.url + "?" + P_KEY + encryptMsg(bean)
        if (custom != null) jumpUrl += "&" + CUSTOM_KEY + custom
        return jumpUrl
    }

    override fun readNfc(intent: Intent, listener: NfcReadListener) {
        // The compare-and-set claims the read slot; a call made while a read is running returns
        // silently.
        if (!isSupportNfc() || !isCanRead.compareAndSet(true, false)) return
        if (executor.isShutdown) {
            // The executor is rebuilt if it was shut down, so reads still work afterwards.
            executor = Executors.newFixedThreadPool(2)
        }
        executor.execute {
            try {
                isCanRead.set(false)
                listener.onLog("readNfc intent: $intent")
                handle.post {
                    listener.onStart()
                }
                if (!isIntentSupportNfc(intent)) {
                    isCanRead.set(true)
                    handle.post {
                        listener.onFail(NfcErrorCode.READ_FAIL, "This card is not support read: $intent")
                    }
                    return@execute
                }
                // A false result with the flag already reset means READ_EMPTY was reported inside
                // readFirstRecord, so no second failure is posted.
                if (readScreenInfo(intent, listener) || isCanRead.get()) return@execute

                isCanRead.set(true)
                handle.post {
                    listener.onFail(NfcErrorCode.READ_EMPTY, "read nothing here")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val msg = e.toString()
                // Example: an exception whose text contains "TagLostException" becomes STAY_AWAY.
                val code = getErrorCode(e.toString())
                isCanRead.set(true)
                handle.post {
                    listener.onFail(code, "read NFC fail: $msg")
                }
            }
        }
    }

    override fun writeNfc(
        intent: Intent,
        bean: NfcBean,
        listener: INfcWriteListener
    ) {
        // Registration happens before the gate, so it takes effect even when the call is then
        // ignored.
        ndefDelegate.registerListener(listener)
        if (!isSupportNfc() || !isCanWrite.compareAndSet(true, false)) return
        if (executor.isShutdown) {
            executor = Executors.newFixedThreadPool(2)
        }
        executor.execute {
            try {
                isCanWrite.set(false)
                listener.onLog("write NFC intent: $intent")
                handle.post {
                    listener.onStart()
                }
                if (!isIntentSupportNfc(intent)) {
                    isCanWrite.set(true)
                    handle.post {
                        listener.onFail(
                            NfcErrorCode.NOT_SUPPORT,
                            "This card is not support write: $intent"
                        )
                    }
                    return@execute
                }
                // An unconfigured url or pkgName throws here; that message matches no key in
                // getErrorCode and is reported as UNKNOWN.
                getEncryptUrl(bean).run {
                    listener.onLog("get NFC url: $this")

                    // records is reused across writes and cleared first; the isCanWrite gate keeps
                    // two writes from filling it at once.
                    records.clear()
                    // The URI record is added first, then the app's own record, then the browser
                    // records, in that order.
                    records.add(NdefRecord.createUri(this))

                    // 写入应用自身的aar
                    records.add(NdefRecord.createApplicationRecord(pkgName))

                    // 添加所有浏览器的aar
                    aarList.forEach {
                        records.add(NdefRecord.createApplicationRecord(it))
                    }

                    // Failures surface as exceptions, which the catch below maps to an error code.
                    ndefDelegate.writeMessage(intent, enableFormat, records)

                    listener.onLog("write NFC success!!")
                    handle.post {
                        listener.onSuccess()
                    }
                    isCanWrite.set(true)
                    return@execute
                }
            } catch (e: Exception) {
                // Reset before posting the failure, so the listener can start another write at
                // once.
                isCanWrite.set(true)
                val msg = e.toString()
                val code = getErrorCode(msg)
                handle.post {
                    listener.onFail(code, "write nfc fail: $msg")
                }
            }
        }
    }
}
