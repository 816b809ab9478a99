package com.fenranor.sdk.model.user

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 用户的基本信息
 */
@Keep
data class UserInfo(var accessToken: String, var nickname: String, var avatar: String) : Serializable
