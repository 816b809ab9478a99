/*
 * Holds toolbar visibility and timer flags in RxJava subjects so views can both read a current
 * value and subscribe to changes. Each setter pushes into its subject. The toolbar-shown stream is
 * a PublishSubject, so a late subscriber gets nothing until the next set. The other streams replay
 * their last value, starting at false.
 */
package com.fenranor.sdk.model.meeting

import app.util.LogHelper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ToolbarConfig {

    private val showToolbarSubject = PublishSubject.create<Boolean>()
    private val updateTimerSubject = BehaviorSubject.createDefault<Boolean>(false)
    private val isExtendedBottomToolbarShowSubject = BehaviorSubject.createDefault<Boolean>(false)

    var showToolbar: Boolean = true
        set(value) {
            // Emits before the field is stored, so a synchronous subscriber that reads showToolbar
            // inside onNext still sees the old value.
            LogHelper.logWithTag("ToolbarConfig", "showToolbar: $value")
            showToolbarSubject.onNext(value)
            field = value
        }

    private val showMarkToolbarSubject = BehaviorSubject.createDefault<Boolean>(false)

    /**
     * Repeats are dropped for each subscriber, so setting true twice emits once.
     */
    val showToolbarObservable: Observable<Boolean> = showToolbarSubject.distinctUntilChanged()
    val updateToolbarTimerObservable: Observable<Boolean> = updateTimerSubject
    val isExtendedBottomToolbarShowObservable: Observable<Boolean> =
        isExtendedBottomToolbarShowSubject

    val showMarkToolbarObservable: Observable<Boolean> = showMarkToolbarSubject.distinctUntilChanged()

    var showMarkToolbar: Boolean
        get() = showMarkToolbarSubject.value!!
        set(value) {
            showMarkToolbarSubject.onNext(value)
        }

    var updateToolbarTimer: Boolean
        get() = updateTimerSubject.value!!
        set(value) {
            updateTimerSubject.onNext(value)
        }

    var isExtendedBottomToolbarShow: Boolean
        get() = isExtendedBottomToolbarShowSubject.value!!
        set(value) {
            isExtendedBottomToolbarShowSubject.onNext(value)
        }
}
