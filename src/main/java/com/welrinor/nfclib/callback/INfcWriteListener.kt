/*
 * Reports a write outcome: onSuccess, or the inherited onFail with a code and message.
 */
package com.welrinor.nfclib.callback

import com.welrinor.nfclib.status.NfcErrorCode

import com.welrinor.nfclib.api.NfcErrorListener

interface INfcWriteListener : NfcErrorListener {
    fun onSuccess()
    override fun onFail(errorCode: NfcErrorCode, message: String)
}
