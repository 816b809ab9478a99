/*
 * Describes one dialog entry: a label string resource and a colour resource, which defaults to the
 * main colour.
 */
package com.fenranor.sdk.ui.dialog.memberoperation

import androidx.annotation.StringRes
import com.fenranor.sdk.R

data class OperationItem(@StringRes val resId: Int, val color: Int = R.color.ml_color_main_color)
