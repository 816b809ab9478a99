package com.fenranor.sdk.utils

/**
 * Same exact-match rule as RoleUtils, for any permission key.
 */
object MeetingRoleUtils {
    fun hasPermission(permissions: ArrayList<String>?, key: String): Boolean = permissions?.contains(key) == true
}
