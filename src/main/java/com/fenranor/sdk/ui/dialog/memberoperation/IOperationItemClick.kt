/*
 * Receives the string resource id of the operation the user picked from the dialog.
 */
package com.fenranor.sdk.ui.dialog.memberoperation

import androidx.annotation.StringRes

interface IOperationItemClick {

    fun onOperationItemClick(@StringRes resId: Int)
}
