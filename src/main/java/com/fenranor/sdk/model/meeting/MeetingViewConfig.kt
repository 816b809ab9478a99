/*
 * Holds two UI visibility flags, one for the member list and one for the chat view, each in a
 * BehaviorSubject that starts false. Setters log and push the new value, and the matching
 * observables are built once in init with distinctUntilChanged. Subscribers therefore get the
 * current value first and then only real changes.
 */
package com.fenranor.sdk.model.meeting

import app.util.LogHelper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class MeetingViewConfig {

    private val showMemberListViewSubject: BehaviorSubject<Boolean>
    val showMemberListObservable: Observable<Boolean>
    /**
     * Reads come synchronously from the subject. Setting the same value again still logs but does
     * not re-emit to showMemberListObservable.
     */
    var showMemberList
        get() = showMemberListViewSubject.value!!
        set(visible) {
            LogHelper.debug("MeetingViewConfig", "showMemberList: $visible")
            showMemberListViewSubject.onNext(visible)
        }

    private val showChatViewSubject: BehaviorSubject<Boolean>
    val showChatViewObservable: Observable<Boolean>
    var showChatView
        get() = showChatViewSubject.value!!
        set(visible) {
            LogHelper.debug("MeetingViewConfig", "showChatView: $visible")
            showChatViewSubject.onNext(visible)
        }

    init {
        showMemberListViewSubject = BehaviorSubject.createDefault(false)
        showMemberListObservable = showMemberListViewSubject.distinctUntilChanged()

        showChatViewSubject = BehaviorSubject.createDefault(false)
        showChatViewObservable = showChatViewSubject.distinctUntilChanged()
    }
}
