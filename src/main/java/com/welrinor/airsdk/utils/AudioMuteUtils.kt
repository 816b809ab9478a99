package com.welrinor.airsdk.utils

import android.content.Context
import android.media.AudioManager

/**
 * Mutes the phone's media stream while it is being shared (the room carries the sound), and
 * gives it back afterwards.
 */
object AudioMuteUtils {
    @JvmStatic
    fun mute(context: Context, showUi: Boolean) {
        adjust(context, AudioManager.ADJUST_MUTE, showUi)
    }

    @JvmStatic
    fun unmute(context: Context, showUi: Boolean) {
        adjust(context, AudioManager.ADJUST_UNMUTE, showUi)
    }

    private fun adjust(context: Context, direction: Int, showUi: Boolean) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, if (showUi) AudioManager.FLAG_SHOW_UI else 0)
    }
}
