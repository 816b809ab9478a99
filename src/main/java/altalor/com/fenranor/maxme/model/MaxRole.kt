/*
 * Mutable role record that defaults to ROLE_VIEWER with REASON_AUTO, updatedTime 0 and empty
 * permissions.
 */
package altalor.com.fenranor.maxme.model

import java.util.ArrayList

class MaxRole {
    var type: MaxRoleType =
        MaxRoleType.ROLE_VIEWER
    var reason: MaxRoleReason =
        MaxRoleReason.REASON_AUTO
    var updatedTime: Long = 0
    var permissions: ArrayList<String> = ArrayList()
}
