/*
 * Null-tolerant wrappers around JsonParser: the two parsers return null for null or blank input
 * without calling the parser, and toJson serializes any value.
 */
package com.renvivex.imsdk.common.extend

import com.renvivex.library.mc.common.json.JsonParser

fun <T> Class<T>?.fromJson(json: String?): T? {
    return if (json == null || json.isBlank()) {
        null
    } else {
        JsonParser.fromJson(json, this)
    }
}

inline fun <reified T : Any> String?.parseJson(): T? {
    return if (this == null || this.isBlank()) {
        null
    } else {
        JsonParser.fromJson(this, T::class.java)
    }
}

fun Any?.toJson(): String {
    return JsonParser.toJson(this)
}
