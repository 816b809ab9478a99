/*
 * Holds statistics for one audio or video stream; each field is nullable and defaults to null, so
 * absent values stay null.
 */
package com.fenranor.sdk.model.media

import androidx.annotation.Keep

@Keep
data class AVBean(
        var FPS: Int? = null,  //帧率
        var bandwidth: Float? = null, //带宽
        var codec: String? = null, //音频编解码类型：  G.722，AAC_LD，AAC_HE，OPUS，236(g729)
        var mediaName: String? = null, //视频编解码一般为：H264，H265
        var quality: String? = null, //视频质量，高清，标清，流畅等
        var UUID: String? = null //SDK向VSS服务器发送请求从createRoom返回时的值
)
