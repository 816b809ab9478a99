package com.fenranor.sdk.utils

import android.content.Context
import com.fenranor.sdk.component.MLComponentCenter

/**
 * SDK preferences in the app's context; with no app component, reads give the default and
 * writes are dropped.
 */
object PreferenceUtils {
    private const val NAME = "mlsdk"

    private fun preferences() =
        MLComponentCenter.app?.appInfo?.context?.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Boolean = preferences()?.getBoolean(key, default) ?: default

    fun setBoolean(key: String, value: Boolean) {
        preferences()?.edit()?.putBoolean(key, value)?.apply()
    }
}
