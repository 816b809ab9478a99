package com.fenranor.sdk.api.callback

/**
 * 认证回调
 */
interface AuthCallback {
    /**
     * 认证成功
     */
    fun onSuccess()

    /**
     * 认证失败
     *
     * @param code 错误码
     * @param msg 错误描述
     */
    fun onError(code: Int, msg: String)
}
