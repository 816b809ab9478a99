/*
 * Plain enum of the supported feature kinds, with no other data.
 */
package com.welrinor.airsdk.air.state

enum class SupportType {
    MIRROR, MEDIA, FILE_TRANSFER, PHOTO, REMOTE_CONTROL
}
