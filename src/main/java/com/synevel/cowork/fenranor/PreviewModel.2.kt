package com.synevel.cowork.fenranor

import com.fenranor.maxme.model.MaxRoleType

/**
 * the numeric value of a role (0 for unknown roles or none)
 * */
fun getRoleValue(role: MaxRoleType?): Int {
    return when (role?.name) {
        MaxRoleType.ROLE_ORGANIZER.name -> {
            1
        }
        MaxRoleType.ROLE_HOST.name -> {
            2
        }
        MaxRoleType.ROLE_VIEWER.name -> {
            3
        }
        else -> {
            0
        }
    }
}
