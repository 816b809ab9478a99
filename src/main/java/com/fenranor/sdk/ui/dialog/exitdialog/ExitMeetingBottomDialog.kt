/*
 * Shows a bottom sheet with cancel, leave-meeting and dismiss-meeting buttons, and hands the two
 * meeting choices back to the caller through the constructor lambdas. Leave and dismiss both close
 * the sheet first, then run their lambda on the main thread 500 ms later.
 */
package com.fenranor.sdk.ui.dialog.exitdialog

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenranor.sdk.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class ExitMeetingBottomDialog(
    context: Context,
    leaveMeeting: () -> Unit,
    dismissMeeting: () -> Unit
) : BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme) {
    init {
        window?.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
        val layout =
            layoutInflater.inflate(R.layout.ml_dialog_exit_meeting, null)
        setContentView(layout)

        // The behavior belongs to the sheet container that wraps the inflated layout, hence the
        // parent view; skipCollapsed makes a downward drag hide the sheet instead of stopping at a
        // collapsed height.
        val delegate = BottomSheetBehavior.from(layout.parent as View)
        delegate.skipCollapsed = true
        setOnShowListener {
            delegate.peekHeight = layout.height
        }
        findViewById<Button>(R.id.cancelBtn)!!.setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.leaveMeetingBtn)!!.setOnClickListener {
            dismiss()
            // dismiss() does not cancel this delayed call, so the lambda still runs after the
            // sheet has closed.
            AndroidSchedulers.mainThread().scheduleDirect({ leaveMeeting() }, 500, TimeUnit.MILLISECONDS)
        }
        findViewById<Button>(R.id.dismissMeetingBtn)!!.setOnClickListener {
            dismiss()
            AndroidSchedulers.mainThread().scheduleDirect({ dismissMeeting() }, 500, TimeUnit.MILLISECONDS)
        }
    }

}
