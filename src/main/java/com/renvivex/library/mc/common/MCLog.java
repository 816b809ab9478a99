/*
 * Logging helpers that supply a default tag. Each one-argument method forwards to its two-argument
 * form with TAG. The fi/fe and i/e variants accept strings, and the fe and e variants also accept
 * throwables.
 */
package com.renvivex.library.mc.common;

import com.renvivex.library.mc.core.MessageCenterCore;

/**
 * 消息中心的输出类
 * Log output is disabled; only the debug-mode lookups and message reads remain.
 */
public class MCLog {

    private static final String TAG = "RenvivexMessageCenter";

    private MCLog() {

    }

    public static void fi(String tag, String message) {
    }

    public static void fi(String message) {
        fi(TAG, message);
    }

    public static void i(String tag, String message) {
        MessageCenterCore.getDebugMode();
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void fe(String tag, String message) {
    }

    public static void fe(String message) {
        fe(TAG, message);
    }

    public static void e(String tag, String message) {
        MessageCenterCore.getDebugMode();
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void fe(String tag, Throwable throwable) {
        // Unlike e, this reads the message whatever the debug mode is.
        throwable.getMessage();
    }

    public static void fe(Throwable throwable) {
        fe(TAG, throwable);
    }

    public static void e(String tag, Throwable throwable) {
        // The throwable's message is read only when the core reports debug mode.
        if (MessageCenterCore.getDebugMode()) {
            throwable.getMessage();
        }
    }

    public static void e(Throwable throwable) {
        e(TAG, throwable);
    }
}
