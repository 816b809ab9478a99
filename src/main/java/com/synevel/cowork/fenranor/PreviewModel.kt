/*
 * Holds one participant's preview state, made up of its identity, mic and camera mute flags,
 * surface and role, and turns a role into a small integer code.
 */
package com.synevel.cowork.fenranor

import android.view.SurfaceView
import com.fenranor.maxme.model.MaxRoleType

/**
 * A new model starts with mic and camera muted and the viewer role, unless the caller sets them.
 */
data class PreviewModel(
    val type: ViewType,
    val id: String,
    val name: String,
    val avatar: String? = null,
    var isMute: Boolean = true,
    var isCameraMute: Boolean = true,
    var view: SurfaceView? = null,
    var role: MaxRoleType? = MaxRoleType.ROLE_VIEWER,
    val isInviter: Boolean = false
)

/**
 * the numeric value of a role (0 for unknown roles or none)
 * */
fun getRoleValue(role: MaxRoleType?): Int {
    /**
     * Roles are matched by enum name. For example, ROLE_HOST gives 2, and null or any unlisted
     * role gives 0.
     */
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
