package com.fenranor.sdk.ui.memberlist

import android.Manifest

import com.fenranor.sdk.permission.openAppDetailsSettings
import com.fenranor.sdk.utils.PreferenceUtils

/**
 * Confirm action of the camera-permission dialog.
 */
internal class CameraPermissionConfirmAction(private val listener: CameraPermissionDialogAction) :  () -> Unit {
    override fun invoke() {
        // After the first request, the user is sent to the app settings instead
        if (PreferenceUtils.getBoolean("cameraPermission", false)) {
            openAppDetailsSettings(listener.fragment. context)
        } else {
            // The flag is set before the request, so the next confirm opens settings even if this
            // request is denied.
            PreferenceUtils.setBoolean("cameraPermission", true)
            listener.fragment.mMemberListPresenter.setPermission(Manifest.permission.CAMERA)
        }
    }
}
