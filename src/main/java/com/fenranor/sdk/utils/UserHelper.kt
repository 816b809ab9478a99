package com.fenranor.sdk.utils

import com.fenranor.maxme.model.MaxRole
import com.fenranor.maxme.model.MaxRoleReason
import com.fenranor.maxme.model.MaxRoleType
import com.fenranor.sdk.engine.meeting.IMeetingEngine

object UserHelper {

    /**
     * Manual set maps to 3, manual transfer to 2, and any other reason to 1.
     */
    private fun toRoleReason(type: MaxRoleReason): Int {
        return when (type) {
            MaxRoleReason.REASON_MANUAL_SET -> 3
            MaxRoleReason.REASON_MANUAL_TRANSFER -> 2
            else -> 1
        }
    }

    /**
     * Organizer maps to 1, host to 2, and every other role to 3.
     */
    private fun toRoleType(type: MaxRoleType): Int {
        return when (type) {
            MaxRoleType.ROLE_ORGANIZER -> 1
            MaxRoleType.ROLE_HOST -> 2
            else -> 3
        }
    }

    /**
     * Only type and reason are remapped; time and permissions pass through.
     */
    fun toRoleInfo(maxRole: MaxRole): IMeetingEngine.RoleInfo {
        return IMeetingEngine.RoleInfo(
            toRoleType(maxRole.type),
            toRoleReason(maxRole.reason),
            maxRole.updatedTime,
            maxRole.permissions,
        )
    }
}
