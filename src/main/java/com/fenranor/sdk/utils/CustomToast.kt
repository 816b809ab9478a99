/*
 * Shows toasts with a custom layout and keeps one record of the last shown toast, so each new
 * request either replaces it or is dropped by priority. The public show and the LoopToast timer
 * both pass through the private show. That method posts its work to the Android main thread, where
 * the old toast is cancelled, a new view is inflated and shown, and the record is updated.
 * dismissToast clears the record directly.
 */
package com.fenranor.sdk.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.fenranor.sdk.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Timer
import java.util.TimerTask

object CustomToast {

    private const val DEFAULT_PERIOD: Long = 30 * 1000

    // 展示类型
    enum class ToastPosition { BOTTOM, CENTER }

    data class ShownToast(val toast: Toast, val createTime: Long, val duration: Int, val level: Int)

    /**
     * The most recently shown toast; its level and estimated end time decide whether the next
     * request may replace it.
     */
    private var mToast: ShownToast? = null

    /**
     * Its timer shows msg centred right away, then again every period milliseconds until destroy
     * cancels it. A cancelled java.util.Timer cannot be scheduled again.
     */
    class LoopToast(val context: Context, val msg: String, val time: Int, private val period: Long, val level: Int) {

        private val mTimer = Timer()

        fun destroy() {
            mTimer.cancel()
        }

        fun run() {
            mTimer.schedule(object : TimerTask() {
                override fun run() {
                    show(context.applicationContext, msg, ToastPosition.CENTER, time, level)
                }
            }, 0, period)
        }
    }

    /**
     * 展示Toast
     *
     * @param msg 需要弹出的Toast的内容
     * @param level 弹窗的优先级，用于当具有相同设置的Toast弹窗同时弹出时，优先展示更高优先级的Toast
     */
    fun show(context: Context, msg: String, position: ToastPosition, level: Int = 0) = show(context.applicationContext, msg, position, Toast.LENGTH_SHORT, level)

    /**
     * 循环展示Toast
     *
     * @param msg 需要弹出的Toast的内容
     * @param period 循环展示时两次Toast调用间隔时间
     * @param level 弹窗的优先级，用于当具有相同设置的Toast弹窗同时弹出时，优先展示更高优先级的Toast
     */
    fun showLoopToast(context: Context, msg: String, period: Long = DEFAULT_PERIOD, level: Int = 0): LoopToast = LoopToast(context.applicationContext, msg, Toast.LENGTH_SHORT, period, level).apply {
        run()
    }

    /**
     * time must be Toast.LENGTH_SHORT or LENGTH_LONG for the record below to be updated.
     */
    private fun show(context: Context, msg: String, position: ToastPosition, time: Int, level: Int) {
        AndroidSchedulers.mainThread().scheduleDirect {
            // A request is dropped only if its level is lower and the current toast is still
            // within its estimated time. Example: a short level-1 toast made at 10000 lasts until
            // 12000, so a level-0 request at 11500 is dropped, but one at 12500 is shown. Equal or
            // higher levels always replace it.
            if (mToast != null && (level < mToast!!.level && mToast!!.createTime + mToast!!.duration >= System.currentTimeMillis())) {
                return@scheduleDirect
            }

            // Cancelling first keeps the old toast from queuing behind the new one.
            mToast?.toast?.cancel()

            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.ml_custom_toast_view, null)
            view.findViewById<TextView>(R.id.toastText).text = msg

            val toast = Toast(context)
            when (position) {
                ToastPosition.BOTTOM -> toast.setGravity(Gravity.BOTTOM or Gravity.FILL_HORIZONTAL, 0, context.resources.getDimensionPixelSize(R.dimen.ml_px_130))
                ToastPosition.CENTER -> toast.setGravity(Gravity.CENTER_VERTICAL or Gravity.FILL_HORIZONTAL, 0, 0)
            }
            toast.duration = time
            toast.view = view
            toast.show()

            // 2000 and 3500 are the estimated visible times checked above. Any other time leaves
            // the old record in place.
            when (time) {
                Toast.LENGTH_SHORT -> mToast = ShownToast(toast, System.currentTimeMillis(), 2000, level)
                Toast.LENGTH_LONG -> mToast = ShownToast(toast, System.currentTimeMillis(), 3500, level)
            }
        }
    }

    /**
     * Unlike show, this runs on the caller's thread.
     */
    fun dismissToast() {
        mToast?.toast?.cancel()
        mToast = null
    }

}
