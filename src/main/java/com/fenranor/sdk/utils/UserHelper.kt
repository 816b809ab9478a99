package com.fenranor.sdk.utils

import com.fenranor.maxme.model.MaxRole
import com.fenranor.maxme.model.MaxRoleReason
import com.fenranor.maxme.model.MaxRoleType
import com.fenranor.sdk.engine.meeting.IMeetingEngine

object UserHelper {

    /**
     * Manual set maps to APPOINTED, manual transfer to TRANSFERRED, and any other reason to DEFAULT.
     */
    private fun toRoleReason(type: MaxRoleReason): Int {
        return when (type) {
            MaxRoleReason.REASON_MANUAL_SET -> IMeetingEngine.RoleReason.APPOINTED
            MaxRoleReason.REASON_MANUAL_TRANSFER -> IMeetingEngine.RoleReason.TRANSFERRED
            else -> IMeetingEngine.RoleReason.DEFAULT
        }
    }

    /**
     * Organizer maps to ORGANIZER, host to HOST, and every other role to PARTICIPANT.
     */
    private fun toRoleType(type: MaxRoleType): Int {
        return when (type) {
            MaxRoleType.ROLE_ORGANIZER -> IMeetingEngine.RoleType.ORGANIZER
            MaxRoleType.ROLE_HOST -> IMeetingEngine.RoleType.HOST
            else -> IMeetingEngine.RoleType.PARTICIPANT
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
