package com.evrebex.synevel.screensharesdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background tasks: doInBackground runs on a pool thread, and its outcome (onSuccess, onFail or
 * onCancel) is delivered on the main thread.
 */
public class ThreadUtils {
    private static final ExecutorService CACHED = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService SINGLE = Executors.newSingleThreadScheduledExecutor();
    private static final ScheduledExecutorService DELAYED = Executors.newScheduledThreadPool(2);

    public static <T> void executeByCached(Task<T> task) {
        task.future = CACHED.submit(task::run);
    }

    public static <T> void executeBySingleWithDelay(Task<T> task, long delay, TimeUnit unit) {
        task.future = SINGLE.schedule(task::run, delay, unit);
    }

    /**
     * The delay elapses on a scheduler; the task itself then runs on the cached pool with the
     * given thread priority.
     */
    public static <T> void executeByCachedWithDelay(Task<T> task, long delay, TimeUnit unit, int priority) {
        task.future = DELAYED.schedule(() -> {
            task.future = CACHED.submit(() -> {
                int oldPriority = Thread.currentThread().getPriority();
                Thread.currentThread().setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                try {
                    task.run();
                } finally {
                    Thread.currentThread().setPriority(oldPriority);
                }
            });
        }, delay, unit);
    }

    public abstract static class Task<T> {
        private volatile boolean cancelled;
        private volatile Future<?> future;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        public void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            if (future != null) {
                future.cancel(true);
            }
            new Handler(Looper.getMainLooper()).post(this::onCancel);
        }

        private void run() {
            if (cancelled) {
                return;
            }
            Handler main = new Handler(Looper.getMainLooper());
            try {
                T result = doInBackground();
                if (!cancelled) {
                    main.post(() -> onSuccess(result));
                }
            } catch (Throwable t) {
                if (!cancelled) {
                    main.post(() -> onFail(t));
                }
            }
        }
    }

    public abstract static class SimpleTask<T> extends Task<T> {
        @Override
        public void onCancel() {
        }

        @Override
        public void onFail(Throwable t) {
        }
    }
}
