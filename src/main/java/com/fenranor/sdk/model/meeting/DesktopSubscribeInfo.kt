/*
 * Keeps the state of a subscribed desktop share (publisher uid, share state, video and
 * mark-loading visibility), each in a BehaviorSubject read and written through a property.
 * Subscribers get the current value at once, and most observables then drop repeated equal values.
 */
package com.fenranor.sdk.model.meeting

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class DesktopSubscribeInfo {

    private val publisherUidSubject = BehaviorSubject.createDefault("")
    private val shareStateSubject = BehaviorSubject.createDefault(DesktopShareState.IDLE)
    private val showShareVideoSubject = BehaviorSubject.createDefault(true)
    private val showMarkLoadingSubject = BehaviorSubject.createDefault(true)

    var publisherUid
        get() = publisherUidSubject.value!!
        set(value) = publisherUidSubject.onNext(value)

    val publisherUidObservable: Observable<String> = publisherUidSubject.distinctUntilChanged()

    var showMarkLoading: Boolean
        get() = showMarkLoadingSubject.value!!
        set(value) = showMarkLoadingSubject.onNext(value)

     /**
      * Returns the subject itself with no distinctUntilChanged, so setting the same value again
      * re-emits it to subscribers.
      */
     fun getShowMarkLoadingObservable(): Observable<Boolean> {
        return showMarkLoadingSubject
    }

    var showShareVideo
        get() = showShareVideoSubject.value!!
        set(value) = showShareVideoSubject.onNext(value)

    val showShareVideoObservable: Observable<Boolean> = showShareVideoSubject.distinctUntilChanged()

    var subscribeShareState
        get() = shareStateSubject.value!!
        set(value) = shareStateSubject.onNext(value)

    val subscribeShareStateObservable: Observable<DesktopShareState> = shareStateSubject.distinctUntilChanged()

    /**
     * Plain fields with no observable behind them; both start at -1f.
     */
    var x = -1f
    var y = -1f

}
