/*
 * Implements MaxRoom as a singleton, forwarding most operations to native functions. The Kotlin
 * wrappers add debug logging around the native calls. Adding a preview, removing a preview and
 * initialising a renderer all hold the object's monitor, so these three run one at a time. The
 * object also keeps some state: the application Context used for audio permission checks, the
 * active video and content ids (changed only through private setters), and a cached flag recording
 * whether RECORD_AUDIO has been granted. The wrappers for subscribing to active video and content
 * pass the native result, together with the stored id, to the caller's callback.
 */
package com.fenranor.maxme.nativeimp

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.view.SurfaceView
import com.fenranor.maxme.MaxRoom
import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxContentExperience
import com.fenranor.maxme.model.MaxJoinOption
import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.maxme.model.MaxMeetVideoCtrl
import com.fenranor.maxme.model.MaxResolution
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxRoomInfo
import com.fenranor.maxme.model.MaxSubscribeItem
import com.fenranor.maxme.model.MaxViewStretch
import com.fenranor.maxme.observer.MaxAudioObserver
import com.fenranor.maxme.observer.MaxBenefitObserver
import com.fenranor.maxme.observer.MaxCloudRecordObserver
import com.fenranor.maxme.observer.MaxContentObserver
import com.fenranor.maxme.observer.MaxLiveObserver
import com.fenranor.maxme.observer.MaxLocalRecordObserver
import com.fenranor.maxme.observer.MaxRoleObserver
import com.fenranor.maxme.observer.MaxRoomObserver
import com.fenranor.maxme.observer.MaxVideoObserver
import java.util.ArrayList
import org.webrtc.SurfaceViewRenderer

/**
 * <pre>
 * 会议房间控制相关接口。
</pre> *
 */

@SuppressLint("StaticFieldLeak")
internal object RoomJNI : MaxRoom {

    /**
     * Log tag passed to LoggingJNI by every wrapper in this object.
     */
    private var TAG = "RoomJNI"

    /**
     * Needed for the permission check in audioPrivilege. Because the singleton holds this Context,
     * the StaticFieldLeak lint warning is suppressed on the object.
     */
    private var mContext: Context? = null
    /**
     * Stays -1 until setActiveId stores a value. getActiveId and subscribeActiveVideo read it.
     */
    private var mActiveId = -1
    /**
     * Stays -1 until setContentActiveId stores a value. getContentActiveId and
     * subscribeActiveContent read it.
     */
    private var mContentActiveId = -1

    /**
     * Only unmuteLocalMic changes this. Once it becomes true it is never set back to false, so the
     * permission is not checked again.
     */
    private var mAudioPrivilege = false
    /**
     * Returns false when setContext has not been called. Otherwise it returns whether the caller
     * or this process holds RECORD_AUDIO.
     */
    private fun audioPrivilege(): Boolean {
        if (mContext == null) {
            return false
        }
        val audioPermType = mContext!!.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        return audioPermType == PackageManager.PERMISSION_GRANTED
    }

    private fun setActiveId(activeId: Int) {
        mActiveId = activeId
    }

    private fun setContentActiveId(activeId: Int) {
        mContentActiveId = activeId
    }

    /**
     * Native half of addVideoPreview. The public override adds locking and logging around it.
     */
    private external fun addVideoPreviewJni(renderView: SurfaceView, viewId: Int): MaxRet

    /**
     * Holds the object's monitor, the same lock used by removeVideoPreview and initVideoRenderer.
     * This keeps preview add, preview remove and renderer initialisation from overlapping.
     */
    override fun addVideoPreview(renderView: SurfaceView, viewId: Int): MaxRet {
        synchronized(this) {
            LoggingJNI.d(TAG, "begin to add local preview with id: $viewId, surface view: $renderView")
            val ret = addVideoPreviewJni(renderView, viewId)
            LoggingJNI.d(TAG, "end add local preview with id: $viewId, surface view: $renderView")
            return ret
        }
    }

    external override fun applyHost(key: String, complete: MaxCallback)
    external override fun appointHost(uuid: String, complete: MaxCallback)
    external fun cacheAudioReportData(savePath: String, complete: MaxCallback)
    external override fun cancelJoin(): MaxRet
    external override fun changeNickname(uuid: String, nickname: String, complete: MaxCallback)
    external override fun create(option: MaxJoinOption, complete: MaxCallback)
    external override fun disableAudio(): Boolean
    external override fun disableVideo(): Boolean
    external override fun dismiss(complete: MaxCallback)
    external override fun dismissSession(sessionId: String, complete: MaxCallback)
    external override fun enableActiveVideoWithSelf(bEnable: Boolean): MaxRet
    external override fun enableAudio(): Boolean
    external override fun enableLocalVideoPreviewMirror(enable: Boolean): MaxRet
    external override fun enableVideo(): Boolean
    external override fun getAudioReceiveReport(): String
    external override fun getAudioSendReport(): String
    /**
     * Returns the last value stored by setActiveId, or -1 if nothing has been stored.
     */
    override fun getActiveId(): Int {
        return mActiveId
    }

    override fun getContentActiveId(): Int {
        return mContentActiveId
    }

    external override fun getContentDumpStatus(activeId: Int): Boolean
    external fun getMeetVideoParam(ctrl: MaxMeetVideoCtrl, res: MaxResolution): MaxRet
    external override fun getNetworkSignalStrength(): Int
    external override fun getQualityJson(): String
    external override fun getRoomInfo(): MaxRoomInfo
    external override fun getVideoDumpStatus(uuid: String, streamType: Int): Boolean
    external override fun getVideoReceiveReport(): String
    external override fun getVideoSendReport(): String
    /**
     * Only acts on a SurfaceViewRenderer; any other view type is skipped without an error. Local
     * renderers get the local EGL context from ApiEngineJNI and remote ones get the remote
     * context. The second argument to init is passed as null.
     */
    override fun initVideoRenderer(view: SurfaceView, isLocal: Boolean) {
        synchronized(this) {
            if (view is SurfaceViewRenderer) {
                LoggingJNI.v(TAG, "begin to init video renderer, islocal: $isLocal, view: $view")
                if (isLocal) {
                    view.init(ApiEngineJNI.getLocalEglContext(), null)
                } else {
                    view.init(ApiEngineJNI.getRemoteEglContext(), null)
                }
                LoggingJNI.v(TAG, "init video renderer, islocal:$isLocal, view: $view")
            }
        }
    }

    external override fun inputI420Frame(dataArray: ByteArray, width: Int, height: Int, rotation: Int)
    external override fun inputNV21Frame(dataArray: ByteArray, width: Int, height: Int, rotation: Int)
    external override fun isContentSharing(): Boolean
    external override fun isVideoEnabled(): Boolean
    external override fun isVideoMuted(): Boolean
    external override fun join(option: MaxJoinOption, complete: MaxCallback)
    external override fun kickUser(uuid: String, canRejoin: Boolean, complete: MaxCallback)
    external override fun leave(complete: MaxCallback)
    external override fun muteAll(joinWithMuted: Boolean, unmuteSelfEnabled: Boolean, complete: MaxCallback)
    external override fun muteAllSpeaker(complete: MaxCallback)
    external override fun muteLocalCamera(): Boolean
    external fun muteLocalMicJNI(): Boolean
    /**
     * Plain pass-through. Unlike unmuteLocalMic, it does not touch the permission flag.
     */
    override fun muteLocalMic(): Boolean {
        return muteLocalMicJNI()
    }

    external override fun muteLocalSpeaker(): Boolean
    external override fun muteRemoteMic(uuid: String, complete: MaxCallback)
    external override fun muteSpeaker(uid: String, complete: MaxCallback)
    external override fun pauseContentShare(complete: MaxCallback)
    external override fun permitSpeaking(uuid: String, complete: MaxCallback)
    external override fun regainAudioDeviceFocus(): Boolean
    external override fun rejectSpeaking(uuid: String, complete: MaxCallback)
    external override fun removeHost(uuid: String, complete: MaxCallback)
    private external fun removeVideoPreviewJni(viewId: Int): MaxRet

    /**
     * Does not take the object's lock, unlike initVideoRenderer. A view that is not a
     * SurfaceViewRenderer is only logged as a failure.
     */
    override fun releaseVideoRenderer(renderer: SurfaceView) {
        LoggingJNI.v(TAG, "begin to release video rendere: $renderer")
        if (renderer is SurfaceViewRenderer) {
            renderer.release()
            LoggingJNI.v(TAG, "end release video rendere: $renderer")
        } else {
            LoggingJNI.v(TAG, "failed to release video rendere: $renderer")
        }
    }

    /**
     * Uses the same lock as addVideoPreview, so a preview cannot be removed while another is being
     * added.
     */
    override fun removeVideoPreview(viewId: Int): MaxRet {
        synchronized(this) {
            LoggingJNI.d(TAG, "begin to remove local preview with id: $viewId")
            val ret = removeVideoPreviewJni(viewId)
            LoggingJNI.d(TAG, "end remove local preview with id: $viewId")
            return ret
        }
    }

    external override fun replyTurnOnCameraRequest(accept: Boolean, complete: MaxCallback)
    external override fun replyUnmuteMicRequest(accept: Boolean, complete: MaxCallback)
    external override fun requestSpeaking(complete: MaxCallback)
    external override fun requireActiveVideoInfo(activeId: Int)
    external fun restartLocalAudio()
    external override fun resumeContentShare(complete: MaxCallback)
    external override fun revokeSpeakingRequest(complete: MaxCallback)
    external override fun setActiveVideoStretch(renderId: Int, enable: Boolean, horizontalStretch: MaxViewStretch, portraitStretch: MaxViewStretch, canvasW: Int, canvasH: Int): MaxRet
    external override fun setAudioObserver(observer: MaxAudioObserver)
    external override fun setBenefitObserver(observer: MaxBenefitObserver)
    external override fun setCloudRecordObserver(observer: MaxCloudRecordObserver)
    external override fun setContentDumpProperties(roomid: String, activeId: Int, status: Boolean)
    external override fun setContentObserver(observer: MaxContentObserver)
    external override fun setContentShareExperience(mode: MaxContentExperience): MaxRet
    /**
     * Must be called before unmuteLocalMic for the permission check to succeed. Without a Context,
     * audioPrivilege always returns false and local audio is never restarted.
     */
    fun setContext(context: Context) {
        mContext = context
    }

    external override fun setExternalState(state: String): MaxRet
    external override fun setLiveObserver(observer: MaxLiveObserver)
    external override fun setLocalPreviewResolution(resolution: MaxResolution): MaxRet
    external override fun setLocalRecordObserver(observer: MaxLocalRecordObserver)
    external override fun setMainVenue(uuid: String, isMainVenue: Boolean, complete: MaxCallback)
    external fun setMeetVideoParam(ctrl: MaxMeetVideoCtrl, res: MaxResolution, value: Int): MaxRet
    external override fun setOptions(options: Map<String, Int>, complete: MaxCallback)
    external override fun setPlayoutGain(gain: Float): MaxRet
    external override fun setRoleObserver(observer: MaxRoleObserver)
    external override fun setRoomObserver(observer: MaxRoomObserver)
    external override fun setVideoDumpProperties(roomid: String, uuid: String, videoType: Int, streamType: Int, status: Boolean)
    external override fun setVideoObserver(observer: MaxVideoObserver)
    external override fun setVideoStretch(uid: String, enable: Boolean, horizontalStretch: MaxViewStretch, portraitStretch: MaxViewStretch, canvasW: Int, canvasH: Int): MaxRet
    external override fun startAecDump(path: String, maxBytes: Long)
    external override fun startAudioShare(): MaxRet
    external override fun stopAudioShare(): MaxRet
    external override fun incomingDesktopAudioFrame(dataArray: ByteArray, length: Int, sampleRate: Int, bytesPerSample: Int, channels: Int): Int
    external override fun startCloudRecord(complete: MaxCallback)
    external override fun startContentShare(): MaxRet
    external override fun startLiveStream(complete: MaxCallback)
    external override fun stopAecDump()
    external override fun stopCloudRecord(complete: MaxCallback)
    external override fun stopContentShare(): MaxRet
    external override fun stopLiveStream(complete: MaxCallback)
    external fun subscribeActiveContent(renderView: SurfaceView): MaxRet
    external fun subscribeActiveVideo(renderView: SurfaceView, resolution: MaxResolution): MaxRet
    /**
     * Passes the native subscribe result and the current mContentActiveId to the callback
     * synchronously. It uses the same onSubscribeActiveVideo callback method as the video path.
     */
    override fun subscribeActiveContent(renderView: SurfaceView, callback: MaxRoom.SubscribeCallback) {
        callback.onSubscribeActiveVideo(subscribeActiveContent(renderView), mContentActiveId)
    }

    /**
     * Passes the native subscribe result and the current mActiveId to the callback synchronously.
     */
    override fun subscribeActiveVideo(renderView: SurfaceView, resolution: MaxResolution, callback: MaxRoom.SubscribeCallback) {
        callback.onSubscribeActiveVideo(subscribeActiveVideo(renderView, resolution), mActiveId)
    }

    external fun subscribeVideos(items: ArrayList<MaxSubscribeItem>): MaxRet
    private external fun subscribeVideoJni(uuid: String, renderView: SurfaceView, viewId: Int, resolution: MaxResolution, streamIndex: Int): MaxRet

    /**
     * Unlike adding a preview, this call does not take the object's lock. viewId and streamIndex
     * are passed straight through to native code.
     */
    override fun subscribeVideo(uuid: String, renderView: SurfaceView, viewId: Int, resolution: MaxResolution, streamIndex: Int): MaxRet {
        LoggingJNI.d(TAG, "begin to subscribe remote video with id: $uuid , surface view: $renderView")
        val ret = subscribeVideoJni(uuid, renderView, viewId, resolution, streamIndex)
        LoggingJNI.d(TAG, "end subscribe remote video with id: $uuid , surface view: $renderView")
        return ret
    }

    external override fun transferRole(uuid: String, complete: MaxCallback)
    external override fun turnOffRemoteCamera(uuid: String, complete: MaxCallback)
    external override fun turnOnRemoteCamera(uuid: String, complete: MaxCallback)
    external override fun unmuteAll(complete: MaxCallback)
    external override fun unmuteAllSpeaker(complete: MaxCallback)
    external override fun unmuteLocalCamera(): Boolean
    external fun unmuteLocalMicJNI(): Boolean
    /**
     * The native unmute always runs first, and its result is what gets returned. While the flag is
     * false, each call checks the permission again. For example, if the first call finds the
     * permission denied, the flag stays false and nothing restarts. A later call made after the
     * permission is granted sets the flag and calls restartLocalAudio once. Calls after that skip
     * both the check and the restart.
     */
    override fun unmuteLocalMic(): Boolean {
        val ret = unmuteLocalMicJNI()
        if (!mAudioPrivilege) {
            mAudioPrivilege = audioPrivilege()
            if (mAudioPrivilege) {
                restartLocalAudio()
            }
        }
        return ret
    }

    external override fun unmuteLocalSpeaker(): Boolean
    external override fun unmuteRemoteMic(uuid: String, complete: MaxCallback)
    external override fun unmuteSpeaker(uid: String, complete: MaxCallback)
    private external fun unsubscribeActiveContentJni(activeId: Int): MaxRet
    /**
     * Plain pass-through with no logging or locking. The caller supplies the active id, for
     * example the one given to the subscribe callback.
     */
    override fun unsubscribeActiveContent(activeId: Int): MaxRet {
        return unsubscribeActiveContentJni(activeId)
    }

    /**
     * 取消订阅Active视频
     */
    private external fun unsubscribeActiveVideoJni(renderId: Int): MaxRet

    /**
     * Wraps the native call with begin and end log lines. No lock is held.
     */
    override fun unsubscribeActiveVideo(renderId: Int): MaxRet {
        LoggingJNI.d(TAG, "begin to unsubscribe active video with id: $renderId")
        val ret = unsubscribeActiveVideoJni(renderId)
        LoggingJNI.d(TAG, "end to unsubscribe active video with id: $renderId")
        return ret
    }

    /**
     * Public native call with no Kotlin wrapper. It selects the stream by index rather than by
     * view id.
     */
    external fun unsubscribeVideoByIndex(uuid: String, streamIndex: Int): MaxRet
    private external fun unsubscribeVideoJni(uuid: String, viewId: Int): MaxRet

    /**
     * The viewId should match the one given to subscribeVideo for this uuid.
     */
    override fun unsubscribeVideo(uuid: String, viewId: Int): MaxRet {
        LoggingJNI.d(TAG, "begin to unsubscribe remote video with id: $uuid")
        val ret = unsubscribeVideoJni(uuid, viewId)
        LoggingJNI.d(TAG, "end unsubscribe remote video with id: $uuid")
        return ret
    }

    external override fun updateModeSetting(mediaPattern: MaxMediaPattern, settings: Map<String, Int>, complete: MaxCallback)
    external override fun updateRoomViewStatus(mediaPattern: MaxMediaPattern, complete: MaxCallback)
    external override fun updateVideoUser(newUuid: String, oldUuid: String, renderView: SurfaceView, viewId: Int, resolution: MaxResolution): MaxRet


    /**
     * Creates a new renderer without initialising it, and ignores isLocal. The choice of EGL
     * context is made later, in initVideoRenderer.
     */
    override fun createVideoRenderer(pContext: Context, isLocal: Boolean): SurfaceViewRenderer {
        return SurfaceViewRenderer(pContext)
    }
}
