/*
 * Holds one page of video items along with its position and selection state.
 */
package com.fenranor.sdk.ui.meeting.video.pagelist

import com.fenranor.sdk.ui.meeting.video.data.VideoItemModel

class PageEntity{
    var position: Int = 0
    var isSelected: Boolean  = false
    var data: ArrayList<VideoItemModel> = ArrayList()

    /**
     * Equality depends only on the data lists matching element by element; position and isSelected
     * are ignored, which shapes indexOf and dataEquals in the pager adapter.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (PageEntity::class.java != other::class.java) return false

        other as PageEntity

        if (data.equals(other.data)) {
            return true
        }

        return false
    }
}
