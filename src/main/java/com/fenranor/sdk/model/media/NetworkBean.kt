package com.fenranor.sdk.model.media

import androidx.annotation.Keep

/**
 * Network中的值分：上行和下行
 */
@Keep
data class NetworkBean(
        var bitrate: Float? = null, //bitrate is kb/s
        var direction: Boolean = false, //id:false = out,up  id:true = in,down
        var jitter: Int? = null, //网络抖动数量级
        var lost: Float? = null, //丢包率
        var rtt: Int? = null //Media Server directly RTT
)
