/*
 * Builds one low-importance ongoing notification titled with the app's label and uses it to put a
 * given service in the foreground; dismissNotification cancels the same id. One instance is kept
 * in the companion, built from the application context, until destroy clears it so that the next
 * getInstance builds a fresh one.
 */
package com.fenranor.sdk.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * The meeting's ongoing notification; showNotification puts the service in the foreground.
 */
class NotificationHelper private constructor(private val context: Context) {
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun showNotification(service: Service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on; creating one again with the same id does not
            // add a second channel.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "fenranor channel", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.presence_video_online)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setOngoing(true)
            .build()
        service.startForeground(NOTIFICATION_ID, notification)
    }

    fun dismissNotification() {
        manager.cancel(NOTIFICATION_ID)
    }

    companion object {
        private const val CHANNEL_ID = "mlsdk"
        private const val NOTIFICATION_ID = 2
        private var instance: NotificationHelper? = null

        @JvmStatic
        fun getInstance(context: Context): NotificationHelper =
            instance ?: NotificationHelper(context.applicationContext).also { instance = it }

        @JvmStatic
        fun destroy() {
            instance = null
        }
    }
}
