/*
 * Wraps one Android Dialog per instance and fills the screen with whatever view showDialog is
 * given. showDialog wires the back-key handling and a dismiss listener that clears the shared flag
 * and the keyboard listener. When shouldHideKeyboard is set and the context is an Activity, it
 * also adds a global-layout listener on the activity's decor view that measures the keyboard. Both
 * dismissDialog and the dismiss listener remove that listener, whichever runs first.
 */
package com.fenranor.sdk.ui.dialog.customdialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager

import app.util.LogHelper

import com.fenranor.sdk.R
import com.fenranor.sdk.model.dialog.DialogInfo

/**
 * Full-screen dialog (R.style.DialogStyle) that shows a given view. Back presses within 500 ms of
 * showing are ignored; a cancelable dialog closes on back. While it shows, DialogInfo.IS_SHOW_DIALOG
 * is set. Subclasses hear of the soft keyboard through showKeyboard/hideKeyboard.
 */
open class BaseDialog(protected val context: Context, private val shouldHideKeyboard: Boolean = false) {
    private val TAG = "BaseDialog"
    private val mDialog = Dialog(context, R.style.DialogStyle)
    private var cancelable = true
    /**
     * Set only after show() returns, so the 500 ms window starts once the dialog is up; it stays 0
     * before the first show.
     */
    private var mShowTime = 0L
    private var mListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var mKeyboardHeight = 0

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
        mDialog.setCancelable(cancelable)
    }

    fun isShowing(): Boolean = mDialog.isShowing

    fun showDialog(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        // The view was detached from any earlier parent just above, because adding a view that
        // still has a parent throws IllegalStateException, for example when the same view is shown
        // again.
        mDialog.setContentView(view)
        mDialog.window?.let { window ->
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            lp.windowAnimations = R.style.DialogAnimation
            window.attributes = lp
            window.decorView.setPadding(0, 0, 0, 0)
        }
        mDialog.setOnKeyListener { dialogInterface, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A back press 300 ms after showing is consumed but does nothing; at 600 ms it
                // dismisses if cancelable. Returning true in both cases stops the Dialog's own
                // back handling.
                if (System.currentTimeMillis() - mShowTime > 500 && cancelable) {
                    dialogInterface.dismiss()
                }
                true
            } else false
        }
        mDialog.setOnDismissListener {
            DialogInfo.IS_SHOW_DIALOG = false
            if (context is Activity && mListener != null) {
                context.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(mListener)
                mListener = null
            }
        }
        // The mListener == null check keeps a repeated showDialog from adding a second listener
        // while one is still registered.
        if (shouldHideKeyboard && context is Activity && mListener == null) {
            val decorView = context.window.decorView
            mListener = ViewTreeObserver.OnGlobalLayoutListener {
                val rect = Rect()
                decorView.getWindowVisibleDisplayFrame(rect)
                // The height hidden below the visible frame is read as the keyboard. For example,
                // a decor height of 2000 and a visible bottom of 1200 give 800; 0 means the
                // keyboard is closed. Only changes reach the subclass.
                val height = decorView.height - rect.bottom
                if (height != mKeyboardHeight) {
                    mKeyboardHeight = height
                    if (height > 0) showKeyboard(height) else hideKeyboard()
                }
            }
            decorView.viewTreeObserver.addOnGlobalLayoutListener(mListener)
        }
        DialogInfo.IS_SHOW_DIALOG = true
        mDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mDialog.show()
        mShowTime = System.currentTimeMillis()
    }

    open fun dismissDialog() {
        try {
            // The listener is removed here too, because when the dialog is not showing, dismiss()
            // is skipped and the dismiss listener never runs.
            if (context is Activity && mListener != null) {
                context.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(mListener)
                mListener = null
            }
            if (mDialog.isShowing) {
                mDialog.dismiss()
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "ignore dismiss dialog error: $e")
        }
    }

    /**
     * Called only from the layout listener, so only when shouldHideKeyboard is true and the
     * context is an Activity; empty by default.
     */
    open fun hideKeyboard() {
    }

    open fun showKeyboard(keyboardHeight: Int) {
    }
}
