/*
 * Shows a bottom sheet that lists member operations in a RecyclerView above a cancel button. The
 * dialog registers itself as the adapter's IOperationDelegate, so a tapped row comes back through
 * onClick. That call dismisses the sheet and then passes the item's string resource id to the
 * listener set by setOperationItemClick. Callers fill the list with setOperationItems after
 * construction. The listener is optional, and after removeOperationItemClick a tap only closes the
 * sheet.
 */
package com.fenranor.sdk.ui.dialog.memberoperation

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenranor.sdk.R

class MemberOperationDialog(context: Context) : BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme), IOperationDelegate {

    private lateinit var operationAdapt: OperationAdapt

    private var mIOperationItemClick: IOperationItemClick? = null
    /**
     * The view is looked up again on every access rather than cached, and the !! throws if the
     * inflated layout lacks this id.
     */
    private val operationRecycleView: RecyclerView get() = findViewById(R.id.operationRecycleView)!!
    private val cancelBtn: TextView get() = findViewById(R.id.cancelBtn)!!

    init {
        window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION)
        val bottomSheet = layoutInflater.inflate(R.layout.ml_dialog_member_operation, null)
        setContentView(bottomSheet)
        // BottomSheetBehavior is attached to the parent container of the inflated content, not to
        // the content itself. skipCollapsed makes hiding skip the collapsed state.
        val behavior = BottomSheetBehavior.from(bottomSheet.parent as View)
        behavior.apply {
            skipCollapsed = true
        }

        operationAdapt = OperationAdapt(context).apply {
            setOperationDelegate(this@MemberOperationDialog)
        }
        operationRecycleView.adapter = operationAdapt
        operationRecycleView.layoutManager = LinearLayoutManager(context)
        // The content height is only known after layout, so the peek height is set once the dialog
        // is shown, and the sheet opens at its full content height.
        setOnShowListener {
            val height = bottomSheet.height
            behavior.peekHeight = height
        }

        cancelBtn.setOnClickListener {
            dismiss()
        }
    }

    override fun onClick(@StringRes resId: Int) {
        // The sheet is dismissed before the listener is notified, so with no listener a tap only
        // closes it.
        this.dismiss()
        mIOperationItemClick?.onOperationItemClick(resId)
    }

    fun setOperationItems(operationItems: ArrayList<OperationItem>, cancelText: String = context.getString(R.string.ml_cancel)) {
        operationAdapt.setOperationDataSource(operationItems)
        // An empty cancelText hides the cancel button, and the default shows the localized cancel
        // string.
        if (cancelText.isNotEmpty()) {
            cancelBtn.text = cancelText
            cancelBtn.visibility = View.VISIBLE
        } else {
            cancelBtn.visibility = View.GONE
        }
    }

    fun setOperationItemClick(operationItemClick: IOperationItemClick) {
        this.mIOperationItemClick = operationItemClick
    }

    fun removeOperationItemClick() {
        this.mIOperationItemClick = null
    }

}
