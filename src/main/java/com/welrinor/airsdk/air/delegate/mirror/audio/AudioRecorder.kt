/*
 * Captures audio that other apps play back, through a MediaProjection, and streams it as raw PCM
 * frames into the MaxApiEngine room. prepare must run first: it builds the AudioRecord and the
 * single-thread executor that startRecordAudio uses, and without them starting does nothing.
 * startRecordAudio flips the shared volatile status to RECORDING and runs a read loop on the
 * executor. stopRecordAudio sets status back to IDLE, which ends the loop after its current read.
 * release stops capture, then frees the recorder, the executor and the projection.
 */
package com.welrinor.airsdk.air.delegate.mirror.audio

import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.projection.MediaProjection
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.evrebex.synevel.screensharesdk.common.utils.RLog
import com.welrinor.airsdk.ScreenSdk
import com.welrinor.airsdk.air.state.AudioStatus
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import altalor.com.fenranor.maxme.MaxApiEngine

class AudioRecorder {

    companion object {
        private const val TAG = "AudioDelegate"
        /**
         * Each second of capture at these settings is 48000 frames × 2 channels × 2 bytes = 192000
         * bytes, and the three values are passed with every forwarded frame.
         */
        private const val AUDIO_CONFIG_SAMPLE_RATE = 48000
        private const val AUDIO_CONFIG_PCM_BIT = 2
        private const val AUDIO_CONFIG_CHANNEL_COUNT = 2
    }

    private val context: Context = ScreenSdk.context

    /**
     * Written on the caller's thread and read by the executor's loop, so volatile is needed for an
     * IDLE write to end the loop.
     */
    @Volatile
    private var status: AudioStatus = AudioStatus.IDLE

    private var executor: ExecutorService? = null

    private var audioRecord : AudioRecord? = null

    private var minBufferSize = 0

    private var audioByte : ByteArray? = null

    private var mediaProjection: MediaProjection? = null

    @RequiresApi(Build.VERSION_CODES.Q)
    fun prepare(mediaProjection: MediaProjection) {
        // Stored before the permission check, so release can stop the projection even when the
        // rest of setup is skipped.
        this.mediaProjection = mediaProjection
        try {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor()
            }
            // The same size is used for the read buffer and the recorder; a negative error code
            // here makes the ByteArray allocation throw, which the catch logs.
            minBufferSize = AudioRecord.getMinBufferSize(
                AUDIO_CONFIG_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT
            )
            audioByte = ByteArray(minBufferSize)

            // Only playback tagged with media, unknown or game usage is captured.
            val playbackCaptureConfig = AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .build()

            val audioFormat = AudioFormat.Builder()
                .setSampleRate(AUDIO_CONFIG_SAMPLE_RATE)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                .build()

            audioRecord = AudioRecord.Builder()
                .setAudioFormat(audioFormat)
                .setAudioPlaybackCaptureConfig(playbackCaptureConfig)
                .setBufferSizeInBytes(minBufferSize)
                .build()
        } catch (e: Exception) {
            RLog.e(TAG, "prepare: $e")
        }
    }

    fun release() {
        try {
            RLog.i(TAG, "release")
            stopRecordAudio()
            audioRecord?.release()
            executor?.shutdownNow()
            mediaProjection?.stop()
            mediaProjection = null
            executor = null
        }catch (e: Exception) {
        }
    }

    fun startRecordAudio() {
        try {
            // Prevents a second read loop from starting on the same buffer.
            if (status != AudioStatus.IDLE) {
                RLog.i(TAG, "Already recording audio")
                return
            }
            status = AudioStatus.RECORDING
            RLog.i(TAG, "startRecordAudio")
            audioRecord?.startRecording()
            // Reads captured playback audio and forwards it to the room until recording stops
            executor?.execute {
                while (status == AudioStatus.RECORDING) {
                    val record = audioRecord ?: continue
                    val byteArray = audioByte ?: continue
                    // readSize is a byte count, and zero or negative error codes are dropped
                    // rather than forwarded.
                    val readSize = record.read(byteArray, 0, minBufferSize)
                    if (readSize > 0) {
                        MaxApiEngine.room().incomingDesktopAudioFrame(
                            byteArray,
                            readSize,
                            AUDIO_CONFIG_SAMPLE_RATE,
                            AUDIO_CONFIG_PCM_BIT,
                            AUDIO_CONFIG_CHANNEL_COUNT
                        )
                    }
                }
            }
        } catch (e: Exception) {
            RLog.e(TAG, "startRecordAudio: $e")
        }
    }

    fun stopRecordAudio() {
        RLog.i(TAG, "stopRecordAudio")
        try {
            // Status is cleared before stop so the loop exits once its pending read returns.
            status = AudioStatus.IDLE
            audioRecord?.stop()
        }catch (e: Exception) {
        }
    }
}
