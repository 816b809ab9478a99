/*
 * Separates single from double clicks. A click at least 200 ms after the previous one schedules
 * the single-click callback on the main thread 300 ms later. A click less than 200 ms after the
 * previous one cancels that pending callback and calls the double-click callback instead.
 */
package com.fenranor.sdk.ui.utils

import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 对单击、双击做了区分处理
 */
abstract class SingleDoubleClickListener : View.OnClickListener {
    companion object {
        /**
         * 单击事件结束时间
         */
        private const val PROCESS_DELAY = 300L

        /**
         * 双击事件的两次点击最大允许间隔
         */
        private const val DOUBLE_CLICK_TIME_DELTA = 200L
    }

    private var lastClickTime: Long = 0L // 记录上次点击时间
    private var singleClickDisposable: Disposable? = null

    private fun processDoubleClickEvent(v: View) {
        singleClickDisposable?.dispose()
        onDoubleClick(v)
    }

    /**
     * 单击事件延迟[PROCESS_DELAY]毫秒后处理，若[PROCESS_DELAY]之内出现双击事件，则取消单击事件
     */
    private fun processSingleClickEvent(v: View) {
        singleClickDisposable =
            Observable.timer(PROCESS_DELAY, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onSingleClick(v) }
    }


    abstract fun onSingleClick(v: View?)

    abstract fun onDoubleClick(v: View?)

    /**
     * Example: clicks at t=0 and t=150 count as a double click, so the timer due at t=300 is
     * disposed. lastClickTime moves on every click, so a third click at t=300 counts as another
     * double click.
     */
    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            processDoubleClickEvent(v)
        } else {
            processSingleClickEvent(v)
        }
        lastClickTime = clickTime
    }
    /**
     * Call when the view is released so that a pending single-click callback no longer runs.
     */
    fun deInit() {
        singleClickDisposable?.dispose()
    }
}
