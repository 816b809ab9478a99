package com.synevel.cowork.fenranor

import com.fenranor.maxme.model.MaxRoleType

/**
 * extension to get the numeric value of a role (0 for unknown roles)
 * */
fun MaxRoleType.getRoleValue(): Int {
    return when (name) {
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
