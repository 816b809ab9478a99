/*
 * Modal dialog with a password-style text field and confirm and cancel buttons, built on
 * BaseDialog with keyboard hiding switched on. The constructor inflates the layout, wires the
 * listeners and sets the confirm button's state. Each text change re-runs changeEditState. show()
 * opens the dialog and raises the keyboard after a short delay. The showKeyboard and hideKeyboard
 * overrides shrink the view when the keyboard opens and return it to full height when it closes.
 * Confirm passes the trimmed text to the caller but does not close the dialog. Cancel closes it.
 */
package com.fenranor.sdk.ui.dialog.customdialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.fenranor.sdk.R
import com.fenranor.sdk.model.dialog.DialogInfo
import com.fenranor.sdk.ui.utils.ScreenUtils
import com.fenranor.sdk.utils.KeyboardUtils

import io.reactivex.disposables.CompositeDisposable

internal class OneEditTwoButtonDialog(
	context: Context,
	private val type: DialogInfo.DialogType,
	onConfirmCallback: (String) -> Unit,
	onCancelCallback: () -> Unit
) :
	BaseDialog(context = context, shouldHideKeyboard = true) {
	private var mCompositeDisposable: CompositeDisposable? = null
	private val mView: View
	private var editText: AppCompatEditText
	private var ivClean: AppCompatImageView
	private var confirmBtn: TextView
	private var isShow = false

	init {
		mView = LayoutInflater.from(context)
			.inflate(R.layout.ml_dialog_one_edit_two_button, null)
		editText = mView.findViewById(R.id.editText)
		val ivSee = mView.findViewById<AppCompatImageView>(R.id.ivSee)
		ivClean = mView.findViewById(R.id.ivClean)
		// confirmBtn must be assigned before the changeEditState call below, because that method
		// reads and changes it.
		confirmBtn = mView.findViewById(R.id.confirmBtn)
		editText.requestFocus()
		changeEditState()

		editText.setSelection(editText.length())

		editText.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(
				s: CharSequence?,
				start: Int,
				count: Int,
				after: Int
			) {

			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				changeEditState()
			}

			override fun afterTextChanged(s: Editable?) {
			}
		})

		mView.findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
			KeyboardUtils.hideKeyboard(editText)
			onCancelCallback()
			dismissDialog()

		}
		confirmBtn.setOnClickListener {
			// Input is trimmed before it is passed on, so "  abc " arrives as "abc".
			val pwStr = editText.text.toString().trim()
			onConfirmCallback(pwStr)
		}
		ivClean.setOnClickListener {
			editText.setText("")
		}
		// A tap on the outer container hides the keyboard and drops focus. The empty listener on
		// the inner content stops taps there from reaching this one.
		mView.findViewById<FrameLayout>(R.id.container).setOnClickListener {
			KeyboardUtils.hideKeyboard(editText)
			editText.clearFocus()
		}

		mView.findViewById<ConstraintLayout>(R.id.content).setOnClickListener {
			// just to intercept click events
		}

		ivSee.setOnClickListener {
			// Each tap swaps between the two transformation methods and icons, then flips isShow.
			if (isShow) {
				editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
				ivSee.setImageResource(R.drawable.ic_show_pwd_icon_hov)
			} else {
				editText.transformationMethod = PasswordTransformationMethod.getInstance()
				ivSee.setImageResource(R.drawable.ic_hide_pwd_icon_hov)
			}
			isShow = !isShow
		}

		setCancelable(false)
		KeyboardUtils.hideKeyboard(editText)
	}

	/**
	 * Enables confirm only when the trimmed text is not empty. For example, "   " gives length 0,
	 * so the button is disabled and drawn at 0.6 alpha. The cursor is also moved back to the end
	 * of the text.
	 */
	private fun changeEditState() {
		val length: Int = editText.text.toString().trim().length
		if (length > 0) {
			confirmBtn.alpha = 1f
			confirmBtn.isEnabled = true
		} else {
			confirmBtn.alpha = 0.6f
			confirmBtn.isEnabled = false
		}
		editText.setSelection(editText.length())
	}

	fun dismiss() {
		super.dismissDialog()
		mCompositeDisposable?.let {
			it.dispose()
		}
		mCompositeDisposable = null
	}

	override fun dismissDialog() {
		// The keyboard is hidden before the dialog is closed.
		KeyboardUtils.hideKeyboard(editText)
		super.dismissDialog()
	}

	override fun hideKeyboard() {
		mView.layoutParams.let {
			it.height = ViewGroup.LayoutParams.MATCH_PARENT
			mView.layoutParams = it
		}
		super.hideKeyboard()
	}

	fun show() {
		super.showDialog(mView)
		// The keyboard request is delayed by 350 ms, after showDialog has been called.
		editText.postDelayed({
			KeyboardUtils.showKeyboard(editText)
		}, 350)
	}

	override fun showKeyboard(keyboardHeight: Int) {
		mView.layoutParams.let {
			// For example, a screen height of 2000 and a keyboard height of 800 give the view a
			// height of 1200.
			it.height = ScreenUtils.getScreenHeight(context) - keyboardHeight
			mView.layoutParams = it
		}
		super.showKeyboard(keyboardHeight)
	}
}
