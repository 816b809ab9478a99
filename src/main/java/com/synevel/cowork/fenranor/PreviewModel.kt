package com.synevel.cowork.fenranor

import android.view.SurfaceView
import com.fenranor.maxme.model.MaxRoleType

/**
 * A participant starts muted, with the camera off, as a viewer, and with no SurfaceView until one
 * is attached.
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
