/*
 * Two-value enum telling whether audio is idle or recording.
 */
package com.welrinor.airsdk.air.state

enum class AudioStatus {
    IDLE, RECORDING
}
