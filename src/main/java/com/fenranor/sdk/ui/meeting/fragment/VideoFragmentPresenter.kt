/*
 * Builds and maintains the paged video grid of a meeting and reacts to member, main-venue, role
 * and audio-focus changes. Members are wrapped as VideoItemModel tiles and split into pages of
 * four. When needed, a leading page is put at index 0 that holds the active-video tile plus a
 * local picture-in-picture preview. The first non-empty member snapshot builds mMemberList and
 * mPageData, and join and leave events then edit the pages in place. Subscription is expressed by
 * each tile's inCurrentPage flag, so every page change clears the old page's flags before setting
 * the new one's. The enlarged big view is tracked through mBigViewType and mBigViewUid. Mutations
 * run on the main thread inside the shared LOCK.
 */
package com.fenranor.sdk.ui.meeting.fragment

import app.util.LogHelper

import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.meeting.AudioFocusStatus
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.ui.ReactivePresenter
import com.fenranor.sdk.ui.meeting.video.data.VideoItemModel
import com.fenranor.sdk.ui.meeting.video.data.VideoViewType
import com.fenranor.sdk.ui.meeting.video.layout.VideoItemPresenter
import com.fenranor.sdk.ui.meeting.video.pagelist.PageEntity
import com.fenranor.sdk.ui.utils.IClickHandler
import com.fenranor.sdk.utils.CustomToast

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Collections

import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost

/**
 *  视频presenter
 **/
class VideoFragmentPresenter(

) : ReactivePresenter<IVideoFragmentView>(), IClickHandler {

    //Presenter的标志位，主要包括：日志Tag、Presenter锁、

    /** 日志标志位 */
    private val TAG = VideoFragmentPresenter::class.java.simpleName

    /**
     * LOCK lives in the companion object, so every instance of this presenter shares it. JVM
     * monitors are reentrant, so the nested synchronized blocks in this class (for example
     * jumpToFirstPage called while LOCK is held) do not deadlock.
     */
    companion object {
        /** Presenter锁 */
        private val LOCK = Any()

        private const val TIMEOUT = 6L
    }


    //VideoFragmentPresenter绑定的对象（mView，mMediaEngine，mMeetingInfo）
    /** 视频fragment的view */
    private var mView: IVideoFragmentView? = null

    /** 媒体引擎，由MLEngine的MediaEngine构造而来 */
    private val mMediaEngine = MLEngine.getMLEngine().mediaEngine

    /** 会议信息 */
    private val mMeetingInfo = MLComponentCenter.meeting!!.meetingInfo

    /**
     * onSingleTap flips this config's showToolbar flag, and updateToolbarTimer raises its
     * updateToolbarTimer flag.
     */
    private val toolbarConfig = MLComponentCenter.meeting!!.toolbarConfig

    //VideoFragmentPresenter自身的属性

    /** 会议成员列表 */
    private var mMemberList =
        Collections.synchronizedList(arrayListOf<VideoItemModel>())

    /** 分页数据 */
    private var mPageData = arrayListOf<PageEntity>()

    /** 翻页位置 */
    private var mCurrentPageIndex = 0

    /** 大屏view类型 */
    private var mBigViewType = VideoViewType.NONE

    /** 大屏view的sdkUid */
    private var mBigViewUid: String? = null

    //绑定view时，创建成员列表、会议状态和音视频状态监听
    override fun onBind(view: IVideoFragmentView) {
        // The view is stored before any subscription is added so that callbacks can reach it;
        // onUnbind sets it back to null, which is why every later call goes through mView?.
        mView = view

        //监听成员列表变化
        var observable =
            mMeetingInfo.membersObservable
                .filter {
                    // Empty snapshots are skipped, and take(1) keeps only the first non-empty one.
                    // After that, membership is followed through the join and leave observables
                    // rather than this stream.
                    it.isNotEmpty()
                }.take(1)
                .observeOn(AndroidSchedulers.mainThread())

        addBinder(observable) {
            // Guards against building the page set a second time if the member list is already
            // populated.
            if (mMemberList.isEmpty()) {
                bindMemberListChanges()
            }
        }

        //监听主会场状态
        val mainVenueObservable = mMeetingInfo.mainVenueUidObservable
            .observeOn(AndroidSchedulers.mainThread())
        // Each emitted main-venue uid re-evaluates whether page 0 should be the active-video page
        // and where the list should be positioned.
        addBinder(mainVenueObservable) { mainVenueUid ->
            synchronized(LOCK) {
                // A null or empty uid means there is no main venue.
                val hasMainVenue = !mainVenueUid.isNullOrEmpty()
                mView?.showMainVenueTag(hasMainVenue)

                val selfMember = mMeetingInfo.memberList.firstOrNull { it.isSelf }
                // An open big view is closed first. Because isBigViewShow is true, onDoubleTap
                // takes its hide branch, rebinding the presenter and resubscribing the current
                // page before page 0 is changed. With fewer than two meeting members onDoubleTap
                // returns early, and the big view stays open.
                if (mView?.isBigViewShow == true) {
                    onDoubleTap(mBigViewType, mBigViewUid)
                }


                if (hasMainVenue) {
                    // Another member became main venue: if page 0 is already the active-video
                    // page, the list only jumps back to it; otherwise the page is created when
                    // there are more than two members.
                    if (selfMember?.uid != mainVenueUid) {  //不是当前Uid被设置为主会场
                        synchronized(LOCK) {
                            // This reads the first tile of page 0, so the page data must already
                            // be built when a main-venue value arrives.
                            if (mPageData[0].data[0].viewType == VideoViewType.ACTIVE_VIDEO) {
                                if (mCurrentPageIndex != 0) {
                                    jumpToFirstPage()
                                }
                            } else {
                                //创建主会场页
                                if (mMemberList.size > 2) {
                                    // The current page is unsubscribed before addMainPage inserts
                                    // at index 0. That insert shifts every page up by one, and
                                    // mCurrentPageIndex would otherwise name a different page;
                                    // jumpToFirstPage then subscribes page 0.
                                    unsubscribePageVideo(mCurrentPageIndex)
                                    //添加主会场子页面
                                    addMainPage()
                                    jumpToFirstPage()
                                }
                            }
                        }
                    } else {
                        //删除主会场逻辑
                        if (mMemberList.size < 5) {  //总人数不够，无需创建画中画
                            // Self is the main venue: with fewer than five members the
                            // active-video page is removed, and with five or more it stays.
                            if (mPageData[0].data[0].viewType == VideoViewType.ACTIVE_VIDEO) {
                                //主会场视图存在，需要删除
                                mPageData.removeAt(0)
                                mView?.deletePage(0)
                                // Page 0 is resubscribed only if it is on screen and no big view
                                // covers it; otherwise the next page change or big-view close
                                // subscribes it.
                                if (mCurrentPageIndex == 0 && mView?.isBigViewShow == false) {
                                    subscribePageVideo(0, false)
                                }
                            }
                        }
                    }

                } else {
                    // With no main venue the same removal applies, with an extra check that page
                    // data exists before page 0 is read.
                    if (mMemberList.size < 5 && mPageData.isNotEmpty()
                        && mPageData[0].data[0].viewType == VideoViewType.ACTIVE_VIDEO
                    ) {//下主会场，总人数小于5，且需删除画中画
                        mPageData.removeAt(0)
                        mView?.deletePage(0)
                        if (mCurrentPageIndex == 0) {
                            subscribePageVideo(0, false)
                        }
                    }
                }

                // Scrolling and the page indicator depend on both page count and main-venue state,
                // so they are refreshed after every branch.
                mView?.updateVideoListScrollAndIndicator()
            }

        }

        //自身角色变化
        mMeetingInfo.memberList.firstOrNull { it.isSelf }?.run {
            val roleObservable = roleObservalbe
                .observeOn(AndroidSchedulers.mainThread())

            addBinder(roleObservable) {
                synchronized(LOCK) {
                    // blockingFirst blocks the calling main thread until the observable emits its
                    // first item, and that item is used as the current main-venue uid.
                    val mainVenueUid = mMeetingInfo.mainVenueUidObservable.blockingFirst()
                    val hasMainVenue = !mainVenueUid.isNullOrEmpty()
                    // Only a role whose type is PARTICIPANT is sent back to the first page when a main
                    // venue exists.
                    if (hasMainVenue && it.type == IMeetingEngine.RoleType.PARTICIPANT && mCurrentPageIndex != 0) {
                        // Only a PARTICIPANT role is moved to page 0, matching canListScroll,
                        // which does not let a participant who is not the main venue scroll.
                        jumpToFirstPage()
                    }
                    mView?.updateVideoListScrollAndIndicator()
                }
            }
        }

        //音频焦点状态变化
        val audioFocusObservable = mMeetingInfo.audioFocusStatusObservable
            .observeOn(AndroidSchedulers.mainThread())
        addBinder(audioFocusObservable) {
            // Each audio focus status is passed to the view unchanged.
            mView?.showAudioStatus(it)
        }

    }


    /**
     * 添加主会场子页面
     */
    private fun addMainPage() {
        // The page layout is fixed: tile 0 is ACTIVE_VIDEO and tile 1 is LOCAL_PREVIEW_ACTIVE.
        // onDoubleTap and rebindPresenter rely on these positions (0,0) and (0,1).
        synchronized(LOCK) {
            val activeVideoRenderer = mMediaEngine.createVideoRenderer(mView!!.context.applicationContext, false)
            activeVideoRenderer.setZOrderMediaOverlay(false)
            val mainVideoItemModel = VideoItemModel(activeVideoRenderer, VideoViewType.ACTIVE_VIDEO)





            val previewRenderer = mMediaEngine.createVideoRenderer(mView!!.context.applicationContext, true)
            previewRenderer.setZOrderMediaOverlay(true)
            // The preview is built from mMemberList[0] with its own renderer, so the member list
            // must not be empty here.
            val previewVideoItemModel = mMemberList[0].copy(previewRenderer)
            previewVideoItemModel.viewType = VideoViewType.LOCAL_PREVIEW_ACTIVE
            val entity = PageEntity().apply {
                data.add(mainVideoItemModel)
                data.add(previewVideoItemModel)
            }
            // Inserting at index 0 moves every member page up by one. computePageDataAtMemberLeave
            // depends on this when it adds 1 to the computed page index.
            mPageData.add(0, entity)
            mView?.addPage(0, entity)


        }
    }


    /**
     * member leave时页面自适应，判断第一个画面是否是画中画
     */
    private fun adjustFirstPage() {
        // Trims the fourth tile of a lone page once fewer than four members remain. Example: 3
        // members on a single 4-tile page, so slot 3 is removed and the view is notified.
        if (mPageData.size == 1 && mPageData[0].data.size == 4 && mMemberList.size < 4) {
            mPageData[0].data.removeAt(3)
            mView?.notifySinglePageDataRemoved(0, 3)
        }
    }

    /** 初始化数据监听*/
    //监听成员加入，离开
    private fun bindMemberListChanges() {

        val memberList = mMeetingInfo.memberList
        // The snapshot is converted once into tiles with no renderer; from here on mMemberList is
        // edited only by the join and leave handlers below.
        mMemberList = (initDataSet(memberList as ArrayList<MeetingMember>))
        LogHelper.debug(TAG, "bindMemberListChanges: ${mMemberList?.size}")

        // Pages must exist before showPage hands them to the view. subscribePageVideo(0, false)
        // then forces page 0's flags even though mCurrentPageIndex is already 0.
        initPageData()
        //显示分页
        mView?.showPage(mPageData) { adapter ->
            adapter.setParams(this@VideoFragmentPresenter)
        }
        //更新页面指示器
        mView?.updateVideoListScrollAndIndicator()

        //订阅当前页面的视频数据
        subscribePageVideo(0, false)

        //监听成员离开
        var observable = mMeetingInfo.onMemberLeaveObservable()
            .observeOn(AndroidSchedulers.mainThread())
        addBinder(observable) { data ->
            LogHelper.debug(TAG, "onMemberLeaveObservable data: $data")
            synchronized(LOCK) {
                //离开成员在成员列表的索引
                var foundIndex = -1
                // The scan keeps the first match, skipping ACTIVE_VIDEO tiles, because those do
                // not stand for a member's own slot.
                for (index in mMemberList.indices) {
                    val videoItemModel = mMemberList[index]
                    LogHelper.debug(TAG, "index: $index videoItemModel: $videoItemModel")
                    if (foundIndex == -1) {
                        if (videoItemModel.member?.uid == data.uid
                            && videoItemModel.viewType != VideoViewType.ACTIVE_VIDEO
                        ) {
                            foundIndex = index
                        }
                    }

                }
                // An unknown uid changes no pages, and only the indicator is refreshed.
                if (foundIndex != -1) {
                    //从成员列表中移除离开的成员
                    val leaveDataItem = mMemberList.removeAt(foundIndex)
                    // Clearing the flag stops receiving this member's stream even if its page was
                    // on screen.
                    leaveDataItem.inCurrentPage = false
                    LogHelper.debug(
                        TAG, "removedVideoItem: " + leaveDataItem.toString()
                                + " foundIndex: " + foundIndex + " "
                    )
                    //页面自适应
                    computePageDataAtMemberLeave(leaveDataItem, foundIndex)

                    //判断总人数是否为4，是否需要删除画中画
                    checkDeleteMainPage()

                    //判断视图中是否有离开用户的视频
                    checkBigView(leaveDataItem)
                }
                //更新页面指示器
                mView?.updateVideoListScrollAndIndicator()
            }
        }

        //监听成员加入
        observable = mMeetingInfo.onMemberJoinObservable()
            .observeOn(AndroidSchedulers.mainThread())
        addBinder(observable) { data ->
            LogHelper.debug(TAG, "onMemberJoinObservable data: $data")
            synchronized(LOCK) {
                // A join becomes a tile with no renderer, just as in initDataSet.
                val newMember = VideoItemModel(null, data)
                LogHelper.debug(TAG, "newMember: $newMember")


                // A member already in the list, by VideoItemModel equality, is ignored, so a
                // repeated join event adds no second tile.
                if (!mMemberList.contains(newMember)) {
                    //加入成员列表
                    mMemberList.add(newMember)
                    //页面自适应
                    computePageDataAtMemberJoin(newMember)
                    //更新页面指示器
                    mView?.updateVideoListScrollAndIndicator()

                }


            }
        }
    }

    /**
     * 判断大视图是否需要隐藏
     */
    private fun checkBigView(leaveDataItem: VideoItemModel) {
        //判断视图中是否有离开用户的视频
        if (mView?.isBigViewShow == true) {
            // Only a REMOTE_VIDEO big view is tied to a member uid, so only that kind is closed
            // when its member leaves. The current page is then resubscribed and the big-view state
            // reset.
            if (mBigViewType == VideoViewType.REMOTE_VIDEO) {
                if (leaveDataItem.member?.uid == mBigViewUid) {
                    mView?.hideBigView()
                    subscribePageVideo(mCurrentPageIndex, false)
                    mBigViewType = VideoViewType.NONE
                    mBigViewUid = ""
                }
            }

        }
    }


    /**
     * 检查主会场子页面是否需要删除
     */
    private fun checkDeleteMainPage() {

        // Called after a leave. Once four or fewer members remain, the active-video page is kept
        // only while another member is the main venue.
        val selfMember = mMeetingInfo.memberList.firstOrNull { it.isSelf }
        if (mMemberList.size <= 4) {

            // This assumes page 0 still exists after computePageDataAtMemberLeave.
            if (mPageData[0].data[0].viewType == VideoViewType.ACTIVE_VIDEO) {
                val mainVenueUid = mMeetingInfo.mainVenueUidObservable.blockingFirst()
                // The page is removed when there is no main venue or when self is the main venue.
                if (mainVenueUid.isNullOrEmpty() || mMeetingInfo.mainVenueUidObservable.blockingFirst() == selfMember?.uid) {
                    mPageData.removeAt(0)
                    mView?.deletePage(0)
                    // If the big view showed the removed active-video tile, it is closed and page
                    // 0 subscribed. A big view of another type stays open, and no subscription
                    // happens.
                    if (mView?.isBigViewShow == true) {
                        if (mBigViewType == VideoViewType.ACTIVE_VIDEO) {
                            mView?.hideBigView()
                            mBigViewType = VideoViewType.NONE
                            mBigViewUid = ""
                            //remove之后，索引修改为首页，需要重新订阅首页视频
                            subscribePageVideo(0, false)
                        }
                    }

                    if (mView?.isBigViewShow == false) {
                        //remove之后，索引修改为首页，需要重新订阅首页视频
                        subscribePageVideo(0, false)
                    }
                    // After the page is removed, a single remaining page may still carry four
                    // tiles for fewer members, so it is trimmed.
                    adjustFirstPage()
                }
            }

        }


    }


    /**
     * member上线时 分页数据适配
     */
    private fun computePageDataAtMemberJoin(itemData: VideoItemModel) {
        LogHelper.debug(
            TAG,
            "computePageDataAtMemberJoin mPageData size: " + mPageData.size + " mMemberList size: " + mMemberList.size + " itemData: " + itemData
        )

        // Despite its name, lastPage here is page 0. The else branch below looks up the real last
        // page.
        val lastPage = mPageData[0]
        // The count already includes the newcomer. Two members means the two-tile page gains the
        // newcomer at slot 0, matching initPageData's order of mMemberList[1] before
        // mMemberList[0].
        if (mMemberList.size == 2) {//人数为2人的情况
            lastPage.data.add(0, itemData)
            itemData.inCurrentPage = true
            mView?.notifySinglePageDataInserted(0, 0)
        }
        //将用户加入到画中画里面
        else if (mMemberList.size <= 4
            && lastPage.data[0].viewType != VideoViewType.ACTIVE_VIDEO
        ) { //人数小于等于4的情况

            // Slot 1 being LOCAL_PREVIEW marks the two-member layout, which is rebuilt in list
            // order. Example: a third join gives one page [m0, m1, m2]. Otherwise the tile is
            // appended to page 0.
            if (lastPage.data[1].viewType == VideoViewType.LOCAL_PREVIEW) {
                //clear,重新刷新
                mPageData.clear()
                val entity = PageEntity()
                mMemberList.forEach {
                    entity.data.add(it)
                }
                mPageData.add(entity)
                unsubscribePageVideo(0)
                mView?.setNewData(mPageData)
                subscribePageVideo(0, false)
            } else {
                itemData.inCurrentPage = true
                lastPage.data.add(itemData)
                mView?.notifySinglePageDataInserted(0, lastPage.data.size - 1)
            }

            // After a join up to four members, the active-video page is added only when another
            // member is the main venue.
            val selfMember = mMeetingInfo.memberList.firstOrNull { it.isSelf }
            //判断是否需要将设置为主会场的用户添加到画中画里
            val mainVenueUid = mMeetingInfo.mainVenueUidObservable.blockingFirst()
            if (!mainVenueUid.isNullOrEmpty()
                && mainVenueUid != selfMember?.uid
            ) {
                //添加主会场子页面
                addMainPage()
                //此时定位在第一页
                jumpToFirstPage()

            }

        } else {

            // Reached with more than four members, or when page 0 is already the active-video
            // page. With page 0 as that page, member index i sits on page i/4+1 at slot i%4, so
            // the new last index n-1 picks the slot. Remainder 0 gives slot 3, 1 gives a new page,
            // 2 gives slot 1 and 3 gives slot 2. Example: 9 members, 9%4=1, so a new page is
            // opened.
            when (mMemberList.size % 4) {
                0 -> {
                    //将成员加入到最后一页
                    val lastPage = mPageData[mPageData.size - 1]

                    // A shorter page gets the tile appended; a full page already has a NONE
                    // placeholder at slot 3, which is replaced.
                    if (lastPage.data.size < 4) {
                        lastPage.data.add(itemData)
                        // The newcomer streams only if the last page is the page on screen.
                        itemData.inCurrentPage = (mPageData.size - 1) == mCurrentPageIndex
                        mView?.notifySinglePageDataInserted(mPageData.size - 1, 3)
                    } else {
                        lastPage.data[3] = itemData
                        itemData.inCurrentPage = (mPageData.size - 1) == mCurrentPageIndex
                        mView?.notifySinglePageDataChanged(mPageData.size - 1, 3)
                    }
                }
                1 -> {
                    //新增一页
                    //将成员加入到新增的这一页
                    val newPage = PageEntity()
                    // A freshly added page cannot be the current page, so its tile starts
                    // unsubscribed.
                    itemData.inCurrentPage = false
                    newPage.data.add(itemData)
                    //新增一页需要补加三个NONE类型的Item
                    for (index in 0..2) {
                        // Three NONE placeholders keep every page at four tiles; the branches for
                        // remainders 2, 3 and 0 later overwrite them.
                        newPage.data.add(
                            VideoItemModel(
                                null,
                                VideoViewType.NONE
                            )
                        )
                    }
                    mPageData.add(newPage)
                    mView?.addPage(null, newPage)

                }
                2 -> {
                    //将成员加入到最后一页
                    val lastPage = mPageData[mPageData.size - 1]
                    if (lastPage.data.size < 2) {
                        lastPage.data.add(itemData)
                        itemData.inCurrentPage = (mPageData.size - 1) == mCurrentPageIndex
                        mView?.notifySinglePageDataInserted(mPageData.size - 1, 1)
                    } else {
                        lastPage.data[1] = itemData
                        itemData.inCurrentPage = (mPageData.size - 1) == mCurrentPageIndex
                        mView?.notifySinglePageDataChanged(mPageData.size - 1, 1)
                    }

                }
                3 -> {

                    //将成员加入到最后一页
                    val lastPage = mPageData[mPageData.size - 1]

                    if (lastPage.data.size < 3) {
                        lastPage.data.add(itemData)
                        itemData.inCurrentPage = (mPageData.size - 1) == mCurrentPageIndex
                        mView?.notifySinglePageDataInserted(mPageData.size - 1, 2)
                    } else {
                        lastPage.data[2] = itemData
                        itemData.inCurrentPage = (mPageData.size - 1) == mCurrentPageIndex
                        mView?.notifySinglePageDataChanged(mPageData.size - 1, 2)
                    }
                }
            }

            // The first time the count grows past four, the active-video page is created. The old
            // page is unsubscribed before the index shift, and the list is moved to page 0.
            if (mPageData[0].data[0].viewType != VideoViewType.ACTIVE_VIDEO) {
                unsubscribePageVideo(mCurrentPageIndex)
                //添加主会场子页面
                addMainPage()
                //此时定位在第一页
                jumpToFirstPage()

            }
        }
    }


    /**
     * 页面和用户数据适配
     */
    private fun computePageDataAtMemberLeave(itemData: VideoItemModel, indexInMemberList: Int) {
        LogHelper.debug(
            TAG,
            "computePageDataAtMemberLeave mPageData size: " + mPageData.size + " mMemberList size: " + mMemberList.size + "  itemData: " + itemData + " indexInMemberList: " + indexInMemberList
        )
        //先查找出pageIndex和itemIndex
        var pageIndex: Int
        //只有一页的情况，特殊处理
        if (mPageData.size == 1) {
            //离开只剩一个人
            if (mMemberList.size == 1) {
                //移除画中画视图位置上的用户
                mPageData[0].data.removeAt(0)
                // Single page with one member left: the tile at slot 0 is removed.
                mView?.notifySinglePageDataRemoved(0, 0)

            } else if (mMemberList.size == 2) {
                //都到第一个重新展示
                mPageData.clear()
                // Two members left: the page is rebuilt as [m1, m0], the same order initPageData
                // uses. The view gets the new data between unsubscribe and a forced subscribe.
                val entity = PageEntity()
                mPageData.add(entity.apply {
                    data.add(mMemberList[1])
                    data.add(mMemberList[0])
                })


                unsubscribePageVideo(0)
                mView?.setNewData(mPageData)
                subscribePageVideo(0, false)

            } else {

                // With one page, a member's list index is also its slot on page 0.
                mPageData[0].data.removeAt(indexInMemberList)
                mView?.notifySinglePageDataRemoved(0, indexInMemberList)
            }
            // The single-page case is complete, so the multi-page logic below is skipped.
            return
        }


        //离开人后只剩2人的情况
        if (mMemberList.size == 2) {
            //都到第一个重新展示
            mPageData.clear()

            // The same two-member rebuild applies when several pages existed, and it also discards
            // the active-video page.
            val entity = PageEntity()
            mPageData.add(entity.apply {
                data.add(mMemberList[1])
                data.add(mMemberList[0])
            })
            unsubscribePageVideo(0)
            mView?.setNewData(mPageData)
            subscribePageVideo(0, false)
            return
        } else {
            //其他情况
            //删除page数据
            pageIndex = indexInMemberList / 4
            val itemIndex = indexInMemberList % 4
            pageIndex += 1

            // Removing the tile leaves a gap that the code below either fills or uses to delete
            // the page.
            mPageData[pageIndex].data.removeAt(itemIndex)
            mView?.notifySinglePageDataRemoved(pageIndex, itemIndex)
            //如果page为空了，需要删除该page
            if (isPageEmpty(mPageData[pageIndex])) {
                // A page holding only NONE tiles is deleted with no back-fill.
                mPageData.removeAt(pageIndex)
                mView?.deletePage(pageIndex)
                return
            }
            //如果是最后一页，则需要对页面重新补充item
            if (pageIndex == mPageData.size - 1) {
                // With page 1 as the only member page and an active-video page present under a
                // main venue, no placeholder is added, so page 1 stays short.
                if (pageIndex == 1) {
                    val mainVenueUid = mMeetingInfo.mainVenueUidObservable.blockingFirst()
                    if (!mainVenueUid.isNullOrEmpty() && mPageData[0].data[0].viewType == VideoViewType.ACTIVE_VIDEO) {
                        return
                    }
                }
                // On the last page a NONE placeholder restores four tiles and is reported at slot
                // 3.
                mPageData[pageIndex].data.add(
                    VideoItemModel(
                        null,
                        VideoViewType.NONE
                    )
                )
                mView?.notifySinglePageDataInserted(pageIndex, 3)
                return
            }

            //调整补缺
            for (nextPage in pageIndex + 1 until mPageData.size) {
                // Back-fill: the first tile of each later page moves to the end of the page before
                // it, and its flag follows that page's on-screen state. Example: slot 1 leaves
                // page 1, and page 2's first tile becomes page 1's slot 3.
                val first = mPageData[nextPage].data[0]
                first.inCurrentPage = nextPage - 1 == mCurrentPageIndex
                mPageData[nextPage - 1].data.add(first)
                mPageData[nextPage].data.removeAt(0)
                //看下该page是否为空,如果是空，则删除该page
                if (isPageEmpty(mPageData[nextPage])) {
                    // A following page left with only NONE tiles is deleted, which ends the
                    // shifting.
                    mPageData.removeAt(nextPage)
                    mView?.deletePage(nextPage)
                    return

                } else {
                    // Otherwise the view is told the moved tile left slot 0 of that page.
                    mView?.notifySinglePageDataRemoved(nextPage, 0)
                }

                //判断末尾page是否有空闲位置
                if (nextPage == mPageData.size - 1) {

                    // The last page received the final shift, so a NONE placeholder brings it back
                    // to four tiles.
                    mPageData[nextPage].data.add(
                        VideoItemModel(
                            null,
                            VideoViewType.NONE
                        )
                    )
                    mView?.notifySinglePageDataInserted(nextPage, 3)
                    break
                }

            }
        }


    }

    /**
     * 提示抢回音频焦点失败
     */
    private fun handleRegainAudioFocus() {
        // The toast needs the view's context, so nothing is shown while no view is bound.
        mView?.run {
            CustomToast.show(
                context,
                context.getString(R.string.ml_tip_regain_audio_focus_fail),
                CustomToast.ToastPosition.CENTER
            )
        }
    }


    //初始化成员数据
    private fun initDataSet(mMemberList: ArrayList<MeetingMember>): ArrayList<VideoItemModel> {
        // Each member keeps its order and gets a tile with no renderer; renderers are supplied
        // elsewhere.
        val list = arrayListOf<VideoItemModel>()
        mMemberList.forEach {
            list.add(
                VideoItemModel(null, it)
            )
        }
        return list

    }

    private fun initPageData() {
        // With no members, the existing pages are left as they are.
        if (mMemberList.isEmpty()) {
            LogHelper.error(TAG, "member list is empty")
            return
        }
        mPageData.clear()

        // Two members make one page holding the second member first and the first member second.
        if (mMemberList.size == 2) {
            val entity = PageEntity()
            mPageData.add(entity.apply {
                data.add(mMemberList[1])
                data.add(mMemberList[0])
            })
        } else {
            //每页数据应该有4个
            val pageSize = 4

            var startIndex = 0
            // Page count is ceil(n/4). Example: 7 members gives ceil(1.75) = 2 pages, [m0..m3] and
            // [m4..m6].
            val pageNum = ceil(mMemberList.size.toDouble() / pageSize).roundToInt()
            for (index in 0 until pageNum) {
                val entity = PageEntity()
                val endIndex = (startIndex + pageSize).coerceAtMost(mMemberList.size)
                for (i in startIndex until endIndex) {
                    entity.data.add(mMemberList[i])
                }
                mPageData.add(entity)
                startIndex += pageSize
                // Stops as soon as every member has been placed.
                if (startIndex >= mMemberList.size) {
                    break
                }
            }

            //判断最后一页是否已满,不满四个，NONE类型补齐
            if (mMemberList.size > 4) {
                // Only when n > 4 is the last page padded with NONE to four tiles. Example: 7
                // members gives 4 - 3 = 1 placeholder. Three or four members keep one unpadded
                // page.
                val entity = mPageData[mPageData.size - 1]
                val boundary = 4 - entity.data.size
                for (i in 0 until boundary) {
                    entity.data.add(VideoItemModel(null, VideoViewType.NONE))
                }
            }

            // Above four members the active-video page is inserted at index 0. Example: 7 members
            // yields [active, preview], [m0..m3], [m4, m5, m6, NONE].
            if (mMemberList.size > 4) {
                //添加主会场子页面
                addMainPage()

            }
        }

    }


    /**
     * 判断page是否为空
     */
    private fun isPageEmpty(page: PageEntity): Boolean {
        // A page with only NONE tiles counts as empty, and so does a page with no tiles at all.
        page.data.forEach {
            if (it.viewType != VideoViewType.NONE) {
                return false
            }
        }
        return true
    }


    //定位到第一页
    private fun jumpToFirstPage() {
        // The view is moved first, and page 0 is then subscribed even if it was already the
        // current index.
        synchronized(LOCK) {
            mView?.jumpToFirstPage()
            //订阅当前页面的视频数据
            subscribePageVideo(0, false)
        }
    }


    /**
     * 大屏隐藏后，将其presenter重新绑定到列表中对应的位置
     */
    private fun rebindPresenter(presenter: VideoItemPresenter) {
        // Returns the presenter taken by the big view to the tile it came from, using
        // mBigViewType, so this must run before that type is reset. When no tile matches, nothing
        // is rebound.
        when (mBigViewType) {
            VideoViewType.ACTIVE_VIDEO -> {
                // The fixed positions (0,0) and (0,1) are valid only while page 0 is still the
                // active-video page.
                if (mPageData[0].data[0].viewType == VideoViewType.ACTIVE_VIDEO) {
                    mView?.rebindPresenter(presenter, 0, 0)
                }
            }
            VideoViewType.LOCAL_PREVIEW_ACTIVE -> {
                if (mPageData[0].data[0].viewType == VideoViewType.ACTIVE_VIDEO) {
                    mView?.rebindPresenter(presenter, 0, 1)
                }
            }
            VideoViewType.LOCAL_PREVIEW -> {
                pageList@ for (page in mPageData.indices) {

                    entityList@ for (index in 0 until mPageData[page].data.size) {
                        if (mPageData[page].data[index].viewType == VideoViewType.LOCAL_PREVIEW) {
                            if (mPageData[page].data[index].member?.isSelf == true) {
                                mView?.rebindPresenter(presenter, page, index)

                                // The labelled break leaves both loops at the first self
                                // LOCAL_PREVIEW tile.
                                break@pageList   //跳出并标记到该标记所在的循环体之后
                            }
                        }

                    }


                }
            }
            VideoViewType.REMOTE_VIDEO -> {
                pageList@ for (page in mPageData.indices) {
                    entityList@ for (index in 0 until mPageData[page].data.size) {
                        // The REMOTE_VIDEO tile is found by the stored uid across all pages, since
                        // page data may have shifted while the big view was open.
                        if (!mBigViewUid.isNullOrEmpty()
                            && mPageData[page].data[index].viewType == VideoViewType.REMOTE_VIDEO
                            && mPageData[page].data[index].member?.uid == mBigViewUid
                        ) {
                            mView?.rebindPresenter(presenter, page, index)
                            break@pageList   //跳出并标记到该标记所在的循环体之后
                        }

                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * 订阅页面视频数据
     */
    fun subscribePageVideo(currentItem: Int, checkSameIndex: Boolean = true) {
        synchronized(LOCK) {
            // With checkSameIndex true, a repeat of the same index does nothing; false forces the
            // page to be resubscribed.
            if ((mCurrentPageIndex != currentItem || !checkSameIndex)) {
                // The old page's flags are cleared before the index moves, so only one page
                // streams at a time.
                unsubscribePageVideo(mCurrentPageIndex)
                mCurrentPageIndex = currentItem
                // The new page's flags are set only when a view is bound and no big view is shown.
                // With mView null the comparison is false, so nothing streams.
                if (mView?.isBigViewShow == false) {
                    // An index outside the pages is recorded but sets no flags.
                    if (mCurrentPageIndex >= 0 && mCurrentPageIndex < mPageData.size) {
                        val entity = mPageData[mCurrentPageIndex]
                        entity.data.forEach {
                            it.inCurrentPage = true
                        }
                    }
                }
            }
        }
    }


    /**
     * 取消订阅页面视频数据
     */
    private fun unsubscribePageVideo(position: Int) {
        synchronized(LOCK) {
            // Positions outside the page list, such as after pages were removed, are ignored.
            if (position < 0 || position >= mPageData.size) {
                return
            }
            val entity = mPageData[position]
            //将当前页面的成员inCurrentPage字段置为false，会导致不接收当前页的流
            entity.data.forEach {
                it.inCurrentPage = false
            }
        }
    }

    /**
     * 判断列表是否可以左右滑动
     */
    fun canListScroll(): Boolean {
        // Examples: a big view open gives false. A main venue set, self not a PARTICIPANT and not
        // the main venue, with 3 members, gives true. Self as main venue with 4 members gives
        // false and with 5 gives true. No main venue needs more than 4 members.
        val mainVenueUid = mMeetingInfo.mainVenueUidObservable.blockingFirst()
        val hasMainVenue = !mainVenueUid.isNullOrEmpty()
        val selfMember = mMeetingInfo.memberList.firstOrNull { it.isSelf }

        if (mView?.isBigViewShow == true) {
            return false
        }

        if (hasMainVenue) {
            //角色类型不为PARTICIPANT且自己不是主会场，总人数不少于3时可以滑动
            if (selfMember?.role?.type != IMeetingEngine.RoleType.PARTICIPANT
                && selfMember?.uid != mainVenueUid
                && mMeetingInfo.memberList.size >= 3
            ) {
                // Otherwise scrolling requires that self is the main venue with more than four
                // members. A PARTICIPANT who is not the main venue cannot scroll.
                return true
            }
            //自己是主会场时，总人数大于4才能滑动
            return selfMember?.uid == mainVenueUid && mMeetingInfo.memberList.size > 4
        } else {
            //没有主会场时，总人数大于４时
            return mMeetingInfo.memberList.size > 4
        }


    }

    override fun onUnbind(view: IVideoFragmentView) {

        // The current page stops streaming before the members and the view are dropped. mPageData
        // itself is left unchanged.
        unsubscribePageVideo(mCurrentPageIndex)
        mMemberList.clear()
        mView = null

    }


    // ToolbarFragment 逻辑
    override fun onSingleTap() {
        // Logs the value the flag is about to take.
        LogHelper.info(TAG, "showToolbar onSingleTap isShow: ${!toolbarConfig.showToolbar}")
        toolbarConfig.showToolbar = !toolbarConfig.showToolbar
    }

    override fun onDoubleTap(viewType: VideoViewType, uid: String?) {
        synchronized(LOCK) {
            // The check is against the meeting's member list, not mMemberList; with fewer than two
            // members, double tap has no effect.
            if (mMeetingInfo.memberList.size < 2) {
                return //少于两人时双击无效
            }
            // Unbound, there is nothing to toggle.
            val view = mView ?: return
            if (view.isBigViewShow) {
                val holder = view.hideBigView()
                rebindPresenter(holder)
                // The current page is resubscribed by force, since subscribePageVideo sets no
                // flags while a big view is showing.
                subscribePageVideo(mCurrentPageIndex, false)
                mBigViewType = VideoViewType.NONE
                mBigViewUid = ""
                view.run {
                    CustomToast.show(
                        context,
                        context.getString(R.string.ml_toast_view_hide_big),
                        CustomToast.ToastPosition.CENTER
                    )
                }

            } else {
                // Type and uid are stored before the view changes, so later closes, leaves and
                // rebinds know which tile is enlarged.
                mBigViewType = viewType
                mBigViewUid = uid
                when (viewType) {
                    VideoViewType.LOCAL_PREVIEW_ACTIVE -> {

                        // The fixed slot (0,1) matches the preview tile that addMainPage places.
                        mView?.showBigView(0, 1)
                    }
                    VideoViewType.ACTIVE_VIDEO -> {

                        mView?.showBigView(0, 0)
                    }
                    VideoViewType.LOCAL_PREVIEW -> {

                        // Only the current page is searched. A match returns early and skips the
                        // indicator update; without a match, the type and uid stay stored but no
                        // big view is shown.
                        entityList@ for (index in 0 until mPageData[mCurrentPageIndex].data.size) {
                            if (mPageData[mCurrentPageIndex].data[index].member?.isSelf == true) {
                                mView?.showBigView(mCurrentPageIndex, index)
                                return
                            }
                        }
                    }
                    VideoViewType.REMOTE_VIDEO -> {
                        // A remote tile without a uid cannot be found, so the tap is dropped after
                        // the type is stored.
                        if (uid.isNullOrEmpty()) {
                            return
                        }
                        entityList@ for (index in 0 until mPageData[mCurrentPageIndex].data.size) {
                            if (mPageData[mCurrentPageIndex].data[index].member?.uid == uid) {
                                mView?.showBigView(mCurrentPageIndex, index)
                                return
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
            // Reached after a hide or when no tile was enlarged, so scrolling is re-evaluated.
            mView?.updateVideoListScrollAndIndicator()
        }
    }

    // ToolbarFragment 逻辑 end


    fun updateToolbarTimer() {
        // Only raises the shared flag.
        toolbarConfig.updateToolbarTimer = true
    }


    /**
     * 更新下方音频焦点状态展示
     */
    fun clearAudioFocusStatus() {
        // Setting NONE lets the audio focus observer in onBind clear the status shown by the view.
        mMeetingInfo.audioFocusStatus = AudioFocusStatus.NONE
    }

    /**
     * 尝试抢回非虚拟焦点
     */
    fun regainAudioFocus() {
        // A failed regain shows a toast, and the result is logged in either case.
        mMediaEngine.regainAudioDeviceFocus { result ->
            if (!result) {
                handleRegainAudioFocus()
            }
            LogHelper.info(TAG, "regain device focus: $result")
        }
    }


}
