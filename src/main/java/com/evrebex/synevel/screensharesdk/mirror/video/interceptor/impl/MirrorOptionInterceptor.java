/*
 * Acts as an Invocation step that lets the chain continue only when a new mirror video option
 * differs from the old one; before and after only log.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.interceptor.impl;

import androidx.annotation.NonNull;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.mirror.video.MirrorVideoOption;
import com.evrebex.synevel.screensharesdk.mirror.video.interceptor.Interceptor;
import com.evrebex.synevel.screensharesdk.mirror.video.interceptor.Invocation;

public class MirrorOptionInterceptor implements Interceptor {


    private static final String TAG = "MirrorOptionInterceptor";

    private MirrorVideoOption newOption;
    private MirrorVideoOption oldOption;

    public MirrorOptionInterceptor(@NonNull MirrorVideoOption newOption, @NonNull MirrorVideoOption oldOption) {
        this.newOption = newOption;
        this.oldOption = oldOption;
    }


    @Override
    public void before(Invocation invocation) {
        RLog.d(TAG, "before");
    }

    @Override
    public boolean intercept(Invocation invocation) {
        // Options are compared by their toString output, so they count as unchanged exactly when
        // the strings match; unchanged options return false, which makes the Invocation report
        // onResult(false).
        return !newOption.toString().equals(oldOption.toString());
    }

    @Override
    public void after(Invocation invocation) {
        RLog.d(TAG, "after");
    }
}
