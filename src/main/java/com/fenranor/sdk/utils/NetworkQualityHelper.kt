package com.fenranor.sdk.utils

import java.util.Locale

object NetworkQualityHelper {
    /**
     * "12fps", "1.5%"; a reading of 0 or less shows as "--" (no data), except where a 0 is a real
     * reading, as a loss rate of 0 is (ifHasLostNotShowNoData).
     */
    fun dataFormat(value: Number, unit: String, ifHasLostNotShowNoData: Boolean = false): String {
        if (value.toDouble() <= 0 && !ifHasLostNotShowNoData) return "--"
        val text = if (value is Float || value is Double) String.format(Locale.US, "%.1f", value.toDouble()) else value.toString()
        return "$text$unit"
    }
}
