/*
 * Checks whether the app may draw over other apps. When asked to apply, it shows a confirm dialog
 * whose positive button opens the system overlay-permission page for this package. The one dialog
 * reference is shared state: each apply first dismisses any dialog still open, so only one is
 * held.
 */
package com.fenranor.sdk.permission

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.fenranor.sdk.R

/**
 * Overlay (draw over other apps) permission: check it, or ask the user to grant it in settings.
 */
object FloatPermissionManager {
    private var dialog: AlertDialog? = null

    fun checkPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    fun applyPermission(context: Context) {
        dismissDialog()
        dialog = AlertDialog.Builder(context)
            .setMessage(R.string.ml_float_permission_confirm)
            .setPositiveButton(R.string.ml_confirm) { _, _ ->
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
                // NEW_TASK lets startActivity work even when the given context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            .setNegativeButton(R.string.ml_cancel, null)
            .show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
