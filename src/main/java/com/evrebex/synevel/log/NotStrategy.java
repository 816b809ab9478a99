/*
 * Discards every message; init uses it in DETAIL mode when logcat printing is turned off.
 */
package com.evrebex.synevel.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.LogStrategy;

/**
 * 不输出任何日志的打印策略
 */
public class NotStrategy implements LogStrategy {
    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
    }
}
