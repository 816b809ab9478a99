/*
 * Binds a list of OperationItem entries to button rows, each showing the item's string resource in
 * its colour. A click is relayed with the item's resId to the IOperationDelegate given to
 * setOperationDelegate, so the owner decides what happens. With no delegate set, a tap does
 * nothing.
 */
package com.fenranor.sdk.ui.dialog.memberoperation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.fenranor.sdk.R

class OperationAdapt(private val context: Context) : RecyclerView.Adapter<OperationAdapt.OperationViewHolder>() {

  private var mOperationDelegate: IOperationDelegate? = null

  private var mOperationDataSource: ArrayList<OperationItem> = ArrayList()

  fun setOperationDelegate(operationDelegate: IOperationDelegate) {
    mOperationDelegate = operationDelegate
  }

  fun setOperationDataSource(mDataSource: ArrayList<OperationItem>) {
    // The caller's list is stored by reference and every row is redrawn.
    mOperationDataSource = mDataSource
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return mOperationDataSource.size
  }

  override fun onBindViewHolder(holder: OperationViewHolder, position: Int) {
    val operationItem = mOperationDataSource[position]
    holder.operationItem.text = context.getString(operationItem.resId)
    // color is a colour resource id resolved through the context, not a packed colour value.
    holder.operationItem.setTextColor(context.getColor(operationItem.color))
    // Only the first row hides its separator, so lines appear between items. Both branches set
    // visibility because holders are recycled.
    if (position == 0) {
      holder.line.visibility = View.GONE
    } else {
      holder.line.visibility = View.VISIBLE
    }
    holder.operationItem.setOnClickListener {
      mOperationDelegate?.onClick(operationItem.resId)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperationViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.ml_dialog_member_operation_item, parent, false)
    return OperationViewHolder(view)
  }

  class OperationViewHolder(mItemView: View) : RecyclerView.ViewHolder(mItemView) {

    /**
     * The !! makes holder creation fail if the item layout lacks operationButton.
     */
    val operationItem = mItemView.findViewById<Button>(R.id.operationButton)!!
    val line = mItemView.findViewById<View>(R.id.line)

  }
}
