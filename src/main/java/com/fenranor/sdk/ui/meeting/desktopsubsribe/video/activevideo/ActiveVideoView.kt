/*
 * Active-video window that attaches exactly one ActiveVideoPresenter at a time and forwards
 * visibility changes to it.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe.video.activevideo

import android.content.Context
import android.util.AttributeSet

import com.fenranor.sdk.ui.meeting.desktopsubsribe.video.BaseHostVideoView

class ActiveVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseHostVideoView(context, attrs, defStyleAttr) {

    fun bindPresenter(presenter: ActiveVideoPresenter) {
        // Detaching the previous presenter first keeps an old one from staying attached.
        unBindPresenter()
        this.mPresenter = presenter
        mPresenter?.onAttach(this)
    }

    fun onVisibilityChanged(visible: Boolean) {
       (mPresenter as? ActiveVideoPresenter)?.run {
           this.onVisibilityChanged(visible)
       }
    }

    fun unBindPresenter() {
        mPresenter?.onDetach(this)
        surfaceView = null
        mPresenter =null
    }
}
