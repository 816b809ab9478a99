/*
 * Shows one page of meeting video tiles in a RecyclerView whose adapter reads videoData. A new
 * VideoItemPresenter is bound to each tile view when it is bound or attached, and the presenter is
 * unbound on detach. getItemPresenter lends a tile's presenter out, flags its data isBigView and
 * marks the view; rebindPresenter later returns a presenter to the first marked view. On view
 * teardown, presenters whose data is not flagged big drop their video subscription. setup (or
 * newInstance) must run before tiles bind, because binding dereferences the click handler with !!.
 */
package com.fenranor.sdk.ui.meeting.video.pagelist

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.util.LogHelper

import com.fenranor.sdk.R
import com.fenranor.sdk.ui.meeting.video.data.VideoItemModel
import com.fenranor.sdk.ui.meeting.video.layout.VideoItemPresenter
import com.fenranor.sdk.ui.meeting.video.layout.VideoItemView
import com.fenranor.sdk.ui.utils.IClickHandler

import kotlin.properties.Delegates

class VideoSinglePageFragment : Fragment() {
    private val TAG = "VideoSinglePageFragment"
    private var videoData = ArrayList<VideoItemModel>()
    private var clickHandler: IClickHandler? = null
    /**
     * Reading this before onViewCreated assigns it throws, because of the notNull delegate.
     */
    private var mLinearLayoutManager: CustomLinearLayoutManager by Delegates.notNull()
    private var mRecyclerView: RecyclerView? = null
    private var mRvAdapter: RvAdapter? = null

    // Detaches the presenter of the child view at dataIndex and marks that view for a later rebind.
    fun getItemPresenter(dataIndex: Int): VideoItemPresenter? {
        var presenter: VideoItemPresenter? = null
        // getChildAt indexes attached child views, not adapter positions, so dataIndex picks the
        // right tile only while children sit in data order. Outside 0 until childCount, nothing is
        // detached and null is returned.
        if (dataIndex in 0 until (mRecyclerView?.childCount ?: 0)) {
            val itemView = mRecyclerView?.getChildAt(dataIndex)
            val view = itemView as? VideoItemView
            presenter = view?.presenter
            presenter?.data?.isBigView = true
            presenter?.data?.isUpdate = true
            view?.unBindPresenter()
            view?.markWillRebind(true);
        }

        // This runs for any index. With four items and index 1 lent out, items 0, 2 and 3 get
        // inCurrentPage = false.
        videoData.forEach {
            if (!it.isBigView) {
                it.inCurrentPage = false
            }
        }
        return presenter
    }

    fun notifySinglePageDataChanged(itemIndex: Int) {
        mRvAdapter?.notifyItemChanged(itemIndex)
    }

    fun notifySinglePageDataChangedAtRange(dataStartIndex: Int) {
        // The count is 4 - dataStartIndex, so the page is treated as four slots. A start of 1
        // refreshes positions 1, 2 and 3.
        mRvAdapter?.notifyItemRangeChanged(dataStartIndex, 4 - dataStartIndex)
    }

    fun notifySinglePageDataInserted(itemIndex: Int) {
        mRvAdapter?.notifyItemInserted(itemIndex)
    }

    fun notifySinglePageDataRemoved(itemIndex: Int) {
        mRvAdapter?.notifyItemRemoved(itemIndex)
    }

    fun notifySinglePageDataSetChanged() {
        mRvAdapter?.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance(data: ArrayList<VideoItemModel>, clickHandler: IClickHandler): VideoSinglePageFragment {
            return VideoSinglePageFragment().apply {
                setup(data, clickHandler)
            }
        }
    }

    fun setup(data: ArrayList<VideoItemModel>, handler: IClickHandler) {
        LogHelper.debug(TAG, "setup with parameters .")
        // The list reference is kept as given; getItemCount reads it directly.
        this.videoData = data
        this.clickHandler = handler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ml_fragment_single_video_page, container, false)
    }

    override fun onDestroy() {
        // bindItemViewPresenter uses clickHandler!!, so no tile may be bound after this is
        // cleared.
        clickHandler = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        val childCount = mRecyclerView?.childCount ?: 0
        for (i: Int in 0 until childCount) {
            val itemView = mRecyclerView?.getChildAt(i)
            val view = itemView as? VideoItemView
            val presenter = view?.presenter
            val data = presenter?.data
            // The subscription is kept only when the tile's data is flagged isBigView, so a
            // presenter lent to the big view keeps its video. The view is unbound in every case.
            if (view == null || presenter == null || data == null || !data.isBigView) {
                LogHelper.info(TAG, "unsubscribeVideo in onDestroyView: " + data?.member?.name + "/" + data?.member?.uid)
                presenter?.unSubscribeVideo()
            }
            view?.unBindPresenter()
        }
        super.onDestroyView()
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogHelper.info(TAG, "on view created .")
        mRvAdapter = RvAdapter()
        mLinearLayoutManager = CustomLinearLayoutManager(requireContext())
        mRecyclerView = view.findViewById<RecyclerView>(R.id.videoLayout)?.apply {
            setHasFixedSize(true)
            // With a cache size of zero, views leaving the screen are not held in the view cache,
            // so they go back through onBindViewHolder when they return.
            setItemViewCacheSize(0)
            layoutManager = mLinearLayoutManager
            adapter = mRvAdapter
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // Returning false leaves the event to the RecyclerView's normal handling.
                    // Every finger lift, including one that ends a drag, reports a single tap.
                    if (event.action == MotionEvent.ACTION_UP) {
                        clickHandler?.onSingleTap()
                    }
                    return false
                }
            })
        }
    }

    fun rebindPresenter(presenter: VideoItemPresenter, dataIndex: Int) {
        // Clearing the flag makes the item an ordinary tile again, so the next onDestroyView will
        // unsubscribe its presenter.
        if (dataIndex in 0 until videoData.size) {
            videoData[dataIndex].isBigView = false
        }

        val childCount = mRecyclerView?.childCount ?: 0

        for (i: Int in 0 until childCount) {
            val view: VideoItemView? = mRecyclerView?.getChildAt(i) as? VideoItemView
            // Only the first marked view receives the presenter. If no view is marked, the
            // presenter is bound nowhere here.
            if (view?.needRebind() == true) {
                view.markWillRebind(false);
                view.bindPresenter(presenter)
                break
            }
        }
    }

    private fun bindItemViewPresenter(holder: RvAdapter.RvViewHolder, position: Int) {
        val itemView = holder.itemView as? VideoItemView
        // The presenter == null check stops onBindViewHolder and onViewAttachedToWindow from both
        // creating a presenter for the same view. A view that still holds a presenter keeps it,
        // even if position now points at other data.
        if (itemView != null && itemView.presenter == null && position in 0 until videoData.size) {
            itemView.bindPresenter(
                itemPresenter = VideoItemPresenter(
                    context = itemView.context.applicationContext,
                    data = videoData[position],
                    clickHandler = clickHandler!!))
        }
    }

    fun updatePageData(data: ArrayList<VideoItemModel>) {
        videoData = data
        mRvAdapter?.notifyDataSetChanged()
    }

    inner class RvAdapter :
        RecyclerView.Adapter<RvAdapter.RvViewHolder>() {
        override fun getItemCount(): Int {
            return videoData.size
        }

        override fun onBindViewHolder(holder: RvViewHolder, position: Int) {
            bindItemViewPresenter(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RvViewHolder {
            return RvViewHolder(VideoItemView(parent.context))
        }

        override fun onViewAttachedToWindow(holder: RvViewHolder) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) while changes are pending; the
            // range check in bindItemViewPresenter then skips binding.
            bindItemViewPresenter(holder, holder.adapterPosition)
        }

        override fun onViewDetachedFromWindow(holder: RvViewHolder) {
            // Unbinding here pairs with the bind in onViewAttachedToWindow, so a reattached view
            // gets a new presenter for its current position.
            super.onViewDetachedFromWindow(holder)
            (holder.itemView as? VideoItemView)?.unBindPresenter()
        }

        inner class RvViewHolder(itemView: VideoItemView) : RecyclerView.ViewHolder(itemView)
    }
}
