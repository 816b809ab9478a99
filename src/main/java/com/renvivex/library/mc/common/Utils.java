/*
 * Helpers for a persistent device id, manifest meta-data lookup and MD5 hex encoding. getDeviceId
 * returns the stored id when one exists. Otherwise it hashes the Android ID plus a random UUID
 * with md5, stores the result and returns it.
 */
package com.renvivex.library.mc.common;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.renvivex.library.mc.data.DataConstants;
import com.renvivex.library.mc.data.PreferencesHelper;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * app的小工具类
 */
public class Utils {

    /**
     * Cached for the process after the first successful lookup, so later new ids skip the settings
     * query.
     */
    private static String sAndroidId;

    private Utils() {

    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String deviceId = PreferencesHelper.getString(context, DataConstants.KEY_DEVICE_ID);
        // Only a missing stored id creates a new one. Because the UUID is random, clearing storage
        // yields a different id even on the same device.
        if (deviceId == null) {
            ContentResolver cr = context.getContentResolver();
            // If the resolver is null, sAndroidId stays null and the concatenation below hashes
            // the text "null" followed by the UUID.
            if (cr != null && sAndroidId == null) {
                sAndroidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
            }
            String uuid = UUID.randomUUID().toString();
            deviceId = md5(sAndroidId + uuid);
            PreferencesHelper.put(context, DataConstants.KEY_DEVICE_ID, deviceId);
            MCLog.i("androidId: " + sAndroidId + ", uuid: " + uuid);
        }
        MCLog.i("deviceId: " + deviceId);
        return deviceId;
    }

    public static Object getMetaData(Context context, String key) {
        String packageName = context.getPackageName();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the package or its meta-data is not found.
        return applicationInfo != null && applicationInfo.metaData != null ? applicationInfo.metaData.get(key) : null;
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    private static String md5(String str) {
        char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        try {
            byte[] input = str.getBytes();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input);
            byte[] md = digest.digest();
            char[] buf = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                // Writes the high nibble, then the low nibble, each masked so sign extension does
                // not matter. For example, byte 0xA7 becomes 'A' then '7', so 16 digest bytes give
                // 32 uppercase hex characters.
                buf[k++] = hexDigits[b >>> 4 & 0xf];
                buf[k++] = hexDigits[b & 0xf];
            }
            return new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty string instead of an exception.
            return "";
        }
    }
}
