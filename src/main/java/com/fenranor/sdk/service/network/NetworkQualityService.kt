/*
 * Polls the meeting engine for a network-quality JSON string every five seconds while the service
 * is resumed. It parses the string with Gson and stores the result on the shared MeetingInfo.
 * onResumed disposes any previous timer before it starts a new one, so repeated resumes keep a
 * single poll running. onPaused disposes the timer and clears the field, which stops polling until
 * the next resume.
 */
package com.fenranor.sdk.service.network

import app.util.LogHelper
import com.google.gson.Gson
import com.fenranor.sdk.engine.MLEngine
import com.fenranor.sdk.engine.meeting.IMeetingEngine
import com.fenranor.sdk.model.media.NetworkQualityInfo
import com.fenranor.sdk.model.meeting.MeetingInfo
import com.fenranor.sdk.service.ReactiveService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class NetworkQualityService(val meetingInfo: MeetingInfo, serviceThread: ScheduledExecutorService, workerThread: ScheduledExecutorService) : ReactiveService(serviceThread, workerThread) {

    companion object {
        private const val TAG = "NetworkQualityService"
        /**
         * Poll period in milliseconds. Observable.interval waits one full period before its first
         * tick, so the first query runs five seconds after onResumed.
         */
        private const val SIGNAL_INTERVAL_LONG = 5000L
    }

    private var getQuailtyJsonDisposable: Disposable? = null

    private val mMeetingEngine: IMeetingEngine = MLEngine.getMLEngine().meetingEngine

    private fun getQualityJson() {
        // The engine hands the JSON to this callback, and the shown code does not fix which thread
        // runs it.
        mMeetingEngine.getQualityJson { infoJson ->
            if (infoJson.isNotEmpty()) {
                val info: NetworkQualityInfo = try {
                    Gson().fromJson(infoJson, NetworkQualityInfo::class.java)
                } catch (e: Exception) {
                    LogHelper.error(TAG, "getQualityJson  infoJson: $infoJson ,parse error: ${e.message}")
                    // Malformed JSON stores an empty NetworkQualityInfo, which replaces the last
                    // good reading instead of keeping it.
                    NetworkQualityInfo()
                }
                meetingInfo.networkQualityInfo = info
            } else {
                // An empty string leaves the previous networkQualityInfo on meetingInfo untouched.
                LogHelper.warn(TAG, "getQualityJson is null or empty, infoJson: $infoJson ")
            }
        }
    }


    override fun priority(): Int = 0

    override fun onPaused(exitCode: Int) {
        LogHelper.info(TAG, "onPaused: $exitCode")
        getQuailtyJsonDisposable?.dispose()
        getQuailtyJsonDisposable = null
    }

    override fun onResumed() {
        getQuailtyJsonDisposable?.dispose()
        // Disposing first keeps a second resume from leaving an older timer ticking beside the new
        // one.
        getQuailtyJsonDisposable = Observable.interval(SIGNAL_INTERVAL_LONG, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe({ getQualityJson() }, { error -> LogHelper.error(TAG, error.toString()) })
    }
}
