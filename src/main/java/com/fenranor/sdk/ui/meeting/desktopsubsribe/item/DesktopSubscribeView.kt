/*
 * Places a video SurfaceView into the inflated subscribeViewContainer. bindPresenter detaches any
 * previous presenter before attaching the new one. configureSurfaceView, called from the
 * presenter's onBind, moves the surface in only when it is not already there. getSurfaceView
 * clears its cached reference once the surface has been moved to another parent, so the cache
 * matches the container.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.SurfaceView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.fenranor.sdk.R

/**
 * 描述：subscribe view 容器
 */

class DesktopSubscribeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), IDesktopSubscribeView {
    private var mPresenter: DesktopSubscribePresenter? = null
    private var mInternalVideoSurfaceView: SurfaceView? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.ml_layout_share_subscribe, this)
    }

    fun bindPresenter(presenter: DesktopSubscribePresenter) {
        // Unbinding first means each rebind, even with the same presenter, detaches before it
        // attaches.
        unBindPresenter()
        mPresenter = presenter
        mPresenter?.onAttach(this)
    }

    fun unBindPresenter() {
        mPresenter?.onDetach(this)
        mPresenter = null
    }

    override fun configureSurfaceView(surfaceView: SurfaceView) {
        if (getSurfaceView() != surfaceView) {
            setSurfaceView(surfaceView)
        }
    }

    fun setSurfaceView(surfaceView: SurfaceView?) {
        // Clearing first keeps at most one child, and a null surface leaves the container empty.
        findViewById<LinearLayout>(R.id.subscribeViewContainer).removeAllViews()
        if (surfaceView != null) {
            // A view can have only one parent, so the surface is removed from its current one
            // first; that parent must be a LinearLayout or the cast throws.
            if (surfaceView.parent != null) {
                val surfaceViewParent = surfaceView.parent as LinearLayout
                surfaceViewParent.removeView(surfaceView)
            }
            findViewById<LinearLayout>(R.id.subscribeViewContainer).addView(surfaceView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        mInternalVideoSurfaceView = surfaceView
    }

    fun getSurfaceView(): SurfaceView? {
        // Compares references: a surface moved to another parent no longer counts as shown here.
        if (mInternalVideoSurfaceView == null || mInternalVideoSurfaceView!!.parent !== findViewById<LinearLayout>(R.id.subscribeViewContainer)) {
            mInternalVideoSurfaceView = null
        }
        return mInternalVideoSurfaceView
    }
}
