/*
 * Hosts a desktop-share area that can be pinch-zoomed, panned and reset. The constructor inflates
 * the layout and builds a ScaleGestureDetector and a GestureDetector. onTouchEvent feeds each
 * touch to both detectors. Pinch keeps mCurrentScale between 1 and 4 and shifts the translation
 * relative to the pinch focus. Scroll pans inside the bounds from restraintTranslate, and double
 * tap restores scale 1 and the resting translation. Each change is written to the inner layout's
 * scale and translation properties, and a confirmed single tap goes to the handler from
 * setOnSingleTap.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.RelativeLayout

import com.fenranor.sdk.R
import com.fenranor.sdk.ui.dialog.customdialog.TwoButtonDialog
import com.fenranor.sdk.ui.meeting.desktopsubsribe.item.DesktopSubscribeView

import kotlin.math.abs

/**
 * 描述：桌面分享root view
 */
class DesktopSubscribeRootView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "DesktopSubscribeRootView"
    }

    // 记录scale
    private var mCurrentScale = 1.0f
    /**
     * The resting translation is 1 pixel on each axis, not 0; onScroll compares against this exact
     * value and onDoubleTap restores it.
     */
    private var mTranslateX = 1.0f
    private var mTranslateY = 1.0f
    /**
     * Evaluated during construction, before layout; onScaleBegin overwrites both focus fields
     * before onScale reads them.
     */
    private var mFocusX = width / 2.0f
    private var mFocusY = height / 2.0f

    private var mGestureDetector: GestureDetector? = null
    private lateinit var mGestureListener: GestureDetector.SimpleOnGestureListener
    private var mScaleDetector: ScaleGestureDetector? = null
    private lateinit var mScaleListener: ScaleGestureDetector.OnScaleGestureListener
    private var mSingleTapHandle: (() -> Unit)? = null
    private var mGetNetworkStatus: (() -> Boolean)? = null
    private var mOnToolbarCloseCallback: (() -> Unit)? = null

    /**
     * Declared before the init block so it is already inflated when init applies the starting
     * translation; this inner layout receives every scale and translation.
     */
    private val mOperateLayout: RelativeLayout = LayoutInflater.from(context).inflate(R.layout.ml_layout_desktop_subscribe, this).findViewById(R.id.innerLayout)

    private var mClearAllDialog: TwoButtonDialog? = null

    init {
        initScaleHandler()
        initDoubleTapAndMoveHandler()
        mOperateLayout.apply {
            translationX = mTranslateX
            translationY = mTranslateY
        }
    }

    private fun initDoubleTapAndMoveHandler() {
        mGestureListener = object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent?): Boolean {
                mCurrentScale = 1F

                mOperateLayout.apply {
                    scaleX = mCurrentScale
                    scaleY = mCurrentScale
                }

                mTranslateX = 1F
                mTranslateY = 1F
                mOperateLayout.apply {
                    translationX = mTranslateX
                    translationY = mTranslateY
                }

                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                // At scale 1 with the resting translation there is nothing to pan, so the scroll
                // is consumed without moving.
                if (mCurrentScale == 1f && mTranslateX == 1f && mTranslateY == 1f) {
                    return true
                }
                // distanceX/Y is the previous position minus the current one, so subtracting it
                // moves the content with the finger.
                mTranslateX -= distanceX
                mTranslateY -= distanceY

                restraintTranslate()

                mOperateLayout.apply {
                    translationX = mTranslateX
                    translationY = mTranslateY
                }
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                mSingleTapHandle?.invoke()
                return true
            }
        }
        mGestureDetector = GestureDetector(context, mGestureListener)
    }

    private fun initScaleHandler() {
        mScaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector?): Boolean {
                // 计算这一次缩放倍数，范围在1~4
                val scale = run {
                    val factor = detector?.scaleFactor ?: 1f
                    val current = mCurrentScale * factor
                    when {
                        current <= 1f -> 1f
                        current <= 4f -> current
                        else -> 4f
                    }
                }

                val lastScale = mCurrentScale
                mCurrentScale = scale
                mOperateLayout.apply {
                    scaleX = mCurrentScale
                    scaleY = mCurrentScale
                }

                // x and y are the content centre in view coordinates, and width / 2 is integer
                // division. Zooming in moves the centre away from the focus by half the scale
                // change, and zooming out moves it back, weighted by lastScale / mCurrentScale.
                // Example: width 1000, translation 0, focus 300, scale 1 to 2 gives (500 - 300) *
                // 1 / 2 = 100; scale 2 to 1 gives (300 - 500) * 2 * 1 / 2 = -200. This result is
                // not clamped here, and restraintTranslate bounds it on the next scroll.
                val x = width / 2 + mTranslateX
                val y = height / 2 + mTranslateY
                val absExchange = abs(mCurrentScale - lastScale)
                val exchangeX: Float = when {
                    mCurrentScale >= lastScale -> (x - mFocusX) * absExchange / 2
                    else -> (mFocusX - x) * (lastScale / mCurrentScale) * absExchange / 2
                }
                mTranslateX += exchangeX

                val exchangeY: Float = when {
                    mCurrentScale >= lastScale -> (y - mFocusY) * absExchange / 2
                    else -> (mFocusY - y) * (lastScale / mCurrentScale) * absExchange / 2
                }
                mTranslateY += exchangeY

                mOperateLayout.apply {
                    translationX = mTranslateX
                    translationY = mTranslateY
                }

                return true
            }

            override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
                // A null detector falls back to the view centre.
                mFocusX = detector?.focusX ?: width / 2f
                mFocusY = detector?.focusY ?: height / 2f
                return true
            }
        }
        mScaleDetector = ScaleGestureDetector(context, mScaleListener)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Both detectors see every event, the scale detector first; returning true claims the
        // gesture, so later moves and the up event keep arriving.
        mScaleDetector?.onTouchEvent(event)
        mGestureDetector?.onTouchEvent(event)
        return true
    }

    // 检测是否越界，如果越界，则设置成最大移动范围
    private fun restraintTranslate() {
        // The allowed pan is half the extra size the scale adds on each axis. Example: width 1000
        // at scale 2 allows -500 to 500, and at scale 1 the range collapses to 0.
        val maxTransX = width * (mCurrentScale - 1) / 2
        val minTransX = -width * (mCurrentScale - 1) / 2
        val maxTransY = height * (mCurrentScale - 1) / 2
        val minTransY = -height * (mCurrentScale - 1) / 2
        when {
            mTranslateX > maxTransX -> mTranslateX = maxTransX
            mTranslateX < minTransX -> mTranslateX = minTransX
        }
        when {
            mTranslateY > maxTransY -> mTranslateY = maxTransY
            mTranslateY < minTransY -> mTranslateY = minTransY
        }
    }

    /**
     * Looks up the inner share view from the layout inflated in the constructor.
     */
    fun getDesktopSubscribeView(): DesktopSubscribeView = findViewById(R.id.subscribeView)

    fun setGetNetworkStatus(callback: () -> Boolean) {
        mGetNetworkStatus = callback
    }

    fun setOnSingleTap(singleTapHandle: () -> Unit) {
        this.mSingleTapHandle = singleTapHandle
    }

    fun setOnToolbarCloseCallback(callback: () -> Unit) {
        mOnToolbarCloseCallback = callback
    }
}
