/*
 * Scales dp sizes by a ratio computed from the screen metrics and maps resolution heights to
 * labels.
 */
package com.fenranor.sdk.utils

import android.content.res.Resources
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object UiUtils {

    var densityRatio = 1f

    fun computeScaledRatio(resources: Resources) {
        resources.displayMetrics.apply {
            // For example, 1080x1920 at density 3 gives min(1.44, 1.44)*1.5/3 = 0.72, so 100dp
            // scales to 72.
            densityRatio =
                min(max(widthPixels, heightPixels) / 1333f,
                    min(widthPixels, heightPixels) / 750f) * 1.5f / density
        }
    }

    fun getScaledDpSize(sizeInDp: Float) = (sizeInDp * densityRatio).roundToInt()

    fun resolutionToString(value: Int) = when (value) {
        360 -> "480x360"
        180 -> "320x180"
        1080 -> "1920x1080"
        else -> "1280x720"
    }

}
