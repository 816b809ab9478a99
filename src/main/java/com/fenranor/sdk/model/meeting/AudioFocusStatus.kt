/*
 * Lists the audio focus states: phone call, another app, gained, or none.
 */
package com.fenranor.sdk.model.meeting

enum class AudioFocusStatus {
    PHONE,
    OTHER_APP,
    GAIN,
    NONE
}
