/*
 * Top-level shortcut to HttpHolder.server, so every read builds a fresh service.
 */
@file:JvmName("HttpHolderKt")

package com.welrinor.airsdk.air.net

val api: HttpServerApi
    get() = HttpHolder.server
