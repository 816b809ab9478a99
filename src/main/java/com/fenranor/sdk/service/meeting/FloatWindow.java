/*
 * Adds a single non-focusable, wrap-content overlay view, inflated from float_window_layout, to
 * the system window manager, and removes it again. mWindowManager also serves as the shown flag.
 * show returns early while it is set, and dismiss clears it after removing mView. As a result,
 * repeated show or dismiss calls add or remove the view at most once.
 */
package com.fenranor.sdk.service.meeting;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.util.LogHelper;

import com.fenranor.sdk.R;
import com.fenranor.sdk.ui.utils.ScreenUtils;

public class FloatWindow {
    private static final String TAG = "FloatWindow";

    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    private View mView;

    public void dismiss() {
        LogHelper.d(TAG, "FloatWindow dismiss");
        // A null manager means nothing is shown, so calling dismiss before show, or calling it
        // twice, does nothing.
        if (mWindowManager != null) {
            mWindowManager.removeView(mView);
            mWindowManager = null;
        }
    }

    public void show(Context context) {
        LogHelper.d(TAG, "FloatWindow show");

        // Without overlay permission on API 23 and up, show returns without adding anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                return;
            }
        }

        if (mWindowManager != null) {
            // already have a window, ignore
            return;
        }

        mLayoutParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // TYPE_APPLICATION_OVERLAY is the overlay window type from API 26. Older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.gravity = Gravity.CENTER;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With CENTER gravity, x and y are offsets from the screen center, so a full screen width
        // and height push the view toward the bottom-right corner.
        mLayoutParams.x = ScreenUtils.getScreenWidth(context);
        mLayoutParams.y = ScreenUtils.getScreenHeight(context);

        mView = LayoutInflater.from(context).inflate(R.layout.float_window_layout, null);
        mWindowManager.addView(mView, mLayoutParams);
    }
}
