/*
 * Hosts the meeting video area: a paged list of video pages inside a CustomViewPager with a dot
 * indicator, one large video view that can replace that list, and status bars for the main venue
 * and for audio focus. A VideoFragmentPresenter is created and attached in onStart and detached in
 * onStop. While attached, it drives the fragment through the IVideoFragmentView methods that add,
 * remove, replace or refresh pages. Per-page notifications reach the cached child fragment for a
 * page only after the page index is checked against the adapter count. Page selection is debounced
 * on a background HandlerThread, which later asks the presenter to subscribe the current page's
 * video. showBigView borrows an item presenter from a page fragment, and hideBigView hands it back
 * to the caller.
 */
package com.fenranor.sdk.ui.meeting.fragment

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.util.LogHelper

import com.fenranor.sdk.R
import com.fenranor.sdk.model.meeting.AudioFocusStatus
import com.fenranor.sdk.ui.meeting.video.layout.VideoItemPresenter
import com.fenranor.sdk.ui.meeting.video.layout.VideoItemView
import com.fenranor.sdk.ui.meeting.video.pagelist.CustomPagerAdapter
import com.fenranor.sdk.ui.meeting.video.pagelist.CustomViewPager
import com.fenranor.sdk.ui.meeting.video.pagelist.PageEntity
import com.fenranor.sdk.ui.utils.ScreenUtils
import com.fenranor.sdk.utils.CustomToast
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

import io.reactivex.android.schedulers.AndroidSchedulers

import me.jessyan.autosize.utils.AutoSizeUtils

import java.util.concurrent.TimeUnit

class VideoFragment : Fragment(), IVideoFragmentView, ViewPager.OnPageChangeListener {
    companion object {
        private const val TAG = "VideoFragment"
        /**
         * Delay in milliseconds between the last page selection and the video subscription; a new
         * selection inside this window restarts the wait.
         */
        private const val UPDATE_INTERVAL = 500L
    }

    private var mVideoPresenter: VideoFragmentPresenter? = null

    private var mAdapter: CustomPagerAdapter? = null
    private var mViewPager: CustomViewPager? = null
    private var mPageIndicator: WormDotsIndicator? = null

    /**
     * Started in onCreate and quit in onDestroy; its looper backs mHandler, so
     * mUpdateVideoRunnable runs off the main thread.
     */
    private var mHandlerThread: HandlerThread? = null
    private var mHandler: Handler? = null

    /**
     * Reads currentItem when it runs, not when it was posted, so after quick swipes only the page
     * shown when the delay ends is subscribed.
     */
    private val mUpdateVideoRunnable = object : Runnable {
        override fun run() {
            mViewPager?.let {
                mVideoPresenter?.subscribePageVideo(it.currentItem)
            }
        }
    }

    /**
     * 屏幕旋转时刷新布局
     */
    private fun refreshMainVenue(orientation: Int, view: View? = null) {
        // 绑定主会场状态的视图
        val mainVenueStatus = (view ?: getView()!!).findViewById<LinearLayout>(R.id.mainVenueStatus)

        // 屏幕旋转时重新调整位置
        var top = AutoSizeUtils.dp2px(context, 16f)
        // The margins are rebuilt from scratch each time, so rotating back and forth never adds up
        // offsets: if 16 dp is 32 px and the status bar is 24 px, portrait gives a top of 56 px
        // and landscape 32 px, with a left of 32 px in both; the cast requires the bar's parent to
        // be a RelativeLayout.
        mainVenueStatus.layoutParams = (mainVenueStatus.layoutParams as RelativeLayout.LayoutParams)
                .apply {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        top += ScreenUtils.getStatusBarHeight()
                    }
                    setMargins(AutoSizeUtils.dp2px(context, 16f), top, 0, 0)
                }
    }

    /**
     * A null index appends the page at the end; otherwise it is inserted at that position.
     */
    override fun addPage(index: Int?, page: PageEntity) {
        if (index != null) {
            mAdapter?.addData(index, page)
        } else {
            mAdapter?.addData(page)
        }
    }

    override fun deletePage(pageIndex: Int) {
        mAdapter?.remove(pageIndex)
    }

    /**
     * Only valid while attached, since a null activity makes the cast throw.
     */
    override fun getContext(): Context {
        return activity as Context
    }

    /**
     * Unbinds the presenter from the big view, clears its big-view flag, unsubscribes its video,
     * then hides the big view and shows the pager again; the !! throws if no presenter is bound.
     */
    override fun hideBigView(): VideoItemPresenter {
        val videoItemView = view?.findViewById<VideoItemView>(R.id.bigVideoView)
        // Captured before unbinding so the later steps and the return value still have the
        // presenter.
        val presenter = videoItemView?.presenter!!
        view?.findViewById<VideoItemView>(R.id.bigVideoView)?.unBindPresenter()
        LogHelper.info(TAG, "unsubscribeVideo on hideBigView: ${presenter.data.member?.name}/${presenter.data.member?.uid}")
        presenter.data.isBigView = false

        presenter.unSubscribeVideo();

        view?.findViewById<VideoItemView>(R.id.bigVideoView)?.configureSurfaceView(null)
        view?.findViewById<VideoItemView>(R.id.bigVideoView)?.visibility = View.GONE
        mViewPager?.visibility = View.VISIBLE
        return presenter
    }

    /**
     * False before onCreateView and after the view is destroyed, because the lookup then yields
     * null.
     */
    override val isBigViewShow: Boolean get() {
        return view?.findViewById<VideoItemView>(R.id.bigVideoView)?.visibility == View.VISIBLE
    }

    /**
     * Jumps without the scroll animation.
     */
    override fun jumpToFirstPage() {
        mViewPager?.setCurrentItem(0, false)
    }

    override fun notifyPageDataSetChanged() {
        mAdapter?.notifyDataSetChanged()
    }

    override fun notifySinglePageDataChanged(pageIndex: Int, itemIndex: Int) {
        mAdapter?.let { adapter ->
            LogHelper.debug(TAG, "notifySinglePageDataChanged pageIndex: $pageIndex itemIndex: $itemIndex adapter count : ${adapter.count}")
            // Out-of-range indices, left over from a page list that has since changed, are dropped
            // silently, and a page whose fragment getCachedFragmentByPosition does not return gets
            // no update either.
            if (pageIndex >= 0 && pageIndex < adapter.count) {
                adapter.getCachedFragmentByPosition(pageIndex)?.notifySinglePageDataChanged(itemIndex)
            }
        }
    }

    /**
     * Same guard as above; the start index is passed to the page fragment unchanged.
     */
    override fun notifySinglePageDataChangedAtRange(pageIndex: Int, dataStartIndex: Int) {
        mAdapter?.let { adapter ->
            LogHelper.debug(TAG, "notifySinglePageDataChangedAtRange pageIndex: $pageIndex dataStartIndex: $dataStartIndex adapter count : ${adapter.count}")
            if (pageIndex >= 0 && pageIndex < adapter.count) {
                adapter.getCachedFragmentByPosition(pageIndex)?.notifySinglePageDataChangedAtRange(dataStartIndex)
            }
        }
    }

    override fun notifySinglePageDataInserted(pageIndex: Int, itemIndex: Int) {
        mAdapter?.let { adapter ->
            LogHelper.debug(TAG, "notifySinglePageDataInserted pageIndex: $pageIndex itemIndex: $itemIndex adapter count : ${adapter.count}")
            if (pageIndex >= 0 && pageIndex < adapter.count) {
                adapter.getCachedFragmentByPosition(pageIndex)?.notifySinglePageDataInserted(itemIndex)
            }
        }
    }

    override fun notifySinglePageDataRemoved(pageIndex: Int, itemIndex: Int) {
        mAdapter?.let { adapter ->
            LogHelper.debug(TAG, "notifySinglePageDataRemoved pageIndex: $pageIndex itemIndex: $itemIndex adapter count : ${adapter.count}")
            if (pageIndex >= 0 && pageIndex < adapter.count) {
                adapter.getCachedFragmentByPosition(pageIndex)?.notifySinglePageDataRemoved(itemIndex)
            }
        }
    }

    override fun notifySinglePageDataSetChanged(pageIndex: Int) {
        mAdapter?.let { adapter ->
            LogHelper.debug(TAG, "notifySinglePageDataSetChanged pageIndex: $pageIndex adapter count : ${adapter.count}")
            if (pageIndex >= 0 && pageIndex < adapter.count) {
                adapter.getCachedFragmentByPosition(pageIndex)?.notifySinglePageDataSetChanged()
            }
        }
    }

    override fun onAttach(context: Context) {
        LogHelper.debug(TAG, "will inject fragment")
        super.onAttach(context)
    }

    /**
     * Reapplies the status bar offset for the new orientation, since the main-venue tag sits below
     * the status bar only in portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshMainVenue(newConfig.orientation)
        mVideoPresenter?.updateToolbarTimer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance, with its thread, handler and presenter, across activity recreation,
        // so onCreate runs once per instance.
        retainInstance = true

        // 开启子线程
        mHandlerThread = HandlerThread("videoThread").apply { start() }
        // Runnables posted to this handler run on the videoThread looper.
        mHandler = Handler(mHandlerThread!!.looper)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.ml_fragment_video, container, false)

        // Passes the freshly inflated view because getView() is still null until onCreateView
        // returns.
        refreshMainVenue(resources.configuration.orientation, view)
        // Hides the in-call bar and clears the presenter's stored audio focus status.
        view.findViewById<ImageView>(R.id.closeTipButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getView()?.findViewById<LinearLayout>(R.id.inPhoneStatus)?.visibility = View.GONE
                mVideoPresenter?.clearAudioFocusStatus()
            }
        })

        view.findViewById<Button>(R.id.regainAudioButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mVideoPresenter?.regainAudioFocus()
            }
        })

        view.findViewById<VideoItemView>(R.id.bigVideoView).setBigView(true)
        mViewPager = view.findViewById<CustomViewPager>(R.id.videoList)

        // 绑定视频列表翻页事件
        mViewPager?.addOnPageChangeListener(this)
        // Set right after the listener is added, before the adapter exists.
        mViewPager?.offscreenPageLimit = 0
        // 绑定适配器
        mAdapter = CustomPagerAdapter(childFragmentManager, ArrayList<PageEntity>())
        mViewPager?.adapter = mAdapter

        mPageIndicator = view.findViewById<WormDotsIndicator>(R.id.pageIndicator)
        mPageIndicator?.setViewPager(mViewPager!!)

        // 允许旋转
        getActivity()?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // After quit, a still-pending subscription runnable is not run.
        mHandlerThread?.quit()
        mHandler?.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        // 取消注册视频列表翻页事件
        mViewPager?.removeOnPageChangeListener(this)
        // Releases the big view's video before the view hierarchy is torn down.
        view?.findViewById<VideoItemView>(R.id.bigVideoView)?.presenter?.unSubscribeVideo()
        view?.findViewById<VideoItemView>(R.id.bigVideoView)?.unBindPresenter()

        super.onDestroyView()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Each selection cancels the pending subscription and schedules a new one, so swiping from
     * page 0 through 1 and 2 to 3 within 500 ms subscribes once, for whatever page is current when
     * the runnable fires.
     */
    override fun onPageSelected(position: Int) {
        LogHelper.info(TAG, "onPageSelected: $position")
        mHandler?.apply {
            removeCallbacks(mUpdateVideoRunnable)
            postDelayed(mUpdateVideoRunnable, UPDATE_INTERVAL)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        // Created only on the first start and reused afterwards, since retainInstance keeps the
        // field; each onAttach here is paired with the onDetach in onStop.
        mVideoPresenter ?: let{ mVideoPresenter = VideoFragmentPresenter()}
        mVideoPresenter?.onAttach(this)
        super.onStart()
    }

    override fun onStop() {
        mVideoPresenter?.onDetach(this)
        super.onStop()
    }

    override fun rebindPresenter(presenter: VideoItemPresenter, pageIndex: Int, dataIndex: Int) {
        mAdapter?.let { adapter ->
            if (pageIndex >= 0 && pageIndex < adapter.count) {
                // Same range guard as the notify methods; out-of-range pages are ignored.
                adapter.getCachedFragmentByPosition(pageIndex)?.rebindPresenter(presenter, dataIndex)
            }
        }
    }

    override fun setNewData(pageData: ArrayList<PageEntity>) {
        mAdapter?.setNewData(pageData)
    }

    override fun showAudioStatus(status: AudioFocusStatus) {
        // PHONE and OTHER_APP each show their own bar and hide the other, so at most one bar is
        // visible at a time.
        when(status){
            AudioFocusStatus.PHONE ->{
                view?.findViewById<LinearLayout>(R.id.lostFocusStatus)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.inPhoneStatus)?.visibility = View.VISIBLE
            }
            AudioFocusStatus.OTHER_APP ->{
                view?.findViewById<LinearLayout>(R.id.inPhoneStatus)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.lostFocusStatus)?.visibility = View.VISIBLE
            }
            AudioFocusStatus.GAIN ->{
                val inPhone = view?.findViewById<LinearLayout>(R.id.inPhoneStatus)
                val lostFocus = view?.findViewById<LinearLayout>(R.id.lostFocusStatus)

                // 状态提示条都已关闭则不提示
                if (inPhone?.visibility != View.GONE || lostFocus?.visibility != View.GONE) {
                    CustomToast.show(context, getString(R.string.ml_tip_audio_focus_regain), CustomToast.ToastPosition.CENTER)
                }

                view?.findViewById<LinearLayout>(R.id.inPhoneStatus)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.lostFocusStatus)?.visibility = View.GONE
            }
            // Leaves both bars as they are.
            AudioFocusStatus.NONE -> {}
        }
    }

    override fun showBigView(pageIndex: Int, dataIndex: Int) {

        // Work is posted to the main thread, so it runs on the UI thread whatever thread calls
        // this, and only after this method returns.
        AndroidSchedulers.mainThread().scheduleDirect {
            mAdapter?.let { adapter ->
                if (pageIndex >= 0 && pageIndex < adapter.count) {
                    val itemPresenter = adapter.getCachedFragmentByPosition(pageIndex)?.getItemPresenter(dataIndex)
                    itemPresenter?.let { presenter ->

                        mViewPager?.visibility = View.GONE
                        presenter.data.isBigView = true
                        val bigVideoView = view?.findViewById<VideoItemView>(R.id.bigVideoView)
                        bigVideoView?.bindPresenter(presenter)

                        // Only devices whose product name contains one of these two strings take
                        // the 800 ms delayed path.
                        if (Build.PRODUCT.contains("cepheus") || Build.PRODUCT.contains("wayne")) {
                            // 这些机型延迟显示大屏
                            AndroidSchedulers.mainThread().scheduleDirect({
                                LogHelper.info(TAG, "video rendered：true, Build.PRODUCT: ${Build.PRODUCT}")
                                val delayedBigView = view?.findViewById<VideoItemView>(R.id.bigVideoView)
                                // Shows the view only if it still holds this same presenter; if
                                // the view is gone or another presenter was bound during the
                                // delay, the delayed show is skipped.
                                if (delayedBigView != null && delayedBigView.presenter === presenter) {
                                    delayedBigView.onVideoEnabled(true)
                                    delayedBigView.visibility = View.VISIBLE
                                    updateVideoListScrollAndIndicator()
                                }
                            }, 800, TimeUnit.MILLISECONDS)
                        } else {
                            // Other devices show the big view straight away.
                            view!!.findViewById<VideoItemView>(R.id.bigVideoView).visibility = View.VISIBLE
                            updateVideoListScrollAndIndicator()
                        }

                        // Shown immediately in both branches, so on delayed devices the toast
                        // comes before the big view.
                        CustomToast.show(context, getContext().getString(R.string.ml_toast_view_show_big), CustomToast.ToastPosition.CENTER)
                    }
                }
            }
        }
    }



    override fun showMainVenueTag(show: Boolean) {

        val mainVenueStatus = view?.findViewById<LinearLayout>(R.id.mainVenueStatus)
        mainVenueStatus?.let {
            // Does nothing when no view exists.
            mainVenueStatus.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    override fun showPage(pageData: ArrayList<PageEntity>, callback: (CustomPagerAdapter) -> Unit) {
        // The callback gets the adapter before its data is replaced; both !! calls throw if
        // onCreateView has not yet created the adapter.
        mAdapter!!.let(callback)
        mAdapter!!.setNewData(pageData)
        // Returns to the first page whenever a full new page set is shown.
        mViewPager?.setCurrentItem(0)
        mAdapter?.notifyDataSetChanged()
    }

    override fun updateVideoListScrollAndIndicator() {
        // A missing presenter counts as false, which hides the indicator and locks paging.
        if (mVideoPresenter?.canListScroll() == true){
            mPageIndicator?.visibility = View.VISIBLE
            mViewPager?.setScrollEnabled(true)
        }else{
            mPageIndicator?.visibility = View.GONE
            mViewPager?.setScrollEnabled(false)
        }
    }
}
