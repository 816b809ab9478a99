/*
 * Holds process-wide NFC entry points. inject stores the application context and builds the screen
 * implementation. Both getters throw until a non-null context has been injected, and release tears
 * down the cached instances.
 */
package com.welrinor.nfclib

import android.annotation.SuppressLint
import android.content.Context

import com.welrinor.nfclib.impl.AbsNfcDelegate
import com.welrinor.nfclib.impl.ScreenNdefImpl

import com.welrinor.nfclib.api.NdefNfcApi
import com.welrinor.nfclib.api.NfcScreenApi

@SuppressLint("StaticFieldLeak")
object NfcApi {

    private var ndefNfc: NdefNfcApi? = null
    private var screenNfc: ScreenNdefImpl? = null

    @JvmStatic
    fun getNedfNfc(): NdefNfcApi {
        if (context == null) {
            throw RuntimeException("context is null,you need to use inject(context) method")
        }
        if (ndefNfc == null) {
            // Built on first call only. Release clears it, so the next call creates and registers
            // a fresh delegate.
            ndefNfc = AbsNfcDelegate().init(context!!)
        }
        return ndefNfc!!
    }


    @JvmStatic
    fun getScreenNfc(): NfcScreenApi {
        if (context == null) {
            throw RuntimeException("context is null,you need to use inject(context) method")
        }
        return screenNfc!!
    }

    private var context: Context? = null

    @JvmStatic
    fun inject(context: Context?) {
        if (context != null) {
            // The application context is kept so the singleton holds no Activity.
            NfcApi.context = context.applicationContext
            screenNfc = ScreenNdefImpl()
            screenNfc!!.init(context.applicationContext)
        }
    }

    @JvmStatic
    fun release() {
        ndefNfc?.release()
        ndefNfc = null
        screenNfc?.release()
    }
}
