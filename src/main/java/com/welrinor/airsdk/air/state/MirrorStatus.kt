/*
 * Plain enum for the mirroring state, with no data or behaviour.
 */
package com.welrinor.airsdk.air.state

enum class MirrorStatus {
    IDLE, PREPARE_MIRROR, SCREEN_MIRRORING, SERVER_EXIT
}
