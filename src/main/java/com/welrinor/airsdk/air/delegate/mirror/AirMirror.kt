/*
 * Runs screen sharing in one of two modes, chosen by whether the connect delegate reports a
 * connection to air. Without that connection, calls go to the inherited screenMirror manager. With
 * it, they go through the MaxRoom content share: startMirror calls mirror, which switches the room
 * to the content-share pattern and, in the callback, starts audio share, muting and the projection
 * service before startContentShare. The shared status field gates startMirror and answers
 * isMirroring in connected mode. The teardown methods end in stopMediaProjectService, which undoes
 * what startServiceForMediaProjection set up.
 */
package com.welrinor.airsdk.air.delegate.mirror

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjection
import android.os.Build
import androidx.core.content.ContextCompat
import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.welrinor.airsdk.ScreenSdk
import com.welrinor.airsdk.air.AirServer
import com.welrinor.airsdk.air.delegate.mirror.audio.AudioRecorder
import com.welrinor.airsdk.air.state.MirrorStatus
import com.welrinor.airsdk.utils.AudioMuteUtils
import com.welrinor.airsdk.utils.errorMsg
import com.welrinor.airsdk.utils.isAndroidO
import com.welrinor.airsdk.utils.isAndroidQ
import com.welrinor.airsdk.utils.roomMsg
import com.welrinor.airsdk.utils.scopeDe
import kotlinx.coroutines.delay
import altalor.com.fenranor.maxme.MaxApiEngine
import com.fenranor.maxme.MaxRoom
import com.fenranor.maxme.model.MaxCallback
import com.fenranor.maxme.model.MaxContentExperience
import com.fenranor.maxme.model.MaxMediaPattern
import com.fenranor.maxme.model.MaxRet

class AirMirror : BaseScreenMirror() {

    companion object {
        val TAG: String = AirMirror::class.java.simpleName
        /**
         * Extra keys for the intent that startServiceForMediaProjection sends to
         * MediaProjectService; START is the value put under STATUS.
         */
        const val STATUS = "STATUS"
        const val CODE = "CODE"
        const val DATA = "DATA"
        const val START = 1
        const val STOP = 2
    }

    //录制内部声音
    private var audioDelegate: AudioRecorder? = null
    /**
     * Set only after this class muted system audio itself, so stopMediaProjectService unmutes only
     * in that case.
     */
    private var isMute = false
    /**
     * Fetched once at construction; every share, audio and pattern call in this class goes through
     * this room.
     */
    private val room: MaxRoom = MaxApiEngine.room()
    /**
     * Moves from IDLE to PREPARE_MIRROR in mirror, to SCREEN_MIRRORING when startContentShare
     * succeeds, and back to IDLE on failure, stop or exit.
     */
    private var status: MirrorStatus = MirrorStatus.IDLE
    private val contentListener = AirMirrorContentListener()
    /**
     * Besides the base registration on screenMirror, the content observer is set on the room each
     * time a listener is added.
     */
    override fun addMirrorListener(listener: IMirror.MirrorListener?) {
        super.addMirrorListener(listener)
        room.setContentObserver(contentListener)
    }
    private fun mirror(code: Int, data: Intent) {
        status = MirrorStatus.PREPARE_MIRROR
        // In connected mode isMirroring is true only for SCREEN_MIRRORING, so the PREPARE_MIRROR
        // just set does not count as mirroring; in the other mode screenMirror answers.
        if (isMirroring()) {
            RLog.i(TAG, "start mirror fail,mirroring ")
            return
        }
        // On Android O and later the service is first started without extras; the START extras
        // with the projection result follow in startServiceForMediaProjection.
        if (isAndroidO()) {
            ScreenSdk.context.startService(Intent(ScreenSdk.context, MediaProjectService::class.java))
        }
        room.updateRoomViewStatus(MaxMediaPattern.PATTERN_CONTENT_SHARE, object : MaxCallback {
            override fun callback(ret: MaxRet) {
                RLog.d(TAG, "共享: ret = " + ret.roomMsg())
                // A nonzero code here means nothing was started yet, so only status and the
                // listener need resetting.
                if (ret.code == 0) {
                    // Audio share, muting and the projection service are started before
                    // startContentShare. If the share then fails, stopMediaProjectService releases
                    // them.
                    startServiceForMediaProjection(code, data)
                    // This ret shadows the callback parameter and holds the result of
                    // startContentShare.
                    val ret = room.startContentShare()
                    if (ret.code == 0) {
                        status = MirrorStatus.SCREEN_MIRRORING
                        listener?.onSuccess()
                    } else {
                        status = MirrorStatus.IDLE
                        stopMediaProjectService()
                        listener?.onError(ret.errorMsg())
                    }
                } else {
                    status = MirrorStatus.IDLE
                    listener?.onError(ret.errorMsg())
                }
            }
        })
    }

    override fun isMirroring(): Boolean {
        RLog.i(TAG, "isMirroring,is connect to air: ${ScreenSdk.getConnectDelegate().isConnectToAir()},status: $status")
        return if (!ScreenSdk.getConnectDelegate().isConnectToAir()) {
            screenMirror.isScreenMirroring
        } else {
            status == MirrorStatus.SCREEN_MIRRORING
        }
    }


    /**
     * super.stopMirror acts only when not connected. In connected mode this drops the listener, so
     * later callbacks reach no one until addMirrorListener is called again.
     */
    override fun reset() {
        super.stopMirror()
        RLog.i(TAG, "reset")
        audioDelegate?.release()
        if (!ScreenSdk.getConnectDelegate().isConnectToAir()) {
            screenMirror.destroyScreenMirror()
            screenMirror.removeAllListener()
        } else {
            status = MirrorStatus.IDLE
            listener = null
        }
        isMute = false
        stopMediaProjectService()
    }

    override fun setContentShareExperience(experience: IMirror.AirMirrorType) {
        super.setContentShareExperience(experience)
        RLog.i(TAG, "setContentShareExperience: $experience")
        // Only these two experience values reach the room; any other value leaves the room's
        // setting unchanged.
        if (experience == IMirror.AirMirrorType.CONTENT_QUALITY_EXPERIENCE){
            room.setContentShareExperience(MaxContentExperience.CONTENT_QUALITY_EXPERIENC)
        }else if (experience == IMirror.AirMirrorType.CONTENT_SPEED_EXPERIENCE){
            room.setContentShareExperience(MaxContentExperience.CONTENT_SPEED_EXPERIENCE)
        }
    }

    override fun startMirror(code: Int, data: Intent) {
        // Calls made while preparing or mirroring are ignored, so a second start cannot restart a
        // running share.
        if (status == MirrorStatus.IDLE) {
            isMute = false
            RLog.i(TAG, "startMirror: ${MaxApiEngine.room().getRoomInfo().no}")
            mirror(code, data)
        }
    }

    /**
     * Records only with RECORD_AUDIO granted and on API 29 or later. The recorder is created after
     * a one-second delay inside scopeDe, and audioDelegate is set only after recording starts, so
     * a stop during that second finds no recorder or the previous one.
     */
    fun startRecordAudio(mediaProjection: MediaProjection) {
        if (ContextCompat.checkSelfPermission(
                ScreenSdk.context,
                Manifest.permission.RECORD_AUDIO
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                scopeDe {
                    delay(1000)
                    val recorder = AudioRecorder()
                    recorder.prepare(mediaProjection)
                    recorder.startRecordAudio()
                    audioDelegate = recorder
                }
            }
        }
    }

    fun startServiceForMediaProjection(code: Int, data: Intent) {
        // On Android Q and later, audio share starts here, and system audio is muted when the
        // server asks for muting during mirroring.
        if (isAndroidQ()) {
            room.startAudioShare()
            if (AirServer.instance.isNeedMuteWhenMirror()) {
                AudioMuteUtils.mute(ScreenSdk.context, true)
                isMute = true
            }
        }
        if (isAndroidO()) {
            // Passes the projection result code and data to MediaProjectService together with the
            // START flag.
            val intent = Intent(ScreenSdk.context, MediaProjectService::class.java)
            intent.putExtra(STATUS, START)
            intent.putExtra(CODE, code)
            intent.putExtra(DATA, data)
            ScreenSdk.context.startService(intent)
        }
    }


    /**
     * Stops content share first, then, on Q and later, stops recording, restores the mute this
     * class set and stops audio share; the service stop comes last.
     */
    private fun stopMediaProjectService() {
        room.stopContentShare()
        if (isAndroidQ()) {
            audioDelegate?.stopRecordAudio()
            if (AirServer.instance.isNeedMuteWhenMirror()) {
                if (isMute) {
                    AudioMuteUtils.unmute(ScreenSdk.context, true)
                    isMute = false
                }
            }
            room.stopAudioShare()
        }
        if (isAndroidO()) {
            val intent = Intent(ScreenSdk.context, MediaProjectService::class.java)
            ScreenSdk.context.stopService(intent)
        }
    }

    internal fun exitBySelf() {
        audioDelegate?.stopRecordAudio()
        RLog.d(TAG, "exitBySelf()")
        // Status is reset before the listener is told, so in connected mode isMirroring already
        // reads false inside onSelfExit.
        status = MirrorStatus.IDLE
        listener?.onSelfExit()
        stopMediaProjectService()
    }

    /**
     * Like exitBySelf, status is reset here.
     */
    internal fun onServerExit() {
        RLog.d(TAG, "onServerExit()")
        status = MirrorStatus.IDLE
        audioDelegate?.stopRecordAudio()
        listener?.onMirrorExitByServer()
        stopMediaProjectService()
    }

    /**
     * 命令服务停止屏幕镜像
     */
    override fun stopMirror() {
        RLog.i(TAG, "stopMirror: ${ScreenSdk.getConnectDelegate().isConnectToAir()}")
        if (!ScreenSdk.getConnectDelegate().isConnectToAir()) {
            screenMirror.stopMirror()
        } else {
            try {
                // stopMediaProjectService also calls stopContentShare. The result of the call
                // below decides whether the room goes back to PATTERN_VIEW and onSelfExit fires;
                // on a nonzero code the listener is not told.
                stopMediaProjectService()
                val ret = room.stopContentShare()
                RLog.i(TAG, "stopContentShare: ${ret.roomMsg()}")
                // Reset whatever the stop result, so a later startMirror is accepted.
                status = MirrorStatus.IDLE
                if (ret.code == 0) {
                    room.updateRoomViewStatus(MaxMediaPattern.PATTERN_VIEW, object : MaxCallback {
                        override fun callback(ret: MaxRet) {
                            RLog.d(TAG, "停止共享: ret = " + ret.roomMsg())
                            listener?.onSelfExit()
                        }
                    })
                }
            } catch (e: Exception) {
                // An exception is only logged; if it is thrown before the status line, status
                // keeps its old value.
                RLog.e(TAG,"stopMirror: $e")
            }
        }
    }

}
