/*
 * Returns a when the receiver is true; null or false returns b.
 */
package com.renvivex.imsdk.common.extend

fun <T> Boolean?.ifElse(a: T?, b: T?): T? {
    return if (this == true) a else b
}
