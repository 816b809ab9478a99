/*
 * Modal message dialog with a single confirm button that closes it. The message comes from the
 * constructor, and updateSubtext can replace it later. show() opens the inflated view through
 * BaseDialog, and dismiss() closes it and clears the disposable field.
 */
package com.fenranor.sdk.ui.dialog.customdialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import app.util.LogHelper

import com.fenranor.sdk.R

import io.reactivex.disposables.CompositeDisposable

internal class OneButtonDialog(context: Context, subText: String) :
	BaseDialog(context = context) {
	private var mCompositeDisposable: CompositeDisposable? = null
	private val mView: View

	init {
		mView = LayoutInflater.from(context)
			.inflate(R.layout.ml_dialog_one_button, null)
		mView.findViewById<TextView>(R.id.subText).text = subText

		mView.findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
			dismiss()
		}
		// With cancel turned off, the confirm button is this class's own way to close the dialog.
		setCancelable(false)
	}

	fun dismiss() {
		super.dismissDialog()
		mCompositeDisposable?.let {
			it.dispose()
		}
		mCompositeDisposable = null
	}

	fun show() {
		// The isShowing check keeps a second call from showing the same view again.
		if (!isShowing()) {
			try {
				super.showDialog(mView)
			} catch (e: Exception) {
				LogHelper.error("show dialog error: $e")
			}
		}
	}

	fun updateSubtext(subText: String) {
		mView.findViewById<TextView>(R.id.subText).text = subText
	}
}
