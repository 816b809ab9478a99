package com.evrebex.synevel.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c6.e_2;
import c6.g_2;
import c6.h_2;

/**
 * Forwards every log call, with its arguments unchanged, to a single delegate held by this
 * instance.
 */
public class AndroidLogStrategy implements e_2 {

    private g_2 mLogStrategy = new h_2();

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        mLogStrategy.log(priority, tag, message);
    }
}
