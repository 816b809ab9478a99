/*
 * No-argument function returning T; the task type every thread runner accepts.
 */
package com.fenranor.sdk.service

typealias Callable<T> = () -> T
