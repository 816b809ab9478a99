/*
 * Lists the view types a VideoItemModel can hold, including NONE.
 */
package com.fenranor.sdk.ui.meeting.video.data

enum class VideoViewType {
    LOCAL_PREVIEW,
    LOCAL_PREVIEW_ACTIVE,
    REMOTE_VIDEO,
    ACTIVE_VIDEO,
    NONE
}
