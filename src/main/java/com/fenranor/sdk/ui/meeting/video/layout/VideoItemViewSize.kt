/*
 * Lists four video item size categories: big, medium, small and custom.
 */
package com.fenranor.sdk.ui.meeting.video.layout

enum class VideoItemViewSize{
    BIG,
    MEDIUM,
    SMALL,
    CUSTOM,
}
