/*
 * Reports whether the device has usable internet, either synchronously or by running the check on
 * a cached background thread and answering through CheckAvailableListener. On Android M and later,
 * both paths trust the active network's VALIDATED capability. On older versions they require the
 * active NetworkInfo to be connected and available. Only the asynchronous path then also pings a
 * fixed public host three times and counts exit code 0 as reachable. Neither path keeps state
 * between calls.
 */
package com.evrebex.synevel.screensharesdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * @Description 检测当前网络是否可用
 *
 * @filename NetworkAvailableUtil.java
 */
public class NetworkAvailableUtil {

    private static final String TAG = "NetworkAvailableUtil";

    /**
     * 异步方式检测网络是否可用
     */
    public static void isNetworkAvailableByAsync(final Context context, final CheckAvailableListener listener){
        // The listener is invoked from inside doInBackground, so it runs on the worker thread;
        // callers must switch threads themselves before touching UI.
        ThreadUtils.executeByCached(new ThreadUtils.Task() {
            @Override
            public Object doInBackground() throws Throwable {
                boolean result = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Null capabilities, as when there is no active network, leave result
                        // false.
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                        if (networkCapabilities != null) {
                            result = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                        }
                    } else {
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        result = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
                        if (result) {
                            // Blocks this worker until ping exits; waitFor returns its exit
                            // status, so any nonzero code, such as an unreachable host, gives
                            // false.
                            Process exec = Runtime.getRuntime().exec("ping -c 3 www.baidu.com");
                            try {
                                int ret = exec.waitFor();
                                RLog.i(TAG, "Process:" + ret);
                                result = ret == 0;
                            } finally {
                                // Closing all three process streams and destroying the process in
                                // finally releases its pipes even when waitFor throws.
                                exec.getOutputStream().close();
                                exec.getInputStream().close();
                                exec.getErrorStream().close();
                                exec.destroy();
                            }
                        }
                    }
                }
                listener.onAvailable(result);
                return true;
            }

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFail(Throwable t) {
                // When the task runner reports a failure, the listener still gets an answer,
                // false.
                listener.onAvailable(false);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 同步方式检测网络是否可用
     */
    public static boolean isNetworkAvailableBySync(Context context){
        // Unlike the async check there is no ping here, so a pre-M device that is connected but
        // cannot reach the internet still reports true.
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    // Returns at once; when capabilities are null it falls through to the final
                    // return of the initial false.
                    return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                result = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
            }
        }
        return result;
    }

    public interface CheckAvailableListener{
        void onAvailable(boolean available);
    }

}
