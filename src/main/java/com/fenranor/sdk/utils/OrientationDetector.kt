/*
 * Sets the activity's requested orientation from the device's rotation angle while the listener is
 * enabled.
 */
package com.fenranor.sdk.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

/**
 * Turns the activity with the device between portrait and landscape while enabled.
 */
class OrientationDetector(private val activity: Activity?) : OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        // Angles near 90 give reverse landscape and angles near 270 give landscape. From 150 to
        // 209, upside down, the current orientation is kept. All other angles, such as 10 or 130,
        // give portrait.
        activity?.requestedOrientation = when (orientation) {
            in 60..119 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            in 240..299 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            in 150..209 -> return
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
