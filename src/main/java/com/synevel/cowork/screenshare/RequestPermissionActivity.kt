/*
 * Asks the user for screen-capture consent and reports the answer by broadcast. onCreate opens the
 * system capture prompt. onActivityResult sends REQUEST_PERMISSION_OK with the result code and
 * data intent, or REQUEST_PERMISSION_CANCEL on any other result. It then finishes, so the activity
 * lives only for one prompt.
 */
package com.synevel.cowork.screenshare

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle

class RequestPermissionActivity : Activity() {

    companion object {

        const val REQUEST_PERMISSION_OK = "com.synevel.cowork.screenshare.PERMISSION_OK"
        const val REQUEST_PERMISSION_CANCEL = "com.synevel.cowork.screenshare.PERMISSION_CANCEL"
        const val EXTRA_CODE = "code"
        const val EXTRA_DATA = "data"

        private const val SCREEN_PROJECTION_REQUEST_CODE = 202
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            val ok = Intent(REQUEST_PERMISSION_OK)
            // setPackage limits delivery of the broadcast to receivers in this app's package.
            ok.setPackage(packageName)
            ok.putExtra(EXTRA_CODE, resultCode)
            // The data intent, together with the result code, is what a receiver passes to
            // MediaProjectionManager.getMediaProjection, so both are forwarded unchanged.
            ok.putExtra(EXTRA_DATA, data)
            sendBroadcast(ok)

        } else {
            val cancel = Intent(REQUEST_PERMISSION_CANCEL)
            cancel.setPackage(packageName)
            // The cancel broadcast carries no extras, so receivers must not read EXTRA_CODE or
            // EXTRA_DATA from it.
            sendBroadcast(cancel)
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val projectionManager =
            getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

        startActivityForResult(
            projectionManager.createScreenCaptureIntent(),
            SCREEN_PROJECTION_REQUEST_CODE
        )
    }
}
