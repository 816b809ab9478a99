/*
 * Shows a confirm/cancel dialog with an optional checkbox and passes the checkbox state to the
 * confirm callback. The constructor fills the labels, falling back to the confirm and cancel
 * string resources when a text is empty, sets the initial check state and wires the clicks. show()
 * then passes the view to BaseDialog. The checked value is read only when confirm is tapped, so
 * earlier row taps or updateCheckState() calls are what the callback receives.
 */
package com.fenranor.sdk.ui.dialog.customdialog

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.fenranor.sdk.R
import com.fenranor.sdk.model.dialog.DialogInfo

import io.reactivex.disposables.CompositeDisposable

class TwoButtonOneCheckboxDialog(
    context: Context,
    title: String,
    subText: String,
    private val type: DialogInfo.DialogType,
    checkboxText: String,
    initialCheckState: Boolean,
    confirmButtonText: String = "",
    cancelButtonText: String = "",
    onConfirmCallback: (isCheck: Boolean) -> Unit,
    onCancelCallback: () -> Unit,
    isNeedCheckBox: Boolean = true
) : BaseDialog(context) {
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.ml_dialog_two_button_one_checkbox, null)

    init {
        val activity = context as? Activity
        mView.findViewById<TextView>(R.id.title).text = title
        mView.findViewById<TextView>(R.id.subText).text = subText
        mView.findViewById<TextView>(R.id.checkboxText).text = checkboxText
        // For example, a confirmButtonText of "" shows R.string.ml_confirm, while "OK" is shown as
        // given.
        mView.findViewById<TextView>(R.id.confirmBtn).text = if (confirmButtonText.isEmpty()) context.getString(R.string.ml_confirm) else confirmButtonText
        mView.findViewById<TextView>(R.id.cancelBtn).text = if (cancelButtonText.isEmpty()) context.getString(R.string.ml_cancel) else cancelButtonText
        mView.findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            onCancelCallback.invoke()
            // This calls BaseDialog's dismissDialog directly, so the cancel path does not go
            // through dismiss() below.
            dismissDialog()
        }
        val checkbox = mView.findViewById<CheckBox>(R.id.checkbox)
        checkbox.isChecked = initialCheckState
        // With isNeedCheckBox false the row is hidden but the checkbox keeps initialCheckState, so
        // confirm still reports that value, e.g. true when initialCheckState was true.
        mView.findViewById<ConstraintLayout>(R.id.checkboxLayout).visibility = if (isNeedCheckBox) View.VISIBLE else View.GONE
        // Tapping anywhere on the row flips the box, not only tapping the box itself.
        mView.findViewById<ConstraintLayout>(R.id.checkboxLayout).setOnClickListener { checkbox.isChecked = !checkbox.isChecked }
        mView.findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            onConfirmCallback.invoke(checkbox.isChecked)
            dismissDialog()
        }
        setCancelable(false)
    }

    private var mCompositeDisposable: CompositeDisposable? = null

    fun dismiss() {
        super.dismissDialog()
        mCompositeDisposable?.dispose()
        mCompositeDisposable = null
    }

    fun show() {
        super.showDialog(mView)
    }

    /**
     * This looks the checkbox up again in the same inflated view, so the new state is what the
     * next confirm click reports.
     */
    fun updateCheckState(checked: Boolean) {
        mView.findViewById<CheckBox>(R.id.checkbox).isChecked = checked
    }
}
