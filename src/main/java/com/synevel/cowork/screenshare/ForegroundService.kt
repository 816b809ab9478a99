/*
 * Keeps the app in the foreground with an ongoing notification while a link is in progress.
 * onStartCommand dispatches on the intent action. The start action creates the channel, builds the
 * notification and calls startForeground. The stop action removes the notification and stops the
 * service, and onDestroy removes it again.
 */
package com.synevel.cowork.screenshare

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

class ForegroundService : Service() {

    /**
     * Returns null, so the service can only be started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun showNotification() {
        // Notification channels exist only from Android O on. Below that, NotificationCompat
        // ignores the channel id and uses the priority set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance or lights,
            // so changed settings only take effect under a new CHANNEL_ID.
            val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE)
            notificationChannel.setLightColor(Color.BLUE)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

            (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.let { nm ->
                nm.createNotificationChannel(notificationChannel)
            }
        }

        val start = Intent()
        // Tapping the notification opens the activity named here by package and class name. The
        // FLAG_IMMUTABLE PendingIntent is accepted on Android 12 and later.
        start.setClassName("com.evrebex.synevel.synevel_work_mobile","com.evrebex.synevel.synevel_work_mobile.MainActivity")
        start.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        val startPendingIntent = PendingIntent.getActivity(this, 0, start, PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
        builder.setSmallIcon(R.mipmap.ic_launcher).setColor(resources.getColor(android.R.color.holo_orange_light))
            .setContentTitle(NOTIFICATION_TITLE)
            .setContentText(NOTIFICATION_TEXT)
            .setPriority(Notification.PRIORITY_MAX)
            .setOnlyAlertOnce(false)
            .setContentIntent(startPendingIntent)
            .setOngoing(true).setAutoCancel(false)
        // A service started through startForegroundService must call startForeground soon, so
        // callers should send ACTION_START_FOREGROUND.
        startForeground(NOTIFICATION_ID, builder.build())
    }


    override fun onDestroy() {
        super.onDestroy()
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START_FOREGROUND -> {
                showNotification()
            }
            ACTION_STOP_FOREGROUND -> {
                stopForeground(true)
                stopSelf()
            }
        }
        // Any other or null action only falls through to the default return value.
        return super.onStartCommand(intent, flags, startId)
    }

    companion object{
        const val ACTION_START_FOREGROUND = "start_foreground"
        const val ACTION_STOP_FOREGROUND = "stop_foreground"
        private const val NOTIFICATION_ID = 109
        private const val NOTIFICATION_TITLE = "SYNEVEL"
        private const val NOTIFICATION_TEXT = "SYNEVEL Link连接中..."
        private const val CHANNEL_ID = "synevel_service"
        private const val CHANNEL_NAME = "synevel background service"
    }
}
