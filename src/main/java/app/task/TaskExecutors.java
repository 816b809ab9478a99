/*
 * Holds one shared pair of executors from ExecutorProvider: a background ExecutorService,
 * reachable through getBackgroundExecutor, and an immediate Executor.
 */
package app.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.taskimpl.ExecutorProvider;

public final class TaskExecutors {
    public static final TaskExecutors INSTANCE = new TaskExecutors();
    public final ExecutorService backgroundExecutor;
    public final Executor immediateExecutor;

    public TaskExecutors() {
        backgroundExecutor = ExecutorProvider.backgroundExecutor();
        new ImmediateExecutor();
        immediateExecutor = ExecutorProvider.immediateExecutor();
    }

    public static ExecutorService getBackgroundExecutor() {
        return TaskExecutors.INSTANCE.backgroundExecutor;
    }

    /**
     * Runs each command synchronously on the calling thread, before execute returns.
     */
    public static final class ImmediateExecutor implements Executor {
        @Override
        public final void execute(Runnable command) {
            command.run();
        }
    }
}
