/*
 * States that SelfConfig keeps for local audio and video requests.
 */
package com.fenranor.sdk.model.user

/**
 * 本端的媒体状态
 */
enum class LocalMediaStatus {
    NORMAL,
    NORMAL_OPEN,
    AUTO_OPEN
}
