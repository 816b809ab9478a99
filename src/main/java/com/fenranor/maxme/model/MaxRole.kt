/*
 * A mutable role that starts as a viewer with REASON_AUTO, time 0 and no permissions.
 */
package com.fenranor.maxme.model

import java.util.ArrayList

class MaxRole {
    var type: MaxRoleType = MaxRoleType.ROLE_VIEWER

    var reason: MaxRoleReason = MaxRoleReason.REASON_AUTO

    var updatedTime: Long = 0

    var permissions: ArrayList<String> = ArrayList<String>()
}
