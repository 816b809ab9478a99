/*
 * Runs a started service that shows a notification and shows or hides a FloatWindow overlay.
 * startMe sets the static isRunning and isNeedShowNotification flags before the system calls
 * onCreate and then onStartCommand. onStartCommand reads the visibility extra and clears
 * isNeedShowNotification. stopMe does nothing while that flag is still set, so a stop issued
 * before onStartCommand has run is dropped. onDestroy and onTaskRemoved dismiss the notification
 * and reset isRunning, so that startMe can start the service again.
 */
package com.fenranor.sdk.service.meeting;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.annotation.Nullable;

import app.util.LogHelper;

import com.fenranor.sdk.utils.NotificationHelper;

public class FloatService extends Service {
    private static final String TAG = "FloatService";
    private static final String FLOAT_WINDOW_VISIABLE = "float_window_visiable";
    //标示悬浮窗口是否已经开启
    private static Boolean isRunning = false;
    /**
     * Set by startMe and cleared at the end of onStartCommand. While it is true, stopMe returns
     * without stopping the service.
     */
    private static boolean isNeedShowNotification = false;

    private FloatWindow mFloatWindow = new FloatWindow();

    public static void startMe(Context context, boolean floatWindowVisiable) {
        // A second call while isRunning is set returns here, so a different floatWindowVisiable
        // value passed in that call never reaches the service.
        if (isRunning) {
            return;
        }

        isNeedShowNotification = true;
        LogHelper.d(TAG, "start float service .");
        isRunning = true;
        Intent intent = new Intent(context, FloatService.class);
        intent.putExtra(FLOAT_WINDOW_VISIABLE, floatWindowVisiable);
        // From API 26, a start from the background goes through startForegroundService. Older
        // releases use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    public static void stopMe(Context context) {
        if (isNeedShowNotification) {
            return;
        }

        LogHelper.d(TAG, "stop float service .");
        Intent intent = new Intent(context, FloatService.class);
        context.stopService(intent);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d(TAG, "FloatService onCreate");

        // If isRunning was cleared before the system created the service, no window is shown.
        if (!isRunning) {
            LogHelper.w(TAG, "float service already stopped .");
            return;
        }

        // The overlay is shown here only on API 23 and up, and only when overlay permission is
        // granted. Below 23, onCreate shows nothing and leaves the window to onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                mFloatWindow.show(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "float window dismissed .");
        NotificationHelper.getInstance(this).dismissNotification();
        NotificationHelper.destroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                mFloatWindow.dismiss();
            }
        }

        // Reset last, so that startMe can launch the service again once it has been destroyed.
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.d(TAG, "on start float service command, then will show notification");
        // The notification is shown on every start command, even when isRunning is false.
        NotificationHelper.getInstance(this).showNotification(this);

        if (isRunning) {
            if (intent != null) {
                if (mFloatWindow == null) {
                    mFloatWindow = new FloatWindow();
                }
                // A missing extra defaults to true, so a start intent without the extra shows the
                // window.
                boolean floatWindowVisiable = intent.getBooleanExtra(FLOAT_WINDOW_VISIABLE, true);
                if (floatWindowVisiable) {
                    mFloatWindow.show(this);
                } else {
                    mFloatWindow.dismiss();
                }
            }
        } else {
            LogHelper.w(TAG, "float service already stopped when on start command .");
        }

        // From here on, stopMe is allowed to stop the service.
        isNeedShowNotification = false;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogHelper.d(TAG, "on float service task removed .");
        NotificationHelper.getInstance(this).dismissNotification();
        // stopSelf leads to onDestroy, which also dismisses the overlay.
        stopSelf();
        isRunning = false;
        super.onTaskRemoved(rootIntent);
    }
}
