package com.evrebex.synevel.screensharesdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evrebex.synevel.screensharesdk.ScreenShare;

/**
 * Facts about this phone and app: system-app flag, target SDK, real screen size and density.
 */
public class SystemUtil {

    public static boolean isSystemApp(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    public static int getAppTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Size of the whole display, system bars included, in its current rotation.
     */
    private static DisplayMetrics getRealMetrics() {
        Context context = ScreenShare.getInstance().getContext();
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getRealWidth() {
        return getRealMetrics().widthPixels;
    }

    public static int getRealHeight() {
        return getRealMetrics().heightPixels;
    }

    public static int getDeviceDpi() {
        return getRealMetrics().densityDpi;
    }
}
