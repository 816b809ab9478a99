/*
 * Shows a small overlay window at the top-left of the screen that takes no input. When the
 * ScreenShare debug flag is on, it also fills the overlay's text views with fps, speed and delay
 * strings. show inflates the layout and posts the addView to the main looper, and the setters and
 * dismiss post their view work through the same main-thread Handler. mIsAddView and that Handler
 * gate every later call. Nothing is shown below Android M or without overlay permission.
 */
package com.evrebex.synevel.screensharesdk.mirror;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.synevel.mobile.modules.R;
import com.evrebex.synevel.screensharesdk.ScreenShare;

public class FloatWindow {
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    /**
     * Set by show as soon as the add is posted, not when it completes, and cleared by dismiss;
     * while false, the setters and dismiss do nothing.
     */
    private boolean mIsAddView = false;
    private FrameLayout mFrameLayout;
    private TextView mTvFps, mTvSpeed, mTvDelay;
    /**
     * Main-looper Handler created by show; it is null before show and after dismiss, and the
     * setters use that null as a guard.
     */
    private Handler mUiHandler;

    public void dismiss(){
        if (mWindowManager != null && mIsAddView) {
            // The view and manager are copied into locals so the posted removal still targets this
            // pair even after show replaces the fields.
            final WindowManager windowManager = mWindowManager;
            final View frameLayout = mFrameLayout;
            mUiHandler.post(() -> windowManager.removeView(frameLayout));
            // Clearing the handler and flag makes later setter calls return early; a later show
            // builds a new handler and a new view.
            mUiHandler = null;
            mIsAddView = false;
        }
    }

    public void setDelay(String s) {
        // The field is read once into a local so a concurrent dismiss that nulls mUiHandler cannot
        // break the check-then-post sequence.
        Handler handler = mUiHandler;
        if (handler != null && ScreenShare.getInstance().getDebug() && mIsAddView) {
            handler.post(() -> {
                // Runs on the main thread; each update also forces the text view visible, and
                // setFps and setSpeed follow the same pattern.
                if (mTvDelay != null) {
                    mTvDelay.setText(s);
                    mTvDelay.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void setFps(String s) {
        Handler handler = mUiHandler;
        if (handler != null && ScreenShare.getInstance().getDebug() && mIsAddView) {
            handler.post(() -> {
                if (mTvFps != null) {
                    mTvFps.setText(s);
                    mTvFps.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void setSpeed(String s) {
        Handler handler = mUiHandler;
        if (handler != null && ScreenShare.getInstance().getDebug() && mIsAddView) {
            handler.post(() -> {
                if (mTvSpeed != null) {
                    mTvSpeed.setText(s);
                    mTvSpeed.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void show(Context context) {
        // 悬浮窗相关
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.canDrawOverlays(context)) {
            mLayoutParams = new WindowManager.LayoutParams();
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //兼容8.0
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            mLayoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable and not touchable, so the overlay never takes key input and touches
            // pass through to what lies beneath.
            mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            mLayoutParams.gravity = Gravity.START | Gravity.TOP;
            mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mLayoutParams.x = 0;
            mLayoutParams.y = 0;
            mUiHandler = new Handler(Looper.getMainLooper());

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent because the WindowManager becomes the root of this view.
            mFrameLayout = (FrameLayout) inflater.inflate(R.layout.float_window_layout, null);
            final WindowManager windowManager = mWindowManager;
            final FrameLayout frameLayout = mFrameLayout;
            final WindowManager.LayoutParams layoutParams = mLayoutParams;
            // addView is posted to the main thread so show can be called from any thread; the
            // findViewById calls below work on the inflated tree before it is attached.
            mUiHandler.post(() -> {
                windowManager.addView(frameLayout, layoutParams);
            });
            mTvFps = mFrameLayout.findViewById(R.id.tvFps);
            mTvSpeed = mFrameLayout.findViewById(R.id.tvSpeed);
            mTvDelay = mFrameLayout.findViewById(R.id.tvDelay);
            // The data board container is revealed only in debug mode, the same flag the setters
            // check before posting updates.
            if (ScreenShare.getInstance().getDebug()) {
                LinearLayout dataBoard = mFrameLayout.findViewById(R.id.llDataBoard);
                dataBoard.setVisibility(View.VISIBLE);
            }
            mIsAddView = true;
        }
    }
}
