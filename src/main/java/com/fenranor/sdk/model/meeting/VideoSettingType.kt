/*
 * Names the three adjustable video settings: resolution, frame rate and bit rate.
 */
package com.fenranor.sdk.model.meeting

enum class VideoSettingType {
    RESOLUTION, FRAMERATE, BITRATE
}
