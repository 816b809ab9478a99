/*
 * Data class wrapping one mutable state string, compared by value.
 */
package com.welrinor.airsdk.air.bean

data class TokenState(
    var state: String
)
