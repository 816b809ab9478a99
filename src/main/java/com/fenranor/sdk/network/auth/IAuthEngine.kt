/*
 * Contract for exchanging a JWT for a client token asynchronously.
 */
package com.fenranor.sdk.network.auth

interface IAuthEngine {
    fun getClientToken(url: String, jwtToken: String, callback: ((RequestResult<ClientToken>) -> Unit)?)
}
