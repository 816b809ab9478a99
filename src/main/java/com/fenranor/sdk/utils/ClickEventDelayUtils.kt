/*
 * Throttles repeated clicks. Each method reads the elapsed-realtime clock and accepts the call
 * only if its window in milliseconds has passed since the last accepted call. All five methods
 * share one timestamp, so an accepted call to any of them also starts the wait for the others.
 */
package com.fenranor.sdk.utils

import android.os.SystemClock

/**
 * 防连点事件
 */
object ClickEventDelayUtils {

    /**
     * Starts at 0, so the first call passes whenever the device has been up longer than the
     * window.
     */
    private var lastClickTime: Long = 0

    /**
     * 延迟 1000
     */
    fun enableClickDelay1000(): Boolean {
        val time = SystemClock.elapsedRealtime()
        // Example: last accepted at 5000 and called at 5600 gives 600 < 1000, so the call is
        // rejected. The timestamp is left alone, so rejected taps do not stretch the window.
        if (time - lastClickTime < 1000) {
            return false
        }
        lastClickTime = time
        return true
    }

    /**
     * 延迟 2000
     */
    fun enableClickDelay2000(): Boolean {
        val time = SystemClock.elapsedRealtime()
        if (time - lastClickTime < 2000) {
            return false
        }
        lastClickTime = time
        return true
    }

    /**
     * 延迟 300
     */
    fun enableClickDelay300(): Boolean {
        val time = SystemClock.elapsedRealtime()
        if (time - lastClickTime < 300) {
            return false
        }
        lastClickTime = time
        return true
    }

    /**
     * 延迟 500
     */
    fun enableClickDelay500(): Boolean {
        val time = SystemClock.elapsedRealtime()
        if (time - lastClickTime < 500) {
            return false
        }
        lastClickTime = time
        return true
    }

    /**
     * 延迟 800
     */
    fun enableClickDelay800(): Boolean {
        val time = SystemClock.elapsedRealtime()
        if (time - lastClickTime < 800) {
            return false
        }
        lastClickTime = time
        return true
    }

}
