/*
 * Integer constants telling an invitation apart from a cancellation of a call request.
 */
package com.fenranor.sdk.model.call

object CallRequestState {
    const val INVITE = 1
    const val CANCEL = 2
}
