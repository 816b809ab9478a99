/*
 * Runs screen projection for mirroring inside an Android service and merges bursts of start
 * requests into one delayed start. Static startMe collects requested resolutions and schedules a
 * background task 500 ms later. That task takes the latest resolution and either restarts
 * projection through MirrorHelper when a MediaProjection already exists, or starts this service
 * with the width and height as extras. onStartCommand shows the mirroring notification, obtains
 * the MediaProjection on Q and later, and starts projection; onDestroy stops it. The static fields
 * requestResolutions, sStartTime and sTask are shared by startMe and the task under the class
 * lock.
 */
package com.evrebex.synevel.screensharesdk.mirror;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.codec.CodecLimit;
import com.evrebex.synevel.screensharesdk.common.codec.Resolution;
import com.evrebex.synevel.screensharesdk.common.utils.AudioUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.ThreadUtils;
import com.evrebex.synevel.screensharesdk.mirror.audio.MirrorAudioManager;
import com.evrebex.synevel.screensharesdk.notification.NotificationHelper;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class MirrorService extends Service {

    private static final String TAG = "MirrorService";
    public static final String SERVICE_NAME = "com.evrebex.synevel.screensharesdk.mirror.MirrorService";
    private static final String KEY_WIDTH = "key_width";
    private static final String KEY_HEIGHT = "key_height";
    public static final String ACTION_SHOW_STOP_MIRROR_NOTIFICATION = "action_show_stop_mirror_notification";
    public static final String ACTION_SHOW_START_MIRROR_NOTIFICATION = "action_show_start_mirror_notification";
    /**
     * Delay in milliseconds between the first request of a batch and the task run; requests inside
     * this window collapse into one start.
     */
    private static final int START_INTERVAL = 500;
    /**
     * Pending requested resolutions, static so all callers and service instances share one batch;
     * only the last entry is used, and the list is emptied by the task callbacks, stopMe and
     * stopProjection.
     */
    private static CopyOnWriteArrayList<Resolution> requestResolutions = new CopyOnWriteArrayList<>();

    /**
     * Time the current batch began; startMe treats a batch older than 1000 ms as stale.
     */
    private static long sStartTime;
    private BroadcastReceiver mNotificationReceiver;
    private BroadcastReceiver mOrientationReceiver;

    /**
     * Non-null while a delayed start is scheduled. Each task callback resets it, unless a newer
     * task has replaced it, so the next startMe schedules a new task.
     */
    private static ThreadUtils.Task sTask;

    /**
     * Cancels the pending delayed start, if there is one; sTask and the request list are reset in
     * the task's own onCancel override rather than here.
     */
    public static void cancelTask() {
        if (sTask != null) {
            RLog.d(TAG, "cancelTask");
            sTask.cancel();
        }
    }

    public static void clearRequest() {
        if (requestResolutions.size() > 0) {
            requestResolutions.clear();
        }
    }

    private void dismissNotification() {
        NotificationHelper.getInstance(getApplicationContext()).dismissNotification();
    }

    private void initNotificationBroadcast() {
        // Maps notification actions to mirroring changes: the START and STOP actions from
        // NotificationHelper change mirroring state and then redraw, while the two SHOW actions
        // only redraw the notification.
        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)){
                    RLog.e(TAG, "Action is null");
                    return;
                }
                if (action.equals(NotificationHelper.ACTION_STOP_MIRROR)) {
                    ScreenShare.getInstance().getScreenMirrorManager().stopMirror();
                    // On Q and later the overload that receives this service instance is used;
                    // older versions use the context-only overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance(context).showMirroringNotification(MirrorService.this,false);
                    } else {
                        NotificationHelper.getInstance(context).showMirroringNotification(false);
                    }
                } else if (action.equals(NotificationHelper.ACTION_START_MIRROR)) {
                    ScreenShare.getInstance().getScreenMirrorManager().startMirror();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance(context).showMirroringNotification(MirrorService.this,true);
                    } else {
                        NotificationHelper.getInstance(context).showMirroringNotification(true);
                    }
                }else if (action.equals(ACTION_SHOW_STOP_MIRROR_NOTIFICATION)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance(context).showMirroringNotification(MirrorService.this,false);
                    } else {
                        NotificationHelper.getInstance(context).showMirroringNotification(false);
                    }
                }else if (action.equals(ACTION_SHOW_START_MIRROR_NOTIFICATION)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NotificationHelper.getInstance(context).showMirroringNotification(MirrorService.this,true);
                    } else {
                        NotificationHelper.getInstance(context).showMirroringNotification(true);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationHelper.ACTION_START_MIRROR);
        filter.addAction(NotificationHelper.ACTION_STOP_MIRROR);
        filter.addAction(ACTION_SHOW_STOP_MIRROR_NOTIFICATION);
        filter.addAction(ACTION_SHOW_START_MIRROR_NOTIFICATION);
        // On Tiramisu and later the receiver is registered as not exported, so broadcasts from
        // other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNotificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNotificationReceiver, filter);
        }
    }

    /**
     * Replaces sTask with a fresh task each time; the callbacks compare sTask with this so a
     * finished older task does not clear the requests or the reference belonging to a newer one.
     */
    private static void initTask(Context context) {
        sTask = new ThreadUtils.Task<Boolean>() {

            @Override
            public void onCancel() {
                clearRequest();
                sTask = null;
            }

            @Override
            public void onFail(Throwable t) {
                // Locks the class, the same lock held by the static synchronized startMe, so the
                // check and reset cannot interleave with a new request.
                synchronized (MirrorService.class) {
                    if (sTask == this) {
                        clearRequest();
                        sTask = null;
                    }
                }
            }

            @Override
            public Boolean doInBackground() {
                boolean exist = MirrorHelper.getInstance().isMediaProjectionExisted();
                RLog.d(TAG, "doInBackground,MediaProjection exist status:" + exist);
                Resolution resolution;
                // Takes the last resolution and empties the list under the class lock; for
                // example, requests for 1280x720 and then 1920x1080 within the window make the
                // task start at 1920x1080.
                synchronized (MirrorService.class) {
                    resolution = requestResolutions.get(requestResolutions.size() - 1);
                    clearRequest();
                }
                // If mirroring stopped while the task waited, nothing is started and false is
                // returned; onSuccess still resets the shared state.
                if (!ScreenShare.getInstance().getScreenMirrorManager().isMirroring()){
                    RLog.e(TAG, "doInBackground, Now is not in the mirror");
                    return false;
                }

                // An existing projection is reused directly and the notification is refreshed by
                // broadcast; otherwise the service is started so onStartCommand can create the
                // projection, using startForegroundService on O and later.
                if (exist) {
                    MirrorHelper.getInstance().startProjection(resolution.getWidth(),resolution.getHeight());
                    sendStartMirrorNotificationBroadcast();
                } else {
                    Intent intent = new Intent(context, MirrorService.class);
                    intent.putExtra(KEY_WIDTH,resolution.getWidth());
                    intent.putExtra(KEY_HEIGHT,resolution.getHeight());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                }
                return true;
            }

            @Override
            public void onSuccess(Boolean result) {
                synchronized (MirrorService.class) {
                    if (sTask == this) {
                        clearRequest();
                        sTask = null;
                    }
                }
            }
        };
    }

    /**
     * True only when audio recording is needed and the config asks for mute; with Bluetooth
     * enabled, additionally only while no Bluetooth device is connected.
     */
    private static boolean needMute(){
        ScreenShare screenShare = ScreenShare.getInstance();
        boolean isMute;
        if (screenShare.getConfig().isEnableBluetooth()){
            isMute = MirrorAudioManager.isNeedRecordAudio()
                    && screenShare.getConfig().IsMirrorMute()
                    && !screenShare.getBtManager().isConnectedByCheckDevice();
        }else {
            isMute = MirrorAudioManager.isNeedRecordAudio()
                    && screenShare.getConfig().IsMirrorMute();
        }
        return isMute;
    }

    public static void sendStartMirrorNotificationBroadcast() {
        if (ScreenShare.getInstance().getConfig().isShowNotification()) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SHOW_START_MIRROR_NOTIFICATION);
            // Limiting the broadcast to this app's package keeps it inside the app, matching the
            // not-exported receiver.
            intent.setPackage(ScreenShare.getInstance().getContext().getPackageName());
            ScreenShare.getInstance().getContext().sendBroadcast(intent);
        }
    }

    public static void sendStopMirrorNotificationBroadcast() {
        // Also checks that ScreenShare has a context, since the broadcast is sent through it.
        if (ScreenShare.getInstance().getConfig().isShowNotification()&&ScreenShare.getInstance().getContext()!=null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_SHOW_STOP_MIRROR_NOTIFICATION);
            intent.setPackage(ScreenShare.getInstance().getContext().getPackageName());
            ScreenShare.getInstance().getContext().sendBroadcast(intent);
        }
    }

    // Requests arriving while a delayed start is pending are collected; the task uses the latest one.
    public static synchronized void startMe(Context context, int width, int height) {
        RLog.d(TAG, "startMe,width: " + width + ", height: " + height + ",requestResolutions size: " + requestResolutions.size() + ", currentTime: " + System.currentTimeMillis());
        // Silences media output by setting its volume to 0, and writes the volume only when it is
        // currently above 0.
        if (needMute()){
            RLog.d(TAG,"start to set volume 0");
            if (AudioUtil.getMediaVolume(context)>0){
                RLog.d(TAG,"set volume to 0");
                AudioUtil.setMediaVolume(context,0);
            }
        }
        // Discards a stale batch: a request at t=0 schedules a task for t=500, and if the list is
        // still non-empty when another request arrives at t=1200, it is cleared so the branch
        // below schedules a new task.
        if (System.currentTimeMillis() - sStartTime > 1000) {
            if (requestResolutions.size() > 0) {
                requestResolutions.clear();
                sStartTime = System.currentTimeMillis();
            }
        }
        // A non-empty list means a task is already scheduled, so the request is only appended;
        // otherwise a new batch starts with its own task.
        if (requestResolutions.size() > 0) {
            requestResolutions.add(new Resolution(width, height));
        } else {
            sStartTime = System.currentTimeMillis();
            requestResolutions.add(new Resolution(width, height));

            initTask(context);
            ThreadUtils.executeByCachedWithDelay(sTask,START_INTERVAL,TimeUnit.MILLISECONDS,1);
        }
    }

    public static void startMe(Context context) {
        // Default resolution is derived by CodecLimit from the server size stored in MirrorHelper.
        Resolution resolution = CodecLimit.getEncodeResolution(MirrorHelper.sServerWidth, MirrorHelper.sServerHeight);
        startMe(context, resolution.getWidth(),resolution.getHeight());
    }

    private void startProjection(){
        MirrorHelper.getInstance().startProjection();
    }

    private void startProjection(int width,int height){
        MirrorHelper.getInstance().startProjection(width,height);
    }

    public static void stopMe(Context context) {
        // Pending requests are dropped before stopping; projection itself is stopped in onDestroy.
        clearRequest();
        Intent intent = new Intent(context, MirrorService.class);
        context.stopService(intent);
    }

    private void stopProjection(){
        // Clearing requests here keeps a later startMe from appending to a leftover batch and
        // skipping the schedule.
        clearRequest();
        MirrorHelper.getInstance().stopProjection();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The receiver exists only when notifications are enabled, which is why onDestroy checks
        // it for null before unregistering.
        if (ScreenShare.getInstance().getConfig().isShowNotification()) {
            initNotificationBroadcast();
        }
    }

    @Override
    public void onDestroy() {
        dismissNotification();
        stopProjection();

        if (mNotificationReceiver != null) {
            unregisterReceiver(mNotificationReceiver);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = getApplicationContext();
        // Gives ScreenShare a context when none is set, since the static helpers here read it.
        if (ScreenShare.getInstance().getContext() == null) {
            ScreenShare.getInstance().setContext(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.getInstance(context).showMirroringNotification(this,true);
        } else {
            NotificationHelper.getInstance(context).showMirroringNotification(true);
        }
        // A null intent is what the system passes when it restarts a sticky service; projection
        // then starts without explicit dimensions.
        if (intent != null) {
            // On Q and later the MediaProjection is created here, from the result code and data
            // stored in MirrorHelper, after the notification for this service has been shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);
                MirrorHelper mirrorHelper = MirrorHelper.getInstance();
                MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(mirrorHelper.getResultCode(), mirrorHelper.getResultData());
                mirrorHelper.setMediaProjection(mediaProjection);
            }
            Resolution resolution = CodecLimit.getEncodeResolution(MirrorHelper.sServerWidth, MirrorHelper.sServerHeight);
            // Extras from the task take priority; missing extras fall back to the server-derived
            // resolution.
            startProjection(intent.getIntExtra(KEY_WIDTH,resolution.getWidth()), intent.getIntExtra(KEY_HEIGHT,resolution.getHeight()));
        } else {
            startProjection();
        }
        // The notification shown above is removed again when the config disables notifications.
        if (!ScreenShare.getInstance().getConfig().isShowNotification()) {
            NotificationHelper.getInstance(context).dismissNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The config decides whether removing the app's task from recents also ends the service.
        if (ScreenShare.getInstance().getConfig().getIsKillServiceWhenTaskRemove()) {
            dismissNotification();
            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }
}
