/*
 * Click listener singleton whose onClick ignores the view and does nothing.
 */
package com.fenranor.sdk.ui.memberlist

import android.view.View

internal object MemberMoreClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
