/*
 * Shows a draggable floating button as a system overlay window and brings the user back to the
 * meeting when it is tapped. The class extends View, but what appears on screen is a separately
 * inflated layout added to the WindowManager. On construction it reads the screen size, stores the
 * 64dp button size in MLEngine, and inflates the layout with its touch handling.
 * showFloatButtonView adds the window at the position kept in MLEngine. Dragging and edge snapping
 * write the position back there, so the next show reuses it. hideButton and clean remove the
 * window.
 */
package com.fenranor.sdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import app.util.LogHelper
import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.model.user.LeaveType
import com.fenranor.sdk.utils.DisplayUtils
import io.reactivex.disposables.CompositeDisposable
import me.jessyan.autosize.utils.ScreenUtils

/**
 * 开启浮窗
 */
class FloatMeetingButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "FloatingButtonView"
    }

    private val mContext: Context = context

    /** 浮窗按钮视图  */
    private var mFloatButtonView: View? = null

    /** 浮窗布局参数  */
    private var mWindowLayoutParams: WindowManager.LayoutParams? = null

    /** 屏幕宽度  */
    private var mScreenWidth: Int = 0

    /** 屏幕高度  */
    private var mScreenHeight: Int = 0

    // 屏幕触摸坐标
    private var mTouchDownX: Float = 0f
    private var mTouchDownY: Float = 0f
    private var mGestureDetector: GestureDetector? = null

    private var mDisposable: CompositeDisposable? = null


    @SuppressLint("ClickableViewAccessibility")
    private fun configureFloatButtonTouch() {
        // The drag code runs only when the detector reports the event as unhandled. On a tap,
        // onSingleTapUp returns true for ACTION_UP, so the snap step is skipped. If the detector
        // is null, the comparison is false and nothing moves. The listener always returns true, so
        // the layout consumes every event.
        mFloatButtonView?.findViewById<RelativeLayout>(R.id.meetingFloatButton)?.setOnTouchListener { _, event ->
            if (mGestureDetector?.onTouchEvent(event) == false) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Holds the last raw finger position, so each ACTION_MOVE applies only the
                        // change since the previous event.
                        mTouchDownX = event.rawX
                        mTouchDownY = event.rawY
                    }
                    MotionEvent.ACTION_UP -> {
                        // 松手后贴靠到屏幕左侧或右侧
                        mWindowLayoutParams?.apply {
                            // Snaps to the nearer side by comparing x with half the free width.
                            // Example: screen width 1080 and button width 168 give a threshold of
                            // 456, so x=500 becomes 912 and x=400 becomes 0.
                            if (this.x > (mScreenWidth - MLEngine.mFloatMeetingButtonWidth) / 2) {
                                x = (mScreenWidth - MLEngine.mFloatMeetingButtonWidth).toInt()
                            } else {
                                x = 0
                            }
                            // Kept in MLEngine so that a later showFloatButtonView places the
                            // button here again.
                            MLEngine.lastMeetingPositionX = x
                            MLEngine.lastMeetingPositionY = y
                        }
                        val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        wm.updateViewLayout(mFloatButtonView, mWindowLayoutParams)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        mWindowLayoutParams?.apply {
                            x += (event.rawX - mTouchDownX).toInt()
                            // The gravity is BOTTOM, so y counts upward from the bottom edge.
                            // Moving the finger up lowers rawY and must raise y, which is why the
                            // difference is reversed.
                            y += (mTouchDownY - event.rawY).toInt()
                            MLEngine.lastMeetingPositionX = x
                            MLEngine.lastMeetingPositionY = y
                        }
                        mTouchDownX = event.rawX
                        mTouchDownY = event.rawY
                        val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        wm.updateViewLayout(mFloatButtonView, mWindowLayoutParams)
                    }
                }
            }
            true
        }
    }

    /**
     * 创建浮层
     */
    private fun createFloatView() {
        // Inflated without a parent, so the square size is set by hand from the stored button
        // width.
        mFloatButtonView = LayoutInflater.from(mContext).inflate(R.layout.layout_float_meeting_button, null) as RelativeLayout
        mFloatButtonView?.layoutParams = RelativeLayout.LayoutParams(MLEngine.mFloatMeetingButtonWidth.toInt(), MLEngine.mFloatMeetingButtonWidth.toInt())
        // initView already created the detector. This recreates it when the view is built again
        // after clean set it to null.
        if (mGestureDetector == null) {
            mGestureDetector = createGestureDetector()
        }
        configureFloatButtonTouch()
    }

    private fun createGestureDetector(): GestureDetector {
        return GestureDetector(mContext, object : GestureDetector.SimpleOnGestureListener() {

            // A tap does nothing while a dialog is shown. Returning true marks the up event as
            // handled, so the drag listener does not snap.
            override fun onSingleTapUp(event: MotionEvent?): Boolean {
                if (!DialogInfo.IS_SHOW_DIALOG) {
                    backToMeeting()
                }
                return true
            }

        })
    }

    private fun initView() {
        // Index 0 is the width and index 1 is the height. The width sets the snap threshold and
        // the default right-edge position.
        val widthAndHeight = ScreenUtils.getRawScreenSize(mContext)
        mScreenWidth = widthAndHeight[0]
        mScreenHeight = widthAndHeight[1]

        // Stored globally in pixels, so the layout params, the snapping and the default position
        // all use the same size.
        MLEngine.mFloatMeetingButtonWidth = DisplayUtils.dp2px(mContext, 64F)

        LogHelper.info(TAG, "screen size: $mScreenWidth/$mScreenHeight")
        mGestureDetector = createGestureDetector()
        createFloatView()
        mDisposable?.dispose()
        mDisposable = CompositeDisposable()
    }

    private fun backToMeeting() {
        // Throws if no meeting exists. The leave state is reset before the activity is launched
        // through the implicit action built from the package name.
        MLComponentCenter.meeting!!.also {
            it.selfConfig.leaveType = LeaveType.NONE
            it.selfConfig.isBack = false
        }
        LogHelper.info(TAG, "Will back to meeting ${mContext.packageName}")
        Intent().apply {
            action = "${mContext.packageName}.action"
            // Needed when the context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(this)
        }
        // The button is removed once the meeting screen has been requested.
        hideButton()
    }

    /** 配置浮窗相关的参数  */
    init {
        initView()
    }

    /**
     * Unlike hideButton, this also drops the detector and the layout params, so the next show
     * rebuilds both. The saved position stays in MLEngine.
     */
    fun clean() {
        LogHelper.info(TAG, "clean ")
        hideButton()
        mFloatButtonView = null
        mDisposable?.dispose()
        mDisposable = null
        mGestureDetector = null
        mWindowLayoutParams = null
    }

    fun hideButton() {
        LogHelper.info(TAG, "hideButton ")
        mFloatButtonView?.let {
            try {
                val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // If the view is not attached, the exception is only logged and mFloatButtonView
                // stays set. A later show then reuses that view instead of inflating a new one.
                windowManager.removeViewImmediate(mFloatButtonView)
                mFloatButtonView = null

            } catch (e: Exception) {
                LogHelper.info(TAG, "float view not attached")
            }
        }
    }

    fun showFloatButtonView() {
        LogHelper.info(TAG, "showFloatButtonView ")
        // hideButton sets the view to null after removing it, so a fresh layout is inflated here.
        if (mFloatButtonView == null) {
            createFloatView()
        }
        mFloatButtonView?.let {
            // Skips adding a view that is already in a window, which would fail in addView.
            if (!it.isAttachedToWindow) {
                // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older
                // versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps the window from taking key
                // focus.
                val layoutFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    @Suppress("DEPRECATION")
                    WindowManager.LayoutParams.TYPE_PHONE
                }
                if (mWindowLayoutParams == null) {
                    mWindowLayoutParams = WindowManager.LayoutParams(
                        MLEngine.mFloatMeetingButtonWidth.toInt(),
                        MLEngine.mFloatMeetingButtonWidth.toInt(),
                        layoutFlag,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                    )
                }

                // A position of -1, -1 means none has been saved yet. The default is the right
                // edge, raised by the stored bottom margin. With BOTTOM or LEFT gravity, x counts
                // from the left and y counts from the bottom.
                if (MLEngine.lastMeetingPositionX == -1 && MLEngine.lastMeetingPositionY == -1) {
                    MLEngine.lastMeetingPositionX = (mScreenWidth - MLEngine.mFloatMeetingButtonWidth).toInt()
                    MLEngine.lastMeetingPositionY = MLEngine.mFloatMeetingButtonMarginBottom.toInt()
                }
                mWindowLayoutParams?.x = MLEngine.lastMeetingPositionX
                mWindowLayoutParams?.y = MLEngine.lastMeetingPositionY
                mWindowLayoutParams?.gravity = Gravity.BOTTOM or Gravity.LEFT
                val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.addView(mFloatButtonView, mWindowLayoutParams)
            }
        }
    }

}
