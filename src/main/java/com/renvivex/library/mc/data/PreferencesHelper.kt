/*
 * Wraps SharedPreferences access behind static helpers, and every call opens the same private
 * preferences file again rather than holding it. Getters return fixed defaults (false, 0, 0L or
 * null) for absent keys, and writers commit through apply, so changes show in memory at once but
 * reach disk asynchronously.
 */
package com.renvivex.library.mc.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * Every accessor reads and writes the single private file "renvivex_message_center".
 */
@SuppressLint("ApplySharedPref")
internal object PreferencesHelper {

    @JvmStatic
    fun clear(context: Context) {
        // Removes every key in the file.
        getPreferences(context)?.run {
            edit().run {
                clear()
                apply()
            }
        }
    }

    @JvmStatic
    fun contains(context: Context, name: String): Boolean =
            getPreferences(context)?.run {
                this.contains(name)
            } ?: false

    @JvmStatic
    fun getAll(context: Context): Map<String, *>? = getPreferences(context)?.all

    @JvmStatic
    fun getBoolean(context: Context, name: String): Boolean =
        getPreferences(context)?.getBoolean(name, false) ?: false

    @JvmStatic
    fun getInt(context: Context, name: String): Int =
        getPreferences(context)?.getInt(name, 0) ?: 0

    @JvmStatic
    fun getLong(context: Context, name: String): Long =
        getPreferences(context)?.getLong(name, 0L) ?: 0

    private fun getPreferences(context: Context): SharedPreferences? {
        return context.getSharedPreferences(DataConstants.SP_FILE_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getString(context: Context, name: String): String? =
        getPreferences(context)?.getString(name, null)

    @JvmStatic
    @Synchronized
    fun <T> put(context: Context, name: String, value: T) {
        getPreferences(context)?.run {
            edit().run {
                when (value) {
                    is Int     -> putInt(name, value).apply()
                    is Long    -> putLong(name, value).apply()
                    is String  -> putString(name, value).apply()
                    is Boolean -> putBoolean(name, value).apply()
                    else       -> {
                    }
                }
                apply()
            }
        }
    }

    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun remove(context: Context, name: String) {
        getPreferences(context)?.run {
                edit().run {
                    // Removing an absent key leaves the file unchanged.
                    remove(name)
                    apply()
                }
        }
    }
}
