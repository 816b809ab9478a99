/*
 * Runs as a foreground service that holds the screen-capture MediaProjection used for mirroring.
 * On creation it posts its notification on Android 8.0 and later, and registers a package-removal
 * receiver that only logs. A START command carrying the consent result code and data intent builds
 * the MediaProjection and hands it to the mirror delegate for audio recording. releaseResources
 * cancels the notification, stops the projection and stops the service. It runs from onDestroy and
 * from onTaskRemoved, which first stops the mirror through the delegate.
 */
package com.welrinor.airsdk.air.delegate.mirror;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.welrinor.airsdk.ScreenSdk;

public class MediaProjectService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Goes foreground first, before any projection is requested in onStartCommand.
        startForegroundNotification();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // ACTION_PACKAGE_REMOVED broadcasts carry a package: data URI, so without this scheme the
        // filter would match nothing.
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RLog.i(TAG, "onReceive: ");
            }
        }, filter);
    }

    private static final String CHANNEL_ID = "com.welrinor.opensdk.air.delegate.mirror.MediaService";
    private static final int NOTIFICATION_ID = 234234;
    private static final String CHANNEL_NAME = "com.welrinor.opensdk.air.delegate.mirror.channel_name";
    private static final String CHANNEL_DESCRIPTION = "com.welrinor.opensdk.air.delegate.mirror.channel_desc";
    private static final String TAG = "MediaProjectService";
    /**
     * Static, so it is shared by all instances. releaseResources nulls it, which makes a second
     * call skip the cancel.
     */
    public static NotificationManager notificationManager;

    public void startForegroundNotification() {
        // Below Android 8.0 no notification is posted and the service is not put in the
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RLog.i(TAG, "startNotification: ");
            Intent notificationIntent = new Intent(this, MediaProjectService.class);
            // The Intent targets this service class but is wrapped with getActivity.
            // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            // 创建一个用于显示通知的 NotificationBuilder
            // startForeground refuses a notification without a small icon; the app's icon is used.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle("Starting Service")
                    .setContentText("Starting monitoring service")
                    .setContentIntent(pendingIntent);
            Notification notification = builder.build();

            // 创建一个用于支持 Android 8.0 及更高版本的 NotificationChannel
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(CHANNEL_DESCRIPTION);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel must exist before startForeground posts the notification; on Android 8.0
            // and later a notification whose channel is missing is rejected.
            notificationManager.createNotificationChannel(channel);
            // 启动前台服务
            startForeground(NOTIFICATION_ID, notification);
        }
    }


    /**
     * Set only by a START command with a non-null data intent; otherwise it stays null.
     */
    public MediaProjection mediaProjection;

    public final void releaseResources() {
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.cancel(NOTIFICATION_ID);
            notificationManager = null;
        }
        // Nulling the projection after stopping it keeps repeated calls, from onTaskRemoved and
        // then onDestroy, from stopping it twice.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing STATUS extra defaults to -1, which matches no case, so the command is
            // ignored.
            int status = intent.getIntExtra(AirMirror.STATUS, -1);
            RLog.i(TAG, "onStartCommand: " + status);
            switch (status) {
                case AirMirror.START:
                    int resultCode = intent.getIntExtra(AirMirror.CODE, -1);
                    Intent data = intent.getParcelableExtra(AirMirror.DATA);
                    // Without the consent data intent no projection is created and the delegate is
                    // not called.
                    if (data != null) {
                        // The result code and data intent must come from the user's screen-capture
                        // consent; the cast assumes the registered mirror delegate is an
                        // AirMirror.
                        mediaProjection = ((MediaProjectionManager) getApplication()
                                .getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
                        ((AirMirror) ScreenSdk.getMirrorDelegate()).startRecordAudio(mediaProjection);
                    }
                    break;
            }
        }
        // The inherited Service result is a sticky start mode, so the system may restart the
        // service with a null intent; that case is why the intent is null-checked above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        RLog.i(TAG, "onTaskRemoved: ");
        // Stops mirroring through the delegate before the projection it uses is released below.
        ScreenSdk.getMirrorDelegate().stopMirror();
        releaseResources();
        super.onTaskRemoved(rootIntent);
    }
}
