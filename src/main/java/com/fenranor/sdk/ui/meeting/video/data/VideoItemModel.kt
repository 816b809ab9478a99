/*
 * Holds the state of one video tile: its surface view, view type, meeting member, size and active
 * id. Whether the tile is on the current page and whether it is the big view are kept in
 * BehaviorSubjects. Their getters read the latest value, and observers see only changes because of
 * distinctUntilChanged. Setting inCurrentPage also writes the flag through to the member.
 */
package com.fenranor.sdk.ui.meeting.video.data

import android.view.SurfaceView
import com.fenranor.sdk.model.meeting.MeetingMember
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

data class VideoItemModel(var surfaceView: SurfaceView?,
                          var viewType: VideoViewType,
                          var member: MeetingMember?,
                          var width: Int = 0,
                          var height: Int = 0,
                          var activeId: Int = -1) {
    /**
     * The flag starts as false when the member is null or the member's flag is false.
     */
    private val isInCurrentPageSubject = BehaviorSubject.createDefault(member?.isInCurrentPage == true)
    val isInCurrentPageObservable: Observable<Boolean> = isInCurrentPageSubject.distinctUntilChanged()

    private val isBigViewSubject = BehaviorSubject.createDefault(false)
    val isBigViewObservable: Observable<Boolean> = isBigViewSubject.distinctUntilChanged()

    var isUpdate = false
    /**
     * Uses LOCAL_PREVIEW when the member is self and REMOTE_VIDEO otherwise, with a size of 0 by
     * 0.
     */
    constructor(surfaceView: SurfaceView?, user: MeetingMember) :
        this(
            surfaceView,
            if (user.isSelf) VideoViewType.LOCAL_PREVIEW else VideoViewType.REMOTE_VIDEO,
            user,
            0,
            0
        )

    constructor(surfaceView: SurfaceView?, viewType: VideoViewType) :
        this(
            surfaceView,
            viewType = viewType,
            member = null
        )

    var isBigView: Boolean
        get() = isBigViewSubject.value!!
        set(value) {
            // Leaving big view clears isUpdate, while entering it leaves isUpdate as it was.
            if (!value) {
                isUpdate = false
            }
            isBigViewSubject.onNext(value)
        }

    var inCurrentPage: Boolean
        get() = isInCurrentPageSubject.value!!
        set(value) {
            isInCurrentPageSubject.onNext(value)
            // The subject emits even when member is null, in which case this write is skipped.
            this.member?.isInCurrentPage = value
        }

    // The copy starts out of the current page; the member is assigned afterwards.
    fun copy(surfaceView: SurfaceView): VideoItemModel {
        // isBigView and isUpdate are not carried over, so both start as false in the copy.
        val model = VideoItemModel(surfaceView, this.viewType)
        model.member = this.member
        model.width = this.width
        model.height = this.height
        model.activeId = this.activeId
        return model
    }
}
