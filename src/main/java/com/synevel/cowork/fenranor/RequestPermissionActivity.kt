/*
 * Asks the user for screen-capture consent as soon as the activity is created, passes an approved
 * result on, and then closes. onCreate opens the system consent screen, and the answer comes back
 * through onActivityResult. There, the Android version decides how the result is delivered. Both
 * delivery paths carry the same two extras, so the receiving side reads them with the same keys.
 */
package com.synevel.cowork.fenranor

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle

/**
 * An [Activity], used for requesting permissions for media projection.
 *
 * On success the result is handed to [ForegroundService] (API 29+) or sent
 * as a [BROADCAST_REQUEST_RESULT] broadcast.
 */
class RequestPermissionActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestScreenProjectionPermission()
    }

    private fun requestScreenProjectionPermission() {
        val mediaProjectionManager =
            getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(
            mediaProjectionManager.createScreenCaptureIntent(),
            SCREEN_PROJECTION_REQUEST_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or mismatched result sends nothing, but the activity still finishes below.
        if (requestCode == SCREEN_PROJECTION_REQUEST_CODE && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= 29) {
                val intent: Intent = Intent(this@RequestPermissionActivity, ForegroundService::class.java).apply {
                    action = ForegroundService.ACTION_REQUEST_PERMISSION
                    // resultCode is always RESULT_OK (-1) here, because the check above already
                    // required it.
                    putExtra(EXTRA_CODE, resultCode)
                    putExtra(EXTRA_DATA, data)
                }
                startForegroundService(intent)
            } else {
                val intent = Intent(BROADCAST_REQUEST_RESULT).apply {
                    // setPackage limits delivery to this app's own receivers.
                    setPackage(packageName)
                    putExtra(EXTRA_CODE, resultCode)
                    putExtra(EXTRA_DATA, data)
                }

                sendBroadcast(intent)
            }
        }
        // Runs on every path, so no window stays open after the consent screen closes.
        finish()
    }

    companion object {
        /**
         * Matched in onActivityResult so that only this activity's own request is acted on.
         */
        private const val SCREEN_PROJECTION_REQUEST_CODE = 202

        const val EXTRA_CODE: String = "code"
        const val EXTRA_DATA: String = "data"

        const val BROADCAST_REQUEST_RESULT: String = "com.synevel.cowork.fenranor.permission.RESULT"
    }
}
