/*
 * Two-value enum for the room state, with no data or behaviour.
 */
package com.welrinor.airsdk.air.state

enum class RoomStatus {
    IDEL, IN_ROOM
}
