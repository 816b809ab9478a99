/*
 * Builds a confirm/cancel dialog from one inflated layout. The constructor fills in the title,
 * body and button labels and wires both buttons; show() then hands that view to BaseDialog. Each
 * click logs, runs its caller-supplied action and only then dismisses, so the action runs while
 * the dialog is still showing. show() always calls dismiss() first, so calling it again re-shows
 * the same view instead of displaying it twice.
 */
package com.fenranor.sdk.ui.dialog.customdialog

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import app.util.LogHelper

import com.fenranor.sdk.R
import com.fenranor.sdk.model.dialog.DialogInfo

import io.reactivex.disposables.CompositeDisposable

class TwoButtonDialog(
    context: Context,
    var title: String,
    var subText: String, // 方便输出log
    private val type: DialogInfo.DialogType,
    yesAction: () -> Unit,
    noAction: () -> Unit,
    yesText: String = "",
    noText: String = context.getString(R.string.ml_cancel)
) : BaseDialog(context) {
    /**
     * This is declared above the init block so the layout already exists when init looks up its
     * children, because property initializers and init run in source order.
     */
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.ml_dialog_two_button, null)
    private val TAG = "BaseDialog"
    init {
        val activity = context as? Activity
        // An empty title hides the title view entirely rather than leaving a blank line.
        if(title.length == 0) {
            mView.findViewById<TextView>(R.id.title).visibility = View.GONE
        } else {
            mView.findViewById<TextView>(R.id.title).text = title
        }
        mView.findViewById<TextView>(R.id.subText).text = subText
        val confirmButton = mView.findViewById<TextView>(R.id.confirmBtn)
        // An empty yesText keeps whatever label the layout itself gives the confirm button.
        if (yesText.isNotEmpty()) {
            confirmButton.text = yesText
        }
        val cancelButton = mView.findViewById<TextView>(R.id.cancelBtn)
        // Passing "" for noText hides the cancel button and leaves a single-button dialog. The
        // default label comes from the ml_cancel string resource.
        if (noText.isNotEmpty()) {
            cancelButton.text = noText
            cancelButton.visibility = View.VISIBLE
        } else {
            cancelButton.visibility = View.GONE
        }
        cancelButton.setOnClickListener {
            LogHelper.info(TAG, "click cancel" +":" + noText + " title:${this.title} subText:${this.subText} hashCode:${hashCode()}")
            noAction.invoke()
            dismiss()
        }
        confirmButton.setOnClickListener {
            LogHelper.info(TAG, "click confirm" + ":" + yesText + " title:${this.title} subText:${this.subText} hashCode:${hashCode()}")
            yesAction.invoke()
            dismiss()
        }
        setCancelable(false)
    }

    private var mCompositeDisposable: CompositeDisposable? = null
    /**
     * The log is written only while the dialog is visible, but dismissDialog and the disposable
     * cleanup run on every call, so show() can call this on a dialog that was never shown.
     */
    fun dismiss() {
        if(isShowing()) {
            LogHelper.info(TAG, "dismiss title:${title} subText:${subText} hashCode:${hashCode()}")
        }
        super.dismissDialog()
        mCompositeDisposable?.dispose()
        mCompositeDisposable = null
    }

    fun show() {
        dismiss()
        try {
            LogHelper.info(TAG, "show title:${title} subText:${subText} hashCode:${hashCode()}")
            super.showDialog(mView)
        } catch (e:Exception) {
            LogHelper.e(TAG, "show ${"dialog error: $e"}")
        }
    }
}
