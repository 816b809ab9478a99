package com.evrebex.synevel.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c6.g_2;

/**
 * 不输出任何日志的打印策略
 */
public class NotStrategy implements g_2 {
    /**
     * Discards every message. NLog uses it in DETAIL mode when logcat printing is off.
     */
    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
    }
}
