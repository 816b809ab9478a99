/*
 * Chains onto the default uncaught-exception handler that existed at construction. Each crash is
 * first reported to MessageCenterCore and then handed on to that earlier handler.
 */
package com.renvivex.library.mc.core;

public final class MCUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    public MCUncaughtExceptionHandler() {
        // Read once here, so a default handler installed later is never seen.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private void handleException(Throwable throwable) {
        MessageCenterCore.onUncaughtException(throwable);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        handleException(throwable);
        defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
    }
}
