/*
 * Runs the screen that shows another member's shared desktop. On bind it registers as a content
 * observer on the media engine and creates a renderer surface. It hands the surface to the view,
 * adds three bindings on the main thread and then starts the remote desktop subscription. The
 * bindings map the publisher uid to a member name, the share state to the loading or pause view,
 * and the toolbar flag to the view. Unbind stops the subscription and releases the renderer
 * context before it drops the surface and removes the observer. A failed subscribe puts the share
 * state back to IDLE and the meeting back to Video.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe

import android.view.SurfaceView

import app.util.LogHelper

import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.media.IMediaEngine
import com.fenranor.sdk.model.meeting.DesktopShareState
import com.fenranor.sdk.model.meeting.DesktopSubscribeInfo
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.model.meeting.ToolbarConfig
import com.fenranor.sdk.ui.ReactivePresenter
import com.fenranor.sdk.ui.meeting.desktopsubsribe.item.DesktopSubscribePresenter
import com.fenranor.sdk.ui.meeting.desktopsubsribe.video.activevideo.ActiveVideoPresenter

import io.reactivex.android.schedulers.AndroidSchedulers

class DesktopSubscribeFragmentPresenter :
    ReactivePresenter<IDesktopSubscribeFragmentView>(), IMediaEngine.IContentObserver {
    private var mView: IDesktopSubscribeFragmentView? = null
    private val TAG = "DesktopSubscribeFragmentPresenter"
    private val meetingInfo: MeetingInfo
    private val mediaEngine: IMediaEngine = MLEngine.getMLEngine().mediaEngine
    private val toolbarConfig: ToolbarConfig
    private var subscribeView: SurfaceView? = null
    /**
     * -1 means no remote desktop video is subscribed; the add callback sets the real id and each
     * removal callback puts -1 back.
     */
    private var contentActiveId: Int = -1

    private val desktopSubscribeInfo: DesktopSubscribeInfo

    companion object {
        private const val LOCK = "LOCK"
    }

    /**
     * Each read uses !!, so the presenter can only be built while MLComponentCenter.meeting is
     * non-null.
     */
    init {
        meetingInfo = MLComponentCenter.meeting!!.meetingInfo
        contentActiveId = -1
        toolbarConfig = MLComponentCenter.meeting!!.toolbarConfig
        desktopSubscribeInfo = MLComponentCenter.meeting!!.desktopSubscribeInfo
    }

    override fun onBind(view: IDesktopSubscribeFragmentView) {
        mView = view
        mediaEngine.addContentEventListener(this)
        // The renderer must exist before updateSubscribe(true) runs below, because its add branch
        // does nothing while subscribeView is null.
        subscribeView = mediaEngine.createVideoRenderer(view.context, false)
        view.configureSurfaceView(DesktopSubscribePresenter(subscribeView!!))
        addBinder(
            desktopSubscribeInfo.publisherUidObservable.observeOn(AndroidSchedulers.mainThread()),
            {
                // The first member whose uid matches supplies the name; if none matches, the shown
                // name is left as it was.
                for (member in meetingInfo.memberList) {
                    if (member.uid == it) {
                        mView?.updatePublisherName(member.name)
                        break
                    }
                }
            })

        val disposable = desktopSubscribeInfo.subscribeShareStateObservable
            .observeOn(AndroidSchedulers.mainThread())
        addBinder(disposable) {
            LogHelper.debug(TAG, "subscribeShareStateObservable state: $it")
            // Null states and states other than INITIAL, SHARING and PAUSE leave the view as it
            // is.
            it?.let {
                when (it) {
                    DesktopShareState.INITIAL -> mView?.showLoadingView(true)
                    DesktopShareState.SHARING -> mView?.showLoadingView(false)
                    DesktopShareState.PAUSE -> mView?.showPauseView()
                    else -> {}
                }
            }
        }

        addBinder(
            toolbarConfig.showToolbarObservable.observeOn(AndroidSchedulers.mainThread()),
            { mView?.onToolbarShow(it) })

        // This runs last, once the renderer is attached to the view and the bindings are in place.
        updateSubscribe(true)
    }

    override fun onUnbind(view: IDesktopSubscribeFragmentView) {
        LogHelper.info(TAG, "DesktopSubscribe unbind")
        // The subscription has to be torn down before subscribeView is nulled, because the release
        // step inside updateSubscribe reads subscribeView.
        updateSubscribe(false)
        subscribeView = null
        mediaEngine.removeContentEventListener(this)
    }

    // ================================= event handle ================================ //
    private fun onShareSubscribeFail() {
        // Shared by the add callback's error path and the exception handler, so both failure
        // routes leave the same state.
        desktopSubscribeInfo.subscribeShareState = DesktopShareState.IDLE
        meetingInfo.state = MeetingInfo.State.Video
    }

    private fun updateSubscribe(add: Boolean) {
        LogHelper.trace("updateSubscribe add: $add")
        // LOCK is a companion constant, so every instance of this presenter locks on the same
        // object for both add and remove.
        synchronized(LOCK) {
            if (add) {
                subscribeView?.run {
                    try {
                        // A PAUSE state carries over a rebind so the pause view stays up; any
                        // other state becomes INITIAL, which the binding turns into the loading
                        // view.
                        if (desktopSubscribeInfo.subscribeShareState != DesktopShareState.PAUSE) {
                            LogHelper.debug(TAG, "=============== DesktopShareState.INITIAL")
                            desktopSubscribeInfo.subscribeShareState = DesktopShareState.INITIAL
                        }
                        // An earlier subscription is removed before a new one is added, and its id
                        // goes back to -1 in the callback.
                        if (contentActiveId != -1) {
                            mediaEngine.removeRemoteDesktopVideo(contentActiveId) {
                                contentActiveId = -1
                            }
                        }

                        // release the last context
                        subscribeView?.run {
                            // The old context on this surface is released first, so the init below
                            // always starts from a fresh context.
                            mediaEngine.releaseVideoRendererContext(this)
                        }

                        // create context with the currently initialized view
                        mediaEngine.initVideoRendererContext(subscribeView!!, false)

                        // With ret.code 0 and activeId 3, contentActiveId becomes 3 and a later
                        // unbind removes id 3; any nonzero code goes to the failure handler
                        // instead.
                        mediaEngine.addRemoteDesktopVideo(this) { ret, activeId ->
                            if (ret.code == 0) {
                                contentActiveId = activeId
                                LogHelper.info(
                                    TAG,
                                    "Add remote desktop video subscribe successfully, " +
                                            "wait for first frame contentActiveId = $activeId"
                                )
                            } else {
                                LogHelper.error(TAG, "subscribe fail")
                                onShareSubscribeFail()
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception thrown inside the try block resets the state in the same
                        // way as a failed callback.
                        LogHelper.error(TAG, "subscribe timeout")
                        onShareSubscribeFail()
                    }
                }
            } else {
                // This passes whatever id is current, which may be -1, and resets it to -1 in the
                // callback.
                mediaEngine.removeRemoteDesktopVideo(contentActiveId) {
                    LogHelper.debug(
                        TAG,
                        "stopSubscribe removeRemoteDesktopVideo ret: ${it.code} ${it.msg}"
                    )
                    contentActiveId = -1
                }
                subscribeView?.run {
                    mediaEngine.releaseVideoRendererContext(this)
                }
            }
        }
    }

    fun getMemberName(uid: String, name: String): String {
        val members = meetingInfo.memberList
        // Returns an empty string when no member has this uid.
        return members.find { it.uid == uid }?.name ?: ""
    }

    fun getShareVideoPresenter(): ActiveVideoPresenter {
        // Only valid while a view is bound, because it reads mView with !!.
        return ActiveVideoPresenter(mView!!.context, desktopSubscribeInfo)
    }

    fun isNetworkAvailable(): Boolean {
        // Returns false when either the app component or its netInfo is null.
        return MLComponentCenter.app?.netInfo?.isNetworkAvailable ?: false
    }

    fun onSingleTap() {
        // Flipping the flag reaches the view through the showToolbarObservable binding added in
        // onBind.
        toolbarConfig.showToolbar = !toolbarConfig.showToolbar
    }
}
