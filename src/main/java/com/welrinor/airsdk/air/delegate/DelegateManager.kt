/*
 * Keeps one lazily created instance per Delegate class, keyed by the class's simple name. All
 * three methods are synchronized, so creation, reset-and-clear and removal never interleave.
 */
package com.welrinor.airsdk.air.delegate

import java.util.concurrent.ConcurrentHashMap

object DelegateManager {
    private val TAG = "DelegateManager"
    private val mMap: MutableMap<String, Delegate> = ConcurrentHashMap()

    @Synchronized
    operator fun <T : Delegate> get(clazz: Class<T>): T {
        val key = clazz.simpleName
        val cached = mMap[key]
        if (cached != null) {
            return cached as T
        } else {
            // Built through the class's no-argument constructor on the first request; later calls
            // with the same simple name get this same instance.
            val instance = clazz.newInstance()
            mMap[key] = instance
            return instance
        }
    }

    @Synchronized
    fun release() {
        // Each cached delegate is reset before the map is emptied, so the next get builds a fresh
        // one.
        for ((_, value) in mMap) {
            value.reset()
        }
        mMap.clear()
    }

    @Synchronized
    fun remove(clazz: Class<*>): Boolean {
        val key = clazz.simpleName
        return if (mMap[key] != null) {
            mMap.remove(key) != null
        } else false
    }
}
