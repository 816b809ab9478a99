/*
 * Keeps the app in the foreground during a meeting with an ongoing notification, and relays
 * screen-capture permission results. Callers start it with one of three actions: START posts the
 * notification and enters the foreground, STOP leaves the foreground and stops the service, and
 * REQUEST_PERMISSION posts the notification first, then turns the result code and data extras into
 * a MediaProjection and broadcasts the data back inside this package. Posting first means the
 * service is already in the foreground when getMediaProjection runs, which recent Android versions
 * require.
 */
package com.synevel.cowork.fenranor

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

class ForegroundService : Service() {

    companion object {
        private const val CHANNEL_ID = "synevel_service"
        private const val CHANNEL_NAME = "synevel background service"
        private const val NOTIFICATION_TITLE = "SYNEVEL"
        private const val NOTIFICATION_TEXT = "MAXHUB会议中..."
        /**
         * Reusing one id makes every startForeground call replace the same notification rather
         * than stacking new ones.
         */
        private const val NOTIFICATION_ID = 108

        const val ACTION_START_FOREGROUND = "start_foreground"
        const val ACTION_STOP_FOREGROUND = "stop_foreground"
        const val ACTION_REQUEST_PERMISSION = "request_permission"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Takes the notification down when the system or STOP destroys the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
    }

    /**
     * Builds the ongoing notification and promotes the service with it; a channel is created on
     * API 26 and above, and creating an existing channel id again is harmless.
     */
    private fun showNotification() {
        // Android 8.0 需要创建NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_NONE keeps the channel silent, while the notification itself is still
            // needed for startForeground.
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE
            )
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            manager?.createNotificationChannel(channel)
        }
        // Explicit intent naming the host app's main activity by package and class, so tapping the
        // notification brings that activity forward instead of starting this service.
        val intent = Intent()
        intent.setClassName("com.evrebex.synevel.synevel_work_mobile", "com.evrebex.synevel.synevel_work_mobile.MainActivity")
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setColor(resources.getColor(android.R.color.holo_orange_light))
            .setContentTitle(NOTIFICATION_TITLE)
            .setContentText(NOTIFICATION_TEXT)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOnlyAlertOnce(false)
            .setContentIntent(pendingIntent)
            .setOngoing(true) // ongoing用来设置正在进行的事件通知，是一种不可删除的通知
            .setAutoCancel(false)
        startForeground(NOTIFICATION_ID, notification.build())
    }

    /**
     * A null intent or action falls through every branch and only the default result is returned;
     * unknown actions are ignored the same way.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.action?.apply {
            when (this) {
                ACTION_START_FOREGROUND -> {
                    showNotification()
                }
                ACTION_STOP_FOREGROUND -> {
                    stopForeground(true)
                    stopSelf()
                }
                ACTION_REQUEST_PERMISSION -> {
                    showNotification()
                    // Falls back to 0 when the result-code extra is missing; the projection step
                    // below then depends only on the data extra.
                    val resultCode = intent!!.getIntExtra(RequestPermissionActivity.EXTRA_CODE, 0)
                    val projectionData = intent!!.getParcelableExtra<Intent>(RequestPermissionActivity.EXTRA_DATA)
                    val projectionManager =
                        getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                    // Without projection data nothing is created and no broadcast is sent, so the
                    // waiting receiver never hears back.
                    if (projectionData != null) {
                        projectionManager.getMediaProjection(resultCode, projectionData)

                        val resultBroadcast = Intent(RequestPermissionActivity.BROADCAST_REQUEST_RESULT)
                        // setPackage limits delivery to receivers in this app, so the projection
                        // data is not broadcast to other packages.
                        resultBroadcast.setPackage(packageName)
                        resultBroadcast.putExtra(RequestPermissionActivity.EXTRA_DATA, projectionData)
                        sendBroadcast(resultBroadcast)
                    }
                }
            }
        }
        // Returns the base Service result rather than choosing a restart mode here.
        return super.onStartCommand(intent, flags, startId)
    }
}
