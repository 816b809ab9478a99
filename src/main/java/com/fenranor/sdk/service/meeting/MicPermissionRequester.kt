/*
 * For any status other than NORMAL, dismisses an earlier mic permission dialog. It then hands
 * service.requestOpenLocalAudio an RxPermissions bound to the current activity and a
 * MicPermissionAction for the dialog.
 */
package com.fenranor.sdk.service.meeting

import androidx.fragment.app.FragmentActivity

import com.fenranor.sdk.model.user.LocalMediaStatus
import com.tbruyelle.rxpermissions3.RxPermissions

internal class MicPermissionRequester(
    val service: MeetingService
) : (LocalMediaStatus) -> Unit {
    override fun invoke(status: LocalMediaStatus) {
        if (status != LocalMediaStatus.NORMAL) {
            service.mRequestMicPermissionDialog?.dismiss()
            // Nothing more happens when there is no current activity or it is not a
            // FragmentActivity.
            val curActivity = service.appInfo.mCurrentActivity.get() as? FragmentActivity
            curActivity?.let {
                val rxPermissions = RxPermissions(it)
                service.requestOpenLocalAudio(rxPermissions, MicPermissionAction(this, status, it))
            }
        }
    }
}
