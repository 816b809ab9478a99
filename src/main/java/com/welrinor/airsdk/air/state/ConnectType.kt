/*
 * Plain enum that tells an AIR connection from a LOCAL one.
 */
package com.welrinor.airsdk.air.state

enum class ConnectType {
    AIR, LOCAL
}
