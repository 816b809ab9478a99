/*
 * RoomJNI is a process-wide singleton that implements MaxRoom mostly by handing each call straight
 * to native code, keeping a thin Kotlin layer only for video renderer setup, logging and
 * microphone permission handling. A renderer made by createVideoRenderer has no EGL context yet;
 * initVideoRenderer attaches the shared local or remote context from ApiEngineJNI before the view
 * is passed to addVideoPreview or subscribeVideo, and releaseVideoRenderer frees it afterwards.
 * The object keeps a Context, two active ids and a cached audio-permission flag. setContext must
 * be called before unmuteLocalMic can ever see the RECORD_AUDIO permission as granted.
 */
package altalor.com.fenranor.maxme.nativeimp

import com.fenranor.maxme.nativeimp.LoggingJNI
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.view.SurfaceView
import com.fenranor.maxme.MaxRoom
import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxContentExperience
import com.fenranor.maxme.model.MaxJoinOption
import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.maxme.model.MaxResolution
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxRoomInfo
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
import org.webrtc.SurfaceViewRenderer

/**
 * The object keeps a Context in a static field for the life of the process, which the
 * StaticFieldLeak lint check would otherwise flag.
 */
@SuppressLint("StaticFieldLeak")
object RoomJNI : MaxRoom {
    private var TAG = "RoomJNI"
    private var mContext: Context? = null
    /**
     * Starts at -1 and changes only through setActiveId; subscribeActiveVideo passes it to its
     * callback and getActiveId returns it.
     */
    private var mActiveId = -1
    private var mContentActiveId = -1
    /**
     * Cached permission result: it starts false and is only ever set to true, so once true,
     * unmuteLocalMic stops rechecking and restartLocalAudio runs at most once per process.
     */
    private var mAudioPrivilege = false;

    /**
     * Returns false when setContext has not been called; otherwise it checks RECORD_AUDIO for the
     * calling process or this one.
     */
    private fun audioPrivilege(): Boolean {
        mContext ?: return false
        return mContext!!.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED
    }

    private fun setActiveId(id: Int) {
        mActiveId = id
    }

    private fun setContentActiveId(id: Int) {
        mContentActiveId = id
    }

    fun setContext(context: Context) {
        mContext = context
    }

    /**
     * Calls the one-argument native overload, then reports its result with mContentActiveId read
     * after that call returns. The content result also goes through onSubscribeActiveVideo, since
     * the callback has no separate content method.
     */
    override fun subscribeActiveContent(renderView: SurfaceView, callback: MaxRoom.SubscribeCallback) {
        callback.onSubscribeActiveVideo(subscribeActiveContent(renderView), mContentActiveId)
    }

    /**
     * Same pattern as the content variant: the native subscribe runs first, then mActiveId is read
     * and handed to the callback together with its MaxRet.
     */
    override fun subscribeActiveVideo(
        renderView: SurfaceView,
        resolution: MaxResolution,
        callback: MaxRoom.SubscribeCallback
    ) {
        callback.onSubscribeActiveVideo(subscribeActiveVideo(renderView, resolution), mActiveId)
    }

    override fun getActiveId(): Int {
        return mActiveId
    }

    override fun getContentActiveId(): Int {
        return mContentActiveId
    }

    /**
     * Holds the object lock, which addVideoPreview and removeVideoPreview also take, so
     * initialization never overlaps a preview change. A view that is not a SurfaceViewRenderer is
     * ignored without a log line, and isLocal chooses which shared EGL context the renderer draws
     * into.
     */
    override fun initVideoRenderer(view: SurfaceView, isLocal: Boolean) {
        synchronized(this) {
            if (view is SurfaceViewRenderer) {
                LoggingJNI.v(TAG, "begin to init video renderer, islocal: ${isLocal}, view: $view")
                if (isLocal) {
                    view.init(ApiEngineJNI.localEglContext, null)
                } else {
                    view.init(ApiEngineJNI.remoteEglContext, null)
                }
                LoggingJNI.v(TAG, "init video renderer, islocal:${isLocal}, view: $view")
            }

        }
    }


    /**
     * Takes no lock, unlike initVideoRenderer. For a SurfaceView of any other type it only logs a
     * failure and leaves the view as it was.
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
     * Returns the native result directly, with no permission check.
     */
    override fun muteLocalMic(): Boolean {
        return muteLocalMicJNI();
    }

    /**
     * The native unmute runs first, and its result is what gets returned; the restart below does
     * not change it. For example, if the app starts without RECORD_AUDIO and the user grants it
     * later, the next unmute sees the grant, sets the flag and calls restartLocalAudio so capture
     * can begin, and later unmutes skip the check.
     */
    override fun unmuteLocalMic(): Boolean {
        var ret = unmuteLocalMicJNI()
        if (!mAudioPrivilege) {
            mAudioPrivilege = audioPrivilege()
            if (mAudioPrivilege) {
                restartLocalAudio()
            }
        }
        return ret;
    }

    /**
     * isLocal is not used here. The returned view has no EGL context until initVideoRenderer is
     * called with the matching isLocal.
     */
    override fun createVideoRenderer(pContext: Context, isLocal: Boolean): SurfaceViewRenderer {
        return SurfaceViewRenderer(pContext)
    }

    /**
     * Only uuid, renderView, id and resolution are handed to native code.
     */
    override fun subscribeVideo(uuid: String, renderView: SurfaceView, id: Int, resolution: MaxResolution, streamIndex: Int): MaxRet {
        LoggingJNI.d(TAG, "begin to subscribe remote video with id: $uuid , surface view: $renderView")
        var ret = subscribeVideoJni(uuid, renderView, id, resolution)
        LoggingJNI.d(TAG, "begin to subscribe remote video with id: $uuid , surface view: $renderView")
        return ret;
    }

    /**
     * Holds the same object lock as removeVideoPreview and initVideoRenderer, and returns the
     * native MaxRet unchanged.
     */
    override fun addVideoPreview(renderView: SurfaceView, id: Int): MaxRet {
        synchronized(this) {
            LoggingJNI.d(TAG, "begin to add local preview with id: $id, surface view: $renderView")
            var ret = addVideoPreviewJni(renderView, id)
            LoggingJNI.d(TAG, "end add local preview with id: $id, surface view: $renderView")
            return ret;
        }
    }

    override fun removeVideoPreview(id: Int): MaxRet {
        synchronized(this) {
            LoggingJNI.d(TAG, "begin to remove local preview with id: $id")
            var ret = removeVideoPreviewJni(id)
            LoggingJNI.d(TAG, "end remove local preview with id: $id")
            return ret
        }

    }

    /**
     * Returns the native MaxRet as is; no Kotlin-side state changes.
     */
    override fun unsubscribeVideo(uuid: String, id: Int): MaxRet {
        LoggingJNI.d(TAG, "begin to unsubscribe remote video with id: $uuid")
        var ret = unsubscribeVideoJni(uuid, id)
        LoggingJNI.d(TAG, "end unsubscribe remote video with id: $uuid")
        return ret
    }

    /**
     * The caller passes the id explicitly, and mActiveId is left as it is.
     */
    override fun unsubscribeActiveVideo(activeId: Int): MaxRet {
        LoggingJNI.d(TAG, "begin to unsubscribe active video with id: $activeId")
        var ret = unsubscribeActiveVideoJni(activeId)
        LoggingJNI.d(TAG, "end to unsubscribe active video with id: $activeId")
        return ret
    }

    override fun unsubscribeActiveContent(activeId: Int): MaxRet {
        return unsubscribeActiveContentJni(activeId)
    }

    /**
     * Native code supplies the bodies of all external functions, bound by JNI to this class and
     * method signature. Renaming any of them, changing a parameter type or moving the package
     * breaks the binding unless the native side changes too.
     */
    private external fun unsubscribeActiveVideoJni(activeId: Int): MaxRet
    private external fun unsubscribeActiveContentJni(activeId: Int): MaxRet
    /**
     * These public overloads are the raw native calls wrapped by the callback-style subscribe
     * methods above.
     */
    external fun subscribeActiveVideo(renderView: SurfaceView, resolution: MaxResolution): MaxRet
    external fun subscribeActiveContent(renderView: SurfaceView): MaxRet
    private external fun unsubscribeVideoJni(uuid: String, id: Int): MaxRet
    private external fun subscribeVideoJni(uuid: String, renderView: SurfaceView, id: Int, resolution: MaxResolution): MaxRet
    private external fun addVideoPreviewJni(renderView: SurfaceView, id: Int): MaxRet
    private external fun removeVideoPreviewJni(id: Int): MaxRet
    /**
     * Being public, these can be called directly, which skips the permission recheck that
     * unmuteLocalMic adds.
     */
    external fun muteLocalMicJNI(): Boolean
    external fun unmuteLocalMicJNI(): Boolean
    external fun restartLocalAudio()
    external override fun regainAudioDeviceFocus(): Boolean

    /**
     * Room lifecycle calls return at once and report their result asynchronously through the
     * MaxCallback.
     */
    external override fun create(option: MaxJoinOption, complete: MaxCallback)
    external override fun join(option: MaxJoinOption, complete: MaxCallback)
    external override fun dismiss(complete: MaxCallback)
    external override fun leave(complete: MaxCallback)
    external override fun cancelJoin(): MaxRet

    external override fun updateVideoUser(newId: String, oldId: String,
                                          renderView: SurfaceView, id: Int, resolution: MaxResolution): MaxRet

    external override fun getQualityJson(): String

    /**
     * Options are passed as a name-to-integer map and copied to native code as given.
     */
    external override fun setOptions(params: Map<String, Int>, complete: MaxCallback)
    external override fun muteAll(muteExceptEnabled: Boolean, unmuteSelfEnabled: Boolean, complete: MaxCallback)
    external override fun muteRemoteMic(uuid: String, complete: MaxCallback)
    external override fun muteSpeaker(uuid: String, complete: MaxCallback)
    external override fun requestSpeaking(complete: MaxCallback)
    external override fun permitSpeaking(uuid: String, complete: MaxCallback)
    external override fun turnOnRemoteCamera(uuid: String, complete: MaxCallback)
    external override fun turnOffRemoteCamera(uuid: String, complete: MaxCallback)
    external override fun appointHost(uuid: String, complete: MaxCallback)
    external override fun transferRole(uuid: String, complete: MaxCallback)
    external override fun changeNickname(uuid: String, name: String, complete: MaxCallback)
    external override fun removeHost(uuid: String, complete: MaxCallback)
    external override fun kickUser(uuid: String, canRejoin: Boolean, complete: MaxCallback)

    external override fun startLiveStream(complete: MaxCallback)
    external override fun stopLiveStream(complete: MaxCallback)
    external override fun startCloudRecord(complete: MaxCallback)
    external override fun stopCloudRecord(complete: MaxCallback)
    /**
     * No result is returned; the requested information comes back by a route other than this call.
     */
    external override fun requireActiveVideoInfo(id: Int)
    /**
     * Native code sets stretch per render id for the active video and per uuid for remote users,
     * with separate horizontal and portrait modes and a target size.
     */
    external override fun setActiveVideoStretch(renderId: Int, bEnable: Boolean, horizontalStretch: MaxViewStretch, portraitStretch: MaxViewStretch, nWidth: Int, nHeight: Int): MaxRet
    external override fun setVideoStretch(uuid: String, bEnable: Boolean, horizontalStretch: MaxViewStretch, portraitStretch: MaxViewStretch, nWidth: Int, nHeight: Int): MaxRet
    external override fun setLocalPreviewResolution(resolution: MaxResolution): MaxRet

    /**
     * An NV21 frame holds width*height*3/2 bytes, so a 640x480 frame is 460800 bytes; rotation is
     * passed through unchanged.
     */
    external override fun inputNV21Frame(dataArr: ByteArray, width: Int, height: Int, rotation: Int)

    /**
     * I420 uses the same 12 bits per pixel as NV21, so the buffer size works out the same, but the
     * planes are laid out differently.
     */
    external override fun inputI420Frame(dataArr: ByteArray, width: Int, height: Int, rotation: Int)

    /**
     * The sample layout fields describe the PCM buffer to native code, and the Int result is
     * returned as native code gives it.
     */
    external override fun incomingDesktopAudioFrame(dataArr: ByteArray, numberOfSamples: Int, sampleRate: Int, bytesPerSample: Int,
                                                    nChannels: Int): Int

    /**
     * These local media toggles report success as a Boolean instead of a MaxRet.
     */
    external override fun muteLocalCamera(): Boolean
    external override fun muteLocalSpeaker(): Boolean
    external override fun unmuteLocalCamera(): Boolean
    external override fun unmuteLocalSpeaker(): Boolean
    external override fun disableAudio(): Boolean
    external override fun enableAudio(): Boolean
    external override fun disableVideo(): Boolean
    external override fun enableVideo(): Boolean

    external override fun muteAllSpeaker(complete: MaxCallback)
    external override fun unmuteAllSpeaker(complete: MaxCallback)
    external override fun isVideoEnabled(): Boolean
    external override fun isVideoMuted(): Boolean
    external override fun isContentSharing(): Boolean
    external override fun enableLocalVideoPreviewMirror(bMirror: Boolean): MaxRet
    external override fun enableActiveVideoWithSelf(bEnable: Boolean): MaxRet
    external override fun setPlayoutGain(currentMaxGain: Float): MaxRet

    external override fun startContentShare(): MaxRet
    external override fun stopContentShare(): MaxRet
    external override fun pauseContentShare(complete: MaxCallback)
    external override fun resumeContentShare(complete: MaxCallback)
    external override fun updateRoomViewStatus(type: MaxMediaPattern, complete: MaxCallback)

    /**
     * Each report is returned as a String produced by native code.
     */
    external override fun getVideoSendReport(): String
    external override fun getVideoReceiveReport(): String
    external override fun getAudioSendReport(): String
    external override fun getAudioReceiveReport(): String
    external override fun getNetworkSignalStrength(): Int
    external override fun getRoomInfo(): MaxRoomInfo

    external override fun updateModeSetting(pattern: MaxMediaPattern, mode: Map<String, Int>, complete: MaxCallback)
    external override fun unmuteAll(complete: MaxCallback)
    external override fun unmuteRemoteMic(uuid: String, complete: MaxCallback)
    external override fun unmuteSpeaker(uuid: String, complete: MaxCallback)
    external override fun rejectSpeaking(uuid: String, complete: MaxCallback)
    external override fun revokeSpeakingRequest(complete: MaxCallback)
    external override fun replyUnmuteMicRequest(accept: Boolean, complete: MaxCallback)
    external override fun replyTurnOnCameraRequest(accept: Boolean, complete: MaxCallback)
    external override fun dismissSession(uuid: String, complete: MaxCallback)
    external override fun setMainVenue(uuid: String, isMainVenue: Boolean, complete: MaxCallback)
    external override fun getVideoDumpStatus(uuid: String, streamType: Int): Boolean
    external override fun getContentDumpStatus(activeId: Int): Boolean
    external override fun startAudioShare(): MaxRet
    external override fun stopAudioShare(): MaxRet
    external override fun setContentShareExperience(expMode: MaxContentExperience): MaxRet

    /**
     * Native code keeps each observer it is given and delivers room, media, role and recording
     * events through it.
     */
    external override fun setContentObserver(observer: MaxContentObserver)
    external override fun setBenefitObserver(observer: MaxBenefitObserver)
    external override fun setLiveObserver(observer: MaxLiveObserver)
    external override fun setLocalRecordObserver(observer: MaxLocalRecordObserver)
    external override fun setCloudRecordObserver(observer: MaxCloudRecordObserver)
    external override fun setAudioObserver(observer: MaxAudioObserver)
    external override fun setRoomObserver(observer: MaxRoomObserver)
    external override fun setVideoObserver(observer: MaxVideoObserver)
    external override fun setRoleObserver(observer: MaxRoleObserver)

    /**
     * Dump flags are keyed by room id and either uuid with stream type or active id, and the
     * getters above read them back.
     */
    external override fun setVideoDumpProperties(roomid: String, uuid: String, videoType: Int, streamType: Int, status: Boolean)
    external override fun setContentDumpProperties(roomid: String, activeId: Int, status: Boolean)

    external override fun setExternalState(state: String): MaxRet

    /**
     * maxSizeBytes is a Long, so native code can be given a cap above the Int range.
     */
    external override fun startAecDump(filename: String, maxSizeBytes: Long)

    external override fun stopAecDump()

    /**
     * Like the other role requests, the result arrives through the callback and not as a return
     * value.
     */
    external override fun applyHost(pass: String, complete: MaxCallback)
}
