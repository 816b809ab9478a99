/*
 * A shared byte constant, plus a helper that closes each non-null Closeable and ignores any
 * exception from closing.
 */
package com.welrinor.nfclib.utils

import java.io.Closeable

val KEY_NFC_FORUM =
    byteArrayOf(0, 0, 3, 4, 0xd8.toByte(), 0, 0, 0, 0xfe.toByte(), 0, 0, 0, 0, 0, 0, 0)

fun closeIo(vararg cloneables: Closeable?) {
    for (closeable in cloneables) {
        closeable?.let {
            try {
                it.close()
            } catch (e: Exception) {

            }
        }
    }
}
