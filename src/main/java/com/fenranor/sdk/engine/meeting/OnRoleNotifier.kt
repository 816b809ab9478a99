/*
 * Delivers the captured list of RoleUpdateInfo entries to a role observer in a single
 * onUserRoleUpdate call.
 */
package com.fenranor.sdk.engine.meeting

internal class OnRoleNotifier(private val resultList: ArrayList<IMeetingEngine.RoleUpdateInfo>) : (IMeetingEngine.IRoleObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IRoleObserver) {
        observer.onUserRoleUpdate(resultList)
    }
}
