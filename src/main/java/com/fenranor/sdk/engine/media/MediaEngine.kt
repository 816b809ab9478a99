/*
 * Connects the app layer to the MaxRoom and MaxDevice objects. Outgoing requests (video views,
 * mute state, camera, content sharing, audio focus) are logged and mostly wrapped in tasks handed
 * to runOnServiceThread. SDK audio, video and content callbacks arrive on this same object and are
 * fanned out to three listener lists. initEngine must run first, because it registers this engine
 * as the observer on mMaxRoom, and deInitEngine empties the lists. Several requests first read
 * isNetAvailable, which shows a toast and drops the request while the network is down. Renderer
 * setup and release and camera-orientation locking run synchronously on the caller's thread.
 */
package com.fenranor.sdk.engine.media

import android.content.Context
import android.content.Intent
import android.view.SurfaceView
import app.util.LogHelper
import com.fenranor.maxme.model.MaxCameraInfo
import com.fenranor.maxme.model.MaxCameraStateReason
import com.fenranor.maxme.model.MaxContentState
import com.fenranor.maxme.model.MaxNetworkDirection
import com.fenranor.maxme.model.MaxNetworkQuality
import com.fenranor.maxme.model.MaxResolution
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxViewStretch
import com.fenranor.maxme.observer.MaxAudioObserver
import com.fenranor.maxme.observer.MaxContentObserver
import com.fenranor.maxme.observer.MaxVideoObserver
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.BaseEngine
import com.fenranor.sdk.engine.media.IMediaEngine.IAudioObserver
import com.fenranor.sdk.engine.media.IMediaEngine.IContentObserver
import com.fenranor.sdk.engine.media.IMediaEngine.IVideoObserver
import com.fenranor.sdk.utils.ToastUtil
import org.webrtc.SurfaceViewRenderer
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService

/**
 * Implements the three Max observer interfaces itself, so initEngine can register this one object
 * for all of them. The two executors go to BaseEngine, which supplies runOnServiceThread.
 */
internal class MediaEngine(val context: Context, serviceThread: ScheduledExecutorService, workerThread: ScheduledExecutorService)
    : BaseEngine(serviceThread, workerThread), IMediaEngine
    , MaxAudioObserver
    , MaxVideoObserver
    , MaxContentObserver {
    // Built by the given initializer on first access and reused afterwards. With lazy's default
    // synchronized mode, a first use racing between the caller's thread and the service thread
    // still creates a single instance.
    internal val mMaxRoom by lazy(MediaEngineMaxRoomProvider)
    // Uses the same lazy pattern as mMaxRoom. Camera queries, camera switching and orientation
    // locking go through this object rather than the room.
    internal val mMaxDevice by lazy(MediaEngineMaxDeviceProvider)

    // Copy-on-write lists, so each notify loop walks a snapshot. A listener that adds or removes
    // listeners inside its callback does not disturb the current dispatch, and a newly added one
    // first hears the next event.
    private val mAudioEventListeners = CopyOnWriteArrayList<IAudioObserver>()
    private val mVideoEventListeners = CopyOnWriteArrayList<IVideoObserver>()
    private val mContentEventListeners = CopyOnWriteArrayList<IContentObserver>()
    internal var mActiveVideoSizeSmall = false
    // Keyed by uid string. ConcurrentHashMap rejects null keys and values, so a null flag cannot
    // be stored here.
    internal var mRemoteVideoSizeSmall = ConcurrentHashMap<String, Boolean>()

    // Shows a request error toast when the network is unavailable
    private val isNetAvailable: Boolean
        get() {
            // An absent app, an absent netInfo and a false result all count as unavailable,
            // through the elvis default of false. The getter is re-evaluated on every read, so
            // each gated request checks the network again and shows its own toast.
            val ret = MLComponentCenter.app?.netInfo?.isNetworkAvailable ?: false
            if (!ret) {
                ToastUtil.showRequestError(context)
            }
            return ret
        }

    companion object {
        private const val TAG = "MediaEngine"
    }

    // Applies notifier, the event object built by the calling handler, to each audio listener in
    // insertion order on the thread that delivered the SDK callback.
    private fun notifyAudioEngineEvent(notifier: (IAudioObserver) -> Unit) {
        for (listener in this.mAudioEventListeners) {
            notifier(listener)
        }
    }

    // Same snapshot dispatch as the audio variant, used for content-share events.
    private fun notifyContentEngineEvent(notifier: (IContentObserver) -> Unit) {
        for (listener in this.mContentEventListeners) {
            notifier(listener)
        }
    }

    // Internal, unlike the audio and content variants, so other code in the module can raise video
    // events through this engine.
    internal fun notifyVideoEngineEvent(notifier: (IVideoObserver) -> Unit) {
        for (listener in this.mVideoEventListeners) {
            notifier(listener)
        }
    }

    // Returns at once. The task, built from this engine, the view, the resolution and the
    // callback, does the work on the thread runOnServiceThread uses and reports through callback.
    override fun addActiveVideo(surfaceView: SurfaceView, resolution: MaxResolution, callback: (Boolean, Int) -> Unit) {
        LogHelper.info(TAG, "addActiveVideo surfaceView: ${surfaceView.hashCode()} resolution: $resolution")
        runOnServiceThread(MediaEngineAddActiveVideoTask(this, surfaceView, resolution, callback))
    }

    // A listener that is already present (by equals) is not added a second time. The remove
    // methods likewise ignore a listener that is absent.
    override fun addAudioEventListener(listener: IAudioObserver) {
        if (!mAudioEventListeners.contains(listener)) {
            mAudioEventListeners.add(listener)
        }
    }

    override fun addContentEventListener(listener: IContentObserver) {
        if (!mContentEventListeners.contains(listener)) {
            mContentEventListeners.add(listener)
        }
    }

    // The MaxRet from addVideoPreview reaches callBack unchanged, and inside the task, so the
    // callback runs on the service thread and not on the caller's.
    override fun addLocalVideo(surfaceView: SurfaceView, viewId: Int, callBack: (MaxRet) -> Unit) {
        LogHelper.info(TAG, "addLocalVideo surfaceView: ${surfaceView.hashCode()} viewId: $viewId")
        runOnServiceThread(Callable {
            val ret = mMaxRoom.addVideoPreview(surfaceView, viewId)
            LogHelper.info(TAG, "addLocalVideo viewId: $viewId code: ${ret.code} msg: ${ret.msg}")
            callBack(ret)
        })
    }

    // Gated on isNetAvailable. When offline, a toast appears, nothing is queued and callBack is
    // never invoked, so a caller must not wait on it. The same holds for every request below that
    // checks isNetAvailable.
    override fun addRemoteDesktopVideo(surfaceView: SurfaceView, callBack: (MaxRet, Int) -> Unit) {
        if (isNetAvailable) {
            LogHelper.info(TAG, "addRemoteDesktopVideo surfaceView: ${surfaceView.hashCode()}")
            runOnServiceThread(MediaEngineAddRemoteDesktopVideoTask(this, surfaceView, callBack))
        }
    }

    // Not gated on the network. Logged at debug level, and all arguments go to the task.
    override fun addRemoteVideo(surfaceView: SurfaceView, uid: String, viewId: Int, resolution: MaxResolution, callBack: (MaxRet) -> Unit) {
        LogHelper.debug(TAG, "addRemoteVideo uid: $uid surfaceView: ${surfaceView.hashCode()} resolution: $resolution")
        runOnServiceThread(MediaEngineAddRemoteVideoTask(this, uid, surfaceView, viewId, resolution, callBack))
    }

    override fun addVideoEventListener(listener: IVideoObserver) {
        if (!mVideoEventListeners.contains(listener)) {
            mVideoEventListeners.add(listener)
        }
    }

    // Runs synchronously on the caller's thread. The clear colour is set only when the SDK returns
    // an org.webrtc SurfaceViewRenderer: red 25/255≈0.098, green 26/255≈0.102, blue 28/255≈0.110,
    // alpha 1, an opaque near-black. Any other SurfaceView is returned as is.
    override fun createVideoRenderer(context: Context, isLocal: Boolean): SurfaceView {
        LogHelper.log("createVideoRenderer context: $context isLocal: $isLocal")
        val renderer = mMaxRoom.createVideoRenderer(context, isLocal)
        if (renderer is SurfaceViewRenderer) {
            renderer.setSurfaceClearColor(25f / 255f, 26f / 255f, 28f / 255f, 1f)
        }
        return renderer
    }

    // Only the three listener lists are cleared. Nothing here undoes the observer registration
    // made in initEngine, so later SDK callbacks still run these handlers but find no listener to
    // notify until listeners are added again.
    override fun deInitEngine() {
        LogHelper.info(TAG, "deInit media Engine")
        mAudioEventListeners.clear()
        mVideoEventListeners.clear()
        mContentEventListeners.clear()
    }

    // Fire and forget: there is no callback, and the MaxRet is only logged. Passing a Runnable
    // rather than a Callable selects the other runOnServiceThread overload.
    override fun enableActiveVideoWithSelf(enable: Boolean) {
        LogHelper.info(TAG, "enableActiveVideoWithSelf enable: $enable")
        runOnServiceThread(Runnable {
            val ret = mMaxRoom.enableActiveVideoWithSelf(enable)
            LogHelper.info(TAG, "enableActiveVideoWithSelf enable: $enable result code: ${ret.code} msg: ${ret.msg}")
        })
    }

    // Also fire and forget. The Callable yields Unit, and the mirroring result only reaches the
    // log.
    override fun enableLocalVideoMirroringPreview(enable: Boolean) {
        LogHelper.info(TAG, "enableLocalVideoMirroringPreview $enable")
        runOnServiceThread(Callable {
            val ret = mMaxRoom.enableLocalVideoPreviewMirror(enable)
            LogHelper.info(TAG, "enableLocalVideoMirroringPreview enable: $enable result code: ${ret.code} msg: ${ret.msg}")
        })
    }

    // The camera info is read inside the task and handed to callBack on that same thread, so a
    // caller that needs the UI thread must switch to it itself.
    override fun getUsingCameraInfo(callBack: (MaxCameraInfo) -> Unit) {
        LogHelper.info(TAG, "getUsingCameraInfo ")
        runOnServiceThread(Callable {
            val cameraInfo = mMaxDevice.usingCameraInfo()
            LogHelper.info(TAG, "getUsingCameraInfo cameraInfo  index: ${cameraInfo.index}  ${cameraInfo.type}")
            callBack(cameraInfo)
        })
    }

    // Must run before the SDK can deliver any event to this engine. Its first line also forces the
    // lazy creation of mMaxRoom. Passing the same object three times works because this class
    // implements all three observer interfaces.
    override fun initEngine() {
        LogHelper.info(TAG, "init media Engine")
        mMaxRoom.setAudioObserver(this)
        mMaxRoom.setVideoObserver(this)
        mMaxRoom.setContentObserver(this)
    }

    // Synchronous on the caller's thread, like createVideoRenderer and
    // releaseVideoRendererContext. isLocal is passed to the SDK unchanged.
    override fun initVideoRendererContext(renderer: SurfaceView, isLocal: Boolean) {
        LogHelper.info(TAG, "initVideoRendererContext renderer: $renderer isLocal: $isLocal")
        mMaxRoom.initVideoRenderer(renderer, isLocal)
    }

    // A direct synchronous call on mMaxDevice. Nothing is returned to the caller or logged about
    // the outcome.
    override fun lockCameraOrientation(isLock: Boolean) {
        LogHelper.info(TAG, "lockCameraOrientation isLock: $isLock")
        mMaxDevice.lockCameraOrientation(isLock)
    }

    // An empty array is only logged at debug level, so listeners never receive an active-speaker
    // update with no uuids.
    override fun onActiveAudios(uuids: Array<String>) {
        if (uuids.isNotEmpty()) {
            this.notifyAudioEngineEvent(MediaEngineActiveAudiosChanged(uuids))
        } else {
            LogHelper.debug(TAG, "onActiveAudiosChanged uid: null")
        }
    }

    override fun onActiveVideoEnabled(activeId: Int, uid: String, enabled: Boolean) {
        LogHelper.info(TAG, "onActiveVideoEnabled activeId: $activeId uid $uid enable: $enabled")
        notifyVideoEngineEvent(MediaEngineActiveVideoEnabled(activeId, uid, enabled))
    }

    // The event object takes no arguments, so listeners learn that a first frame arrived, but
    // renderId stays in the log.
    override fun onActiveVideoFirstFrameReady(renderId: Int) {
        LogHelper.info(TAG, "onActiveVideoFirstFrameReady renderId: $renderId")
        this.notifyVideoEngineEvent(MediaEngineActiveVideoFirstFrameReady)
    }

    override fun onActiveVideoFrameSize(renderId: Int, newWidth: Int, newHeight: Int) {
        LogHelper.info(TAG, "onActiveVideoFrameSize renderId: $renderId newWidth: $newWidth newHeight: $newHeight ")
    }

    override fun onActiveVideoQuality(renderId: Int, status: MaxNetworkQuality, reason: MaxNetworkDirection) {
    }

    // Listeners receive only the new uuid as a user change; renderId appears only in the log.
    override fun onActiveVideoSource(renderId: Int, uuid: String) {
        LogHelper.info(TAG, "onActiveVideoSource uuid: $uuid renderId: $renderId")
        this.notifyVideoEngineEvent(MediaEngineActiveVideoUserChanged(uuid))
    }

    // The Boolean reason is forwarded unchanged; its meaning is defined by the SDK.
    override fun onAudioDeviceFocusLost(reason: Boolean) {
        LogHelper.log("on audio device focus lost, reason: $reason")
        notifyAudioEngineEvent(MediaEngineAudioDeviceFocusLost(reason))
    }

    override fun onAudioDeviceFocusRegain() {
        LogHelper.log("on audio device focus regain.")
        notifyAudioEngineEvent(MediaEngineAudioDeviceFocusRegain)
    }

    // All four identifiers reach listeners, including operatorUserID. The speaker-mute handlers
    // below forward fewer fields.
    override fun onAudioMuted(uuid: String, operatorUUID: String, operatorUserID: String, operatorNickname: String) {
        LogHelper.info(TAG, "onAudioMute uuid: $uuid fromUuid: $operatorUUID fromNickname: $operatorNickname")
        this.notifyAudioEngineEvent(MediaEngineAudioMuted(uuid, operatorUUID, operatorUserID, operatorNickname))
    }

    // The set of excluded uuids is forwarded as received, together with all three operator fields.
    override fun onAudioMutedAll(excludedUUIDs: Set<String>, operatorUUID: String, operatorUserID: String, operatorNickname: String) {
        LogHelper.log("onAudioMutedAll excludedUUIDs: $excludedUUIDs from user($operatorUUID) operatorUserID: $operatorUserID operatorNickname: $operatorNickname")
        this.notifyAudioEngineEvent(MediaEngineAudioMutedAll(excludedUUIDs, operatorUUID, operatorUserID, operatorNickname))
    }

    // The event receives uuid, fromUuid and fromNickname only; fromUserId is neither forwarded nor
    // logged.
    override fun onAudioSpeakerMute(uuid: String, fromUuid: String, fromUserId: String, fromNickname: String) {
        LogHelper.info(TAG, "onAudioSpeakerMute uuid: $uuid fromUuid: $fromUuid fromNickname: $fromNickname")
        this.notifyAudioEngineEvent(MediaEngineAudioSpeakerMute(uuid, fromUuid, fromNickname))
    }

    // Listeners receive only excludeUuids and fromUuid; fromUserId and fromNickname go no further
    // than this method.
    override fun onAudioSpeakerMuteAll(excludeUuids: Array<String>, fromUuid: String, fromUserId: String, fromNickname: String) {
        LogHelper.info(TAG, "onAudioSpeakerMuteAll excludeUuids: $excludeUuids fromUuid: $fromUuid fromNickname: $fromNickname")
        this.notifyAudioEngineEvent(MediaEngineAudioSpeakerMuteAll(excludeUuids, fromUuid))
    }

    // Mirrors onAudioSpeakerMute: the same three fields are forwarded and fromUserId is left out.
    override fun onAudioSpeakerUnmute(uuid: String, fromUuid: String, fromUserId: String, fromNickname: String) {
        LogHelper.info(TAG, "onAudioSpeakerUnmute uuid: $uuid fromUuid: $fromUuid fromNickname: $fromNickname")
        this.notifyAudioEngineEvent(MediaEngineAudioSpeakerUnmute(uuid, fromUuid, fromNickname))
    }

    // Mirrors onAudioSpeakerMuteAll and forwards only the excluded uuids and fromUuid.
    override fun onAudioSpeakerUnmuteAll(excludeUuids: Array<String>, fromUuid: String, fromUserId: String, fromNickname: String) {
        LogHelper.info(TAG, "onAudioSpeakerUnmuteAll excludeUuids: $excludeUuids fromUuid: $fromUuid fromNickname: $fromNickname")
        this.notifyAudioEngineEvent(MediaEngineAudioSpeakerUnmuteAll(excludeUuids, fromUuid))
    }

    override fun onAudioUnmuted(uuid: String, operatorUUID: String, operatorUserID: String, operatorNickname: String) {
        LogHelper.info(TAG, "onAudioUnmuted uuid: $uuid fromUuid: $operatorUUID fromNickname: $operatorNickname")
        this.notifyAudioEngineEvent(MediaEngineAudioUnmuted(uuid, operatorUUID, operatorUserID, operatorNickname))
    }

    override fun onCapturerFirstFrameArrived(width: Int, height: Int) {
    }

    // Content events carry no data here; activeId is only logged.
    override fun onContentFirstFrameRender(activeId: Int) {
        LogHelper.info(TAG, "onContentFirstFrameRender activeId: $activeId")
        notifyContentEngineEvent(MediaEngineContentFirstFrameRender)
    }

    override fun onContentFrameSize(activeId: Int, newWidth: Int, newHeight: Int) {
        LogHelper.info(TAG, "onContentFirstFrameRender activeId: $activeId newWidth: $newWidth newHeight: $newHeight")
    }

    // The direction type is logged but not forwarded, because MediaEngineContentNetwork takes no
    // arguments.
    override fun onContentNetwork(type: MaxNetworkDirection) {
        LogHelper.info(TAG, "onContentNetwork type: $type")
        notifyContentEngineEvent(MediaEngineContentNetwork)
    }

    // The suspend flag is forwarded; activeId is not.
    override fun onContentShareSuspend(activeId: Int, suspend: Boolean) {
        LogHelper.info(TAG, "onContentShareSuspend activeId: $activeId suspend: $suspend")
        notifyContentEngineEvent(ContentShareSuspendObserver(suspend))
    }

    // The whole MaxContentState is forwarded, and its enum name is logged.
    override fun onContentState(state: MaxContentState) {
        LogHelper.info(TAG, "onContentState state: ${state.name}")
        notifyContentEngineEvent(ContentStateObserver(state))
    }

    // Volume updates are forwarded without logging, unlike most handlers in this class.
    override fun onMicrophoneVolume(volume: Int) {
        notifyAudioEngineEvent(MicrophoneVolumeObserver(volume))
    }

    // Only fromUuid reaches listeners; operationTime is only logged.
    override fun onRejectTurnOnVideo(operationTime: Long, fromUuid: String) {
        LogHelper.info(TAG, "onRejectTurnOnVideo operationTime: $operationTime fromUuid: $fromUuid")
        notifyVideoEngineEvent(RejectTurnOnVideoObserver(fromUuid))
    }

    override fun onRejectedUnmuteMic(operationTime: Long, fromUuid: String) {
        LogHelper.info(TAG, "onRejectedUnmuteMic operationTime: $operationTime fromUuid: $fromUuid")
        notifyAudioEngineEvent(RejectedUnmuteMicObserver(fromUuid))
    }

    // All five values, including autoAccept, are forwarded unchanged to video listeners.
    override fun onRequestTurnOnVideo(operationTime: Long, fromUuid: String, fromUserId: String, fromNickname: String, autoAccept: Boolean) {
        LogHelper.info(TAG, "onRequestTurnOnVideo fromUuid: $fromUuid, fromUserId: $fromUserId operationTime: $operationTime fromNickname: $fromNickname autoAccept: $autoAccept")
        notifyVideoEngineEvent(RequestTurnOnVideoObserver(operationTime, fromUuid, fromUserId, fromNickname, autoAccept))
    }

    // The audio counterpart of onRequestTurnOnVideo, forwarding the same five values to audio
    // listeners.
    override fun onRequestUnmuteMic(operationTime: Long, fromUuid: String, fromUserId: String, fromNickname: String, autoAccept: Boolean) {
        LogHelper.info(TAG, "onRequestUnmute fromUuid: $fromUuid, fromUserId: $fromUserId operationTime: $operationTime fromNickname: $fromNickname autoAccept: $autoAccept")
        notifyAudioEngineEvent(RequestUnmuteMicObserver(operationTime, fromUuid, fromUserId, fromNickname, autoAccept))
    }

    override fun onSpeakerVolume(uid: String, volume: Int) {
        notifyAudioEngineEvent(SpeakerVolumeObserver(uid, volume))
    }

    // This one-argument overload notifies listeners. The overload that takes streamIndex only
    // logs.
    override fun onVideoFirstFrameReady(uuid: String) {
        LogHelper.debug(TAG, "on remote video first frame render for user $uuid")
        notifyVideoEngineEvent(VideoFirstFrameReadyObserver(uuid))
    }

    override fun onVideoFrameSize(uid: String, newWidth: Int, newHeight: Int) {
        LogHelper.info(TAG, "onVideoFrameSizeChanged uid: $uid width: $newWidth, height: $newHeight")
    }

    override fun onVideoNetStatus(status: MaxNetworkQuality, reason: MaxNetworkDirection) {
    }

    // Listeners receive uuid, operatorUuid, operatorUserId and reason, in that order;
    // operatorNickname appears only in the log.
    override fun onVideoMuted(operatorUuid: String, operatorUserId: String, operatorNickname: String, uuid: String, reason: MaxCameraStateReason) {
        LogHelper.info(TAG, "onVideoMuted uuid: $uuid operatorUuid: $operatorUuid operatorUserId: $operatorUserId operatorNickname: $operatorNickname")
        notifyVideoEngineEvent(VideoMutedObserver(uuid, operatorUuid, operatorUserId, reason))
    }

    override fun onVideoQuality(uid: String, quality: MaxNetworkQuality, reason: MaxNetworkDirection) {
        LogHelper.info(TAG, "onVideoQualityChanged uid: $uid quality: ${quality.name} reason: ${reason.name} ")
    }

    override fun onVideoStatusChanged(user: String, viewId: Int, state: Int) {
        LogHelper.debug(TAG, "onVideoStatusChanged user: $user viewId: $viewId")
    }

    override fun onVideoUnmuted(operatorUuid: String, operatorUserId: String, operatorNickname: String, uuid: String, reason: MaxCameraStateReason) {
        LogHelper.info(TAG, "onVideoUnmuted uuid: $uuid operatorUuid: $operatorUuid operatorUserId: $operatorUserId operatorNickname: $operatorNickname")
        notifyVideoEngineEvent(VideoUnmutedObserver(uuid, operatorUuid, operatorUserId, reason))
    }

    override fun onVideoUserChanged(newUser: String, oldUser: String, viewId: Int) {
        LogHelper.debug(TAG, "onVideoUserChanged newUser: $newUser oldUser: $oldUser")
    }

    override fun onVideoFirstFrameReady(uuid: String, streamIndex: Int) {
        LogHelper.debug(TAG, "onVideoFirstFrameReady $uuid streamIndex:$streamIndex")
    }

    // The three flags and callBack go to OpenAllAudioTask. When offline, only the toast appears.
    override fun openAllAudio(open: Boolean, joinWithMuted: Boolean, unmuteSelfEnabled: Boolean, callBack: (MaxRet) -> Unit) {
        if (isNetAvailable) {
            LogHelper.info(TAG, "openAllAudio open: $open joinWithMuted: $joinWithMuted unmuteSelfEnabled: $unmuteSelfEnabled")
            runOnServiceThread(OpenAllAudioTask(this, open, joinWithMuted, unmuteSelfEnabled, callBack))
        }
    }

    // open=true calls unmuteLocalMic and false calls muteLocalMic. The Boolean result goes
    // straight to callBack. Not gated on the network.
    override fun openLocalAudio(open: Boolean, callBack: (Boolean) -> Unit) {
        LogHelper.info(TAG, "openLocalAudio open: $open")
        runOnServiceThread(Callable {
            val result = if (open) {
                mMaxRoom.unmuteLocalMic()
            } else {
                mMaxRoom.muteLocalMic()
            }
            LogHelper.info(TAG, "openLocalAudio open: $open result: $result ")
            callBack(result)
        })
    }

    // Same pattern as openLocalAudio, but for the local camera.
    override fun openLocalVideo(open: Boolean, callBack: (Boolean) -> Unit) {
        LogHelper.info(TAG, "openLocalVideo open: $open")
        runOnServiceThread(Callable {
            val result = if (open) {
                mMaxRoom.unmuteLocalCamera()
            } else {
                mMaxRoom.muteLocalCamera()
            }
            LogHelper.info(TAG, "openLocalVideo open: $open result = $result ")
            callBack(result)
        })
    }

    // The uid is logged before the network check, so offline attempts still leave a log line. The
    // task takes open before uid, the reverse of this method's parameter order.
    override fun openOtherAudio(uid: String, open: Boolean, callBack: (MaxRet) -> Unit) {
        LogHelper.info(TAG, "openOtherAudio uid: $uid open: $open")
        if (isNetAvailable) {
            runOnServiceThread(OpenOtherAudioTask(this, open, uid, callBack))
        }
    }

    override fun openOtherVideo(uid: String, open: Boolean, callBack: (MaxRet) -> Unit) {
        if (isNetAvailable) {
            LogHelper.info(TAG, "openOtherVideo uid: $uid open: $open")
            runOnServiceThread(OpenOtherVideoTask(this, open, uid, callBack))
        }
    }

    // Gated on the network. A false result is logged as a warning and still passed to callback.
    override fun regainAudioDeviceFocus(callback: Function1<Boolean, Unit>) {
        if (isNetAvailable) {
            LogHelper.info(TAG, "regain audio focus.")
            runOnServiceThread(Callable {
                val result = mMaxRoom.regainAudioDeviceFocus()
                if (!result) {
                    LogHelper.warn(TAG, "regain audio focus failed .")
                }
                callback(result)
            })
        }
    }

    // Synchronous on the caller's thread. The renderer goes to the SDK's releaseVideoRenderer
    // unchanged.
    override fun releaseVideoRendererContext(renderer: SurfaceView) {
        LogHelper.info(TAG, "releaseVideoRendererContext renderer: $renderer")
        mMaxRoom.releaseVideoRenderer(renderer)
    }

    // Not gated. Unsubscribes the active video by activeId and passes the MaxRet to callBack on
    // the task's thread.
    override fun removeActiveVideo(activeId: Int, callBack: (MaxRet) -> Unit) {
        LogHelper.info(TAG, "removeActiveVideo activeId: $activeId")
        runOnServiceThread(Callable {
            val ret = mMaxRoom.unsubscribeActiveVideo(activeId)
            LogHelper.info(TAG, "removeActiveVideo activeId: $activeId result code: ${ret.code} msg: ${ret.msg}")
            callBack(ret)
        })
    }

    override fun removeAudioEventListener(listener: IAudioObserver) {
        if (mAudioEventListeners.contains(listener)) {
            mAudioEventListeners.remove(listener)
        }
    }

    override fun removeContentEventListener(listener: IContentObserver) {
        if (mContentEventListeners.contains(listener)) {
            mContentEventListeners.remove(listener)
        }
    }

    // Not gated. The preview is removed by viewId, and the resulting MaxRet reaches callBack.
    override fun removeLocalVideo(viewId: Int, callBack: (MaxRet) -> Unit) {
        LogHelper.info(TAG, "removeLocalVideo viewId: $viewId")
        runOnServiceThread(Callable {
            val ret = mMaxRoom.removeVideoPreview(viewId)
            LogHelper.info(TAG, "removeLocalVideo viewId: $viewId ret: ${ret.code} msg: ${ret.msg}")
            callBack(ret)
        })
    }

    // The content counterpart of removeActiveVideo. It calls unsubscribeActiveContent with
    // activeId and is not gated on the network.
    override fun removeRemoteDesktopVideo(activeId: Int, callBack: (MaxRet) -> Unit) {
        LogHelper.info(TAG, "removeRemoteDesktopVideo activeId: $activeId")
        runOnServiceThread(Callable {
            val ret = mMaxRoom.unsubscribeActiveContent(activeId)
            LogHelper.info(TAG, "removeRemoteDesktopVideo  activeId: $activeId code: ${ret.code} msg: ${ret.msg}")
            callBack(ret)
        })
    }

    // Not gated. uid, viewId and callBack go to RemoveRemoteVideoTask.
    override fun removeRemoteVideo(uid: String, viewId: Int, callBack: (MaxRet) -> Unit) {
        LogHelper.warn(TAG, "removeRemoteVideo uid: $uid")
        runOnServiceThread(RemoveRemoteVideoTask(this, uid, viewId, callBack))
    }

    override fun removeVideoEventListener(listener: IVideoObserver) {
        if (mVideoEventListeners.contains(listener)) {
            mVideoEventListeners.remove(listener)
        }
    }

    // Gated. The accept decision and callback go to ReplyTurnOnCameraRequestTask.
    override fun replyTurnOnCameraRequest(accept: Boolean, callback: (MaxRet) -> Unit) {
        if (isNetAvailable) {
            LogHelper.info(TAG, "replyTurnOnCameraRequest accept： $accept")
            runOnServiceThread(ReplyTurnOnCameraRequestTask(this, accept, callback))
        }
    }

    // Gated, mirroring replyTurnOnCameraRequest for microphone unmute requests.
    override fun replyUnMuteMicRequest(accept: Boolean, callBack: (MaxRet) -> Unit) {
        if (isNetAvailable) {
            LogHelper.info(TAG, "replyUnMuteMicRequest accept： $accept")
            runOnServiceThread(ReplyUnMuteMicRequestTask(this, accept, callBack))
        }
    }

    // callBack may be null, in which case the MaxRet is only logged.
    override fun setLocalPreviewResolution(resolution: MaxResolution, callBack: ((MaxRet) -> Unit)?) {
        LogHelper.info(TAG, "setLocalPreviewResolution resolution: $resolution")
        runOnServiceThread(Callable {
            val ret = mMaxRoom.setLocalPreviewResolution(resolution)
            LogHelper.info(TAG, "setLocalPreviewResolution preview ret: ${ret.code} msg: ${ret.msg}")
            callBack?.invoke(ret)
        })
    }

    // The Intent goes to a standalone task that hands it to MaxApiEngine directly rather than
    // through mMaxRoom.
    override fun setMediaProjectionPermissionResultData(data: Intent) {
        LogHelper.info(TAG, "TAG, setMediaProjectionPermissionResultData $data")
        runOnServiceThread(SetMediaProjectionPermissionResultDataTask(data))
    }

    // All stretch arguments pass unchanged to setVideoStretch, and canvasW and canvasH are not
    // checked here. A null callBack leaves the result in the log only.
    override fun setVideoOutputStretch(uid: String, enable: Boolean, horizontal: MaxViewStretch, portrait: MaxViewStretch, canvasW: Int, canvasH: Int, callBack: ((MaxRet) -> Unit)?) {
        LogHelper.info(TAG, "setVideoOutputStretch uid: $uid enable: $enable horizontal: $horizontal portrait: $portrait canvasW: $canvasW canvasH: $canvasH")
        runOnServiceThread(Callable {
            val ret = mMaxRoom.setVideoStretch(uid, enable, horizontal, portrait, canvasW, canvasH)
            LogHelper.info(TAG, "setVideoOutputStretch uid: $uid code: ${ret.code} msg: ${ret.msg}")
            callBack?.invoke(ret)
        })
    }

    // Gated. The start result from startContentShare goes to callBack.
    override fun startDesktopSharePublish(callBack: (MaxRet) -> Unit) {
        if (isNetAvailable) {
            LogHelper.info(TAG, "startDesktopSharePublish")
            runOnServiceThread(Callable {
                val ret = mMaxRoom.startContentShare()
                LogHelper.debug(TAG, "startDesktopSharePublish code: ${ret.code} msg: ${ret.msg}")
                callBack(ret)
            })
        }
    }

    // There is no callback; the stop result is only logged. When offline, the toast appears and
    // nothing is queued.
    override fun stopDesktopSharePublish() {
        if (isNetAvailable) {
            LogHelper.info(TAG, "stopDesktopSharePublish")
            runOnServiceThread(Callable {
                val ret = mMaxRoom.stopContentShare()
                LogHelper.info(TAG, "stopDesktopSharePublish code: ${ret.code} msg: ${ret.msg}")
            })
        }
    }

    // Not gated. index is passed straight to mMaxDevice.switchCamera, and the MaxRet is reported
    // through callBack.
    override fun switchCamera(index: Int, callBack: (MaxRet) -> Unit) {
        LogHelper.info(TAG, "selectCamera index: $index")
        runOnServiceThread(Callable {
            val ret = mMaxDevice.switchCamera(index)
            LogHelper.info(TAG, "selectCamera index: $index code = ${ret.code} msg: ${ret.msg} ")
            callBack(ret)
        })
    }
}
