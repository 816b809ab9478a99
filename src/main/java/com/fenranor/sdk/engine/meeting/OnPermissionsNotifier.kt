/*
 * Holds a uuid and its permission list, and hands that same ArrayList reference to a role
 * observer's onPermissionUpdate when invoked.
 */
package com.fenranor.sdk.engine.meeting

internal class OnPermissionsNotifier(private val uuid: String, private val permissions: ArrayList<String>) :
    (IMeetingEngine.IRoleObserver) -> Unit {
    override fun invoke(observer: IMeetingEngine.IRoleObserver) {
        observer.onPermissionUpdate(uuid, permissions)
    }
}
