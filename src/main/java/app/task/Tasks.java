/*
 * Starts a callable on the shared background executor through a single static TaskRunner and
 * returns its task.
 */
package app.task;

import java.util.concurrent.Callable;

import app.taskimpl.TaskRunner;

public class Tasks {
    public static TaskRunner source = new TaskRunner();

    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        return source.call(TaskExecutors.getBackgroundExecutor(), callable);
    }
}
