/*
 * Lets a presenter hand its SurfaceView to the view to show.
 */
package com.fenranor.sdk.ui.meeting.desktopsubsribe.item

import android.view.SurfaceView

import com.fenranor.sdk.ui.IView

interface IDesktopSubscribeView : IView {
    fun configureSurfaceView(surfaceView: SurfaceView)
}
