/*
 * Owns one TaskImpl: a producer completes it through setResult or setException, and consumers hold
 * the Task returned by getTask.
 */
package app.task;

import app.taskimpl.TaskImpl;

public class TaskCompletionSource<TResult> {
   public final TaskImpl<TResult> task = new TaskImpl<>();

   public Task<TResult> getTask() {
      return this.task;
   }

   public void setException(Exception exception) {
      this.task.setException(exception);
   }

   public void setResult(TResult result) {
      this.task.setResult(result);
   }
}
