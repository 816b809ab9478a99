/*
 * Keeps a meeting alive while the app moves between foreground and background: onResumed starts
 * the floating-window service, loads a mute sound and binds two streams, and onPaused undoes that
 * work. The back/leaving stream sets the show flag and shows or hides the floating button. The
 * foreground stream reads that flag: in the background it loops the sound and hides the button,
 * and on return it stops the sound and shows the button again if the flag is set.
 */
package com.fenranor.sdk.service.meeting

import android.content.Context
import app.util.LogHelper
import com.fenranor.sdk.R
import com.fenranor.sdk.api.MLApi
import com.fenranor.sdk.component.MLComponentCenter
import com.fenranor.sdk.model.app.AppInfo
import com.fenranor.sdk.service.ReactiveService
import com.fenranor.sdk.ui.utils.AudioHelper
import com.fenranor.sdk.ui.widgets.FloatMeetingButtonView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal class KeepAliveService(private val context: Context, private val appInfo: AppInfo,
                                serviceThread: ScheduledExecutorService, workerThread: ScheduledExecutorService): ReactiveService(serviceThread, workerThread) {
    companion object {
        private const val TAG = "KeepAlive"
    }

    private var audioHelper: AudioHelper? = null
    /**
     * Set only by the back/leaving stream and read by the foreground handler, so returning to the
     * foreground re-shows the button only if the meeting state asked for it.
     */
    private var isFloatMeetingButtonViewShow = false
    /**
     * Created lazily and dropped in onPaused, so a later resume builds a fresh view.
     */
    private var mFloatMeetingButtonView: FloatMeetingButtonView? = null

    private fun showFloatMeetingButtonView() {
        LogHelper.log(TAG, "showFloatMeetingButtonView")
        // When this global switch is off, no view is created or shown, even if the show flag is
        // true.
        if (!MLApi.showFloatMeetingView) {
            LogHelper.log(TAG, "showFloatMeetingButtonView not display")
            return
        }

        if (mFloatMeetingButtonView == null) {
            mFloatMeetingButtonView = FloatMeetingButtonView(context)
        }

        mFloatMeetingButtonView?.showFloatButtonView()
    }

    override fun onPaused(exitCode: Int) {
        runOnUIThread {
            LogHelper.log(TAG, "stop float window service")
            mFloatMeetingButtonView?.clean()
            mFloatMeetingButtonView = null
            FloatService.stopMe(context)
        }

        // Audio teardown runs on the calling thread rather than the UI thread.
        audioHelper?.stop()
        audioHelper?.release()
    }

    override fun onResumed() {
        runOnUIThread {
            LogHelper.log(TAG, "start float window service with permission")
            FloatService.startMe(context, true)
        }

        // A new helper is built on each resume, replacing the one released by the last pause.
        audioHelper = AudioHelper(context)
        audioHelper?.loadSoundFile(R.raw.audio_mute)
        // Debounce passes only the last value after 200 ms of quiet; for example, a false then
        // true within 100 ms yields just true, so a brief background flip neither loops the sound
        // nor hides the button.
        addBinder(appInfo.appInFrontObservable
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())) {
                LogHelper.log(TAG, "app in front result: $it")
                if (it) {
                    audioHelper?.stop()
                    if (isFloatMeetingButtonViewShow) {
                        showFloatMeetingButtonView()
                    }
                } else {
                    audioHelper?.loopPlay()
                    if (isFloatMeetingButtonViewShow) {
                        mFloatMeetingButtonView?.hideButton()
                    }
                }
            }

        // If there is no meeting or selfConfig, this stream is never bound, so the flag stays
        // false and the button never appears.
        MLComponentCenter.meeting?.selfConfig?.apply {
            // 判定当前是否是离开房间状态
            // 离开房间时，不显示floatButtonView
            val showFloatMeetingButtonObservable = Observable.combineLatest(isBackObservable, isLeavingObservable, BiFunction<Boolean, Boolean, Boolean> { isBack, isLeaving ->
                isBack && !isLeaving
            }).observeOn(AndroidSchedulers.mainThread())
            // combineLatest emits only after both sources have emitted; isBack true with isLeaving
            // false shows the button, and isLeaving true hides it.
            addBinder(showFloatMeetingButtonObservable) { show ->
                    LogHelper.log(TAG, "showFloatMeetingButtonObservable show: $show")
                    if (show) {
                        isFloatMeetingButtonViewShow = true
                        showFloatMeetingButtonView()
                    } else {
                        isFloatMeetingButtonViewShow = false
                        mFloatMeetingButtonView?.hideButton()
                    }
                }
        }
    }
}
