/*
 * Holds a SurfaceView. When a view is bound, it keeps a reference to that view and passes it the
 * surface to show, and unbinding drops the reference.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe.item

import android.view.SurfaceView

import com.fenranor.sdk.ui.ReactivePresenter

/**
 * 描述：桌面共享 presenter
 */
class DesktopSubscribePresenter(private val surfaceView: SurfaceView) : ReactivePresenter<IDesktopSubscribeView>() {
    private var mView: IDesktopSubscribeView? = null


    override fun onBind(view: IDesktopSubscribeView) {
        mView = view
        view.configureSurfaceView(surfaceView)
    }

    override fun onUnbind(view: IDesktopSubscribeView) {
        mView = null
    }
}
