/*
 * Extension form of AirErrorCode.getMsg, which Java sees as AirErrorCodeKt.getAirCodeMsg.
 */
@file:JvmName("AirErrorCodeKt")

package com.welrinor.airsdk.air.state

fun AirErrorCode.getAirCodeMsg(): String {
    return AirErrorCode.getMsg(this)
}
