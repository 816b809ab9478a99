/*
 * Bundles a single command's native request and response with an integer status and a sequence
 * number as a JsonBean.
 */
package com.renvivex.imsdk.common.bean

import com.renvivex.library.mc.common.json.JsonBean
import com.renvivex.rtmq.im.jni.SingleCmdReq
import com.renvivex.rtmq.im.jni.SingleCmdRsp

class SingleCommandResult(
    val req: SingleCmdReq,
    val rsp: SingleCmdRsp,
    val status: Int,
    val sequenceNumber: Long
) : JsonBean()
