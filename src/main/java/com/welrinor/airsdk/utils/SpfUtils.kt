/*
 * Wraps Android SharedPreferences and defaults to the file named by spf_name. put stores scalar
 * values as strings, and get parses them back according to the type of the default passed in. Sets
 * use the string-set API. Every write goes through open, which commits synchronously unless the
 * caller asks for apply.
 */
package com.welrinor.airsdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.welrinor.airsdk.ScreenSdk

/**
 * The object keeps a Context in a static singleton, which lint would otherwise report.
 */
@SuppressLint("StaticFieldLeak")
object SpfUtils {
    private val spf_name = "SpfUtils"

    private val context: Context

    init {
        // The context is captured once, on first use of SpfUtils, so later changes to
        // ScreenSdk.context are not seen.
        context = ScreenSdk.context
    }

    private fun open(
        preferences: SharedPreferences,
        isCommit: Boolean = true, function: SharedPreferences.Editor.() -> Unit
    ): Boolean {
        val editor = preferences.edit()
        function(editor)
        // commit returns the write result, but apply writes in the background, so this path
        // returns true whatever happens.
        if (isCommit) return editor.commit()
        editor.apply()
        return true
    }

    fun put(key: String, value: Any, isCommit: Boolean = true): Boolean {
        return put(key, value, spf_name, isCommit)
    }

    fun put(
        key: String,
        value: Any,
        name: String = spf_name,
        isCommit: Boolean = true
    ): Boolean {
        return open(getSharedPreferences(name), isCommit) {
            // Scalars are stored through toString, so 3 becomes "3". Any other value must be a set
            // of strings, or the cast throws ClassCastException.
            when (value) {
                is String, is Float, is Long, is Double, is Int, is Boolean -> putString(
                    key,
                    value.toString()
                )
                else -> putStringSet(key, value as MutableSet<String>?)
            }
        }
    }

    fun getSet(key: String, default: MutableSet<String>, name: String = spf_name): Set<String>? {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
            .getStringSet(key, default)
    }


    operator fun <T> get(key: String, t: T, name: String = spf_name): T? {
        val any = context.getSharedPreferences(name, Context.MODE_PRIVATE)
            .getString(key, t.toString())
        when (t) {
            is Boolean -> if (any != null) return java.lang.Boolean.parseBoolean(any) as T
            is Int -> if (any != null) return Integer.parseInt(any) as T
            is Long -> if (any != null) return java.lang.Long.parseLong(any) as T
            is Float -> if (any != null) return java.lang.Float.parseFloat(any) as T
            is Double -> if (any != null) return java.lang.Double.parseDouble(any) as T
            else -> return any as T?
        }
        return null
    }

    fun getSharedPreferences(name: String = spf_name): SharedPreferences {

        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }


    fun getAll(name: String = spf_name): Map<String, *>? {
        return getSharedPreferences(name).all
    }

    fun remove(key: String, name: String = spf_name): Boolean {
        return open(getSharedPreferences(name)) {
            remove(key)
        }
    }

    fun clear(name: String = spf_name): Boolean {
        return open(getSharedPreferences(name)) {
            clear()

        }
    }
}
