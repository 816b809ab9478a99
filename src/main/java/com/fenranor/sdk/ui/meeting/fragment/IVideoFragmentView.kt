/*
 * View contract for a paged video grid: the presenter supplies page lists, then sends page-level
 * and item-level change notifications by page index and item index. It also switches one item into
 * a big view and back, handing the item's presenter out so it can be rebound.
 */
package com.fenranor.sdk.ui.meeting.fragment

import com.fenranor.sdk.model.meeting.AudioFocusStatus
import com.fenranor.sdk.ui.IView
import com.fenranor.sdk.ui.meeting.video.layout.VideoItemPresenter
import com.fenranor.sdk.ui.meeting.video.pagelist.CustomPagerAdapter
import com.fenranor.sdk.ui.meeting.video.pagelist.PageEntity

import java.util.ArrayList

interface IVideoFragmentView : IView {
    fun showPage(pageData: ArrayList<PageEntity>, callback: (CustomPagerAdapter) -> Unit)
    fun addPage(index: Int? = null, page: PageEntity)
    fun setNewData(pageData: ArrayList<PageEntity>)
    fun deletePage(pageIndex: Int)
    fun jumpToFirstPage()
    fun notifyPageDataSetChanged()
    fun notifySinglePageDataSetChanged(pageIndex: Int)
    fun notifySinglePageDataChangedAtRange(pageIndex: Int, dataStartIndex: Int)
    fun notifySinglePageDataChanged(pageIndex: Int, itemIndex: Int)
    fun notifySinglePageDataInserted(pageIndex: Int, itemIndex: Int)
    fun notifySinglePageDataRemoved(pageIndex: Int, itemIndex: Int)
    fun showBigView(pageIndex: Int, dataIndex: Int)
    /**
     * Returns the presenter taken from the big view so rebindPresenter can put it back at a page
     * and data index.
     */
    fun hideBigView() : VideoItemPresenter
    fun showAudioStatus(status: AudioFocusStatus)
    fun updateVideoListScrollAndIndicator()
    fun showMainVenueTag(show: Boolean)
    val isBigViewShow: Boolean
    fun rebindPresenter(presenter: VideoItemPresenter,pageIndex: Int, dataIndex: Int)
}
