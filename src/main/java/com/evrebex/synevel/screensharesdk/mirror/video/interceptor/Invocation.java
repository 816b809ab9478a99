/*
 * Runs interceptors in the order they were added and reports one pass/fail outcome to a Result
 * callback. For each interceptor, before, intercept and after run in turn. The first false from
 * intercept ends the loop with onResult(false), skipping any later interceptors. If every
 * interceptor returns true, or none were added, onResult(true) is called.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.interceptor;

import androidx.annotation.NonNull;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Invocation {


    private static final String TAG = "Invocation";

    private final List<Interceptor> interceptions = new ArrayList<>();

    private Result result;

    public Invocation(@NonNull Result result) {
        this.result = result;
    }

    public Invocation addInterceptor(@NonNull Interceptor interceptor) {
        interceptions.add(interceptor);
        return this;
    }

    public Invocation addInterceptors(@NonNull Collection<Interceptor> interceptors) {
        this.interceptions.addAll(interceptors);
        return this;
    }

    public void invoke() {
        for (Interceptor interception : this.interceptions) {
            interception.before(this);
            boolean intercept = interception.intercept(this);
            // after runs even when intercept returned false, so each visited interceptor finishes
            // its before/after pair before the chain stops.
            interception.after(this);
            if (!intercept) {
                RLog.d(TAG, "interceptor process");
                result.onResult(false);
                return;
            }
        }
        result.onResult(true);
    }

    public interface Result {
        void onResult(boolean success);
    }

}
