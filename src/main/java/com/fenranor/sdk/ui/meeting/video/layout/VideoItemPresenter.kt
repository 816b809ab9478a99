/*
 * Presents one video tile in a meeting grid. It owns a renderer surface created by the media
 * engine and, while bound to a view, turns meeting and member observables into view calls and
 * subscribes or unsubscribes the video stream on that surface. onBind pushes the member's current
 * name, avatar and mic state, then wires streams by view type: the active tile follows the
 * meeting's active uid and rebinds member state when it changes, while other tiles follow their
 * member's video flag, page visibility and big-view flag. subscribeVideo and unSubscribeVideo pick
 * the engine calls by view type, and a SurfaceHolder callback reapplies stretch and first-frame
 * state when the surface size changes.
 */
package com.fenranor.sdk.ui.meeting.video.layout

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.util.LogHelper
import com.fenranor.maxme.model.MaxResolution
import com.fenranor.maxme.model.MaxRet
import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.media.IMediaEngine
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.ui.ReactivePresenter
import com.fenranor.sdk.ui.meeting.video.data.VideoItemModel
import com.fenranor.sdk.ui.meeting.video.data.VideoViewType
import com.fenranor.sdk.ui.utils.IClickHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoRenderer
import java.util.concurrent.TimeUnit

/**
 * The surface is created once per presenter in the initializer, so it survives bind and unbind
 * cycles and is reused when the presenter is bound to another view. The engine is told it renders
 * the local member from data.member?.isSelf, with false when there is no member.
 */
class VideoItemPresenter(
    context: Context,
    val data: VideoItemModel,
    private val clickHandler: IClickHandler
) : ReactivePresenter<IVideoItemView>() {

    companion object {
        private const val TAG = "VideoItemPresenter"
        /**
         * Debounce window in milliseconds for the visibility streams: if the combined value goes
         * true, false, true within 100 ms, only the last value is handled.
         */
        private const val DELAY_TIMEOUT = 100L
        /**
         * View id for the local preview in the active position. Add and remove must use the same
         * id, so unSubscribeVideo derives it from the view type exactly as subscribeVideoInternal
         * does.
         */
        private const val LOCAL_ACTIVE_VIEW_ID = 1001
        /**
         * View id for the ordinary local preview tile, kept apart from LOCAL_ACTIVE_VIEW_ID so the
         * two local registrations can be removed independently.
         */
        private const val LOCAL_VIEW_ID = 1000

    }

    /**
     * Member subscriptions made by bindStateForMember in onBind; disposed in onUnbind and whenever
     * the active uid switches to another listed member.
     */
    private var mMemberCompositeDisposable: CompositeDisposable? = null
    /**
     * Member subscriptions for whoever the active tile currently shows; replaced each time the
     * active uid resolves to a listed member.
     */
    private var mActiveCompositeDisposable: CompositeDisposable? = null // 活动视频
    /**
     * View bound now; null between onUnbind and the next onBind, so every view call goes through
     * ?. and does nothing while unbound.
     */
    private var mView: IVideoItemView? = null

    internal val mMediaEngine: IMediaEngine = MLEngine.getMLEngine().mediaEngine
    /**
     * Requires a running meeting: the !! throws a NullPointerException during construction when
     * MLComponentCenter.meeting is null.
     */
    private val meetingInfo: MeetingInfo = MLComponentCenter.meeting!!.meetingInfo
    private val surfaceView: SurfaceView = mMediaEngine.createVideoRenderer(
        context,
        data.member?.isSelf ?: false
    )

    /**
     * Binds the main-venue badge and the speaking border. onBind runs it for every view type, NONE
     * included.
     */
    private fun bindOtherState() {
        addBinder(
            meetingInfo.mainVenueUidObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
        ) {
            // An empty main-venue uid never matches, so it clears the badge even for a member
            // whose uid is empty.
            mView?.onMainVenueUpdate(
                it.isNotEmpty() && it == data.member?.uid
            )
        }

        // 展示人员边框
        addBinder(
            meetingInfo.activeAudioUserUidObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
        ) { activeAudioUid ->
            val memberSize = meetingInfo.memberList.size
            // The border shows only with more than two members, when this tile's member is the
            // speaking uid, and never on the active video or active local preview tiles. Example:
            // three members, speaking uid "a", a REMOTE_VIDEO tile for "a" gives true; with two
            // members it gives false.
            mView?.updateActiveRect(
                memberSize > 2 &&
                        activeAudioUid == data.member?.uid &&
                        data.viewType != VideoViewType.ACTIVE_VIDEO &&
                        data.viewType != VideoViewType.LOCAL_PREVIEW_ACTIVE
            )
        }
    }

    /**
     * Used only for the ACTIVE_VIDEO tile. The surface callback and view surface are attached
     * before any subscription, so a size change can update the stretch for this renderer.
     */
    private fun bindStateForActive() {
        addSurfaceViewCallback(surfaceView, data)
        mView?.configureSurfaceView(surfaceView)
        // The active stream stays subscribed while the tile is big or on the current page.
        // combineLatest emits nothing until both inputs have emitted once; distinctUntilChanged
        // drops repeated equal results before the debounce.
        addBinder(
            Observable.combineLatest(
                data.isBigViewObservable,
                data.isInCurrentPageObservable,
                BiFunction<Boolean, Boolean, Boolean> { isBigView, isCurrentPage -> isBigView || isCurrentPage }
            )
                .distinctUntilChanged() // 去除重复
                .debounce(DELAY_TIMEOUT, TimeUnit.MILLISECONDS) // 进行节流
                .observeOn(AndroidSchedulers.mainThread())
        ) {
            LogHelper.i(TAG, "active member: ${data.member} video enable: $it, hashcode: ${hashCode()}")
            // On true only the stream is subscribed; showing the video is left to
            // activeVideoEnableObservable below. On false the stream is removed and the video
            // hidden at once.
            if (it) {
                subscribeVideo()
            } else {
                LogHelper.i(TAG, "unsubscribeVideo in active video")
                unSubscribeVideo()
                mView?.onVideoEnabled(false)
            }
        }

        // video enable
        addBinder(
            meetingInfo.activeVideoEnableObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
        ) {
            LogHelper.i(TAG, "activeVideoEnableObservable member: ${data.member}" +
                    " video enable：$it, hashcode: ${hashCode()}")
            // For the active tile, visibility follows the meeting-level active video flag, not a
            // member's own flag.
            mView?.onVideoEnabled(it)
        }

        // active uid
        addBinder(
            meetingInfo.activeUidObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
        ) { targetUid ->
            LogHelper.i(TAG, "active user changed to $targetUid")
            // A uid that is not in the member list is ignored, so the tile keeps its previous
            // member and bindings.
            val targetMember = meetingInfo.memberList.firstOrNull { it.uid == targetUid }
            if (targetMember != null) {
                // 更新数据
                data.member = targetMember

                // Both earlier member bindings are disposed first, so updates from the previous
                // member can no longer reach the view.
                mActiveCompositeDisposable?.dispose()
                mMemberCompositeDisposable?.dispose()
                mActiveCompositeDisposable = CompositeDisposable()
                mActiveCompositeDisposable = bindStateForMember(targetMember)

                // The view is filled straight from the new member's current fields so the tile
                // reflects the switch immediately, before any of the new subscriptions emit.
                mView?.setNickName(
                    targetMember.name,
                    data.viewType == VideoViewType.ACTIVE_VIDEO
                )
                mView?.setUserAvatar(
                    targetMember.avatar,
                    targetMember.name,
                    targetMember.platformType
                )
                mView?.onMicEnable(targetMember.isAudioEnable)
                if (targetMember.isAudioEnable) {
                    // Volume is shown only while audio is enabled, the same rule the volume
                    // subscription applies.
                    mView?.onVolumeUpdate(targetMember.micVolume)
                }
                mView?.onRoleUpdate(targetMember.role)
                mView?.onSpeakerEnable(targetMember.isSpeakerEnable)
                // Network level 0 counts as bad; every other level counts as good.
                mView?.onNetworkBad(targetMember.getNetworkLevel() == 0)
                // blockingFirst blocks the main thread until the main-venue observable yields its
                // first item.
                mView?.onMainVenueUpdate(
                    targetMember.uid ==
                        meetingInfo.mainVenueUidObservable.blockingFirst()
                )
            }
        }

        // The active stream's first-frame flag from the meeting drives the view's rendered state.
        addBinder(meetingInfo.activeVideoFirstFrameObservable.observeOn(AndroidSchedulers.mainThread())) {
            LogHelper.i(TAG, "activeVideoFirstFrameRendered member: ${data.member} rendered：$it")
            mView?.onVideoFirstFrameRendered(it)
        }
    }

    /**
     * Used for every tile except ACTIVE_VIDEO. A null member, meaning the uid is no longer in the
     * live list, binds nothing.
     */
    private fun bindStateForNotActiveVideo(targetMember: MeetingMember?) {
        LogHelper.i(TAG, "VideoItemPresenter ${this.hashCode()} bindStateForNotActiveVideo: ${targetMember?.name}/${targetMember?.uid}, viewBig: ${mView?.isBigView()}")
        // surfaceView subscribe
        if (targetMember != null) {
            // The member's remote first-frame flag drives the view's rendered state.
            addBinder(targetMember.remoteVideoFirstFrameObservable.observeOn(AndroidSchedulers.mainThread())) {
                LogHelper.i(TAG, "remoteVideo rendered：$it member: $targetMember")
                mView?.onVideoFirstFrameRendered(it)
            }

            // Video is wanted when the member's video is enabled and the tile is on the current
            // page or big. Example: enabled true, page false, big true gives true; enabled false
            // gives false whatever the other two are.
            addBinder(
                Observable.combineLatest(
                    targetMember.isVideoEnableObservable,
                    targetMember.isInCurrentPageObservable,
                    data.isBigViewObservable,
                    Function3<Boolean, Boolean, Boolean, Boolean> { videoEnable, isCurrentPage, isBigView ->
                        LogHelper.i(TAG, "VideoItemPresenter ${this.hashCode()} videoEnable: $videoEnable, isCurrentPage: $isCurrentPage, isBigView: $isBigView for member: ${targetMember.name}")
                        videoEnable && (isCurrentPage || isBigView)
                    }
                )
                    .distinctUntilChanged() // 去除重复
                    .debounce(DELAY_TIMEOUT, TimeUnit.MILLISECONDS) // 进行节流
                    .observeOn(AndroidSchedulers.mainThread())
            ) { videoEnable ->
                LogHelper.i(TAG, "videoEnableObservable member video enable : $videoEnable, member name: ${targetMember.name}, isBigView: ${data.isBigView} mView?.isBigView(): ${mView?.isBigView()} member: $targetMember" )
                // The subscription only changes when the model says the tile is not big, or when
                // both the model and the view say it is big. If the model says big but the view
                // does not, only the enable state below is updated.
                if (!data.isBigView || (data.isBigView && mView?.isBigView() == true)) { // viewBig cell 页面显示时 videoEnable 为false 需要处理 调用unsubscribe
                    if (videoEnable) {
                        // The callback and surface are attached before subscribing so the first
                        // size change applies stretch to this renderer.
                        addSurfaceViewCallback(surfaceView, data)
                        mView?.configureSurfaceView(surfaceView)
                        subscribeVideo()
                    } else {
                        // Clearing isUpdate makes the next subscribeVideo do a full subscribe
                        // instead of only a resolution update.
                        data.isUpdate = false
                        LogHelper.i(TAG, "unsubscribeVideo in member video: ${targetMember.name}/${targetMember.uid}")
                        // The view drops the surface before the stream is removed from it.
                        mView?.configureSurfaceView(null)
                        unSubscribeVideo()
                    }
                }

                LogHelper.i(TAG, "video enable：$videoEnable viewType: ${data.viewType}")
                // The enable state is pushed on every combined value, even when the subscription
                // branch above was skipped.
                mView?.onVideoEnabled(videoEnable)
                // Local previews are marked rendered as soon as video is enabled, without waiting
                // for a first-frame event.
                if (videoEnable && (data.viewType == VideoViewType.LOCAL_PREVIEW || data.viewType == VideoViewType.LOCAL_PREVIEW_ACTIVE)) {
                    LogHelper.i(TAG, "video member: ${targetMember.name} rendered：true")
                    mView?.onVideoFirstFrameRendered(true)
                }
            }
        }
    }

    /**
     * Returns a new composite that the caller owns; it is empty for a null member, so disposing it
     * is harmless. Each lambda reads mView when it fires, so updates reach whichever view is bound
     * at that moment.
     */
    private fun bindStateForMember(targetMember: MeetingMember?): CompositeDisposable {
        val compositeDisposable = CompositeDisposable()
        if (targetMember != null) {
            LogHelper.i(TAG, "bind event for ${targetMember.name}/${targetMember.uid}")
            // audio enable
            compositeDisposable.add(
                targetMember.isAudioEnableObservable
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe {
                        LogHelper.i(TAG, "isAudioEnableObservable member ${targetMember.name}/${targetMember.uid} isAudioEnable: $it")
                        mView?.onMicEnable(it)
                    }
            )

            // video enable
            compositeDisposable.add(
                targetMember.isVideoEnableObservable
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe {
                        LogHelper.i(TAG, "isVideoEnableObservable member ${targetMember.name}/${targetMember.uid} video enable：$it")
                        mView?.onVideoEnabled(it)
                    }
            )

            // role
            compositeDisposable.add(
                targetMember.roleObservalbe
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe {
                        LogHelper.i(TAG, "roleObservalbe member ${targetMember.name}/${targetMember.uid} memberRole：$it")
                        mView?.onRoleUpdate(it)
                    }
            )

            // volume
            compositeDisposable.add(
                targetMember.volumeObservable
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe {
                        LogHelper.i(TAG, "volumeObservable member ${targetMember.name}/${targetMember.uid} volumeLevel：$it")
                        // Volume updates are dropped while the member's audio is off, judged by
                        // the member's flag at the time of emission.
                        if (targetMember.isAudioEnable) {
                            mView?.onVolumeUpdate(it)
                        }
                    }
            )

            // speaker
            compositeDisposable.add(
                targetMember.isSpeakerEnableObservable
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe {
                        LogHelper.i(TAG, "isSpeakerEnableObservable member ${targetMember.name}/${targetMember.uid} enable：$it")
                        mView?.onSpeakerEnable(it)
                    }
            )

            // networkLevel
            compositeDisposable.add(
                targetMember.networkSignalLevelObservable
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe { level ->
                        mView?.onNetworkBad(level != null && level == 0)
                    }
            )

            // Name changes update the label; the second argument marks the active video tile.
            compositeDisposable.add(
                targetMember.nameObservable
                    .observeOn(
                        AndroidSchedulers.mainThread()
                    )
                    .subscribe { nickName ->
                        LogHelper.i(TAG, "nameObservable member ${targetMember.name}/${targetMember.uid} nickName：$nickName viewType: ${data.viewType}")
                        mView?.setNickName(
                            nickName,
                            data.viewType == VideoViewType.ACTIVE_VIDEO
                        )
                    }
            )
        }
        return compositeDisposable
    }

    /**
     * The cast throws ClassCastException unless the engine created a SurfaceViewRenderer. It
     * applies UniformToFill with the surface size that surfaceChanged last stored.
     */
    private fun setPreviewStretch() {
        val renderer = surfaceView as SurfaceViewRenderer
        renderer.setStretch(
            VideoRenderer.JavaStretchContext(
                true,
                VideoRenderer.JViewboxStretch.UniformToFill,
                VideoRenderer.JViewboxStretch.UniformToFill,
                data.width,
                data.height
            )
        )
    }

    /**
     * Same cast rule as setPreviewStretch. It passes eight stretch modes, then the size last
     * stored by surfaceChanged, which stays at its earlier value until a callback has run.
     */
    internal fun setVideoStretch() {
        val renderer = surfaceView as SurfaceViewRenderer
        renderer.setStretch(
            VideoRenderer.JavaStretchContext(
                true,
                VideoRenderer.JViewboxStretch.Uniform,
                VideoRenderer.JViewboxStretch.Uniform,
                VideoRenderer.JViewboxStretch.UniformToFill,
                VideoRenderer.JViewboxStretch.Uniform,
                VideoRenderer.JViewboxStretch.Uniform,
                VideoRenderer.JViewboxStretch.UniformToFill,
                VideoRenderer.JViewboxStretch.Boxed,
                VideoRenderer.JViewboxStretch.Boxed,
                data.width,
                data.height
            )
        )
    }

    /**
     * Short tag for logs: member name, uid and the surface hash that also serves as the engine's
     * remote view key.
     */
    internal fun simpleIdentify() = "${data.member?.name}(${data.member?.uid}) + surface(${surfaceView.hashCode()})"

    /**
     * True when this tile shows the member that holds the active uid but is not the active tile
     * itself. blockingFirst waits for the first active uid.
     */
    fun isActive(): Boolean {
        val activeVideoUid = meetingInfo.activeUidObservable.blockingFirst()
        return activeVideoUid == data.member?.uid && data.viewType != VideoViewType.ACTIVE_VIDEO
    }

    fun onDoubleTap() {
        LogHelper.d("$TAG Blake", "onDoubleTap data.viewType: ${data.viewType}")
        // Tiles of type NONE ignore double taps; the others report their type and member uid.
        if (data.viewType != VideoViewType.NONE)
            clickHandler.onDoubleTap(data.viewType, data.member?.uid)
    }

    fun onSingleTap() {
        clickHandler.onSingleTap()
    }

    /**
     * isUpdate works once: when set it is cleared and only the remote resolution changes;
     * otherwise the stream is fully subscribed by view type.
     */
    internal fun subscribeVideo() {
        if (data.isUpdate) {
            data.isUpdate = false
            updateVideoResolution()
        } else {
            subscribeVideoInternal()
        }
    }

    /**
     * Acts only for REMOTE_VIDEO. It re-adds the same member with the same surface key at 720, and
     * the !! throws when the tile has no member.
     */
    private fun updateVideoResolution() {
        LogHelper.i(TAG, "updateVideoResolution update remote video view type: ${data.viewType} uid: ${data.member?.uid}/${data.member?.name}/${surfaceView.hashCode()}")
        // update remote
        if (data.viewType == VideoViewType.REMOTE_VIDEO) {
            val member = data.member!!
            mMediaEngine.addRemoteVideo(surfaceView,member.uid, surfaceView.hashCode(), MaxResolution.RESOLUTION_720) { ret: MaxRet ->
                if (ret.code == 0) {
                    setVideoStretch()
                }
            }
        }
    }

    /**
     * Exceptions from engine calls are logged and swallowed, so a failed subscribe does not reach
     * the Rx subscriber that triggered it.
     */
    private fun subscribeVideoInternal() {
        try {
            when (data.viewType) {
                VideoViewType.LOCAL_PREVIEW, VideoViewType.LOCAL_PREVIEW_ACTIVE -> { // 本地预览
                    // The renderer context is set up as local, true, before the local stream is
                    // attached.
                    mMediaEngine.initVideoRendererContext(surfaceView, true)
                    var viewId = LOCAL_VIEW_ID
                    if (data.viewType == VideoViewType.LOCAL_PREVIEW_ACTIVE) {
                        viewId = LOCAL_ACTIVE_VIEW_ID
                        // The active local preview surface is made a media overlay, so it draws
                        // above surfaces that are not overlays in the same window.
                        surfaceView.setZOrderMediaOverlay(true)
                    }
                    // Stretch is applied only when the engine reports code 0.
                    mMediaEngine.addLocalVideo(surfaceView, viewId) { ret ->
                        if (ret.code == 0) {
                            setPreviewStretch()
                        }
                    }
                }
                VideoViewType.REMOTE_VIDEO -> { // 远端视频
                    // A remote tile without a member returns from the whole method, and nothing is
                    // initialised.
                    val member = data.member ?: return
                    // Big tiles ask for 720 and grid tiles for 360.
                    val resolution: MaxResolution = if (data.isBigView) {
                        MaxResolution.RESOLUTION_720
                    } else {
                        MaxResolution.RESOLUTION_360
                    }
                    mMediaEngine.initVideoRendererContext(surfaceView, false)
                    LogHelper.i(TAG, "add remote video: ${member.uid}/${member.name}/${surfaceView.hashCode()}")
                    // The surface hash is the view key; removeRemoteVideo must be given the same
                    // hash to detach this surface.
                    mMediaEngine.addRemoteVideo(
                        surfaceView,
                        member.uid, surfaceView.hashCode(),
                        resolution
                    ) { ret ->
                        if (ret.code == 0) {
                            setVideoStretch()
                        }
                    }
                }
                VideoViewType.ACTIVE_VIDEO -> { // 活动视频
                    // The active surface is explicitly not an overlay, so an active local preview
                    // overlay can draw above it.
                    surfaceView.setZOrderMediaOverlay(false)
                    mMediaEngine.initVideoRendererContext(surfaceView, false)
                    LogHelper.i(TAG, "add active video: ${data.member?.uid}/${data.member?.name}/${surfaceView.hashCode()}")
                    // Each successful add returns a new id in activeId. An id still stored from an
                    // earlier add is removed first, so only one active renderer stays registered
                    // per cell. -1 means none is registered.
                    mMediaEngine.addActiveVideo(surfaceView, MaxResolution.RESOLUTION_720) { isSuccess: Boolean, activeId: Int ->
                        if (isSuccess) {
                            if (data.activeId != -1) {
                                LogHelper.d(TAG, "remove before add again data.activeId: ${data.activeId} this: ${this.hashCode()} name: ${data.member?.name}")
                                mMediaEngine.removeActiveVideo(data.activeId) { ret ->
                                    LogHelper.w(TAG, "${simpleIdentify()}: remove active preview end code: ${ret.code} msg: ${ret.msg}")
                                }
                            }
                            data.activeId = activeId
                            setVideoStretch()
                        }
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "subscribe video error: $e")
        }
    }

    /**
     * Reapplies the stretch that matches the view type after a size change; NONE does nothing.
     */
    private fun updateVideoStretch() {
        when (data.viewType) {
            VideoViewType.LOCAL_PREVIEW, VideoViewType.LOCAL_PREVIEW_ACTIVE -> {
                setPreviewStretch()
            }
            VideoViewType.ACTIVE_VIDEO, VideoViewType.REMOTE_VIDEO -> {
                setVideoStretch()
            }
            else -> {
            }
        }
    }

    /**
     * The view tag marks one callback per surface, so repeated calls install only one until
     * onUnbind clears the tag. The callback captures this presenter and reads the current data and
     * mView when it fires.
     */
    private fun addSurfaceViewCallback(surfaceView: SurfaceView, itemData: VideoItemModel) {
        if (surfaceView.getTag(R.id.videoItemViewSurfaceCallback) == null) {
            val callback = object : SurfaceHolder.Callback {
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    // The new size is stored first because both stretch setters read data.width
                    // and data.height.
                    itemData.width = width
                    itemData.height = height

                    updateVideoStretch()

                    LogHelper.d(TAG, "surfaceChanged video data viewType: ${data.viewType} member: ${data.member}")

                    // After a resize the rendered state is resynced from stored flags: the
                    // meeting's flag for the active tile, the live member's flag for remote tiles,
                    // and the self member's video flag for every other type.
                    when (data.viewType) {
                        VideoViewType.ACTIVE_VIDEO -> {
                            LogHelper.i(TAG, "surfaceChanged rendered：${meetingInfo.activeVideoFirstFrameRendered}")
                            mView?.onVideoFirstFrameRendered(meetingInfo.activeVideoFirstFrameRendered) // TODO: 第一帧显示确认 并且展示 memberid 是否是会中成员列表
                        }
                        VideoViewType.REMOTE_VIDEO -> {
                            val targetMember =
                                meetingInfo.memberList.firstOrNull {
                                    it.uid == data.member?.uid
                                }

                            if (targetMember != null) {
                                LogHelper.i(TAG, "surfaceChanged targetMember: $targetMember video rendered：${targetMember.remoteVideoFirstFrameRendered}")
                                mView?.onVideoFirstFrameRendered(targetMember.remoteVideoFirstFrameRendered)
                            }
                        }
                        else -> {
                            val selfMember = meetingInfo.memberList.firstOrNull { it.isSelf }
                            if (selfMember != null) {
                                LogHelper.i(TAG, "surfaceChanged selfMember video rendered：${selfMember.isVideoEnable}")
                                mView?.onVideoFirstFrameRendered(
                                    selfMember.isVideoEnable
                                )
                            }
                        }
                    }
                }

                // Hides video for tiles other than local previews when the surface goes away; it
                // does not unsubscribe the stream.
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    LogHelper.i(TAG, "surfaceDestroyed video data viewType: ${data.viewType} member: ${data.member}")
                    // 缩罗模式摧毁时候不处理
                    if (data.viewType != VideoViewType.LOCAL_PREVIEW &&
                        data.viewType != VideoViewType.LOCAL_PREVIEW_ACTIVE) {
                        LogHelper.i(TAG, "video enable：false")
                        mView?.onVideoEnabled(false)
                    }
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                }
            }
            // The tag is set before the callback is added, so any later call sees the surface as
            // already handled.
            surfaceView.setTag(R.id.videoItemViewSurfaceCallback, callback)
            surfaceView.holder.addCallback(callback)
        }
    }

    /**
     * Mirrors subscribeVideoInternal by view type. The engine reports removal results
     * asynchronously, and the renderer context is released right away without waiting for them.
     * Exceptions are logged and swallowed.
     */
    fun unSubscribeVideo() {
        try {
            when (data.viewType) {
                VideoViewType.LOCAL_PREVIEW, VideoViewType.LOCAL_PREVIEW_ACTIVE -> { // 本地预览
                    // The id is derived from the view type in the same way as when the preview was
                    // added.
                    val viewId = if (data.viewType == VideoViewType.LOCAL_PREVIEW) LOCAL_VIEW_ID else LOCAL_ACTIVE_VIEW_ID
                    mMediaEngine.removeLocalVideo(viewId) { ret ->
                        LogHelper.w(TAG, "Blake ${simpleIdentify()}: remove local preview end code: ${ret.code} msg: ${ret.msg}")

                        // When removal returns code -1 it is retried once; the result of the retry
                        // is only logged.
                        if (ret.code == -1) { // 底层ret code = -1 特殊处理
                            mMediaEngine.removeLocalVideo(viewId) { ret ->
                                LogHelper.w(TAG, "Blake ${simpleIdentify()}: remove local preview end code: ${ret.code} msg: ${ret.msg}")
                            }
                        }
                    }
                    // The context is released without waiting for the removal callback.
                    mMediaEngine.releaseVideoRendererContext(surfaceView)
                }
                VideoViewType.REMOTE_VIDEO -> { // 远端视频
                    val member = data.member ?: return
                    LogHelper.i(TAG, "Blake remove remote video: ${member.uid}/${member.name}/${surfaceView.hashCode()}")
                    // Removes by uid and the surface hash, the same key used in addRemoteVideo.
                    mMediaEngine.removeRemoteVideo(member.uid, surfaceView.hashCode()) { ret ->
                        LogHelper.w(TAG, "Blake ${simpleIdentify()}: remove remote preview end code: ${ret.code} msg: ${ret.msg}")
                    }
                    mMediaEngine.releaseVideoRendererContext(surfaceView)
                }
                VideoViewType.ACTIVE_VIDEO -> { // 活动视频
                    LogHelper.d(
                        TAG,
                        "Blake data.activeId: ${data.activeId} this: ${this.hashCode()} name: ${data.member?.name}"
                    )
                    // The active video is removed only when an active id was registered. The
                    // renderer context, first-frame flag and activeId are reset either way.
                    if (data.activeId != -1) {
                        mMediaEngine.removeActiveVideo(data.activeId) { ret ->
                            LogHelper.w(TAG, "Blake ${simpleIdentify()}: remove active preview end code: ${ret.code} msg: ${ret.msg}")
                        }
                    }
                    mMediaEngine.releaseVideoRendererContext(surfaceView)
                    // Clearing the meeting's first-frame flag makes a later active subscription
                    // show unrendered until a new frame is reported.
                    meetingInfo.activeVideoFirstFrameRendered = false
                    data.activeId = -1
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "unsubcribe video error: $e")
        }
    }

    /**
     * The view bound before is told to unbind first, so it lets go of this presenter before the
     * new view takes over.
     */
    override fun onBind(view: IVideoItemView) {
        this.mView?.unBindPresenter()
        this.mView = view

        data.member?.let { member ->
            mView?.setNickName(member.name, data.viewType == VideoViewType.ACTIVE_VIDEO)
            LogHelper.i(TAG, "set user ${member.name} avatar ${member.avatar} viewType: ${data.viewType}.")
            mView?.setUserAvatar(member.avatar, member.name, member.platformType)
            mView?.onMicEnable(member.isAudioEnable)
            LogHelper.i(TAG, "video enable：false")
            // Video starts hidden; the enable streams bound below turn it on.
            mView?.onVideoEnabled(false)
        }

        // A NONE tile has its content cleared; every other type shows the volume icon.
        if (data.viewType == VideoViewType.NONE) { // 不展示的时候 清除界面内容
            mView?.clearView()
        } else {
            mView?.showVolumeIcon()
        }

        // Active-tile bindings are set up before the member bindings below.
        if (data.viewType == VideoViewType.ACTIVE_VIDEO) {
            bindStateForActive()
        }

        // 会中成员列表相关事件订阅
        data.member?.let {
            // Bindings use the member object found by uid in the meeting's current list. If the
            // uid is no longer listed, liveMember is null and no member-specific streams are
            // bound.
            val liveMember = meetingInfo.memberList.firstOrNull { member -> member.uid == it.uid }
            if (data.viewType != VideoViewType.ACTIVE_VIDEO) {
                bindStateForNotActiveVideo(liveMember)
            }

            // For the active tile this composite is also disposed when the active uid later
            // switches members.
            mMemberCompositeDisposable = bindStateForMember(liveMember)
        }

        // Badge and border bindings are added last and run for every view type.
        bindOtherState()
    }

    /**
     * Removes the surface callback and clears its tag so the next bind installs a fresh one, then
     * disposes both member composites. It neither unsubscribes video nor releases the renderer
     * context; that is left to unSubscribeVideo.
     */
    override fun onUnbind(view: IVideoItemView) {
        val tag = surfaceView.getTag(R.id.videoItemViewSurfaceCallback)
        if (tag is SurfaceHolder.Callback) {
            surfaceView.holder?.removeCallback(tag)
        }
        surfaceView.setTag(R.id.videoItemViewSurfaceCallback, null)
        mMemberCompositeDisposable?.dispose()
        mActiveCompositeDisposable?.dispose()
        mView = null
    }
}
