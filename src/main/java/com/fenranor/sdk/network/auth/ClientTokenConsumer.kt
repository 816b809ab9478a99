/*
 * Wraps the emitted token in a default RequestResult (code 0, "success"), passes it to the
 * callback, then logs userId.
 */
package com.fenranor.sdk.network.auth

import app.util.LogHelper
import io.reactivex.functions.Consumer

internal class ClientTokenConsumer(val callback: ((RequestResult<ClientToken>) -> Unit)?) :
    Consumer<ClientToken> {
    override fun accept(t: ClientToken?) {
        callback?.invoke(RequestResult(t))
        LogHelper.info("AuthEngine", "getClientToken info = userId=${t?.userId}")
    }
}
