/*
 * Defaults let callers report plain success as onResult() alone.
 */
package com.fenranor.sdk.api.callback

/**
 * 用于需要返回结果的方法
 */
interface MLCallback<T> {
    fun onResult(code: Int = 0, msg: String = "success", data: T? = null)
}
