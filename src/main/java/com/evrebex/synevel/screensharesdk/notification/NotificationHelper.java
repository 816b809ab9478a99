/*
 * Builds and posts the single screen-share status notification under one fixed id, either through
 * NotificationManager or as a foreground service notification. One lazily created instance holds
 * the NotificationManager, the device name set by init, an optional factory that replaces the
 * built-in layout, and an optional show/dismiss listener. The mirroring variants choose a builder
 * by SDK level (a channel on O and above, action buttons on N and above), set the text from the
 * mirroring flag and then post. Because every path uses the same id, each post replaces the
 * previous one, and dismissNotification removes it.
 */
package com.evrebex.synevel.screensharesdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import com.evrebex.synevel.mobile.modules.R;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.status.ConnectStatus;

/**
 * 通知管理
 */

public class NotificationHelper {


    /**
     * Called after the built-in paths post a notification and after dismissNotification; the
     * factory paths return before onShow, so it is not called for them.
     */
    public interface NotificationListener {

        void onShow();
        void onDismiss();
    }


    /**
     * When set, both showMirroringNotification variants hand the whole notification to this
     * factory and skip the channel, actions, text and listener handled here.
     */
    public interface IMirroringNotificationFactory {

        /**
         * 自定义通知栏
         * @param mirror true 投屏状态
         * @return 通知实例
         */
        Notification createNotification(boolean mirror);

        /**
         * 使用前台服务时，由此创建前台服务的通知
         * @param mirror true 投屏状态
         * @return 通知实例
         */
        Notification createNotificationForForegroundService(boolean mirror);

    }

    /**
     * Implicit broadcast actions carried by the start and stop buttons built in addAction.
     */
    public static final String ACTION_START_MIRROR = "action_start_mirror";
    public static final String ACTION_STOP_MIRROR = "action_stop_mirror";
    /**
     * Boolean extra, put as true on every open-app intent built here.
     */
    public static final String EXTRA_OPEN_APP_FROM_NOTIFICATION = "extra_open_app_from_notification";


    private NotificationListener mNotificationListener;
    /**
     * 用户自定义样式创建,通知栏
     */
    private IMirroringNotificationFactory mIMirroringNotificationFactory;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile NotificationHelper sInstance;

    private NotificationManager mNotificationManager;
    private final static String CHANNEL_NAME = "maxhubmobile_name";
    private final static String CHANNEL_ID = "maxhubmobile_id";
    /**
     * Shared by notify, startForeground and cancel, so any later post replaces the current
     * notification.
     */
    private final static int NOTIFICATION_ID = 1024;
    private static final String TAG = "NotificationHelper";

    /**
     * Formatted into the mirroring text; stays empty until init is called.
     */
    private String mDeviceName = "";

    /**
     * Takes the context from ScreenShare, so ScreenShare must already have a context when the
     * first getInstance() call creates the instance.
     */
    private NotificationHelper() {
        mNotificationManager = (NotificationManager) ScreenShare.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private NotificationHelper(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance() {
        if (sInstance == null) {
            synchronized (NotificationHelper.class) {
                if (sInstance == null) {
                    sInstance = new NotificationHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only the first creation uses the given context; once an instance exists, the argument is
     * ignored and the existing instance is returned.
     */
    public static NotificationHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NotificationHelper.class) {
                if (sInstance == null) {
                    sInstance = new NotificationHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Sets the tap target and the action buttons. With a configured notification activity, tapping
     * opens it and an open-app button is added. A stop button is added while mirroring, otherwise
     * a start button, and it always comes before the open-app button.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void addAction(Context context, Notification.Builder builder, boolean isMirroring) {

        // Stays null when no notification activity is configured. The open-app action below is
        // then left out.
        PendingIntent openAppIntent = null;
        if (ScreenShare.getInstance().getConfig().getNotificationActivity() != null) {
            Intent appIntent = new Intent(context, ScreenShare.getInstance().getConfig().getNotificationActivity());
            appIntent.putExtra(EXTRA_OPEN_APP_FROM_NOTIFICATION, true);
            // Fixed request code 1 with FLAG_UPDATE_CURRENT, so repeated calls reuse one
            // PendingIntent and refresh its extras.
            openAppIntent = PendingIntent.getActivity(context, 1,
                    appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(openAppIntent);
        }

        if (isMirroring) {
            // 停止投屏
            Intent stopMirroringIntent = new Intent(ACTION_STOP_MIRROR);
            // A request code taken from uptime gives each call its own PendingIntent rather than
            // updating an earlier one. The int cast keeps the low 32 bits, so after about 24.8
            // days of uptime the codes wrap to negative values.
            PendingIntent stopMirroringPendingIntent = PendingIntent.getBroadcast(context,
                    (int) SystemClock.uptimeMillis(), stopMirroringIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Action stopMirroringAction = new Notification.Action.Builder(null,
                    context.getString(R.string.notification_stop_mirror), stopMirroringPendingIntent).build();
            builder.addAction(stopMirroringAction);
        } else {
            // 开始投屏（重新连接）
            Intent startMirroringIntent = new Intent(ACTION_START_MIRROR);
            PendingIntent startMirroringPendingIntent = PendingIntent.getBroadcast(context,
                    (int) SystemClock.uptimeMillis(), startMirroringIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Action startMirroringAction = new Notification.Action.Builder(null,
                    context.getString(R.string.notification_start_mirror), startMirroringPendingIntent).build();
            builder.addAction(startMirroringAction);
        }
        // 打开程序
        if (openAppIntent != null) {
            Notification.Action openAppAction = new Notification.Action.Builder(null,
                    context.getString(R.string.notification_open_app), openAppIntent).build();
            builder.addAction(openAppAction);
        }

    }

    /**
     * Cached so the same channel object is passed each time; createNotificationChannel with an
     * existing id does not create a second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel mNotificationChannel = null;

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel getNotificationChannel() {
        if (mNotificationChannel == null) {
            // IMPORTANCE_HIGH is the channel-level counterpart of the PRIORITY_MAX set on builders
            // below O.
            mNotificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
        }
        return mNotificationChannel;
    }

    /**
     * Must run before a mirroring notification is shown for the device name to appear in its text.
     */
    public void init(String deviceName) {
        mDeviceName = deviceName;
    }

    /**
     * 通知栏创建接口回调
     */
    public void setIMirroringNotificationFactory(IMirroringNotificationFactory IMirroringNotificationFactory) {
        mIMirroringNotificationFactory = IMirroringNotificationFactory;
    }

    /**
     * 设置通知栏显示/消失监听
     */
    public void setNotificationListener(NotificationListener listener) {
        this.mNotificationListener = listener;
    }

    /**
     * 显示投屏状态通知
     */
    public void showMirroringNotification(boolean isMirroring) {

        // Skips only when notifications are disabled and no mirroring is running, so an active
        // mirror still gets a notification with the option off; an IDLE connection always skips.
        if (!ScreenShare.getInstance().isShowNotification()
                && !ScreenShare.getInstance().getScreenMirrorManager().isMirroring()) {
            return;
        }
        if(ScreenShare.getInstance().getConnectManager().getConnectStatus() == ConnectStatus.IDLE) {
            return;
        }

        // The factory notification is posted as is, and the listener is not told.
        if (mIMirroringNotificationFactory != null) {
            Notification notification = mIMirroringNotificationFactory.createNotification(isMirroring);
            mNotificationManager.notify(NOTIFICATION_ID, notification);
            return;
        }

        Notification.Builder builder;
        // O and above use the channel plus action buttons; N and N_MR1 use priority plus action
        // buttons; below N there are no buttons, only a tap target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O及以上
            mNotificationManager.createNotificationChannel(getNotificationChannel());
            builder = new Notification.Builder(ScreenShare.getInstance().getContext(), CHANNEL_ID);
            addAction(ScreenShare.getInstance().getContext(), builder, isMirroring);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N到Android N_MR1
            builder = new Notification.Builder(ScreenShare.getInstance().getContext());
            builder.setPriority(Notification.PRIORITY_MAX);
            addAction(ScreenShare.getInstance().getContext(), builder, isMirroring);
        } else {
            // Android N以下
            if (!isMirroring) {
                // 非投屏状态显示常规通知
                showNormalNotification(ScreenShare.getInstance().getConfig().getNotificationActivity());
                // The normal notification runs its own checks (config flag, configured activity,
                // non-IDLE status), so this path can post nothing.
                return;
            }
            // Below N while mirroring, the tap target opens the configured activity, if any, in
            // place of the action buttons.
            builder = new Notification.Builder(ScreenShare.getInstance().getContext());
            builder.setPriority(Notification.PRIORITY_MAX);

            if (ScreenShare.getInstance().getConfig().getNotificationActivity() != null) {
                Intent appIntent = new Intent(ScreenShare.getInstance().getContext(),
                        ScreenShare.getInstance().getConfig().getNotificationActivity());
                appIntent.putExtra(EXTRA_OPEN_APP_FROM_NOTIFICATION,true);
                PendingIntent openAppIntent = PendingIntent.getActivity(ScreenShare.getInstance().getContext(), 1,
                        appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(openAppIntent);
            }
        }

        // The mirroring text is a format string filled with mDeviceName, so before init it shows
        // an empty device name.
        if (isMirroring) {
            // 投屏状态
            builder.setContentText(String.format(ScreenShare.getInstance().getContext().getString(R.string.notification_mirroring),
                    mDeviceName));
        } else {
            // 非投屏状态
            builder.setContentText(ScreenShare.getInstance().getContext().getResources().getString(R.string.notification_click_mirror));
        }

        //只在第一次出现
        builder.setOnlyAlertOnce(true);
        //设置app图标，提醒类/通讯类消息必须设置setSmallIcon() //否则无法弹出
        builder.setSmallIcon(R.mipmap.ic_launcher_app)
                .setContentTitle(ScreenShare.getInstance().getContext().getResources().getString(R.string.app_name))
                .build();

        // This variant uses the fixed launcher mipmap and app_name string, unlike the other two
        // posting paths, which read the icon and label from the package.
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        if (mNotificationListener != null) {
            mNotificationListener.onShow();
        }


    }

    /**
     * 显示返回软件的通知
     */
    public void showNormalNotification(Class<?> target) {
        // Reads the flag from the config rather than ScreenShare.isShowNotification, and returns
        // unless a notification activity is configured and the connection is not IDLE.
        if (!ScreenShare.getInstance().getConfig().isShowNotification()) {
            return;
        }
        if (ScreenShare.getInstance().getConfig().getNotificationActivity() == null) {
            return;
        }
        if(ScreenShare.getInstance().getConnectManager().getConnectStatus() == ConnectStatus.IDLE) {
            return;
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O及以上
            mNotificationManager.createNotificationChannel(getNotificationChannel());
            builder = new Notification.Builder(ScreenShare.getInstance().getContext(), CHANNEL_ID);
        } else {
            // Android O以下
            builder = new Notification.Builder(ScreenShare.getInstance().getContext());
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        // target is the caller's class, checked separately from the configured activity tested
        // above; with a null target the notification has no tap action.
        if (target != null) {
            Intent appIntent = new Intent(ScreenShare.getInstance().getContext(), target);
            appIntent.putExtra(EXTRA_OPEN_APP_FROM_NOTIFICATION, true);
            PendingIntent openAppIntent = PendingIntent.getActivity(ScreenShare.getInstance().getContext(), 1,
                    appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(openAppIntent);
        }

        //只在第一次出现
        builder.setOnlyAlertOnce(true);
        //设置app图标，提醒类/通讯类消息必须设置setSmallIcon() //否则无法弹出
        builder.setSmallIcon(getAppIcon(ScreenShare.getInstance().getContext()))
                .setContentTitle(getAppName(ScreenShare.getInstance().getContext()))
                .setContentText(ScreenShare.getInstance().getContext().getString(R.string.notification_return_app))
                .build();

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        if (mNotificationListener != null) {
            mNotificationListener.onShow();
        }
    }

    /**
     * 使用前台服务时，以投屏状态通知启动前台服务
     */
    public void showMirroringNotification(Service service, boolean isMirroring) {

        // Same guards as the other mirroring variant, but the result goes to
        // service.startForeground, which also posts it under the shared id.
        if (!ScreenShare.getInstance().isShowNotification()
                && !ScreenShare.getInstance().getScreenMirrorManager().isMirroring()) {
            return;
        }
        if(ScreenShare.getInstance().getConnectManager().getConnectStatus() == ConnectStatus.IDLE) {
            return;
        }

        // The foreground-service factory method is used here, not createNotification, and the
        // listener is not told.
        if (mIMirroringNotificationFactory != null) {
            Notification notification = mIMirroringNotificationFactory.createNotificationForForegroundService(isMirroring);
            service.startForeground(NOTIFICATION_ID, notification);
            return;
        }

        // Below O the notification is built without a channel, and below N without action buttons.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(getNotificationChannel());
            builder = new Notification.Builder(ScreenShare.getInstance().getContext(), CHANNEL_ID);
            addAction(ScreenShare.getInstance().getContext(), builder, isMirroring);
        } else {
            builder = new Notification.Builder(ScreenShare.getInstance().getContext());
            builder.setPriority(Notification.PRIORITY_MAX);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                addAction(ScreenShare.getInstance().getContext(), builder, isMirroring);
            }
        }

        if (isMirroring) {
            // 投屏状态
            builder.setContentText(String.format(ScreenShare.getInstance().getContext().getString(R.string.notification_mirroring),
                    mDeviceName));
        } else {
            // 非投屏状态
            builder.setContentText(ScreenShare.getInstance().getContext().getResources().getString(R.string.notification_click_mirror));
        }

        //只在第一次出现
        builder.setOnlyAlertOnce(true);
        //设置app图标，提醒类/通讯类消息必须设置setSmallIcon() //否则无法弹出
        builder.setSmallIcon(getAppIcon(ScreenShare.getInstance().getContext()))
                .setContentTitle(getAppName(ScreenShare.getInstance().getContext()))
                .build();
        // Posting through startForeground ties this notification to the service while it runs in
        // the foreground.
        service.startForeground(NOTIFICATION_ID, builder.build());

        if (mNotificationListener != null) {
            mNotificationListener.onShow();
        }
    }

    /**
     * onDismiss is called even if no notification was showing.
     */
    public void dismissNotification() {
        mNotificationManager.cancel(NOTIFICATION_ID);
        if (mNotificationListener != null) {
            mNotificationListener.onDismiss();
        }
    }

    /**
     * Returns the application's icon resource id from the package manager, or -1 if the lookup
     * throws.
     */
    private int getAppIcon(Context context) {
        try {
            //根据包名取应用信息
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.icon;
        } catch (Exception e) {
            e.printStackTrace();
            RLog.d(TAG, "如果程序走到这里说明凉了");
        }
        return -1;
    }

    /**
     * Returns null on failure. An app label given as a literal string has labelRes 0, so it is
     * read from the application info instead.
     */
    private String getAppName(Context context) {
        try {
            // Flag 0 asks for the basic package info, which includes the applicationInfo read
            // below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return labelRes != 0 ? context.getResources().getString(labelRes)
                    : packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }
}
