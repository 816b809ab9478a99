/*
 * Formats nothing itself: every log call, with its priority, tag and message unchanged, is
 * forwarded to a logger-library LogcatLogStrategy created with the instance.
 */
package com.evrebex.synevel.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;
import com.orhanobut.logger.LogcatLogStrategy;

public class AndroidLogStrategy implements FormatStrategy {

    private LogStrategy mLogStrategy = new LogcatLogStrategy();

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        mLogStrategy.log(priority, tag, message);
    }
}
