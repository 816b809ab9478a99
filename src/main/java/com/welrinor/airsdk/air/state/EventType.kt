/*
 * Plain enum of session event kinds, with no data or behaviour.
 */
package com.welrinor.airsdk.air.state

enum class EventType {
    RECEIVER_EXIT, SELF_EXIT, WAIT_RECEIVER, SINGLE_DISCONNECT
}
