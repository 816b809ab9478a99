/*
 * Holds the current network access type and availability in two BehaviorSubjects, so callers can
 * read the latest value through the properties or subscribe to the observables. A subscriber first
 * gets the current value, then only changes. Setters log, then push the new value. Availability
 * starts true while the type starts as NONE.
 */
package com.fenranor.sdk.model.net

import app.util.LogHelper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class NetInfo {

    private val networkTypeSubject: BehaviorSubject<NetAccessType> = BehaviorSubject.createDefault(NetAccessType.NONE)
    private val networkAvailableSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)
    /**
     * Because of distinctUntilChanged, setting WIFI twice in a row notifies subscribers only once.
     */
    val networkTypeObservable: Observable<NetAccessType> = networkTypeSubject.distinctUntilChanged()
    val networkAvailableObservable: Observable<Boolean> = networkAvailableSubject.distinctUntilChanged()

    var isNetworkAvailable: Boolean
        get() {
            // The !! holds because the subject starts with a default and setters only push
            // non-null values.
            return networkAvailableSubject.value!!
        }
        set(available) {
            LogHelper.d(LOG_TAG, "isNetworkAvailable: $available")
            networkAvailableSubject.onNext(available)
        }

    var networkType: NetAccessType
        get() = networkTypeSubject.value!!
        set(type) {
            LogHelper.d(LOG_TAG, "network type change to " + type.name)
            networkTypeSubject.onNext(type)
        }

    enum class NetAccessType {
        NONE,
        WIFI,
        WIRED,
        MOBILE
    }

    companion object {
        private val LOG_TAG: String = "NetInfo"
    }
}
