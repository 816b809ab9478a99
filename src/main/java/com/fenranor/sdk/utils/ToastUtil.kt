/*
 * Shows toasts through CustomToast using text from string resources, and picks a request-error
 * message based on network state.
 */
package com.fenranor.sdk.utils

import android.content.Context
import com.fenranor.sdk.R
import com.fenranor.sdk.component.MLComponentCenter

object ToastUtil {
    fun showToastInfo(
        context: Context,
        resourceId: Int = R.string.ml_request_fail,
        toastPosition: CustomToast.ToastPosition = CustomToast.ToastPosition.CENTER
    ) {
        CustomToast.show(
            context,
            context.getString(resourceId),
            toastPosition
        )
    }


    fun showRequestError(context: Context, code: String = "") {
        // The network-failure text is shown when the network is down and also when app or netInfo
        // is null. When the network is up, code "500" fills ml_request_fail_with_code, while an
        // empty code uses ml_request_fail.
        val content = MLComponentCenter.app?.netInfo?.let { netInfoDelegate ->
            if (netInfoDelegate.isNetworkAvailable) {
                if (code.isNotEmpty()) {
                    context.getString(R.string.ml_request_fail_with_code, code)
                } else {
                    context.getString(R.string.ml_request_fail)
                }
            } else {
                context.getString(R.string.ml_network_fail)
            }
        } ?: context.getString(R.string.ml_network_fail)
        CustomToast.show(context, content, CustomToast.ToastPosition.CENTER)
    }

}
