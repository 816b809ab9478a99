/*
 * Defines one step of an Invocation chain; Invocation calls before, then intercept, then after on
 * each step, and stops at the first false.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.interceptor;

public interface Interceptor {



    /**
     * 事务执行
     */
    void before(Invocation invocation);

    /**
     * 判断拦截
     */
    boolean intercept(Invocation invocation);

    /**
     * 事务执行
     */
    void after(Invocation invocation);
}
