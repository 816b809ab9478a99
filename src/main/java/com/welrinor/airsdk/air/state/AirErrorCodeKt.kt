@file:JvmName("AirErrorCodeKt")

package com.welrinor.airsdk.air.state

/**
 * The JvmName lets Java call this as AirErrorCodeKt.getAirCodeMsg.
 */
fun getAirCodeMsg(airErrorCode: AirErrorCode): String {
    return AirErrorCode.getMsg(airErrorCode)
}
