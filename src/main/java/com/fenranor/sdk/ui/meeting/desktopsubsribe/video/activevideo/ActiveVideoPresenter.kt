/*
 * Drives the active-speaker video tile in the desktop-subscribe window. onBind creates a renderer
 * surface and subscribes the view to share-video, meeting and active-member streams. A
 * SurfaceHolder callback attaches the active video stream when the surface is created and removes
 * it when the surface is destroyed. The stream id lives in the shared VideoItemModel, where -1
 * means no stream is attached. onUnbind releases the stream, the renderer context, the callback
 * and the member subscriptions, then nulls mData and mView, so onVisibilityChanged, which
 * dereferences mData with !!, must only run between onBind and onUnbind.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe.video.activevideo

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.util.LogHelper
import com.fenranor.maxme.model.MaxResolution
import com.fenranor.sdk.R
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.media.IMediaEngine
import com.fenranor.sdk.model.meeting.DesktopSubscribeInfo
import com.fenranor.sdk.model.meeting.MeetingMember
import com.fenranor.sdk.ui.meeting.desktopsubsribe.video.BaseHostVideoPresenter
import com.fenranor.sdk.ui.meeting.desktopsubsribe.video.IWindowVideoView
import com.fenranor.sdk.ui.meeting.video.data.VideoItemModel
import com.fenranor.sdk.ui.meeting.video.data.VideoViewType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoRenderer
import java.util.concurrent.TimeUnit

class ActiveVideoPresenter(private val context: Context, private val desktopSubscribeInfo: DesktopSubscribeInfo) :
    BaseHostVideoPresenter(desktopSubscribeInfo) {

    private val TAG = "ActiveVideoPresenter"
    private val mediaEngine: IMediaEngine = MLEngine.getMLEngine().mediaEngine
    /**
     * Holds only the current active member's subscriptions; it is replaced whenever the active uid
     * changes and disposed in onUnbind.
     */
    private var mActiveCompositeDisposable: CompositeDisposable? = null

    override fun onBind(view: IWindowVideoView) {
        mView = view

        // The renderer must exist before the binders below run, because the share-video handler
        // and onVisibilityChanged dereference mData!!.surfaceView.
        val surfaceViewRenderer = mediaEngine.createVideoRenderer(context.applicationContext, false)
        surfaceViewRenderer.setZOrderMediaOverlay(true)
        mData = VideoItemModel(surfaceViewRenderer, VideoViewType.ACTIVE_VIDEO)

        addBinder(
            desktopSubscribeInfo.showShareVideoObservable
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
        ) {
            // Emissions are dropped, not queued, while the view is absent or not showing; a later
            // onVisibilityChanged(true) reapplies the current showShareVideo state.
            if (mView == null || mView?.isShowing() == false) {
                return@addBinder
            }

            // On true the surface callback is registered (a no-op if one is already tagged) and
            // the surface is handed to the view; on false the callback is detached and the view
            // gets no surface.
            if (it) {
                addSurfaceViewCallback(mData!!.surfaceView!!, mData!!)
                mView?.configureSurfaceView(mData!!.surfaceView)
            } else {
                removeSurfaceCallback()
                mView?.configureSurfaceView(null)
            }
            mView?.onShowShareVideo(it)
        }

        addBinder(
            meetingInfo.activeVideoEnableObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
        ) {
            LogHelper.log("activeVideoEnableObservable enable: $it")
            // Enable changes reach the view only while share video is shown.
            if (desktopSubscribeInfo.showShareVideo) {
                mView?.onVideoEnabled(it)
            }
        }

        addBinder(meetingInfo.activeUidObservable
            .observeOn(AndroidSchedulers.mainThread()), { uid ->
            LogHelper.logWithTag(TAG, "active user changed to $uid")
            // A uid with no matching entry in memberList is ignored, so the previous member's
            // bindings stay live.
            val member = meetingInfo.memberList.firstOrNull { it.uid == uid }
            if (member != null) {
                mData?.apply {
                    this.member = member
                    // Disposing the old member's subscriptions first stops the previous active
                    // member from updating the view.
                    mActiveCompositeDisposable?.dispose()
                    mActiveCompositeDisposable = CompositeDisposable()
                    mActiveCompositeDisposable = bindStateForMember(member!!)
                    mActiveCompositeDisposable?.add(member!!.nameObservable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe { name ->
                            mView?.setNickName(name)
                        })
                    // Pushes the member's current values in one pass, gated on showShareVideo like
                    // the per-member subscriptions.
                    if (desktopSubscribeInfo.showShareVideo) {
                        mView?.setNickName(member!!.name)
                        mView?.setUserAvatar(member!!.avatar, member!!.name, member.platformType)
                        mView?.onMicEnable(this.member!!.isAudioEnable)
                        if (member!!.isAudioEnable) {
                            mView?.onVolumeUpdate(member!!.micVolume)
                        }
                        // A null network level falls back to 0, so it is shown as bad here.
                        mView?.onNetworkBad((member?.getNetworkLevel() ?: 0) == 0)
                        // blockingFirst waits on the main thread until mainVenueUidObservable
                        // yields a value.
                        mView?.onMainVenueUpdate(
                            member?.uid == meetingInfo.mainVenueUidObservable.blockingFirst()
                        )
                    }
                }
            }
        })

        addBinder(
            meetingInfo.activeVideoFirstFrameObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
        ) {
            LogHelper.log("activeVideoFirstFrameObservable rendered: $it")
            if (desktopSubscribeInfo.showShareVideo) {
                mView?.onVideoFirstFrameRendered(it)
            }
        }

        addBinder(meetingInfo.mainVenueUidObservable
            .observeOn(AndroidSchedulers.mainThread()), { mainVenueUid ->
            mView?.onMainVenueUpdate(mainVenueUid.isNotEmpty() && mData?.member?.uid == mainVenueUid)
        })
    }

    private fun removeSurfaceCallback() {
        (mData?.surfaceView?.getTag(R.id.videoItemViewSurfaceCallback) as? SurfaceHolder.Callback)?.run {
            mData?.surfaceView?.holder?.removeCallback(this)
        }
        // Clearing the tag lets addSurfaceViewCallback register a callback again later.
        mData?.surfaceView?.setTag(R.id.videoItemViewSurfaceCallback, null)
    }

    private fun addSurfaceViewCallback(surfaceView: SurfaceView, itemData: VideoItemModel) {
        // The tag doubles as a registered marker, so repeated share-video or visibility events add
        // at most one callback per surface.
        if (surfaceView.getTag(R.id.videoItemViewSurfaceCallback) == null) {
            val surfaceCallback = object : SurfaceHolder.Callback {
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    // The size stored here is what updateVideoStretch passes to the renderer.
                    itemData.width = width
                    itemData.height = height
                    updateVideoStretch()
                }

                override fun surfaceCreated(holder: SurfaceHolder) {
                    mData?.let { data ->
                        if (data.activeId == -1) {
                            mediaEngine.initVideoRendererContext(data.surfaceView!!, false)
                            mediaEngine.addActiveVideo(
                                data.surfaceView!!,
                                MaxResolution.RESOLUTION_180
                            ) { isSuccess, streamId ->
                                if (isSuccess) {
                                    // activeId is set only on success; after a failure it stays
                                    // -1, so the next surfaceCreated tries again.
                                    data.activeId = streamId
                                    updateVideoStretch()
                                }
                            }
                        }
                    }
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    mData?.apply {
                        if (activeId != -1) {
                            // Resetting to -1 lets a later surfaceCreated attach the stream again;
                            // the renderer context is released on every destroy.
                            mediaEngine.removeActiveVideo(activeId) { }
                            activeId = -1
                        }
                        this.surfaceView?.let { mediaEngine.releaseVideoRendererContext(it) }
                    }
                }
            }
            surfaceView.setTag(R.id.videoItemViewSurfaceCallback, surfaceCallback)
            surfaceView.holder.addCallback(surfaceCallback)
        }
    }

    /**
     * Returns a fresh composite; the caller owns it and must dispose it when the active member
     * changes or the presenter unbinds.
     */
    private fun bindStateForMember(member: MeetingMember): CompositeDisposable {
        val compositeDisposable = CompositeDisposable()
        member.apply {
            LogHelper.logWithTag(TAG, "bind event for $name/$uid")
            // 开麦状态
            compositeDisposable.add(isAudioEnableObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (desktopSubscribeInfo.showShareVideo) {
                        mView?.onMicEnable(it)
                    }
                })
            // 角色更新
            compositeDisposable.add(roleObservalbe.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView?.onRoleUpdate(it)
                })

            // 音量更新
            compositeDisposable.add(volumeObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // isAudioEnable is read when each volume value arrives, so volume updates are
                    // suppressed while the mic is off.
                    if (isAudioEnable && desktopSubscribeInfo.showShareVideo) {
                        mView?.onVolumeUpdate(it)
                    }
                })

            // 扬声器状态获取
            compositeDisposable.add(isSpeakerEnableObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView?.onSpeakerEnable(it)
                })
            // 网络状态获取
            compositeDisposable.add(networkSignalLevelObservable.observeOn(
                AndroidSchedulers.mainThread()
            )
                .subscribe {
                    if (desktopSubscribeInfo.showShareVideo) {
                        // Only an explicit level of 0 is shown as bad; a null level is not.
                        mView?.onNetworkBad(it != null && it == 0)
                    }
                })
        }
        return compositeDisposable
    }

    // Fills the view with the video at the current surface size.
    private fun updateVideoStretch() {
        // The cast requires the renderer created in onBind to be a SurfaceViewRenderer; it uses
        // the width and height last stored by surfaceChanged.
        mData?.apply {
            (this.surfaceView as SurfaceViewRenderer).setStretch(
                VideoRenderer.JavaStretchContext(
                    true,
                    VideoRenderer.JViewboxStretch.UniformToFill,
                    VideoRenderer.JViewboxStretch.UniformToFill,
                    width, height
                )
            )
        }
    }


    override fun onUnbind(view: IWindowVideoView) {

        mData?.apply {
            // Besides removing the stream, this also resets activeVideoFirstFrameRendered in the
            // meeting info, which surfaceDestroyed does not do.
            if (activeId != -1) {
                mediaEngine.removeActiveVideo(activeId) { }
                meetingInfo.activeVideoFirstFrameRendered = false
                activeId = -1
            }
            surfaceView?.apply {
                mediaEngine.releaseVideoRendererContext(this)
            }
        }

        // The callback is detached after the stream teardown, so the holder cannot start a new
        // stream during unbind.
        removeSurfaceCallback()
        mActiveCompositeDisposable?.dispose()
        // With mView null, the share-video handler returns early and the other handlers' mView?.
        // calls do nothing.
        mData = null
        mView = null
    }

    fun onVisibilityChanged(visible: Boolean) {
        // When the window becomes visible, the surface is reattached only if share video is shown.
        if (visible) {
            if (desktopSubscribeInfo.showShareVideo) {
                addSurfaceViewCallback(mData!!.surfaceView!!, mData!!)
                mView?.configureSurfaceView(mData!!.surfaceView)
            } else {
                mView?.configureSurfaceView(null)
            }
            mView?.onShowShareVideo(desktopSubscribeInfo.showShareVideo)
        } else {
            // Hiding only detaches the surface from the view; the holder callback stays
            // registered, so surfaceDestroyed still removes the stream.
            mView?.configureSurfaceView(null)
        }
    }
}
