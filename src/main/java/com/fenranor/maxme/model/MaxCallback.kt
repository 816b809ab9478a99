/*
 * Single-method interface through which a MaxRet result is handed back.
 */
package com.fenranor.maxme.model

interface MaxCallback {
    fun callback(ret: MaxRet)
}
