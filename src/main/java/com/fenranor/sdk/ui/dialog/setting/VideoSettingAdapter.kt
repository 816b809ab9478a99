/*
 * Lists integer setting values for one VideoSettingType and marks every row whose value equals the
 * chosen value. setDataSource replaces both the type and the list, and the type decides how
 * onBindViewHolder formats each value. A row tap reports the value and position to the
 * IClickDelegate. It then makes that value the chosen one and redraws all rows, so the selection
 * mark moves to the matching rows.
 */
package com.fenranor.sdk.ui.dialog.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenranor.sdk.R
import com.fenranor.sdk.model.meeting.VideoSettingType
import com.fenranor.sdk.utils.NetworkQualityHelper
import com.fenranor.sdk.utils.UiUtils

class VideoSettingAdapter(private val context: Context) : RecyclerView.Adapter<VideoSettingAdapter.VideoSettingViewHolder>() {

  private var dataSource: ArrayList<Int> = ArrayList()

  private var mDelegate: IClickDelegate? = null

  /**
   * The default is 0, so no row is marked before setChooseValue unless the list contains 0.
   * Setting it does not redraw the list by itself.
   */
  private var mChooseValue: Int = 0


  private var settingType = VideoSettingType.RESOLUTION

  override fun getItemCount(): Int {
    return dataSource.size
  }

  fun setChooseValue(value: Int) {
    mChooseValue = value
  }

  fun setClickDelegate(delegate: IClickDelegate) {
    mDelegate = delegate
  }

  fun setDataSource(type: VideoSettingType, dataSource: ArrayList<Int>) {
    this.settingType = type
    this.dataSource = dataSource
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: VideoSettingAdapter.VideoSettingViewHolder, position: Int) {
    val itemValue = dataSource[position]
    // settingType only changes how each value is shown; the bitrate prints the raw number.
    holder.tvValue.text = when (settingType) {
      VideoSettingType.RESOLUTION -> UiUtils.resolutionToString(itemValue)
      VideoSettingType.FRAMERATE -> NetworkQualityHelper.dataFormat(itemValue, "fps", false)
      else -> itemValue.toString()
    }
    // Selection is matched by value, not position, so duplicate values would all appear selected.
    holder.ivChoose.isSelected = mChooseValue == itemValue
    holder.itemView.setOnClickListener {
      // The delegate runs before mChooseValue changes. The position passed is the one captured
      // when this row was bound.
      mDelegate?.onClick(itemValue,position)
      mChooseValue = itemValue
      notifyDataSetChanged()
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoSettingViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.ml_video_setting_item, parent, false)

    return VideoSettingViewHolder(view)
  }

  class VideoSettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val tvValue: TextView = itemView.findViewById(R.id.tvValue)
    val ivChoose: ImageView = itemView.findViewById(R.id.ivChoose)

  }
}
