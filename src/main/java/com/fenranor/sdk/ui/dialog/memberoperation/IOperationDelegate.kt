/*
 * Lets the operation adapter report a tapped item by its string resource id.
 */
package com.fenranor.sdk.ui.dialog.memberoperation

import androidx.annotation.StringRes

interface IOperationDelegate {

    fun onClick(@StringRes resId: Int)
}
