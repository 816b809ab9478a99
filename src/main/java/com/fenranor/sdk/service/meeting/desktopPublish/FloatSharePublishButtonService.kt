/*
 * Shows a draggable floating button over other apps while desktop sharing runs; a single tap
 * brings the host app forward and removes the button. Callers use startService with a show or
 * dismiss action, and onStartCommand puts the service in the foreground on every start before
 * adding or removing the overlay. onCreate must run first: it takes the meeting's SelfConfig,
 * measures the raw screen, sizes the button and inflates its view, and it returns early when no
 * meeting component or config exists. The window params and SelfConfig share the button position,
 * which dragging, edge snapping and rotation keep in step.
 */
package com.fenranor.sdk.service.meeting.desktopPublish

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.NotificationCompat

import app.util.LogHelper

import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.model.user.SelfConfig

import io.reactivex.disposables.CompositeDisposable

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

class FloatSharePublishButtonService : Service() {
    /**
     * Notification channel id, created in startNotification and deleted again in onDestroy.
     */
    private val channelId = "mlsdk"

    companion object {
        const val TAG = "FloatSharePublishButtonService"
        const val ACTION_SHOW_PUBLISH_BUTTON = "action_show_publish_button"
        const val ACTION_DISMISS_PUBLISH_BUTTON = "action_dismiss_publish_button"

        /**
         * From Android O on, startForegroundService requires the service to call startForeground
         * soon after; onStartCommand does this through startNotification on every start.
         */
        fun startService(context: Context, action: String) {
            val serviceIntent = Intent(context, FloatSharePublishButtonService::class.java)
            serviceIntent.action = action

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
        }
    }

    /**
     * Holds the saved button position and the last orientation; while it is null, no position is
     * saved or restored.
     */
    private var selfConfig: SelfConfig? = null
    private var mWindowLayoutParams: WindowManager.LayoutParams? = null
    private var mFloatButtonView: View? = null
    private var mGestureDetector: GestureDetector? = null
    /**
     * Raw screen coordinates of the previous touch event, so each move adds only the distance
     * covered since that event.
     */
    private var mTouchDownX = 0f
    private var mTouchDownY = 0f
    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * Longer and shorter raw screen sides in pixels, fixed whatever the orientation: the current
     * width is mDisplayMin in portrait and mDisplayMax in landscape.
     */
    private var mDisplayMax: Int = 0
    private var mDisplayMin: Int = 0
    /**
     * Button size in pixels, set in onCreate from 84 by 36 dp.
     */
    private var mFloatShareButtonWidth: Float = 0f
    private var mFloatShareButtonHeight: Float = 0f

    /**
     * Starts an activity through the implicit action "<packageName>.action", so the host app needs
     * an activity that declares it; FLAG_ACTIVITY_NEW_TASK is required when starting an activity
     * from a Service context.
     */
    private fun backToApp() {
        val context = application
        LogHelper.info(TAG, "Will move to font " + context.packageName)
        val intent = Intent()
        intent.action = context.packageName + ".action"
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        hideButton()
    }

    @SuppressLint("ClickableViewAccessibility", "UseCompatLoadingForDrawables")
    private fun configureFloatButtonTouch() {
        val floatButton = mFloatButtonView?.findViewById<LinearLayout>(R.id.sharingFloatButton)
        floatButton?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // The gesture detector sees each event first; when it consumes one (a single tap),
                // drag handling is skipped. Returning true in every case keeps the rest of the
                // gesture coming to this listener.
                if (mGestureDetector != null && !mGestureDetector!!.onTouchEvent(event)) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            mTouchDownX = event.rawX
                            mTouchDownY = event.rawY
                        }

                        MotionEvent.ACTION_MOVE -> {
                            if (mWindowLayoutParams != null) {
                                // Gravity is LEFT, so x follows the finger directly. For y, a
                                // finger moving from rawY 500 to 520 lowers y by 20.
                                mWindowLayoutParams!!.x += (event.rawX - mTouchDownX).toInt()
                                // current layout is set to Gravity bottom and left, here fix for y offset correction
                                mWindowLayoutParams!!.y += (mTouchDownY - event.rawY).toInt()

                                // The position is saved on each move, so a later showButton
                                // restores it.
                                selfConfig?.lastPublishPositionX = mWindowLayoutParams!!.x
                                selfConfig?.lastPublishPositionY = mWindowLayoutParams!!.y
                            }

                            mTouchDownX = event.rawX
                            mTouchDownY = event.rawY

                            // While dragging, the button uses the plain background rather than a
                            // left-edge or right-edge shape.
                            mFloatButtonView?.background = resources.getDrawable(
                                R.drawable.ml_shape_bg_sharing_button, null
                            )

                            val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

                            windowManager.updateViewLayout(
                                mFloatButtonView,
                                mWindowLayoutParams
                            )
                        }

                        // On release the button snaps to the nearer side edge, and the snapped x
                        // is what gets saved.
                        MotionEvent.ACTION_UP -> {
                            if (mWindowLayoutParams != null) {
                                updateViewBackground(mWindowLayoutParams!!)

                                selfConfig?.lastPublishPositionX = mWindowLayoutParams!!.x
                                selfConfig?.lastPublishPositionY = mWindowLayoutParams!!.y
                            }

                            val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

                            windowManager.updateViewLayout(
                                mFloatButtonView,
                                mWindowLayoutParams
                            )
                        }
                    }
                }
                return true
            }
        })
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun createFloatView() {
        // The view is inflated only once and reused across every later show and hide.
        if (mFloatButtonView == null) {
            mFloatButtonView = LayoutInflater.from(this)
                .inflate(R.layout.ml_layout_float_share_button, null) as LinearLayout
            mFloatButtonView?.layoutParams = LinearLayout.LayoutParams(
                mFloatShareButtonWidth.toInt(),
                mFloatShareButtonHeight.toInt()
            )

            val shareIconView = mFloatButtonView!!.findViewById<ImageView>(R.id.shareIcon)
            val params = shareIconView.layoutParams as LinearLayout.LayoutParams
            // The share icon is 12 dp square with a 6 dp left margin.
            params.width = AutoSizeUtils.dp2px(applicationContext, 12f)
            params.height = AutoSizeUtils.dp2px(applicationContext, 12f)
            params.setMargins(AutoSizeUtils.dp2px(applicationContext, 6f), 0, 0, 0)
            shareIconView.layoutParams = params

            // The listener reads mGestureDetector only when an event arrives, so onCreate can
            // assign the detector after this call.
            configureFloatButtonTouch()
        }
    }

    private fun hideButton() {
        LogHelper.info("afu", "hideButton")
        if (mFloatButtonView != null) {
            // removeViewImmediate throws when the view is not in a window, for example after a
            // dismiss with no prior show, or after a tap has already hidden it; the exception is
            // logged and ignored.
            try {
                val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
                windowManager.removeViewImmediate(mFloatButtonView)
            } catch (e: Exception) {
                LogHelper.info(TAG, "float view not attached")
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun showButton() {
        // When the button is already on screen, the window is not rebuilt and only its visibility
        // is set.
        val isFloatViewAttached = mFloatButtonView?.isAttachedToWindow ?: false
        if (mFloatButtonView == null || !isFloatViewAttached) {
            // These are overlay window types, which need the draw-over-other-apps permission.
            // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind the button.
            val floatViewType =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
            mWindowLayoutParams = WindowManager.LayoutParams(
                mFloatShareButtonWidth.toInt(),
                mFloatShareButtonHeight.toInt(),
                floatViewType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )

            // -1 in both coordinates means no saved position; the default is the left edge, 96 dp
            // above the bottom.
            if (selfConfig?.lastPublishPositionX == -1 && selfConfig?.lastPublishPositionY == -1) {
                selfConfig?.lastPublishPositionX = 0
                selfConfig?.lastPublishPositionY = AutoSizeUtils.dp2px(applicationContext, 96f)

                mFloatButtonView?.background = resources.getDrawable(
                    R.drawable.ml_shape_bg_sharing_button_left, null
                )
            }

            // Under BOTTOM|LEFT gravity, x is the offset from the left edge and y the offset from
            // the bottom edge.
            if (selfConfig != null) {
                mWindowLayoutParams?.x = selfConfig!!.lastPublishPositionX
                mWindowLayoutParams?.y = selfConfig!!.lastPublishPositionY
            }
            mWindowLayoutParams?.gravity = Gravity.BOTTOM or Gravity.LEFT

            // Snaps the restored x to the nearer edge for the current orientation before the
            // window is added.
            mWindowLayoutParams?.let { updateViewBackground(it) }

            if (mFloatButtonView?.parent == null) {
                val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
                windowManager.addView(mFloatButtonView, mWindowLayoutParams)
            } else {
                val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
                windowManager.updateViewLayout(mFloatButtonView, mWindowLayoutParams)
            }
        }
        mFloatButtonView?.visibility = View.VISIBLE
    }

    private fun startNotification() {
        // The O and later builder names the channel; the channel is created below, before
        // startForeground posts the notification.
        val notification: Notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(this, channelId).setSmallIcon(applicationInfo.icon).build()
        } else {
            Notification.Builder(this).build()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "fenranor channel",
                NotificationManager.IMPORTANCE_HIGH
            )
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }

        // Notification id 1 is reused, so repeated start commands keep one foreground
        // notification.
        startForeground(1, notification)
    }

    /**
     * Adjusts the button for a rotation: a button on the right edge moves to the new right edge,
     * and y is scaled by new height over old height. Example, 1080x2340 screen going to landscape
     * with y = 1170: y becomes 1170 * 1080 / 2340 = 540.
     */
    private fun updateButtonPosition(currentConfigurationOrientation: Int) {
        LogHelper.info(
            TAG,
            "update button position, last orientation: ${selfConfig?.lastOrientation}, current: $currentConfigurationOrientation"
        )

        // Returns when the orientation has not changed, for example on a configuration change that
        // is not a rotation. With no SelfConfig it always goes on.
        if (selfConfig != null && currentConfigurationOrientation == selfConfig?.lastOrientation) {
            return
        }
        selfConfig?.lastOrientation = currentConfigurationOrientation

        when (currentConfigurationOrientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                mWindowLayoutParams?.apply {
                    if (this.x > 0) {
                        this.x = (mDisplayMax - mFloatShareButtonWidth).roundToInt()
                    }
                    // Guards against division by zero when the screen size was never measured.
                    this.y = if (mDisplayMax == 0) {
                        0
                    } else {
                        this.y * mDisplayMin * 1.0f / mDisplayMax
                    }.toInt()
                }
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                mWindowLayoutParams?.apply {
                    if (this.x > 0) {
                        this.x = (mDisplayMin - mFloatShareButtonWidth).roundToInt()
                    }
                    this.y = if (mDisplayMin == 0) {
                        0
                    } else {
                        this.y * mDisplayMax * 1.0f / mDisplayMin
                    }.toInt()
                }
            }
        }

        // Saves the adjusted position, so a later showButton uses it even when the window update
        // below fails.
        mWindowLayoutParams?.let {
            selfConfig?.lastPublishPositionX = it.x
            selfConfig?.lastPublishPositionY = it.y
        }

        if (mWindowLayoutParams != null && mFloatButtonView != null) {
            try {
                val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager

                windowManager.updateViewLayout(
                    mFloatButtonView,
                    mWindowLayoutParams
                )
            } catch (e: Exception) {
                LogHelper.error(TAG, "float button update view exception:$e")
                // if not attach, will throw exception
            }
        }
    }

    /**
     * Moves the button to whichever side edge is nearer by comparing x with half of the free
     * width. Example: width 1080 and button 252 give a threshold of 414; x = 500 becomes 828 with
     * the right-edge background.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateViewBackground(windowLayoutParams: WindowManager.LayoutParams) {
        val currentDisplayWidth =
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mDisplayMin
            } else {
                mDisplayMax
            }

        if (windowLayoutParams.x.toFloat() > (currentDisplayWidth
                    .toFloat() - mFloatShareButtonWidth) / 2
        ) {
            windowLayoutParams.x = (currentDisplayWidth.toFloat()
                    - mFloatShareButtonWidth).toInt()
            mFloatButtonView?.background = resources.getDrawable(
                R.drawable.ml_shape_bg_sharing_button_right, null
            )
        } else {
            windowLayoutParams.x = 0
            mFloatButtonView?.background = resources.getDrawable(
                R.drawable.ml_shape_bg_sharing_button_left, null
            )
        }
    }

    /**
     * Services receive configuration changes directly, so a rotation adjusts the position even
     * while the button is hidden.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateButtonPosition(newConfig.orientation)
    }

    override fun onCreate() {
        super.onCreate()

        // With no meeting component or config it returns before the sizing and the view are set
        // up, so the size fields stay 0.
        val meetingComponent = MLComponentCenter.meeting ?: return
        selfConfig = meetingComponent.selfConfig ?: return

        val displays = ScreenUtils.getRawScreenSize(this)
        mDisplayMax = max(displays[0], displays[1])
        mDisplayMin = min(displays[0], displays[1])

        mFloatShareButtonWidth =
            AutoSizeUtils.dp2px(applicationContext, 84f).toFloat()
        mFloatShareButtonHeight =
            AutoSizeUtils.dp2px(applicationContext, 36f).toFloat()

        LogHelper.info(TAG, "screen size: $mDisplayMax/$mDisplayMin ")

        createFloatView()

        // Only a single tap is consumed, which returns to the app; other events reach the drag
        // handling.
        mGestureDetector = GestureDetector(this, object :
            GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                backToApp()
                return true
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.deleteNotificationChannel(channelId)
        }
        hideButton()
        mCompositeDisposable?.dispose()
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogHelper.debug(TAG, "FloatButtonService float service onStartCommand ")

        startNotification()

        when (intent?.action) {
            ACTION_SHOW_PUBLISH_BUTTON -> {
                // Records the orientation at show time, so the next rotation is compared with the
                // current one.
                selfConfig?.lastOrientation = resources.configuration.orientation
                showButton()
            }

            ACTION_DISMISS_PUBLISH_BUTTON -> {
                hideButton()
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
