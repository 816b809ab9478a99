package com.welrinor.airsdk.air.delegate

import java.util.concurrent.ConcurrentHashMap

object DelegateManager {
    private val TAG = "FunConfigManager"
    private val mMap: MutableMap<String, Delegate> = ConcurrentHashMap()

    @Synchronized
    operator fun <T : Delegate> get(name: Class<T>): T {
        // Keyed by simple name, so two classes with the same simple name share one slot.
        val key = name.simpleName
        val o = mMap[key]
        if (o != null) {
            return o as T
        } else {
            // Needs a public no-argument constructor; the instance is cached until release or
            // remove.
            val c = name.newInstance()
            mMap[key] = c
            return c
        }
    }

    @Synchronized
    fun release() {
        // Each delegate is reset before the map is cleared, so later get calls build fresh
        // instances.
        for ((_, value) in mMap) {
            value.reset()
        }
        mMap.clear()
    }

    @Synchronized
    fun remove(name: Class<*>): Boolean {
        val key = name.simpleName
        return if (mMap[key] != null) {
            mMap.remove(key) != null
        } else false
    }
}
