/*
 * Holds one shared constant, SUCCESS, whose value is zero.
 */
package com.renvivex.imsdk.common

object IMConstants {

    const val SUCCESS = 0

}
