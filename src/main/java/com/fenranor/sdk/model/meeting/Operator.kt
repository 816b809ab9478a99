/*
 * Identifies who performed a meeting action by device, endpoint, nickname and user.
 */
package com.fenranor.sdk.model.meeting

data class Operator(val deviceId: String,
                    val endpointId: String,
                    val nickname: String,
                    val userId: String)
