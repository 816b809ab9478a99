/*
 * View contract for a video setting sheet that receives frame rate, bitrate and resolution values.
 */
package com.fenranor.sdk.ui.dialog.setting

import com.fenranor.sdk.ui.IView

interface IVideoSettingSheetView : IView {

  fun setFrameRate(frameRate: Int)

  fun setBitRate(maxBitRate: Int)

  fun setResolution(resolution: Int)

}
