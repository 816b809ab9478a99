/*
 * Base activity that lays content out under a transparent status bar before any subclass layout is
 * inflated. onCreate sets the cutout mode on Android P and later, colours the system bars,
 * installs an insets listener that drops the top inset, then inflates the subclass layout and
 * calls initData, so subclasses supply only those two hooks.
 */
package com.fenranor.sdk.base

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.fenranor.sdk.utils.NavigationUtils

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 适配全面屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.let {
                it.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                // Assigning the attributes back makes the window apply the changed cutout mode.
                window.attributes = it
            }
        }

        setStatusBarColor(Color.TRANSPARENT, false)
        setStatusBarTranslucent()

        // Window flags and insets handling are set up first so the layout is inflated into an
        // already configured window; initData runs after this so its views exist.
        setContentView(getLayoutId())
        initData()
    }

    /**
     * 设置状态栏颜色
     *
     * @param animated true表示需要过渡动画
     */
    private fun setStatusBarColor(color: Int, animated: Boolean) {
        // Without this flag the window ignores statusBarColor and navigationBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The navigation area is made translucent only when the device has no navigation bar, and
        // the flag is cleared otherwise.
        if (!NavigationUtils.hasNavigationBar(this)) {//底部没有navigation bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        if (animated) {
            val colorfrom = window.statusBarColor
            // ArgbEvaluator blends each colour channel, so over the 300 ms animation every frame
            // writes an interpolated colour to the status bar.
            val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorfrom, color)
            colorAnimation.addUpdateListener { animator ->
                window.statusBarColor = animator.animatedValue as Int
            }
            colorAnimation.setDuration(300).startDelay = 0
            colorAnimation.start()
        } else {
            window.statusBarColor = color
        }
        // The navigation bar is always black, whatever colour was passed.
        window.navigationBarColor = Color.BLACK
    }

    /**
     * 设置状态栏半透明
     */
    private fun setStatusBarTranslucent() {
        val rootView = window.decorView
        // Default inset handling runs first, then the top inset is replaced by 0 while left, right
        // and bottom are kept, so content extends under the status bar.
        rootView.setOnApplyWindowInsetsListener { view, insets ->
            val defaultInsets = view.onApplyWindowInsets(insets)
            defaultInsets.replaceSystemWindowInsets(
                defaultInsets.systemWindowInsetLeft,
                0,
                defaultInsets.systemWindowInsetRight,
                defaultInsets.systemWindowInsetBottom
            )
        }
        // Asks for insets to be dispatched again so the new listener applies at once.
        ViewCompat.requestApplyInsets(rootView)
    }

}
