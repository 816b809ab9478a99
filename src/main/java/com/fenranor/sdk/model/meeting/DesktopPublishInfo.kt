/*
 * Holds the desktop share publish state in a BehaviorSubject, so the property reads the latest
 * value and each subscriber gets it at once, then only changes.
 */
package com.fenranor.sdk.model.meeting

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class DesktopPublishInfo {
    private val publishStateSubject = BehaviorSubject.createDefault(DesktopShareState.IDLE)
    val publishStateObservable: Observable<DesktopShareState> = publishStateSubject.distinctUntilChanged()

    var publishState: DesktopShareState
        get() = publishStateSubject.value!!
        set(status) = publishStateSubject.onNext(status)
}
