/*
 * Watches the application's activity lifecycle to keep a weak reference to the current activity
 * and to decide whether the app is in the foreground. It counts activities between
 * onActivityStarted and onActivityStopped, and only the 0 to 1 and 1 to 0 transitions write
 * appInFront. That property pushes into a BehaviorSubject exposed as a de-duplicated observable.
 * The service and worker executors are created lazily from one shared ThreadPoolFactory.
 */
package com.fenranor.sdk.model.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

import app.util.LogHelper

import com.fenranor.maxme.MaxApiEngine
import com.fenranor.sdk.utils.ThreadPoolFactory

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.lang.ref.WeakReference
import java.util.concurrent.ScheduledExecutorService

class AppInfo internal constructor(val context: Application) : Application.ActivityLifecycleCallbacks {
    companion object {
        private const val TAG = "AppInfo"
    }

    var isDebug: Boolean = false
        private set


    /**
     * Started minus stopped activities. For example: A starts (1, foreground), B starts (2), A
     * stops (1), B stops (0, background).
     */
    private var mForegroundActivitiesCount = 0

    var mServerUrl: String = ""

    private val mThreadPool: ThreadPoolFactory by lazy { ThreadPoolFactory() }

    /**
     * Both executors come from the same lazily created ThreadPoolFactory, which is built on first
     * access to either one.
     */
    val mExecutorService: ScheduledExecutorService
            by lazy { mThreadPool.serviceExecutorService }

    val mWorkerExecutorService: ScheduledExecutorService
            by lazy { mThreadPool.workerExecutorService }

    /**
     * Held weakly, so it does not keep a finished activity from being collected; get() may return
     * null.
     */
    var mCurrentActivity: WeakReference<Activity> = WeakReference(null)


    val appVersion = "2.40.6.758b5b94"

    val sdkVersion = MaxApiEngine.getVersion().sdkVersion

    /**
     * Starts as true, so appInFront reads true before any activity has started and its value is
     * never null.
     */
    private val mAppInFrontSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    /**
     * New subscribers get the current value at once, and repeated writes of the same value are
     * suppressed.
     */
    val appInFrontObservable: Observable<Boolean> = mAppInFrontSubject.distinctUntilChanged()

    var appInFront: Boolean
        get() {
            return mAppInFrontSubject.value!!
        }

        set(value) {
            mAppInFrontSubject.onNext(value)
        }

    /**
     * Registers with the Application given to the constructor, so callbacks arrive for every
     * activity of the app.
     */
    init {
        context.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        LogHelper.debug(TAG, "on activity create, mForegroundActivitiesCount = $mForegroundActivitiesCount, $activity")
        mCurrentActivity = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        LogHelper.debug(TAG, "on activity destroy, mForegroundActivitiesCount = $mForegroundActivitiesCount, $activity")
    }

    override fun onActivityPaused(activity: Activity) {
        LogHelper.debug(TAG, "on activity pause, mForegroundActivitiesCount = $mForegroundActivitiesCount, $activity")
    }

    override fun onActivityResumed(activity: Activity) {
        LogHelper.debug(TAG, "on activity resume, mForegroundActivitiesCount = $mForegroundActivitiesCount, $activity")
        if (mCurrentActivity.get() != activity) {
            activity?.let { mCurrentActivity = WeakReference(activity) }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        LogHelper.debug(TAG, "on activity save instance, mForegroundActivitiesCount = $mForegroundActivitiesCount, $activity")
    }

    override fun onActivityStarted(activity: Activity) {
        LogHelper.debug(TAG, "on activity resumed, mForegroundActivitiesCount = $mForegroundActivitiesCount, $activity")
        if (mCurrentActivity.get() != activity) {
            activity?.let { mCurrentActivity = WeakReference(activity) }
        }
        // Only the first started activity flips the flag, so moving between activities keeps the
        // app marked as in front.
        if (mForegroundActivitiesCount == 0) {
            LogHelper.info(TAG, "on app enter foreground")
            appInFront = true
        }
        mForegroundActivitiesCount++
    }

    override fun onActivityStopped(activity: Activity) {
        mForegroundActivitiesCount--
        LogHelper.info(TAG, "on activity stop, mForegroundActivitiesCount = $mForegroundActivitiesCount, activity: $activity")
        if (mForegroundActivitiesCount == 0) {
            LogHelper.info(TAG, "on app enter background")
            appInFront = false
        }
    }
}
